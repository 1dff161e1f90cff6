// Stand-in for the Vimeo player view (com.ct7ct7ct7 androidvimeoplayer), which no registry serves.
// It shows a plain placeholder naming the video it was given and a "Full screen" button.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class VimeoPlayerView extends FrameLayout {

    private final TextView label;
    private final TextView fullscreenButton;
    private int videoId;

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullscreenButton = new TextView(context);
        fullscreenButton.setText("Full screen");
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setPadding(16, 16, 16, 16);
        fullscreenButton.setVisibility(GONE);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    /**
     * This stub ignores hideControls and only names the video in a label, whereas the library's
     * view loads the video into its player.
     */
    public void initialize(boolean hideControls, int videoId) {
        this.videoId = videoId;
        label.setText("Vimeo video " + videoId);
    }

    public int getVideoId() {
        return videoId;
    }

    public void setFullscreenVisibility(boolean visible) {
        fullscreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFullscreenClickListener(OnClickListener listener) {
        fullscreenButton.setOnClickListener(listener);
    }
}
