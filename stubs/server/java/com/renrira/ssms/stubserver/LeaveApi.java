/*
 * Stand-in for the school server's leave and weekly-test endpoints. db.student_leaves holds
 * {pk, student_pk, from_date, to_date, reason, status}; studentLeaveRequests pages the signed-in
 * student's leaves, newest first, by offset and limit, and cancelLeave cancels one of them while it
 * is pending. db.subjects lists {pk, name}; weeklyTest pages db.weekly_tests of a subject, newest
 * first, by offset and limit.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class LeaveApi {

    static void register(StubServer s) {
        s.route("api/studentLeaveRequests", r -> {
            long studentPk = student(r);
            return page(r, s.table("student_leaves"), "from_date", leave -> leave.get("student_pk").getAsLong() == studentPk);
        });
        s.route("api/cancelLeave", r -> {
            long studentPk = student(r);
            for (JsonElement e : s.table("student_leaves")) {
                JsonObject leave = e.getAsJsonObject();
                if (!leave.get("pk").getAsString().equals(r.param("pk"))) continue;
                if (leave.get("student_pk").getAsLong() != studentPk)
                    throw new StubServer.ApiException(403, "This leave is not yours");
                if (!"Pending".equals(leave.get("status").getAsString()))
                    throw new StubServer.ApiException(400, "Only a pending leave can be cancelled");
                leave.addProperty("status", "Cancelled");
                return leave;
            }
            throw new StubServer.ApiException(404, "No such leave");
        });
        s.route("api/subjects", r -> {
            r.requireUser();
            return s.table("subjects");
        });
        s.route("api/weeklyTest", r -> {
            r.requireUser();
            String subjectPk = r.param("subject_pk");
            return page(r, s.table("weekly_tests"), "test_date", test -> test.get("subject_pk").getAsString().equals(subjectPk));
        });
    }

    private static long student(StubServer.Request r) throws StubServer.ApiException {
        JsonObject user = r.requireUser();
        if (!user.has("student_pk")) throw new StubServer.ApiException(403, "Only a student has leave requests");
        return user.get("student_pk").getAsLong();
    }

    /** The rows that match, newest (by the ISO date under dateKey) first, from "offset", at most "limit". */
    private static JsonArray page(StubServer.Request r, JsonArray table, String dateKey, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table)
            if (filter.test(e.getAsJsonObject())) rows.add(e.getAsJsonObject());
        rows.sort(Comparator.comparing((JsonObject row) -> row.get(dateKey).getAsString()).reversed());
        return StubServer.GSON.toJsonTree(StubServer.page(r, rows)).getAsJsonArray();
    }
}
