package bookreader.views.media;

import android.content.Context;

import com.artifex.mupdfdemo.LinkView;

/**
 * A video shown in place on a book page: its play mark, which opens the book's video file like a
 * video link does, and which follows the page's zoom.
 */
public class VideoPageView extends LinkView {

    private boolean mZoomable;

    public VideoPageView(Context context) {
        super(context);
    }

    @Override
    public boolean isZoomable() {
        return mZoomable;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
    }

    @Override
    public void setZoomScale(float zoomScale, boolean isZoomEnabled) {
        if (mZoomable && isZoomEnabled) {
            setScaleX(zoomScale);
            setScaleY(zoomScale);
        }
    }
}
