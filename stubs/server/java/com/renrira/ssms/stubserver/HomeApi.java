/*
 * Stand-in for the school server's home endpoints. dashboard answers the widgets db.dashboard_widgets
 * lists for the user's role, each part computed from the stored records: db.people (strength,
 * birthdays), db.lecture_attendance (a student's attendance; a lecture missed on a day of an approved
 * leave counts as on leave), db.student_leaves, the books
 * (db.account_vouchers over db.ledger_accounts), db.student_fees less the paid db.fee_orders, and
 * db.dashboard_records (the institute's contacts, today's roll call and staff leaves; a date there is
 * an ISO day or a number of days from the server's start day). A part whose records the user has
 * none of is left out. notifications lists the user's unseen db.notifications; notificationStatus
 * marks the given types seen and answers the count still unseen. appVersion answers db.app_version.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class HomeApi {

    static void register(StubServer s) {
        s.route("api/dashboard", r -> {
            JsonObject user = r.requireUser();
            JsonObject meta = new JsonObject();
            meta.add("widgets", s.db.getAsJsonObject("dashboard_widgets").get(user.get("role").getAsString()));
            JsonObject data = new JsonObject();
            for (JsonElement widget : meta.getAsJsonArray("widgets")) {
                String id = widget.getAsJsonObject().get("id").getAsString();
                JsonElement part = part(s, user, id);
                if (part != null) data.add(id, part);
            }
            JsonObject answer = new JsonObject();
            answer.add("meta", meta);
            answer.add("data", data);
            return answer;
        });
        s.route("api/notifications", r -> {
            JsonObject user = r.requireUser();
            JsonArray unseen = new JsonArray();
            for (JsonElement e : s.table("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (same(n, "user_pk", user.get("pk")) && !n.get("seen").getAsBoolean()) unseen.add(n);
            }
            return unseen;
        });
        s.route("api/notificationStatus", r -> {
            JsonObject user = r.requireUser();
            List<String> types = Arrays.asList(r.param("types").split(","));
            int unseen = 0;
            for (JsonElement e : s.table("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (!same(n, "user_pk", user.get("pk"))) continue;
                if (types.contains(n.get("type").getAsString())) n.addProperty("seen", true);
                if (!n.get("seen").getAsBoolean()) unseen++;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("unseen", unseen);
            return answer;
        });
        s.route("api/appVersion", r -> {
            r.requireUser();
            return s.db.get("app_version");
        });
    }

    /** The widget's part of the dashboard data, or null when there is none for the user. */
    private static JsonElement part(StubServer s, JsonObject user, String id) {
        JsonObject records = s.db.getAsJsonObject("dashboard_records");
        String kind = id.contains("staff") ? "staff" : "student";
        JsonElement studentPk = user.get("student_pk");
        switch (id) {
            case "about_institute": {
                JsonObject info = records.getAsJsonObject("institute").deepCopy();
                info.add("name", s.db.getAsJsonObject("school").get("name"));
                info.add("address", s.db.getAsJsonObject("school").get("address"));
                return info;
            }
            case "my_attendance": {
                if (studentPk == null) return null;
                JsonObject counts = counts(0);
                for (JsonElement e : s.table("lecture_attendance")) {
                    JsonObject lecture = e.getAsJsonObject();
                    if (same(lecture, "student_pk", studentPk))
                        count(counts, lecture.get("present").getAsBoolean() ? "present"
                                : onApprovedLeave(s, studentPk, lecture.get("date").getAsString()) ? "leave" : "absent");
                }
                counts.addProperty("total", counts.get("present").getAsInt() + counts.get("absent").getAsInt() + counts.get("leave").getAsInt());
                return counts;
            }
            case "student_attendance":
            case "staff_attendance": {
                JsonObject counts = counts(people(s, kind).size());
                for (JsonElement e : records.getAsJsonArray("attendance")) {
                    JsonObject a = e.getAsJsonObject();
                    if (day(s, a.get("date")).equals(s.today) && person(s, kind, a.get("person_pk")) != null)
                        count(counts, a.get("status").getAsString());
                }
                return counts;
            }
            case "student_absent_report": {
                JsonArray absent = new JsonArray();
                for (JsonElement e : records.getAsJsonArray("attendance")) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject p = person(s, kind, a.get("person_pk"));
                    if (p != null && day(s, a.get("date")).equals(s.today) && "absent".equals(a.get("status").getAsString()))
                        absent.add(brief(p, p.get("detail").getAsString()));
                }
                return absent;
            }
            case "student_strength": {
                JsonObject strength = new JsonObject();
                strength.addProperty("total", people(s, kind).size());
                return strength;
            }
            case "student_birthdays":
            case "staff_birthdays": {
                JsonArray birthdays = new JsonArray();
                for (JsonObject p : people(s, kind)) {
                    LocalDate dob = LocalDate.parse(p.get("dob").getAsString());
                    if (dob.getMonth() == s.today.getMonth() && dob.getDayOfMonth() == s.today.getDayOfMonth())
                        birthdays.add(brief(p, p.get("detail").getAsString()));
                }
                return birthdays;
            }
            case "staff_on_leave": {
                JsonArray onLeave = new JsonArray();
                for (JsonElement e : records.getAsJsonArray("staff_leaves")) {
                    JsonObject leave = e.getAsJsonObject();
                    LocalDate to = day(s, leave.get("to"));
                    if ("Approved".equals(leave.get("status").getAsString())
                            && !day(s, leave.get("from")).isAfter(s.today) && !to.isBefore(s.today))
                        onLeave.add(brief(person(s, kind, leave.get("person_pk")), "till " + to));
                }
                return onLeave;
            }
            case "pending_staff_leave_requests":
            case "pending_student_leave_requests": {
                int pending = 0;
                for (JsonElement e : kind.equals("staff") ? records.getAsJsonArray("staff_leaves") : s.table("student_leaves"))
                    if ("Pending".equals(e.getAsJsonObject().get("status").getAsString())) pending++;
                JsonObject answer = new JsonObject();
                answer.addProperty("pending", pending);
                return answer;
            }
            case "today_fee_collection":
                return total(s, v -> day(s, v.get("date")).equals(s.today) && account(v, "credit").contains("Fee"));
            case "receipts":
                return total(s, v -> cashOrBank(s, account(v, "debit")));
            case "payments":
                return total(s, v -> cashOrBank(s, account(v, "credit")));
            case "income":
                return total(s, v -> "Income".equals(group(s, account(v, "credit"))));
            case "expenses":
                return total(s, v -> "Expenses".equals(group(s, account(v, "debit"))));
            case "liquidity": {
                JsonObject balances = new JsonObject();
                for (String mode : new String[]{"cash", "bank"}) {
                    String group = mode.equals("cash") ? "Cash-in-hand" : "Bank Accounts";
                    double in = total(s, v -> group.equals(group(s, account(v, "debit")))).get("amount").getAsDouble();
                    double out = total(s, v -> group.equals(group(s, account(v, "credit")))).get("amount").getAsDouble();
                    balances.addProperty(mode, records.getAsJsonObject("opening_balance").get(mode).getAsDouble() + in - out);
                }
                return balances;
            }
            case "fee_summary":
                return studentPk == null ? null : feeSummary(s, studentPk);
            default:
                return null;
        }
    }

    private static JsonObject counts(int total) {
        JsonObject counts = new JsonObject();
        for (String key : new String[]{"present", "absent", "leave"}) counts.addProperty(key, 0);
        counts.addProperty("total", total);
        return counts;
    }

    /** Counts one record under its status ("present", "absent" or "leave"). */
    private static void count(JsonObject counts, String status) {
        counts.addProperty(status, counts.get(status).getAsInt() + 1);
    }

    private interface VoucherFilter {
        boolean test(JsonObject voucher);
    }

    /** Sum and count of the vouchers the filter takes. */
    private static JsonObject total(StubServer s, VoucherFilter filter) {
        double amount = 0;
        int count = 0;
        for (JsonElement e : s.table("account_vouchers")) {
            if (!filter.test(e.getAsJsonObject())) continue;
            amount += e.getAsJsonObject().get("amount").getAsDouble();
            count++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("amount", amount);
        answer.addProperty("count", count);
        return answer;
    }

    private static String account(JsonObject voucher, String side) {
        return voucher.get(side).getAsString();
    }

    private static boolean cashOrBank(StubServer s, String account) {
        String group = group(s, account);
        return "Cash-in-hand".equals(group) || "Bank Accounts".equals(group);
    }

    private static String group(StubServer s, String account) {
        for (JsonElement e : s.table("ledger_accounts"))
            if (e.getAsJsonObject().get("name").getAsString().equals(account)) return e.getAsJsonObject().get("group").getAsString();
        return null;
    }

    /** What the student's fees come to, what paid orders cover and what is left; null without fees. */
    private static JsonObject feeSummary(StubServer s, JsonElement studentPk) {
        double total = 0, paid = 0;
        boolean found = false;
        for (JsonElement e : s.table("student_fees")) {
            JsonObject fee = e.getAsJsonObject();
            if (!same(fee, "student_pk", studentPk)) continue;
            found = true;
            total += fee.get("late_fee").getAsDouble();
            for (String list : new String[]{"previous_fee", "installments"})
                for (JsonElement item : fee.getAsJsonArray(list))
                    total += item.getAsJsonObject().get("amount").getAsDouble();
        }
        if (!found) return null;
        for (JsonElement e : s.table("fee_orders")) {
            JsonObject order = e.getAsJsonObject();
            if ("paid".equals(order.get("status").getAsString()) && same(order, "student_pk", studentPk))
                paid += order.get("amount").getAsDouble();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", total);
        answer.addProperty("paid", paid);
        answer.addProperty("balance", total - paid);
        return answer;
    }

    /** Whether the ISO day lies inside one of the student's approved db.student_leaves. */
    private static boolean onApprovedLeave(StubServer s, JsonElement studentPk, String day) {
        for (JsonElement e : s.table("student_leaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (same(leave, "student_pk", studentPk) && "Approved".equals(leave.get("status").getAsString())
                    && leave.get("from_date").getAsString().compareTo(day) <= 0 && leave.get("to_date").getAsString().compareTo(day) >= 0)
                return true;
        }
        return false;
    }

    private static boolean same(JsonObject record, String key, JsonElement value) {
        return record.get(key).getAsString().equals(value.getAsString());
    }

    private static List<JsonObject> people(StubServer s, String kind) {
        List<JsonObject> people = new ArrayList<>();
        for (JsonElement e : s.table("people"))
            if (e.getAsJsonObject().get("kind").getAsString().equals(kind)) people.add(e.getAsJsonObject());
        return people;
    }

    private static JsonObject person(StubServer s, String kind, JsonElement pk) {
        for (JsonObject p : people(s, kind))
            if (same(p, "pk", pk)) return p;
        return null;
    }

    private static JsonObject brief(JsonObject person, String detail) {
        JsonObject brief = new JsonObject();
        brief.add("name", person.get("name"));
        brief.addProperty("detail", detail);
        return brief;
    }

    /** An ISO day, or a number of days from the server's start day. */
    private static LocalDate day(StubServer s, JsonElement value) {
        return value.getAsJsonPrimitive().isNumber() ? s.today.plusDays(value.getAsInt()) : LocalDate.parse(value.getAsString());
    }
}
