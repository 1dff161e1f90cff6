/*
 * Stand-in for the school server's sign-in endpoints.
 * db.school: {id, name, ...}. db.users: [{pk, username, password, role ("student"|"staff"), name,
 * mobile, token (null until the first login), school_pk, student_pk (a student: names its
 * db.student_profiles entry, which holds the profile fields) | staff_pk + designation (staff),
 * menus: [{id (Constants.MenuIdentifier), name, options?}], settings: {AppSetting's fields}}].
 * login checks the password and answers the user with a token (a student's with the profile);
 * profileByMobileNo lists the student profiles and staff whose stored mobile matches and who have an
 * account;
 * resendPassword queues an SMS with the user name and password in db.sms_queue.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

final class LoginApi {

    static void register(StubServer s) {
        s.route("api/login", r -> {
            String username = r.param("username");
            String password = r.param("password");
            if (username == null || username.isEmpty() || password == null || password.isEmpty())
                throw new StubServer.ApiException(400, "User name and password are required");
            for (JsonElement e : s.table("users")) {
                JsonObject user = e.getAsJsonObject();
                if (!user.get("username").getAsString().equalsIgnoreCase(username)) continue;
                if (!user.get("password").getAsString().equals(password)) break;
                if (user.get("token") == null || user.get("token").isJsonNull())
                    user.addProperty("token", UUID.randomUUID().toString());
                return answer(s, user);
            }
            throw new StubServer.ApiException(401, "Invalid user name or password");
        });
        s.route("api/profileByMobileNo", r -> {
            String mobile = r.param("mobile");
            JsonArray students = new JsonArray();
            for (JsonElement e : s.table("student_profiles")) {
                JsonObject profile = e.getAsJsonObject();
                if (mobile != null && mobile.equals(string(profile, "mobile")) && hasAccount(s, profile)) {
                    JsonObject student = new JsonObject();
                    for (String key : new String[]{"student_profile_pk", "name", "class_name"})
                        student.add(key, profile.get(key));
                    students.add(student);
                }
            }
            JsonArray staffs = new JsonArray();
            for (JsonElement e : s.table("users")) {
                JsonObject user = e.getAsJsonObject();
                if (user.has("staff_pk") && mobile != null && mobile.equals(string(user, "mobile"))) {
                    JsonObject staff = new JsonObject();
                    staff.add("pk", user.get("staff_pk"));
                    staff.add("name", user.get("name"));
                    staff.add("designation", user.get("designation"));
                    staffs.add(staff);
                }
            }
            JsonObject data = new JsonObject();
            data.add("students", students);
            data.add("staffs", staffs);
            data.addProperty("message", students.size() > 0 ? students.size() + " student(s) found"
                    : "No student is registered with mobile number " + mobile);
            return data;
        });
        s.route("api/resendPassword", r -> {
            String mobile = r.param("mobile");
            String id = r.param("id");
            for (JsonElement e : s.table("users")) {
                JsonObject user = e.getAsJsonObject();
                String profileMobile = user.has("student_pk") ? string(profile(s, user), "mobile") : string(user, "mobile");
                String profileId = string(user, user.has("student_pk") ? "student_pk" : "staff_pk");
                if (id == null || !id.equals(profileId) || mobile == null || !mobile.equals(profileMobile)) continue;
                JsonArray queue = s.table("sms_queue");
                JsonObject sms = new JsonObject();
                sms.addProperty("pk", queue.size() + 1);
                sms.addProperty("mobile", mobile);
                sms.addProperty("subject", "Password");
                sms.addProperty("content", "Dear " + user.get("name").getAsString() + ", your user name is "
                        + user.get("username").getAsString() + " and password is " + user.get("password").getAsString());
                queue.add(sms);
                JsonObject answer = new JsonObject();
                answer.addProperty("queued", 1);
                answer.addProperty("mobile", mobile);
                return answer;
            }
            throw new StubServer.ApiException(404, "No profile with this mobile number");
        });
    }

    /** The user as the app stores it: no password, the school, and a student's own profile. */
    private static JsonObject answer(StubServer s, JsonObject user) {
        JsonObject answer = new JsonObject();
        if (user.has("student_pk"))
            for (Map.Entry<String, JsonElement> field : profile(s, user).entrySet())
                answer.add(field.getKey(), field.getValue());
        for (String key : new String[]{"pk", "name", "role", "token", "menus", "settings"})
            answer.add(key, user.get(key));
        answer.add("school", s.db.get("school"));
        return answer;
    }

    /** Whether a user account, with a password to resend, stands for the student profile. */
    private static boolean hasAccount(StubServer s, JsonObject profile) {
        for (JsonElement e : s.table("users"))
            if (profile.get("student_profile_pk").equals(e.getAsJsonObject().get("student_pk"))) return true;
        return false;
    }

    private static JsonObject profile(StubServer s, JsonObject user) {
        for (JsonElement e : s.table("student_profiles"))
            if (e.getAsJsonObject().get("student_profile_pk").equals(user.get("student_pk")))
                return e.getAsJsonObject();
        return new JsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
