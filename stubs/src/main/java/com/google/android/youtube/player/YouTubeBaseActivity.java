/*
 * Stand-in for the YouTube Android Player API (not served by Maven Central). The activity base that
 * hosts YouTubePlayerView; here a plain Activity, since there is no YouTube service to bind.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
