/*
 * Fills a PDF page view's asset layer with one view per link stored for that page. load() starts a
 * LoadTask. Before the task runs, its onPreExecute clears the old asset views. Its doInBackground
 * reads the page's link items from the book database. Its onPostExecute builds a view for each
 * item through PageViewFactory and adds it to the page's asset view group. The loader holds at
 * most one task reference at a time, in mTask.
 */
package bookreader.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import bookreader.data.db.BookDatabase;
import bookreader.factory.PageViewFactory;
import bookreader.model.PageData;
import bookreader.page.PdfPageView;
import bookreader.page.SafeAsyncTask;
import bookreader.state.BookState;

import com.artifex.core.ReaderSession;
import com.artifex.core.LinkInfo;
import com.artifex.ZoomableItem;

import java.util.ArrayList;

public class PageLoader {

    Context context;
    private LoadTask mTask;
    private PdfPageView mView;

    public PageLoader(PdfPageView view) {
        mView = view;
        context = mView.getContext();
    }

    /**
     * Any task that is still running is cancelled before the new one replaces it in mTask. The
     * PageData is read from the view at the moment of the call.
     */
    public void load() {
        cancelLoad();
        mTask = new LoadTask();
        mTask.execute(new PageData[]{mView.getData()});
    }

    public void cancelLoad() {
        // Only a task whose status is RUNNING is cancelled. A finished task, or one still PENDING,
        // is left as it is.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
    }

    private void clearViews() {
        if (mView.getAssetsViewGroup() != null) {
            mView.getAssetsViewGroup().removeAllViews();
        }
    }

    private class LoadTask extends SafeAsyncTask {
        @Override
        public int getPriority() {
            return 4;
        }

        /**
         * Only the first PageData is used. Its page sequence, together with the current book's web
         * id, selects the link items from the database at the session's path.
         */
        protected ArrayList<LinkInfo> loadPages(PageData... params) {
            PageData data = params[0];
            int pageIndex = data.getPageSequence();
            return BookDatabase.getInstance(context).
                    getBookPages(ReaderSession.getInstance().getDbPath(), false)
                    .getPageItems(pageIndex, BookState.getInstance().getBookData().getBookWebId());
        }

        protected void addPageViews(ArrayList<LinkInfo> PageLinkItemArray) {
            for (LinkInfo pageLinkItem : PageLinkItemArray) {
                ZoomableItem pageView = PageViewFactory.createPageView(mView.getContext(), pageLinkItem);
                // If the asset group is null, the view is still built but is not attached.
                if (pageView != null && mView.getAssetsViewGroup() != null) {
                    mView.getAssetsViewGroup().addView((View) pageView);
                }
            }
            // Asks for one redraw after every item has been added, not one redraw per item.
            mView.postInvalidate();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPages((PageData[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The Object that doInBackground returned is cast back to the list that loadPages
            // built.
            addPageViews((ArrayList) o);
        }

        @Override
        protected void onPreExecute() {
            // Old link views are removed before loading starts, so the page shows no links while
            // the query runs.
            clearViews();
        }
    } // end of LoadTask

}
