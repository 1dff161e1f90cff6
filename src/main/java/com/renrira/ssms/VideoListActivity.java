/*
 * Shows the videos of one gallery as a list of titles, dates and YouTube thumbnails. The list
 * starts empty, and the adapter is set before the request is sent. When the galleryVideos answer
 * arrives, its objects are appended to the same list that backs the adapter. A tap on a row
 * indexes that list by position and starts the standalone YouTube player with that video's id.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.player.ThumbnailListener;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of the gallery in the "gallery_pk" extra (a String); a tap plays one in the YouTube
 * player.
 */
public class VideoListActivity extends BaseActivity {

    /**
     * A single listener is shared by the thumbnail of every row, so it is created once per
     * activity rather than on each bind.
     */
    private final ThumbnailListener thumbnailListener = new ThumbnailListener(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setupGenericToolbar("Videos");
        ListView listView = findViewById(R.id.list);
        List<JsonObject> videos = new ArrayList<>();
        // ArrayAdapter reads the videos list itself, so entries appended to it later appear after
        // notifyDataSetChanged without building a new adapter.
        ArrayAdapter<JsonObject> adapter = new ArrayAdapter<JsonObject>(this, R.layout.video_gallery_list_item, videos) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.video_gallery_list_item, parent, false);
                JsonObject video = getItem(position);
                ((TextView) view.findViewById(R.id.title)).setText(video.get("title").getAsString());
                ((TextView) view.findViewById(R.id.date)).setText(video.get("date").getAsString());
                // The row layout is shared with gallery lists, so the video-count view is hidden
                // here on every bind.
                view.findViewById(R.id.video_count).setVisibility(View.GONE);
                YouTubeThumbnailView thumbnail = view.findViewById(R.id.thumbnail);
                // A recycled row still carries the previous video's id in this tag, so the tag is
                // set again on each bind, before initialize is called.
                thumbnail.setTag(video.get("id").getAsString());
                thumbnail.initialize(ContentProvider.getYoutubeApiKey(getContext()), thumbnailListener);
                return view;
            }
        };
        listView.setAdapter(adapter);
        // The position indexes the same list the adapter shows, so the intent gets the id of the
        // row that was tapped.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(YouTubeStandalonePlayer.createVideoIntent(
                this, ContentProvider.getYoutubeApiKey(this), videos.get(position).get("id").getAsString())));
        // The request uses the stored user's token and the "gallery_pk" extra; if the extra is
        // missing, null is sent.
        ServiceLoader.createService(AppService.class)
                .galleryVideos(Constants.DEFAULT_PLATFORM, Util.getUser(this).getToken(), getIntent().getStringExtra("gallery_pk"))
                .enqueue(new CallbackHandlerImpl<JsonArray>(this, false, true, JsonArray.class) {
                    @Override
                    protected void success(JsonArray data) {
                        // Each array element must be a JSON object; getAsJsonObject throws on
                        // anything else.
                        for (JsonElement video : data)
                            videos.add(video.getAsJsonObject());
                        // The list changed outside the adapter's own add methods, so the adapter
                        // has to be told to redraw.
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
