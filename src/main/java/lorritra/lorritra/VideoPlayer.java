/*
 * Wraps a VideoView so that every touch goes through a GestureDetector first. A completed single
 * tap is handed to the listener set with setOnTapUpListener. Touches that the detector does not
 * consume fall through to the VideoView's own handling.
 */
package lorritra.lorritra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

import lorritra.listener.GestureTapListener;

/** The VideoView of {@link VideoPlayerView}: it also tells a listener of single taps on the picture. */
public class VideoPlayer extends VideoView {

    private GestureTapListener tapListener;
    private final GestureDetector detector;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The listener stays null until setOnTapUpListener is called, but the tap is still
                // reported as handled.
                if (tapListener != null) {
                    tapListener.onTapUp(e);
                }
                return true;
            }
        });
    }

    public void setOnTapUpListener(GestureTapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The || short-circuits, so super.onTouchEvent runs only for events the detector left
        // unhandled; a down or a tap never reaches it.
        return detector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
