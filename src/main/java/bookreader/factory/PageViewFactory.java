package bookreader.factory;

import android.content.Context;

import bookreader.views.media.ImagePageView;
import bookreader.views.media.VideoPageView;

import com.artifex.a.g_2;
import com.artifex.a_2;
import com.artifex.mupdfdemo.LinkView;

public class PageViewFactory {

    /**
     * Always returns a non-null view: every branch either returns early or assigns a LinkView.
     * Only when g() is true does a "video" or "image" item get its own zoomable view.
     */
    public static a_2 createPageView(Context context, g_2 pageLinkItem) {
        a_2 pageView;

        // Matching ignores case, so "Video" and "VIDEO" both take this branch.
        if (pageLinkItem.a().equalsIgnoreCase("video")) {
            if (pageLinkItem.g()) {
                VideoPageView videoPageView = new VideoPageView(context);
                videoPageView.setData(pageLinkItem);
                videoPageView.setZoomable(true);
                return videoPageView;
            } else {
                pageView = new LinkView(context);
            }
        } else if (pageLinkItem.a().equalsIgnoreCase("image")) {
            if (pageLinkItem.g()) {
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

        // Only the LinkView fallback reaches here; the two zoomable views set their data before
        // returning.
        pageView.setData(pageLinkItem);
        return pageView;
    }

}
