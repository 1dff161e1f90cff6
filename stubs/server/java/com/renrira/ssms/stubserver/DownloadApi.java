/*
 * Stand-in for the school server's downloads and video gallery endpoints. db.downloads holds
 * {pk, title, days_ago, source, link | file_pk}; downloads pages them, newest first, by offset and
 * limit, with created_on in epoch ms and the stored file's JSON for an attachment.
 * db.video_galleries holds {pk, title} and db.gallery_videos {gallery_pk, id, title, days_ago}
 * (id is the YouTube video id); a gallery shows its newest video's id and date and its count.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class DownloadApi {

    static void register(StubServer s) {
        s.route("api/downloads", r -> {
            r.requireUser();
            JsonArray page = new JsonArray();
            for (JsonObject row : StubServer.page(r, byAge(s.table("downloads")))) {
                JsonObject download = new JsonObject();
                download.add("pk", row.get("pk"));
                download.add("title", row.get("title"));
                download.addProperty("created_on", s.today.minusDays(row.get("days_ago").getAsLong())
                        .atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                download.add("source", row.get("source"));
                download.add("link", row.get("link"));
                if (row.has("file_pk")) {
                    download.addProperty("file_pk", row.get("file_pk").getAsString());
                    download.addProperty("attachment", StubServer.GSON.toJson(HomeworkApi.file(s, row.get("file_pk").getAsLong())));
                }
                page.add(download);
            }
            return page;
        });
        s.route("api/videoGalleries", r -> {
            r.requireUser();
            List<JsonObject> galleries = new ArrayList<>();
            for (JsonElement e : s.table("video_galleries")) {
                JsonObject gallery = e.getAsJsonObject();
                List<JsonObject> videos = videos(s, gallery.get("pk").getAsString());
                if (videos.isEmpty()) continue;
                JsonObject item = new JsonObject();
                item.add("pk", gallery.get("pk"));
                item.add("title", gallery.get("title"));
                item.add("id", videos.get(0).get("id"));
                item.addProperty("date", s.today.minusDays(videos.get(0).get("days_ago").getAsLong()).toString());
                item.addProperty("count", videos.size());
                item.add("days_ago", videos.get(0).get("days_ago"));
                galleries.add(item);
            }
            JsonArray page = new JsonArray();
            StubServer.page(r, byAge(galleries)).forEach(page::add);
            return page;
        });
        s.route("api/galleryVideos", r -> {
            r.requireUser();
            JsonArray answer = new JsonArray();
            for (JsonObject video : videos(s, r.param("gallery_pk"))) {
                JsonObject item = video.deepCopy();
                item.addProperty("date", s.today.minusDays(video.get("days_ago").getAsLong()).toString());
                answer.add(item);
            }
            return answer;
        });
    }

    /** The gallery's videos, newest first. */
    private static List<JsonObject> videos(StubServer s, String galleryPk) {
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement e : s.table("gallery_videos"))
            if (e.getAsJsonObject().get("gallery_pk").getAsString().equals(galleryPk)) videos.add(e.getAsJsonObject());
        return byAge(videos);
    }

    private static List<JsonObject> byAge(Iterable<? extends JsonElement> rows) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : rows) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingLong(row -> row.get("days_ago").getAsLong()));
        return list;
    }
}
