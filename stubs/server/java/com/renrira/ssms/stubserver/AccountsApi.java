/*
 * Stand-in for the school server's staff books: the expense book from the stored vouchers
 * (db.account_vouchers whose debited account is in the "Expenses" group of db.ledger_accounts),
 * ordered and totalled by account or by date; upcoming birthdays of db.people (students and staff,
 * each with a dob) paged by offset and limit; and the event types db.event_types.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountsApi {

    static void register(StubServer s) {
        s.route("api/expenseBook", r -> {
            staff(r);
            boolean byAccount = "Account".equalsIgnoreCase(r.param("group_by"));
            List<JsonObject> expenses = new ArrayList<>();
            for (JsonElement e : s.table("account_vouchers")) {
                JsonObject voucher = e.getAsJsonObject();
                if (!"Expenses".equals(group(s, voucher.get("debit").getAsString()))) continue;
                JsonObject expense = new JsonObject();
                expense.add("pk", voucher.get("pk"));
                expense.add("account", voucher.get("debit"));
                expense.add("effected_accounts", voucher.get("credit"));
                expense.add("narration", voucher.get("narration"));
                expense.add("amount", voucher.get("amount"));
                expense.add("date", voucher.get("date"));
                expenses.add(expense);
            }
            String key = byAccount ? "account" : "date";
            expenses.sort(Comparator.comparing((JsonObject x) -> x.get(key).getAsString()).thenComparing(x -> x.get("date").getAsString()));
            Map<String, Double> totals = new LinkedHashMap<>();
            JsonArray list = new JsonArray();
            for (JsonObject expense : expenses) {
                totals.merge(expense.get(key).getAsString(), expense.get("amount").getAsDouble(), Double::sum);
                expense.addProperty("amount", ResultApi.num(expense.get("amount").getAsDouble()));
                list.add(expense);
            }
            JsonObject aggregates = new JsonObject();
            totals.forEach((group, total) -> aggregates.addProperty(group, ResultApi.num(total)));
            JsonObject answer = new JsonObject();
            answer.add("expenses", list);
            answer.add("aggregates", aggregates);
            return answer;
        });
        s.route("api/birthdays", r -> {
            staff(r);
            String kind = r.param("type");
            List<JsonObject> upcoming = new ArrayList<>();
            for (JsonElement e : s.table("people")) {
                JsonObject person = e.getAsJsonObject();
                if (!person.get("kind").getAsString().equals(kind)) continue;
                LocalDate dob = LocalDate.parse(person.get("dob").getAsString());
                LocalDate next = dob.withYear(s.today.getYear());
                if (next.isBefore(s.today)) next = next.plusYears(1);
                JsonObject birthday = new JsonObject();
                birthday.add("pk", person.get("pk"));
                birthday.add("name", person.get("name"));
                birthday.add("detail", person.get("detail"));
                birthday.addProperty("date", next.toString());
                upcoming.add(birthday);
            }
            upcoming.sort(Comparator.comparing((JsonObject b) -> b.get("date").getAsString()).thenComparing(b -> b.get("name").getAsString()));
            return StubServer.GSON.toJsonTree(StubServer.page(r, upcoming));
        });
        s.route("api/eventTypes", r -> {
            r.requireUser();
            return s.table("event_types");
        });
    }

    private static JsonObject staff(StubServer.Request r) throws StubServer.ApiException {
        JsonObject user = r.requireUser();
        if (!"staff".equals(user.get("role").getAsString())) throw new StubServer.ApiException(403, "Only for staff");
        return user;
    }

    private static String group(StubServer s, String account) {
        for (JsonElement e : s.table("ledger_accounts"))
            if (e.getAsJsonObject().get("name").getAsString().equals(account))
                return e.getAsJsonObject().get("group").getAsString();
        return null;
    }
}
