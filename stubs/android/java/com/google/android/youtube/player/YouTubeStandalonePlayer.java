// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer, which no registry serves.
// The intent it builds records the video asked for in the extra "video_id".
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

    public static final String ACTION_PLAY = "com.google.android.youtube.player.PLAY";

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(ACTION_PLAY).putExtra("developer_key", developerKey).putExtra("video_id", videoId);
    }
}
