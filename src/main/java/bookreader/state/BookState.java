/*
 * Holds the reader's shared runtime state in one lazily created instance. That state covers the
 * current and previous page ids, the reader mode, page and viewer lists, container size, book
 * data, the PDF core and the listener lists. setState, gotoPage, gotoPageByName and setToolbarOpen
 * push changes to listeners. The listeners are held through SoftReference, and entries whose
 * referent has been cleared are skipped. Page lookups walk mPageViewerColl, a list of viewer slots
 * that each hold one or more PageData. clear() drops the instance, so the next getInstance()
 * starts again from the field defaults.
 */
package bookreader.state;

import android.graphics.RectF;
import android.util.Pair;

import bookreader.enums.BookType;
import bookreader.listener.NavListener;
import bookreader.listener.PlayerStateListener;
import bookreader.listener.SideBarListener;
import bookreader.listener.YoutubeChangeListener;
import bookreader.model.PageData;

import com.artifex.core.ReaderSession;
import com.artifex.mupdfdemo.MuPDFCore;
import com.quanenia.mtbookshelf.model.Book;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

import lorritra.lorritra.CommonUtils;
import lorritra.videoview.RoboExoPlayerView;

public class BookState {

    /**
     * Created on the first getInstance() call and set back to null by clear().
     */
    public static BookState instance;

    private boolean mIsFlingEnabled = true;
    private boolean mIsReviewMode = false;
    private long mTocSelectLinkId = 0;
    private boolean mAutoPlay = false;
    private float mCurrScale = 1f;

    private BookType mBookType = BookType.DEFAULT;

    private String mPenColor = "010002";
    private int mPenSize = 12;
    private boolean mIsAutoFling = false;
    private boolean mIsAnyPopupVisible = false;
    /**
     * Only mPreviousPageID starts at -1. In a multi-variable declaration an initializer applies
     * only to its own variable, so mCurrPageID and mTempCurrentPageID start at 0.
     */
    private int mCurrPageID, mTempCurrentPageID, mPreviousPageID = -1;
    private int mContainerWidth, mContainerHeight;
    private ReaderMode mState = ReaderMode.NAVIGATION;
    /**
     * Viewer slots in order; each array holds the pages shown together in that slot. findPageIndex
     * and findViewerIndex throw NullPointerException if this list has not been set through
     * setPageViewerColl.
     */
    private ArrayList<PageData[]> mPageViewerColl;
    private LinkedList<Integer> mHistoryStack = new LinkedList<>();
    private int mHistoryStackPosition;
    private int mHighlightType;
    private ArrayList<Object> mSelectedPenPathVos = new ArrayList<>();
    /**
     * A listener held only through a SoftReference can be reclaimed by the garbage collector. The
     * notify loops skip cleared entries but do not remove them from the list.
     */
    private ArrayList<SoftReference<PlayerStateListener>> mPlayerStateListenerColl = new ArrayList<>();
    private ArrayList<PageData> mAssessmentpages = new ArrayList<>();
    private LinkedList<SoftReference<Object>> mRefreshListenerColl = new LinkedList<>();
    private ArrayList<SoftReference<SideBarListener>> mSideBarListenerColl = new ArrayList<>();
    private ArrayList<SoftReference<NavListener>> mNavListener = new ArrayList<>();
    private boolean mIsToolbarOpen, mIsZoomInProgress;
    private Book mBookData;
    private ArrayList<RoboExoPlayerView> mInlinePlayerViewList = new ArrayList<>();
    private int mScreenOrientation;
    private boolean mPenDeleteMode;
    private ArrayList<PageData> mPageColl;
    private Pair<Long, RectF> mCurrAudioSyncRect;
    private YoutubeChangeListener mYoutubeChangeListener;
    private BookState() {
    }

    /**
     * Creates the instance on the first call, and again after clear() has set it to null.
     */
    public static BookState getInstance() {
        if (instance == null) {
            instance = new BookState();
        }
        return instance;
    }

