package lorritra.listener;

import android.view.MotionEvent;

/** Told of a single tap on a {@link lorritra.lorritra.VideoPlayer}. */
public interface GestureTapListener {

    void onTapUp(MotionEvent e);
}
