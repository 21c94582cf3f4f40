// Stand-in for the YouTube player API's host activity: no registry serves it, and a video player
// is not rebuilt here. A plain Activity that hosts YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
