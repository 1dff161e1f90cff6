/*
 * Stand-in for the school server's contact book and SMS endpoints: class sections and their
 * students, departments and department categories with their staff, SMS templates, and sendSms,
 * which queues one SMS per recipient mobile number in db.sms_queue.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Set;

final class ContactApi {

    static void register(StubServer s) {
        s.route("api/classSections", r -> {
            staff(r);
            JsonArray sections = new JsonArray();
            for (JsonElement e : s.table("class_sections"))
                sections.add(brief(e.getAsJsonObject()));
            return sections;
        });
        s.route("api/classStudents", r -> {
            staff(r);
            JsonArray students = new JsonArray();
            for (JsonElement e : section(s, r.param("class_section_pk")).getAsJsonArray("students"))
                students.add(brief(e.getAsJsonObject()));
            return students;
        });
        s.route("api/departments", r -> groups(s, r, "departments"));
        s.route("api/departmentCategories", r -> groups(s, r, "department_categories"));
        s.route("api/smsTemplates", r -> {
            staff(r);
            return s.table("sms_templates");
        });
        s.route("api/sendSms", r -> {
            JsonObject sender = staff(r);
            String content = r.param("content");
            if (content == null || content.trim().isEmpty()) throw new StubServer.ApiException(400, "Content is required");
            Set<String> mobiles = new LinkedHashSet<>();
            for (JsonElement e : pks(r, "students"))
                for (JsonElement section : s.table("class_sections"))
                    for (JsonElement student : section.getAsJsonObject().getAsJsonArray("students"))
                        if (pk(student).equals(e.getAsJsonObject().get("pk").getAsString())) addMobile(mobiles, student);
            for (JsonElement e : pks(r, "classes"))
                for (JsonElement student : section(s, e.getAsJsonObject().get("pk").getAsString()).getAsJsonArray("students"))
                    addMobile(mobiles, student);
            for (JsonElement e : pks(r, "users"))
                addMobile(mobiles, user(s, e.getAsJsonObject().get("pk").getAsString()));
            if (mobiles.isEmpty()) throw new StubServer.ApiException(400, "No recipient has a mobile number");
            JsonArray queue = s.table("sms_queue");
            for (String mobile : mobiles) {
                JsonObject sms = new JsonObject();
                sms.addProperty("pk", queue.size() + 1);
                sms.addProperty("mobile", mobile);
                sms.addProperty("subject", r.param("subject"));
                sms.addProperty("content", content);
                sms.add("sender_pk", sender.get("pk"));
                queue.add(sms);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("queued", mobiles.size());
            return answer;
        });
    }

    /** Departments or categories, each with its staff as {pk, name} of db.users. */
    private static JsonArray groups(StubServer s, StubServer.Request r, String key) throws StubServer.ApiException {
        staff(r);
        JsonArray groups = new JsonArray();
        for (JsonElement e : s.table(key)) {
            JsonObject group = brief(e.getAsJsonObject());
            JsonArray staff = new JsonArray();
            for (JsonElement pk : e.getAsJsonObject().getAsJsonArray("staff")) {
                JsonObject user = user(s, pk.getAsString());
                if (user != null) staff.add(brief(user));
            }
            group.add("staff", staff);
            groups.add(group);
        }
        return groups;
    }

    private static JsonObject staff(StubServer.Request r) throws StubServer.ApiException {
        JsonObject user = r.requireUser();
        if (!"staff".equals(user.get("role").getAsString())) throw new StubServer.ApiException(403, "Only staff may do this");
        return user;
    }

    private static JsonObject brief(JsonObject o) {
        JsonObject b = new JsonObject();
        b.add("pk", o.get("pk"));
        b.add("name", o.get("name"));
        return b;
    }

    private static String pk(JsonElement o) {
        return o.getAsJsonObject().get("pk").getAsString();
    }

    private static JsonObject section(StubServer s, String pk) throws StubServer.ApiException {
        for (JsonElement e : s.table("class_sections"))
            if (pk(e).equals(pk)) return e.getAsJsonObject();
        throw new StubServer.ApiException(404, "No such class section");
    }

    private static JsonObject user(StubServer s, String pk) {
        for (JsonElement e : s.table("users"))
            if (pk(e).equals(pk)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray pks(StubServer.Request r, String name) {
        String json = r.param(name);
        return json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    private static void addMobile(Set<String> mobiles, JsonElement contact) {
        JsonElement mobile = contact == null ? null : contact.getAsJsonObject().get("mobile");
        if (mobile != null && !mobile.isJsonNull()) mobiles.add(mobile.getAsString());
    }
}
