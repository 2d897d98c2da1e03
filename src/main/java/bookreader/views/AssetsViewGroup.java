package bookreader.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer over a book page that holds the page's items (links, inline images and videos).
 */
public class AssetsViewGroup extends FrameLayout {

    public AssetsViewGroup(Context context) {
        super(context);
    }

    public void releaseResources() {
        removeAllViews();
    }
}
