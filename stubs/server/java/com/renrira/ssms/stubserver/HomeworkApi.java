/*
 * Stand-in for the school server's homework endpoint. db.homework holds {day, subject, text} and
 * db.homework_attachments {day, title, file_pk}, where day counts days back from the day the server
 * started. db.files holds the stored files {pk, name, ctype, text | base64}; each is served under
 * media/ once an answer names it.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;

final class HomeworkApi {

    static void register(StubServer s) {
        s.route("api/homework", r -> {
            if (!r.requireUser().has("student_pk"))
                throw new StubServer.ApiException(403, "Only a student has homework");
            int from = Integer.parseInt(r.param("offset"));
            int to = from + Integer.parseInt(r.param("count"));
            JsonObject answer = new JsonObject();
            answer.addProperty("date", s.today.minusDays(from).format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.US)));
            JsonArray subjects = new JsonArray();
            for (JsonElement e : s.table("homework")) {
                JsonObject homework = e.getAsJsonObject();
                int day = homework.get("day").getAsInt();
                if (day < from || day >= to) continue;
                JsonObject subject = new JsonObject();
                subject.add("subject", homework.get("subject"));
                subject.add("homework", homework.get("text"));
                subjects.add(subject);
            }
            answer.add("homework_subjects", subjects);
            JsonArray attachments = new JsonArray();
            if (Boolean.parseBoolean(r.param("attachments"))) {
                for (JsonElement e : s.table("homework_attachments")) {
                    JsonObject attachment = e.getAsJsonObject();
                    int day = attachment.get("day").getAsInt();
                    if (day < from || day >= to) continue;
                    JsonObject item = new JsonObject();
                    item.add("title", attachment.get("title"));
                    item.addProperty("attachment", StubServer.GSON.toJson(file(s, attachment.get("file_pk").getAsLong())));
                    attachments.add(item);
                }
            }
            answer.add("attachments", attachments);
            return answer;
        });
    }

    /** The stored file's JSON (pk, original_file_name, url, ctype); stores its bytes on first use. */
    static JsonObject file(StubServer s, long pk) throws StubServer.ApiException {
        for (JsonElement e : s.table("files")) {
            JsonObject file = e.getAsJsonObject();
            if (file.get("pk").getAsLong() != pk) continue;
            if (!file.has("path")) {
                byte[] bytes = file.has("base64") ? Base64.getDecoder().decode(file.get("base64").getAsString())
                        : file.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
                file.addProperty("path", s.storeFile(bytes, file.get("name").getAsString(), file.get("ctype").getAsString()));
            }
            JsonObject json = new JsonObject();
            json.addProperty("pk", pk);
            json.add("original_file_name", file.get("name"));
            json.addProperty("url", s.url(file.get("path").getAsString()));
            json.add("ctype", file.get("ctype"));
            return json;
        }
        throw new StubServer.ApiException(404, "No such file");
    }
}
