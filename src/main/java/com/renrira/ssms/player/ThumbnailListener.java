package com.renrira.ssms.player;

import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

/**
 * Shared by every thumbnail of a list: once a view is initialised, its loader loads the video
 * whose id is the view's tag, and the optional listener hears when the thumbnail is there.
 */
public class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener {

    private final YouTubeThumbnailLoader.OnThumbnailLoadedListener loadedListener;

    public ThumbnailListener(YouTubeThumbnailLoader.OnThumbnailLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
        loader.setOnThumbnailLoadedListener(loadedListener);
        loader.setVideo((String) view.getTag());
    }
}
