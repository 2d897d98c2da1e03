package lorritra.lorritra;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.robomateplus.holyheart.R;

import lorritra.listener.VideoCallback;

/**
 * Full-screen player for a video link that a notification or deep link opens (extras "videopath",
 * "isOnline", "isPlaying", "isOriantationLocked"). The picture and its controls are a
 * {@link VideoPlayerView}; this screen sizes it for its two modes (the whole screen, or a band
 * across the middle) and closes when its close button is tapped.
 */
public class MTVideoPlayer extends AppCompatActivity implements VideoCallback {

    private VideoPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras.getBoolean("isOriantationLocked", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        playerView = new VideoPlayerView(this, false, -1);
        setContentView(playerView);
        playerView.setCallback(this);
        playerView.startPlayback(extras.getString("videopath", ""), extras.getBoolean("isOnline", false), false, 0,
                extras.getBoolean("isPlaying", false), false);
    }

    /** Sizes the video area to the whole screen in full-screen mode, else to a band across the middle. */
    public void refreshLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                playerView.isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT
                        : (int) getResources().getDimension(R.dimen.link_video_minimize_height));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        playerView.getContainer().setLayoutParams(params);
    }

    /** Hides the status bar in full-screen mode and shows it otherwise. */
    public void applyScreenMode() {
        if (playerView.isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onFullScreenToggled(boolean isToggled) {
        refreshLayout();
        applyScreenMode();
    }

    /** Only an inline player asks this; the player here is the full-screen one. */
    @Override
    public void onOpenFullScreen(int position, boolean isPlaying) {
    }
}
