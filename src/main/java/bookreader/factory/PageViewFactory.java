/*
 * Builds the view for one page link. Inline video and inline image links get a zoomable media
 * view. Any other link, including a non-inline video or image, gets a LinkView.
 */
package bookreader.factory;

import android.content.Context;

import bookreader.views.media.ImagePageView;
import bookreader.views.media.VideoPageView;

import com.artifex.core.LinkInfo;
import com.artifex.ZoomableItem;
import com.artifex.mupdfdemo.LinkView;

public class PageViewFactory {

    public static ZoomableItem createPageView(Context context, LinkInfo pageLinkItem) {
        ZoomableItem pageView;

        // Matching ignores case, so "Video" and "VIDEO" both take this branch. If getType()
        // returns null, this call throws NullPointerException.
        if (pageLinkItem.getType().equalsIgnoreCase("video")) {
            if (pageLinkItem.isInline()) {
                VideoPageView videoPageView = new VideoPageView(context);
                videoPageView.setData(pageLinkItem);
                videoPageView.setZoomable(true);
                return videoPageView;
            } else {
                pageView = new LinkView(context);
            }
        } else if (pageLinkItem.getType().equalsIgnoreCase("image")) {
            if (pageLinkItem.isInline()) {
                ImagePageView imagePageView = new ImagePageView(context);
                imagePageView.setData(pageLinkItem);
                imagePageView.setZoomable(true);
                return imagePageView;
            } else {
                pageView = new LinkView(context);
            }
        } else {
            pageView = new LinkView(context);
        }

        // Only the LinkView cases reach this line; the two media views have already returned after
        // their own setData and setZoomable calls.
        pageView.setData(pageLinkItem);
        return pageView;
    }

}
