/*
 * Shows one page image in place. setData keeps the item, decodes the image file found at the
 * session's base path plus the item's link value, and uses the item's comment as the accessibility
 * text. The image scales with the page zoom only when this view is set zoomable and the caller
 * also enables zoom.
 */
package bookreader.views.media;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.artifex.ZoomableItem;
import com.artifex.core.LinkInfo;
import com.artifex.core.ReaderSession;

/**
 * An image shown in place on a book page, from the book's folder.
 */
public class ImagePageView extends ImageView implements ZoomableItem {

    private LinkInfo mData;
    private boolean mZoomable;

    public ImagePageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public LinkInfo getData() {
        return mData;
    }

    @Override
    public void setData(LinkInfo data) {
        mData = data;
        // The base path and the link value are joined as plain strings, with no separator added
        // between them.
        setImageBitmap(BitmapFactory.decodeFile(ReaderSession.getInstance().getBasePath() + data.getLinkValue()));
        setContentDescription(data.getComment());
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
        // If either flag is false, the current scale is left as it is and is not reset to 1.
        if (mZoomable && isZoomEnabled) {
            setScaleX(zoomScale);
            setScaleY(zoomScale);
        }
    }
}
