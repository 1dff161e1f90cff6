// Stand-in for the Vimeo player's full-screen activity (com.ct7ct7ct7 androidvimeoplayer), which no
// registry serves. It shows a plain placeholder naming the video in the extra "video_id".
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class VimeoPlayerActivity extends Activity {

    public static Intent createIntent(Context context, String orientation, VimeoPlayerView playerView) {
        return new Intent(context, VimeoPlayerActivity.class)
                .putExtra("orientation", orientation)
                .putExtra("video_id", playerView.getVideoId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView label = new TextView(this);
        label.setText("Vimeo video " + getIntent().getIntExtra("video_id", 0));
        setContentView(label);
    }
}
