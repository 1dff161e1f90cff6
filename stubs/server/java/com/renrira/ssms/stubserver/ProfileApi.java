/*
 * Stand-in for the school server's profile endpoints. Student profiles live in
 * db.student_profiles (keyed by student_profile_pk, which a student user's student_pk names).
 * students lists them for staff, with each student's user name and password from db.users and the
 * parents' image paths as full URLs; updateStudentImage stores an uploaded parent's photo and sets
 * its path on the profile.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class ProfileApi {

    static void register(StubServer s) {
        s.route("api/students", r -> {
            if (!"staff".equals(r.requireUser().get("role").getAsString()))
                throw new StubServer.ApiException(403, "Only staff can see the students");
            JsonArray students = new JsonArray();
            for (JsonElement e : s.table("student_profiles")) {
                JsonObject student = e.getAsJsonObject().deepCopy();
                for (String image : new String[]{"father_image", "mother_image"})
                    if (student.has(image)) student.addProperty(image, s.url(student.get(image).getAsString()));
                for (JsonElement u : s.table("users")) {
                    JsonObject user = u.getAsJsonObject();
                    if (user.has("student_pk") && user.get("student_pk").equals(student.get("student_profile_pk"))) {
                        student.add("user_name", user.get("username"));
                        student.add("password", user.get("password"));
                    }
                }
                students.add(student);
            }
            return students;
        });
        s.route("api/updateStudentImage", r -> {
            JsonObject user = r.requireUser();
            long pk = Long.parseLong(r.param("student_profile_pk"));
            if ("student".equals(user.get("role").getAsString()) && user.get("student_pk").getAsLong() != pk)
                throw new StubServer.ApiException(403, "This is not your profile");
            JsonObject profile = profile(s, pk);
            List<StubServer.Part> images = r.files.get("image");
            if (profile == null) throw new StubServer.ApiException(404, "No such student");
            if (images == null) throw new StubServer.ApiException(400, "No image sent");
            StubServer.Part image = images.get(0);
            String path = s.storeFile(image.bytes, image.filename, image.contentType);
            profile.addProperty(Boolean.parseBoolean(r.param("isFatherImage")) ? "father_image" : "mother_image", path);
            JsonObject data = new JsonObject();
            data.addProperty("file", path);
            return data;
        });
    }

    /** The stored profile of the student, or null. */
    static JsonObject profile(StubServer s, long studentProfilePk) {
        for (JsonElement e : s.table("student_profiles"))
            if (e.getAsJsonObject().get("student_profile_pk").getAsLong() == studentProfilePk)
                return e.getAsJsonObject();
        return null;
    }
}
