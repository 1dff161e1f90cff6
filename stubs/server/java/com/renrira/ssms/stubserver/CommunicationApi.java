/*
 * Stand-in for the school server's communication endpoints: a user's threads and the school's
 * communications, a thread's messages, replies with their audio files (kept by storeFile),
 * composing a thread for chosen students and staff, and the communication types.
 * Threads live in db.communications: {pk, subject, type_pk, editable, users: [user pks],
 * messages: [{pk, sender, message, time_stamp, attachments: [{pk, name, mime_type, path}]}]};
 * db.school_communications hold {pk, subject, roles, messages} from the school (sender 0).
 * A seeded time_stamp may be given as days_ago instead.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.ZoneId;
import java.util.List;

final class CommunicationApi {

    static void register(StubServer s) {
        s.route("api/communicationTypes", r -> {
            r.requireUser();
            return s.table("communication_types");
        });
        s.route("api/communications", r -> {
            JsonObject user = r.requireUser();
            JsonArray threads = new JsonArray();
            for (JsonElement e : s.table("communications"))
                if (isMember(e.getAsJsonObject(), user)) threads.add(summary(s, e.getAsJsonObject()));
            return sortByLast(threads);
        });
        s.route("api/schoolCommunications", r -> {
            JsonObject user = r.requireUser();
            JsonArray threads = new JsonArray();
            for (JsonElement e : s.table("school_communications"))
                if (e.getAsJsonObject().getAsJsonArray("roles").contains(user.get("role")))
                    threads.add(summary(s, e.getAsJsonObject()));
            return sortByLast(threads);
        });
        s.route("api/communicationDetail", r -> {
            JsonObject user = r.requireUser();
            return messages(s, thread(s, "communications", r.param("communication_pk"), user), user);
        });
        s.route("api/schoolCommunicationDetail", r -> {
            JsonObject user = r.requireUser();
            return messages(s, thread(s, "school_communications", r.param("communication_pk"), user), user);
        });
        s.route("api/replyCommunication", r -> {
            JsonObject user = r.requireUser();
            JsonObject data = JsonParser.parseString(r.param("commData")).getAsJsonObject();
            JsonObject thread = thread(s, "communications", data.get("communication_pk").getAsString(), user);
            if (!thread.get("editable").getAsBoolean()) throw new StubServer.ApiException(403, "This communication is closed");
            JsonObject message = addMessage(s, thread, user, data.get("message").getAsString(), r);
            return view(s, thread, message, user);
        });
        s.route("api/composeCommunication", r -> {
            JsonObject user = r.requireUser();
            JsonObject data = JsonParser.parseString(r.param("commData")).getAsJsonObject();
            String subject = data.get("subject").getAsString().trim();
            if (subject.isEmpty()) throw new StubServer.ApiException(400, "Subject is required");
            JsonArray members = new JsonArray();
            members.add(user.get("pk"));
            // Staff write to the chosen students and staff; a student writes to the school's staff.
            boolean fromStaff = "staff".equals(user.get("role").getAsString());
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                boolean chosen = fromStaff
                        ? isChosen(data, "students", u, "student", "student_pk") || isChosen(data, "staffs", u, "staff", "pk")
                        : "staff".equals(u.get("role").getAsString()) && u.get("school_pk").equals(user.get("school_pk"));
                if (chosen && !members.contains(u.get("pk"))) members.add(u.get("pk"));
            }
            if (members.size() == 1) throw new StubServer.ApiException(400, "Choose at least one recipient");
            JsonArray threads = s.table("communications");
            JsonObject thread = new JsonObject();
            thread.addProperty("pk", nextPk(threads));
            thread.addProperty("subject", subject);
            thread.add("type_pk", data.get("communication_type_pk"));
            thread.addProperty("editable", true);
            thread.add("users", members);
            thread.add("messages", new JsonArray());
            addMessage(s, thread, user, data.get("message").getAsString(), r);
            threads.add(thread);
            JsonObject answer = new JsonObject();
            answer.add("pk", thread.get("pk"));
            return answer;
        });
    }

    private static boolean isChosen(JsonObject data, String key, JsonObject user, String role, String pkField) {
        return data.has(key) && role.equals(user.get("role").getAsString()) && user.has(pkField)
                && data.getAsJsonArray(key).contains(user.get(pkField));
    }

    private static boolean isMember(JsonObject thread, JsonObject user) {
        return thread.getAsJsonArray("users").contains(user.get("pk"));
    }

    /** The thread with this pk that the user may read; a school communication by the user's role. */
    private static JsonObject thread(StubServer s, String table, String pk, JsonObject user) throws StubServer.ApiException {
        for (JsonElement e : s.table(table)) {
            JsonObject thread = e.getAsJsonObject();
            if (thread.get("pk").getAsString().equals(pk)
                    && (thread.has("users") ? isMember(thread, user) : thread.getAsJsonArray("roles").contains(user.get("role"))))
                return thread;
        }
        throw new StubServer.ApiException(404, "Communication not found");
    }

    /** Stores a message with the request's Audio files; text or audio is required. */
    private static JsonObject addMessage(StubServer s, JsonObject thread, JsonObject user, String text, StubServer.Request r) throws StubServer.ApiException {
        List<StubServer.Part> audio = r.files.getOrDefault("Audio", List.of());
        if (text.trim().isEmpty() && audio.isEmpty()) throw new StubServer.ApiException(400, "Message is required");
        JsonArray messages = thread.getAsJsonArray("messages");
        JsonObject message = new JsonObject();
        message.addProperty("pk", nextPk(messages));
        message.add("sender", user.get("pk"));
        message.addProperty("message", text.trim());
        message.addProperty("time_stamp", System.currentTimeMillis());
        JsonArray attachments = new JsonArray();
        for (StubServer.Part part : audio) {
            String path = s.storeFile(part.bytes, part.filename, part.contentType);
            JsonObject attachment = new JsonObject();
            // storeFile's paths are media/<id>/<name>: the id is the attachment's pk
            attachment.addProperty("pk", Long.parseLong(path.split("/")[1]));
            attachment.addProperty("name", part.filename);
            attachment.addProperty("mime_type", part.contentType);
            attachment.addProperty("path", path);
            attachments.add(attachment);
        }
        message.add("attachments", attachments);
        messages.add(message);
        return message;
    }

    private static JsonArray messages(StubServer s, JsonObject thread, JsonObject user) {
        JsonArray answer = new JsonArray();
        for (JsonElement m : thread.getAsJsonArray("messages"))
            answer.add(view(s, thread, m.getAsJsonObject(), user));
        return answer;
    }

    /** A message as model.ChatMessage reads it, seen by the given user. */
    private static JsonObject view(StubServer s, JsonObject thread, JsonObject message, JsonObject user) {
        JsonObject v = new JsonObject();
        v.add("pk", message.get("pk"));
        v.add("subject", thread.get("subject"));
        v.add("message", message.get("message"));
        v.addProperty("time_stamp", timeStamp(s, message));
        v.addProperty("self", message.get("sender").equals(user.get("pk")));
        JsonArray attachments = new JsonArray();
        for (JsonElement e : message.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject attachment = new JsonObject();
            attachment.add("pk", a.get("pk"));
            attachment.add("name", a.get("name"));
            attachment.add("mime_type", a.get("mime_type"));
            attachment.addProperty("attachment", s.url(a.get("path").getAsString()));
            attachments.add(attachment);
        }
        v.add("attachments", attachments);
        return v;
    }

    private static long timeStamp(StubServer s, JsonObject message) {
        if (message.has("time_stamp")) return message.get("time_stamp").getAsLong();
        return s.today.minusDays(message.get("days_ago").getAsLong()).atTime(10, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Subject, last message and its time, and whether replies are taken. */
    private static JsonObject summary(StubServer s, JsonObject thread) {
        JsonArray messages = thread.getAsJsonArray("messages");
        JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
        JsonObject summary = new JsonObject();
        summary.add("pk", thread.get("pk"));
        summary.add("subject", thread.get("subject"));
        String text = last.get("message").getAsString();
        summary.addProperty("last_message", text.isEmpty() ? "Audio" : text);
        summary.addProperty("time_stamp", timeStamp(s, last));
        summary.addProperty("editable", thread.has("editable") && thread.get("editable").getAsBoolean());
        return summary;
    }

    private static JsonArray sortByLast(JsonArray threads) {
        List<JsonElement> list = threads.asList();
        list.sort((a, b) -> Long.compare(b.getAsJsonObject().get("time_stamp").getAsLong(), a.getAsJsonObject().get("time_stamp").getAsLong()));
        return threads;
    }

    private static long nextPk(JsonArray items) {
        long max = 0;
        for (JsonElement e : items) max = Math.max(max, e.getAsJsonObject().get("pk").getAsLong());
        return max + 1;
    }
}
