/*
 * Feeds a ViewPager one PageLayout per entry of _coll. Each entry is an array holding one page, or
 * two pages for a landscape spread, padded where needed with a blank placeholder whose PageID is
 * "0". setupPages loads the pages, publishes them and the glossary to BookState, builds the
 * entries for the given mode and calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, that call rebuilds every live page view. Selection and drag events report the
 * current page sequence back to BookState, and destroyItem frees the PdfPageView instances of each
 * page the pager drops.
 */
package bookreader.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import bookreader.data.db.BookDatabase;
import bookreader.listener.PlayerStateListener;
import bookreader.model.GlossaryEntry;
import bookreader.model.PageData;
import bookreader.page.PdfPageView;
import bookreader.state.BookState;
import bookreader.enums.BookType;
import bookreader.views.PageLayout;

import com.artifex.core.ReaderSession;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Mode value last passed to buildPageCollections; it starts at 0, and passing the same value
     * again skips the rebuild.
     */
    private int PAGE_COLL_ORIANTATION;
    private ViewPager _mViewPager;
    private Context _context;
    /**
     * Entries shown by the pager; the list index is the adapter position.
     */
    private ArrayList<PageData[]> _coll;
    private ArrayList<PageData> _allPages;
    /**
     * _currPageID is the PageSequence of the page last selected, starting at 1; _launchPageNum is
     * an adapter position, not a page sequence.
     */
    private int _currPageID, _launchPageNum;
    /**
     * Adapter positions that have been instantiated and whose PdfPageView has not yet been
     * released.
     */
    private ArrayList<Integer> mRenderPageNumber;

    public PageAdapter(Context context, ViewPager vp) {
        _context = context;
        _mViewPager = vp;
        _currPageID = 1;
        _coll = new ArrayList<>();
        _allPages = new ArrayList<>();
        mRenderPageNumber = new ArrayList<>();
    }

    private ArrayList<GlossaryEntry> getGlossary() {

        return BookDatabase.getInstance(_context).getDataSource(ReaderSession.getInstance().getDbPath(), false).getGlossary();
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final PageLayout pageLayout = new PageLayout(collection.getContext());
        // Posted so the layout request runs after addView below has attached the view to the
        // pager.
        pageLayout.post(new Runnable() {
            @Override
            public void run() {
                pageLayout.requestLayout();
            }
        });

        // Wrapped in a SoftReference, which the garbage collector may clear under memory pressure.
        BookState.getInstance().addPlayerStateListener(new SoftReference<PlayerStateListener>(pageLayout));
        // Only the entry at the launch position is added with true, and every entry gets the
        // device's current orientation.
        if (_launchPageNum == position)
            pageLayout.addPages(collection.getContext(), _coll.get(position), true, collection.getContext().getResources().getConfiguration().orientation);
        else {
            pageLayout.addPages(collection.getContext(), _coll.get(position), false, collection.getContext().getResources().getConfiguration().orientation);
        }
        mRenderPageNumber.add(position);
        ((ViewPager) collection).addView(pageLayout);
        return pageLayout;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

        switch (state) {
            // A drag starts a manual flick, so auto fling is turned off and the page shown before
            // the drag is saved as the previous page.
            case ViewPager.SCROLL_STATE_DRAGGING:
                // Handle Event right after page is flicked.

                BookState.getInstance().setAutoFling(false);
                BookState.getInstance().setPreviousPageID(_currPageID);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void destroyItem(ViewGroup view, int position, Object obj) {

        // Order: stop listening, detach from the pager, free the PDF views, then empty the view
        // tree.
        BookState.getInstance().removePlayerStateListener((PlayerStateListener) obj);
        view.removeView((View) obj);
        ViewGroup pager = (ViewGroup) obj;
        // Only the first child of the page layout is searched. Views match only by exact class, so
        // subclasses of PdfPageView are not released.
        ViewGroup pageLayout = (ViewGroup) pager.getChildAt(0);

        try {
            for (int count = 0; count < pageLayout.getChildCount(); count++) {
                if (pageLayout.getChildAt(count).getClass() == PdfPageView.class) {
                    PdfPageView pdfPageView = (PdfPageView) pageLayout.getChildAt(count);
                    // The position leaves the render list once its PDF view is released.
                    if (mRenderPageNumber.contains(position)) {
                        int index = mRenderPageNumber.indexOf(position);
                        mRenderPageNumber.remove(index);
                    }
                    pdfPageView.releaseResources();
                    pdfPageView.cleanUp();
                }
            }
        } catch (Exception e) {
            // Any failure while releasing is logged and a garbage collection is requested; the
            // views are still removed below.
            e.printStackTrace();
            Log.e("Error in Page Activity", "Error in releasing resources");
            System.gc();
        }
        removeChildViews(pager);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Item objects are the PageLayout views themselves.
        return view == object;
    }

    @Override
    public int getCount() {
        if (_coll != null) {
            return _coll.size();
        } else
            return 0;
    }

    /**
     * Example: in spread mode position 0 holds [placeholder, first page], so index 1 gives the
     * first real page; every other entry reports its left page at index 0.
     */
    @Override
    public void onPageSelected(int position) {

        // On the first collection, use its second item (if any) for the page id.
        _currPageID = ((position == 0) && (_coll.get(position).length > 1)) ? _coll.get(position)[1].getPageSequence() : _coll.get(position)[0].getPageSequence();

        //handle events after page flicked.
        BookState.getInstance().gotoPage(_currPageID, false);
    }

    /**
     * Recurses depth-first; a child that is not a ViewGroup fails the cast and the empty catch
     * skips it. Children are gathered first and removed afterwards, so removal does not shift the
     * indexes being walked.
     */
    public void removeChildViews(ViewGroup viewGroup) {
        ArrayList<View> arrayList = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            try {
                removeChildViews((ViewGroup) viewGroup.getChildAt(i));
            } catch (Exception e) {
            }
            arrayList.add(viewGroup.getChildAt(i));
        }

        for (int i = 0; i < arrayList.size(); i++) {
            viewGroup.removeView(arrayList.get(i));
        }
    }

    public void releaseCollections() {

        // Gives BookState the current entries and makes the pager rebuild its pages.
        BookState.getInstance().setPageViewerColl(_coll);
        notifyDataSetChanged();
    }

    public int getCurrentPageId() {

        return _currPageID;
    }

    /**
     * Pages are fetched only while the cached list is empty, so later calls reuse it; the glossary
     * is read again on every call. The argument is passed on as the layout mode for
     * buildPageCollections.
     */
    public void setupPages(int pageID) {

        if (_allPages.size() <= 0) {
            _allPages = BookDatabase.getInstance(_context).getDataSource(ReaderSession.getInstance().getDbPath(), true).getAllPages();
        }
        BookState.getInstance().setPageColl(_allPages);
        BookState.getInstance().getBookData().setGlossaryList(getGlossary());
        buildPageCollections(pageID);
        releaseCollections();
    }

    /**
     * After this, getCount reports 0.
     */
    public void clear() {
        if (_coll != null) _coll.clear();
        _coll = null;
        if (_allPages != null) _allPages.clear();
        _mViewPager = null;
        _allPages = null;
    }

    /**
     * The argument picks a layout rather than a page: 1 always gives single-page entries, and any
     * other value gives spreads when the book type is LANDSCAPE_TWO_PAGE. A call with the same
     * value as the last one returns at once, including a first call with 0.
     */
    public void buildPageCollections(int PageID) {

        if (PAGE_COLL_ORIANTATION == PageID) return;

        PageData spororientationPageData = new PageData();
        spororientationPageData.setPageID("0");
        PAGE_COLL_ORIANTATION = PageID;
        if (_coll != null) _coll.clear();
        int collSize = _allPages.size();
        int oneOrTwoPage = 1;

        if (BookState.getInstance().getBookType() == BookType.LANDSCAPE_ONE_PAGE || BookState.getInstance().getBookType() == BookType.PORTRAIT) {
            oneOrTwoPage = 1;
        } else if (BookState.getInstance().getBookType() == BookType.LANDSCAPE_TWO_PAGE && PageID != 1) {
            oneOrTwoPage = 2;
        }
        // Traced with 4 pages in spread mode: count 0 gives [placeholder, p0] and count 2 gives
        // [p1, p2]; with 5 pages, count 4 adds [p3, p4].
        for (int count = 0; count < collSize; count += oneOrTwoPage) {
            PageData[] onePageCollection;
            if ((PageID != 1) && (oneOrTwoPage != 1)) {
                if (count == 0) {
                    onePageCollection = new PageData[2];
                    onePageCollection[1] = _allPages.get(count);
                    onePageCollection[0] = spororientationPageData;
                } else {
                    PageData prevData = _allPages.get(count - 1);
                    PageData currData = _allPages.get(count);
                    onePageCollection = new PageData[2];
                    onePageCollection[0] = prevData;
                    onePageCollection[1] = currData;
                }
            } else {
                onePageCollection = new PageData[]{_allPages.get(count)};
            }
            _coll.add(onePageCollection);
        }

        // An even page count leaves the last page unpaired, so it gets its own entry with the
        // placeholder on the right: 4 pages end with [p3, placeholder], while 5 pages need no
        // extra entry.
        if (collSize % oneOrTwoPage == 0 && oneOrTwoPage != 1) {
            PageData[] onePageCollection = new PageData[]{_allPages.get(collSize - 1), spororientationPageData};
            _coll.add(onePageCollection);
        }
    }

    // Returns the index of the collection holding the page, or 0 if none does.
    public int findCollectionIndex(int pageId) {

        // Entries are scanned in order and matched on PageSequence; each page sits in exactly one
        // entry, so the first hit is its position.
        for (int collCount = 0; collCount < _coll.size(); collCount++) {
            for (int pageItem = 0; pageItem < _coll.get(collCount).length; pageItem++) {
                try {
                    if (pageId == _coll.get(collCount)[pageItem].getPageSequence()) {
                        return collCount - 1 < 0 ? 0 : collCount;
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Compared with adapter positions in instantiateItem, so this is an entry index, such as one
     * returned by findCollectionIndex.
     */
    public void setLaunchPageNum(int launchPageNum) {

        _launchPageNum = launchPageNum;
    }
}
