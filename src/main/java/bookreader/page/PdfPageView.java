/*
 * A page view that draws a PDF page through a MuPDF core. Link areas come from the core for the
 * current page index. setData stores the page data and creates the PageLoader that prepareHelper
 * later starts, so setData must come first. releaseResources cancels the loader and the sizing
 * task, releases the assets group, and drops all three references.
 */
package bookreader.page;

import android.content.Context;
import android.graphics.PointF;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFCore;

import bookreader.loader.PageLoader;
import bookreader.model.PageData;
import bookreader.views.AssetsViewGroup;

public class PdfPageView extends BasePageView {
    private final MuPDFCore  mCore;

    private PageLoader mPageHelper;
    private PageData mUserPageVO; // 用以缓存页面作为参考
    private SafeAsyncTask<Void, Void, PointF> mTask = null;

    /**
     * Pdf Page View
     * 
     * @param context
     * @param core
     */
    public PdfPageView(Context context, MuPDFCore core) {
        super(context);
        mCore = core;
    }

    @Override
    protected void onLayoutReset() {
    }

    /**
     * 释放资源
     */
    @Override
    public void releaseResources() {
        super.releaseResources();

        if (mPageHelper != null) {
            mPageHelper.cancelLoad();
            mPageHelper = null;
        }
        mUserPageVO = null;

        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        if (assetsViewGroup != null) {
            assetsViewGroup.releaseResources();
            assetsViewGroup = null;
        }
    }

    @Override
    protected void prepareHelper() {
        // The data check also guards the loader: setData makes a loader whenever it stores data,
        // and releaseResources clears both, so load never runs on a released view.
        if (getData() != null) {
            mPageHelper.load();
        }
    }

    public AssetsViewGroup getAssetsViewGroup() {
        return assetsViewGroup;
    }

    public PageData getData() {
        return mUserPageVO;
    }

    @Override
    protected LinkInfo[] getLinkInfo() {
        return mCore.getPageLinks(pageIndex);
    }

    @Override
    public void postInvalidate() {
        // The assets overlay is invalidated along with the page; it is null until assigned and
        // after release.
        if (assetsViewGroup != null) {
            assetsViewGroup.postInvalidate();
        }
        super.postInvalidate();
    }

    /**
     * @param data
     */
    public void setData(PageData data) {
        mUserPageVO = data;
        // A new loader bound to this view is made on every call, so the next prepareHelper loads
        // for the latest data.
        mPageHelper = new PageLoader(this);
    }

    public void setSizingTask(SafeAsyncTask<Void, Void, PointF> task) {
        // On release this task is cancelled with interruption allowed.
        mTask = task;
    }
}
