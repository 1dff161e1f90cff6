// Stand-in for the YouTube Android Player API's YouTubeThumbnailView, which no registry serves.
// It shows a plain red placeholder for the video its loader is given and records that video id.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    private String videoId;

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Initialises at once and hands the listener a loader for this view. */
    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubeThumbnailLoader() {
            private OnThumbnailLoadedListener loadedListener;

            @Override
            public void setVideo(String id) {
                videoId = id;
                setBackgroundColor(Color.RED);
                setContentDescription("YouTube video " + id);
                if (loadedListener != null)
                    loadedListener.onThumbnailLoaded(YouTubeThumbnailView.this, id);
            }

            @Override
            public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
                loadedListener = listener;
            }
        });
    }

    /** The video whose thumbnail was asked for last. */
    public String getVideoId() {
        return videoId;
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);
    }
}