    private void notifyPlayerStateChanged() {
        try {
            // The try block wraps the whole loop. An exception from one listener is swallowed and
            // ends the loop, so the listeners after it are not called.
            for (int i = 0; i < mPlayerStateListenerColl.size(); i++) {
                PlayerStateListener listener = mPlayerStateListenerColl.get(i).get();
                if (listener != null) {
                    listener.onPlayerStateChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the pageSequence of the first page whose display label equals the argument, skipping
     * any match whose sequence is 0, and returns -1 if there is none. Example: with slots [{"iv",
     * seq 0}, {"1", seq 5}], "1" gives 5 and "iv" gives -1.
     */
    public int findPageIndex(String pageDisplaySequence) {
        for (int i = 0; i < mPageViewerColl.size(); i++) {
            PageData[] views = mPageViewerColl.get(i);
            for (int j = 0; j < views.length; j++) {
                PageData data = views[j];
                // Concatenating with "" turns a null label into the string "null", so a null label
                // does not throw here. A null argument does throw.
                if (pageDisplaySequence.equals("" + data.getPageDisplaySequence())) {
                    if (data.getPageSequence() != 0)
                        return data.getPageSequence();
                }
            }
        }
        return -1;
    }

    /**
     * Indexes mPageColl directly. An index out of range throws IndexOutOfBoundsException, and an
     * unset list throws NullPointerException.
     */
    public PageData getPage(int pageIndex) {
        return mPageColl.get(pageIndex);
    }

    public void setCurrScale(float currScale) {
        this.mCurrScale = currScale;
    }

    /**
     * Negative indexes are ignored, and no listener is notified for them. The previous page id is
     * not changed here, so listeners receive whatever setPreviousPageID last stored.
     */
    public void gotoPage(int index, boolean isFromAppLink) {
        if (index > -1) {

            mCurrPageID = index;
            notifyNavListeners(isFromAppLink);
        }
    }

    public void setBookType(BookType bookType) {
        this.mBookType = bookType;
    }

    public boolean isPaginated() {
        return true;
    }

    public void addNavListener(NavListener listener) {
        mNavListener.add(new SoftReference<>(listener));
    }

    /**
     * Compares each referent by identity and removes only the first match. The break right after
     * remove keeps the index loop from running over the shifted list.
     */
    public void removePlayerStateListener(PlayerStateListener listener) {
        try {
            for (int i = 0; i < mPlayerStateListenerColl.size(); i++) {
                SoftReference<PlayerStateListener> data = mPlayerStateListenerColl.get(i);
                if (data.get() == listener) {
                    mPlayerStateListenerColl.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    public void addSideBarListener(SideBarListener listener) {
        mSideBarListenerColl.add(new SoftReference<>(listener));
    }

    /**
     * Listeners are notified even when the new mode equals the old one.
     */
    public void setState(ReaderMode readerMode) {
        this.mState = readerMode;
        notifyPlayerStateChanged();
    }

    public void setCore(MuPDFCore core) {
        mCore = core;
    }

    public void setBookData(Book bookData) {
        mBookData = bookData;
    }

    /**
     * When isDisplayPageNo is set, pageName is parsed as a slot index, and the first page of that
     * slot becomes current. Otherwise pageName is matched as a display label through
     * findPageIndex. Unlike gotoPage, a -1 result is stored and sent to listeners. An exception,
     * such as a bad slot index or an unset list, is printed, and no listener is notified.
     */
    public void gotoPageByName(String pageName, boolean isFromAppLink, boolean isDisplayPageNo) {
        try {
            if (isDisplayPageNo) {
                mCurrPageID = mPageViewerColl.get(CommonUtils.parseIntSafe(pageName))[0].getPageSequence();
            } else {
                mCurrPageID = findPageIndex(pageName);
            }
            notifyNavListeners(isFromAppLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a SoftReference from the caller, whereas the nav and side bar add methods wrap the
     * listener themselves. removePlayerStateListener matches entries by their referent.
     */
    public void addPlayerStateListener(SoftReference<PlayerStateListener> ref) {
        mPlayerStateListenerColl.add(ref);
    }

    public void setPageColl(ArrayList<PageData> pageColl) {
        this.mPageColl = pageColl;
    }

    public void addInlinePlayerView(RoboExoPlayerView view) {
        mInlinePlayerViewList.add(view);
    }

    public void setZoomInProgress(boolean inProgress) {
        mIsZoomInProgress = inProgress;
    }

    public void setContainerWidth(int containerWidth) {
        this.mContainerWidth = containerWidth;
    }

    public void setPageViewerColl(ArrayList<PageData[]> pageViewerColl) {
        this.mPageViewerColl = pageViewerColl;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.mIsFlingEnabled = flingEnabled;
    }

    public void setContainerHeight(int containerHeight) {
        this.mContainerHeight = containerHeight;
    }

    public void setAutoFling(boolean autoFling) {
        this.mIsAutoFling = autoFling;
    }

    public boolean isSingleView() {
        return false;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.mScreenOrientation = screenOrientation;
    }

    public void setAnyPopupVisible(boolean anyPopupVisible) {
        this.mIsAnyPopupVisible = anyPopupVisible;
    }

    public boolean isZoomInProgress() {
        return mIsZoomInProgress;
    }

    public void setTempCurrentPageID(int tempCurrentPageID) {
        this.mTempCurrentPageID = tempCurrentPageID;
    }

    /**
     * Notifies listeners on every call. Open or closed is chosen from the value just stored.
     */
    public void setToolbarOpen(boolean isToolbarOpen) {
        this.mIsToolbarOpen = isToolbarOpen;
        notifySideBarListeners();
    }

    public boolean isNavigationState() {
        return mState == ReaderMode.NAVIGATION;
    }

    public void setPreviousPageID(int previousPageID) {
        this.mPreviousPageID = previousPageID;
    }

    /**
     * Sends the stored previous and current page ids. An exception in any listener ends the loop,
     * so the listeners after it miss this navigation.
     */
    void notifyNavListeners(boolean isFromAppLink) {
        try {
            for (int i = 0; i < mNavListener.size(); i++) {
                NavListener listener = mNavListener.get(i).get();
                if (listener != null) {
                    listener.onPageNavigated(mPreviousPageID, mCurrPageID, isFromAppLink);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFlingEnabled() {
        return mIsFlingEnabled;
    }

    private MuPDFCore mCore;

    public enum ReaderMode {
        NAVIGATION, HIGHLIGHT, PEN_ENABLE, BOOKMARK, ASSESSMENT,
        PEN_DISABLE,STICKYNOTE;
    }

    public MuPDFCore getCore() {
        return mCore;
    }

    /**
     * Empties the pen-path, player-listener, assessment and refresh lists, drops the core and book
     * data, and sets mHistoryStack to null. Nulling the instance makes the next getInstance()
     * build a new one with fresh defaults. Code still holding the old object keeps it, including
     * its nav and side bar listener lists.
     */
    public void clear() {
        mSelectedPenPathVos.clear();
        mPlayerStateListenerColl.clear();
        mAssessmentpages.clear();
        mRefreshListenerColl.clear();
        mCore = null;
        mBookData = null;
        mHistoryStack = null;
        instance = null;
    }

    public void setCurrPageID(int currPageID) {
        this.mCurrPageID = currPageID;
    }

    public int getContainerWidth() {
        return mContainerWidth;
    }

    public int getContainerHeight() {
        return mContainerHeight;
    }

    public BookType getBookType() {
        return mBookType;
    }

    /**
     * Never returns null. When no book has been set, a new Book is created and kept.
     */
    public Book getBookData() {
        if (mBookData == null) {
            mBookData = new Book();
        }
        return mBookData;
    }

    public boolean isReviewMode() {
        return mIsReviewMode;
    }

    public boolean isAutoFling() {
        return mIsAutoFling;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it changes this state.
     */
    public ArrayList<PageData> getPageColl() {
        return mPageColl;
    }

    public int getTempCurrentPageID() {
        return mTempCurrentPageID;
    }

    public ArrayList<RoboExoPlayerView> getInlinePlayerViewList() {
        return mInlinePlayerViewList;
    }

    public boolean isToolbarOpen() {
        return mIsToolbarOpen;
    }

    void notifySideBarListeners() {
        try {
            for (int i = 0; i < mSideBarListenerColl.size(); i++) {
                SideBarListener listener = mSideBarListenerColl.get(i).get();
                if (listener != null) {
                    if (mIsToolbarOpen) {
                        listener.onSideBarOpened();
                    } else {
                        listener.onSideBarClosed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrPageID() {
        return mCurrPageID;
    }

    /**
     * Returns the index of the first slot that holds a page with this pageSequence, or -1 if none
     * does. Example: with slots [{1}, {2, 3}], pageIndex 3 gives 1.
     */
    public int findViewerIndex(int pageIndex) {
        for (int i = 0; i < mPageViewerColl.size(); i++) {
            PageData[] views = mPageViewerColl.get(i);
            for (int j = 0; j < views.length; j++) {
                PageData data = views[j];

                if (data.getPageSequence() == pageIndex) {
                    return i;
                }
            }
        }
        return -1;
    }


    /** Where the open book's files are: the books folder and the book's own folder in it. */
    public BookInfo getBookInfo() {
        // Builds a new BookInfo on every call, from the session's current base path.
        return new BookInfo(ReaderSession.getInstance().getBasePath());
    }

    public static class BookInfo {
        private final String mBasePath;
        private final String mFolderName;

        BookInfo(String bookFolder) {
            // A null path becomes an empty string. File("") has no parent and an empty name, so
            // both parts come out empty.
            java.io.File folder = new java.io.File(bookFolder == null ? "" : bookFolder);
            // The parent path gets a trailing separator so a name can be appended directly. File
            // drops a trailing separator from its input, so "/books/b42/" gives base "/books/" and
            // folder "b42".
            mBasePath = folder.getParent() == null ? "" : folder.getParent() + java.io.File.separator;
            mFolderName = folder.getName();
        }

        public String getBasePath() {
            return mBasePath;
        }

        public String getFolderName() {
            return mFolderName;
        }
    }
}
