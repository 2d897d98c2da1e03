/*
 * Abstract base activity for a paged book reader: it opens a document through MuPDFCore, zooms the
 * reader in from the tapped thumbnail, and zooms back to the thumbnail on exit. Subclasses supply
 * the pager setup, the mask image and page-count handling through the abstract methods. onCreate
 * loads the intent extras, and then the subclass calls initViews, which reads those extras.
 * initViews registers listeners, schedules the enter animation, opens the document and builds the
 * adapter. The adapter is only attached when the zoom finishes, at which point the saved last page
 * is restored. Reading position and per-page start time live in the BookState singleton, and they
 * feed the page-id preference and the analytics rows written by recordTimeSpent.
 */
package bookreader.reader;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bookreader.data.db.BookDatabase;
import bookreader.display.ScreenUtils;
import bookreader.listener.NavListener;
import bookreader.listener.SideBarListener;
import bookreader.model.PageData;
import bookreader.pager.PageAdapter;
import bookreader.state.BookState;
import bookreader.enums.BookType;
import bookreader.views.ControlledViewPager;

import com.artifex.core.ReaderSession;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.helper.BookAnalyticsHelper;
import com.quanenia.mtbookshelf.model.Book;
import com.quanenia.mtbookshelf.provider.BookContract;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.videoview.RoboExoPlayerView;

public abstract class ReaderActivity extends Activity implements NavListener,
        SideBarListener {

    /**
     * Root container that the enter and exit zooms scale and translate; its background's alpha is
     * also animated between 0 and 255.
     */
    private FrameLayout mTopLevelLayout;
    /**
     * The two mask frames always fade in opposite directions; both are hidden once the enter
     * sequence completes and shown again at exit.
     */
    private FrameLayout mMaskFrame;
    private LinearLayout mMaskFrameTwoPage;
    /**
     * Document handle, either retained across recreation or opened from the intent; it stays null
     * when opening fails.
     */
    private MuPDFCore core;
    private ViewPager mViewPager;
    private Bundle mBundle;
    private PageAdapter mPagerAdapter;
    /**
     * Thumbnail offset from the root layout's screen position. For example, a thumbnail at left
     * 100 with the layout at screen x 0 gives mLeftDelta 100.
     */
    private int mLeftDelta;
    private int mTopDelta;
    /**
     * Thumbnail size as a fraction of the layout, e.g. a 270 px wide thumbnail on a 1080 px layout
     * gives 0.25; the enter zoom starts here and the exit zoom ends here.
     */
    private float mWidthScale;
    private float mHeightScale;
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    /**
     * Taken from the extras and only used when the opened document reports that it needs a
     * password.
     */
    private String mPassword;
    /**
     * Pager (viewer) index rather than a page id; it is converted with findViewerIndex.
     */
    protected int currentPage;
    /**
     * Set by exitWithAnimation so that a configuration change during exit does not rebuild pages
     * that cleanup already released.
     */
    private boolean isExiting = false;
    /**
     * Orientation at the start of the enter zoom; runExitAnimation compares it to decide whether
     * the stored deltas still apply.
     */
    private int mOriginalOrientation;
    /**
     * Thumbnail width and height, kept so that the exit scales can be recomputed against the
     * layout's new size after a rotation.
     */
    private Pair<Integer, Integer> mThumbDimension;
    private final int ANIM_DURATION = 800;
    protected Book bookDetail;
    private ImageView _mMaskImage;
    /**
     * Static flag, shared by every instance; disableTransition clears it.
     */
    public static boolean transitionRunning;
    /**
     * Stays false until the enter zoom ends, and onBackPressed ignores back presses until then.
     */
    private boolean _hasAnimationEnded = false;

    /**
     * Builds the core from a file path and returns null if construction throws. On success it also
     * stores the core in the field and resets the outline data.
     */
    private MuPDFCore openFile(String path) {
        int lastSlashPos = path.lastIndexOf('/');

        System.out.println("Trying to open " + path);
        try {
            core = new MuPDFCore(this, path);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**
     * Same as openFile but from an in-memory copy; magic is the intent's MIME type.
     */
    private MuPDFCore openBuffer(byte buffer[], String magic) {
        System.out.println("Trying to open byte buffer");
        try {
            core = new MuPDFCore(this, buffer, magic);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    private void setupWindow() {
        CommonUtils.isMobileUserAgent(this);

        // Only from Lollipop on can the status bar be coloured, and that needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with translucency cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(AppResources.Color.bag_statusbar));
        }
    }

    /**
     * Must run before initViews, which reads mBundle; it also pushes the current screen size and
     * orientation into BookState.
     */
    protected void loadIntentExtras() {
        mBundle = getIntent().getExtras();
        updateDisplayMetrics();
    }

    /**
     * Reuses a core retained across recreation. Otherwise only an ACTION_VIEW intent opens
     * anything; any other action leaves core null and returns before BookState is touched.
     */
    protected void openDocument() {
        core = (MuPDFCore) getLastNonConfigurationInstance();

        if (core == null) {
            Intent intent = getIntent();

            // The folder extra is concatenated with the separator, so the base path always ends in
            // one.
            ReaderSession.getInstance().setBasePath(
                            getIntent().getStringExtra("BookFolderPath")
                                    + File.separator);
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                byte buffer[] = null;

                Log.d("SAN", "URI to open is: " + uri);

                // Content URIs are read fully into memory and opened as a buffer; other schemes
                // fall through to the path branch.
                if (uri.toString().startsWith("content://")) {
                    String reason = null;
                    InputStream is = null;
                    try {
                        is = getContentResolver().openInputStream(
                                uri);
                        buffer = IOUtils.toByteArray(is);
                    } catch (java.lang.OutOfMemoryError e) {
                        Log.d("SAN", "Out of memory during buffer reading");
                        reason = e.toString();
                    } catch (Exception e) {
                        // A stream failure falls back to asking the provider for a "_data" column.
                        // If that column holds a path, uri is replaced and, with buffer still
                        // null, the path branch opens it as a file.
                        Log.d("SAN", "Exception reading from stream: " + e);

                        // Handle view requests from the Transformer Prime's file
                        // manager
                        // Hopefully other file managers will use this same
                        // scheme, if not
                        // using explicit paths.
                        try {
                            Cursor cursor = getContentResolver().query(uri,
                                    new String[]{"_data"}, null, null, null);
                            try {
                                if (cursor.moveToFirst()) {
                                    String str = cursor.getString(0);
                                    // A null column value counts as failure; an empty cursor
                                    // leaves reason null and uri unchanged.
                                    if (str == null) {
                                        reason = "Couldn't parse data in intent";
                                    } else {
                                        uri = Uri.parse(str);
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } catch (Exception e2) {
                            System.out.println("Exception in Transformer Prime file manager code: " + e2);
                            reason = e2.toString();
                        }
                    } finally {
                        // The stream is closed whether reading succeeded or not; a close failure
                        // is only logged.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (java.io.IOException e) {
                                Log.d("SAN", "Exception closing stream: " + e);
                            }
                        }
                    }

                    // Any recorded reason ends the method before a core is created or published.
                    if (reason != null) {
                        Log.d("pdf", "can't open document");
                        return;
                    }
                }

                if (buffer != null) {
                    core = openBuffer(buffer, intent.getType());
                } else {
                    // The encoded path is decoded so that escaped characters such as %20 become
                    // the real file name.
                    String path = Uri.decode(uri.getEncodedPath());
                    core = openFile(path);
                }
            }

            // Authenticates with the password from the extras.
            if (core != null && core.needsPassword()) {
                core.authenticatePassword(mPassword);
            }

            // A document with zero pages is treated the same as a failed open.
            if (core != null && core.countPages() == 0) {
                core = null;
            }
        }

        if (core == null) {
            Log.i("pdf", "can't open document");
            return;
        }

        // Publishes the core so the pager and page views can render from it.
        BookState.getInstance().setCore(core);
    }

    /**
     * Entry point that the subclass calls once its views exist; mBundle must already be loaded by
     * loadIntentExtras.
     */
    public void initViews(Bundle savedInstanceState,
                          ControlledViewPager pager, FrameLayout frmLayout,
                          ImageView imgview, FrameLayout maskFrame,
                          LinearLayout maskFrameTwoPage) {
        mViewPager = pager;
        _hasAnimationEnded = false;
        _mMaskImage = imgview;
        mTopLevelLayout = frmLayout;
        mMaskFrame = maskFrame;
        mMaskFrameTwoPage = maskFrameTwoPage;
        // Keeps one page on each side of the current one alive in the pager.
        mViewPager.setOffscreenPageLimit(1);
        applyTransitionEffect(pager);

        isExiting = false;

        // Without extras, the listener registration, book data and enter animation are all
        // skipped, but the document is still opened below.
        if (mBundle != null) {
            int thumbTop;
            int thumbLeft;
            int thumbWidth;
            int thumbHeight;
            String thumbUrl;

            ReaderSession.getInstance().setDbPath(
                    mBundle.getString("dbPath"));
            mPassword = mBundle
                    .getString("password");
            // Always passes DEFAULT here, so the book type becomes DEFAULT and the screen follows
            // the sensor.
            applyOrientation(BookType.DEFAULT.toString());

            // get book details
            bookDetail = getIntent().getParcelableExtra(
                    "book_detail");
            // Registering this activity lets BookState deliver navigation and sidebar callbacks
            // such as onPageNavigated.
            BookState.getInstance().addSideBarListener(this);
            BookState.getInstance().addNavListener(this);
            BookState.getInstance().setBookData(bookDetail);

            // Missing keys read as 0 from a Bundle, which gives zero scales and deltas equal to
            // minus the layout's screen position.
            thumbTop = mBundle.getInt(".top");
            thumbLeft = mBundle.getInt(".left");
            thumbWidth = mBundle.getInt(".width");
            thumbHeight = mBundle.getInt(".height");
            thumbUrl = mBundle.getString("thumbnail");

            mThumbDimension = new Pair<Integer, Integer>(thumbWidth, thumbHeight);

            // The zoom only runs on a fresh launch; a recreated activity skips scheduling it.
            if (savedInstanceState == null) {
                ViewTreeObserver observer = mTopLevelLayout
                        .getViewTreeObserver();
                // Waiting for pre-draw guarantees the layout is measured and placed, so its width,
                // height and screen location are valid.
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so the animation is started only once.
                        mTopLevelLayout.getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                        final int[] screenLocation = new int[2];
                        mTopLevelLayout.getLocationOnScreen(screenLocation);
                        mLeftDelta = thumbLeft - screenLocation[0];
                        mTopDelta = thumbTop - screenLocation[1];

                        // Falls back to the bundled cover bitmap when no thumbnail path was
                        // passed.
                        Bitmap thumbBmp = TextUtils.isEmpty(thumbUrl) ? BitmapFactory
                                .decodeResource(getResources(), AppResources.Drawable.book_cover)
                                : BitmapFactory.decodeFile(thumbUrl);
                        _mMaskImage.setImageBitmap(thumbBmp);

                        // With a 270x360 thumbnail on a 1080x1920 layout this gives scales of 0.25
                        // and 0.1875.
                        mWidthScale = (float) thumbWidth
                                / mTopLevelLayout.getWidth();
                        mHeightScale = (float) thumbHeight
                                / mTopLevelLayout.getHeight();
                        runEnterAnimation();
                        return true;
                    }
                });
            }
        }
        // The adapter created next is not attached to the pager here; that happens when the enter
        // zoom ends.
        openDocument();
        BookState.getInstance().setContainerWidth(getScreenWidth());
        BookState.getInstance().setContainerHeight(getScreenHeight());
        BookState.getInstance().setState(BookState.ReaderMode.NAVIGATION);
        mPagerAdapter = new PageAdapter(this, mViewPager);
        setupPager();
        onMaskImageReady(getMaskImage());
    }

    private void onMaskImageReady(ImageView image) {

    }

    /*
     * Sets the transition effect for page swiping
     */
    private void applyTransitionEffect(ControlledViewPager pager) {
        // Uses the first name in the effects array; valueOf throws IllegalArgumentException if the
        // name matches no TransitionEffect constant.
        String effects[] = getResources().getStringArray(
                AppResources.Array.jazzy_effects);

        pager.setTransitionEffect(ControlledViewPager.TransitionEffect.valueOf(effects[0]));
    }

    public abstract void onPageChanged(int pageCount);

    public abstract void setupPager();

    public abstract ImageView getMaskImage();

    /**
     * Places the root layout exactly over the thumbnail, then animates it to full size. Alongside
     * this it fades the background in, the single-page mask out and the two-page mask in.
     */
    public void runEnterAnimation() {

        // A top-left pivot makes the scaled layout's corner sit at its translation, so scaling and
        // translation line up with the thumbnail's rectangle.
        mTopLevelLayout.setPivotX(0);
        mTopLevelLayout.setPivotY(0);
        mTopLevelLayout.setScaleX(mWidthScale);
        mTopLevelLayout.setScaleY(mHeightScale);
        mTopLevelLayout.setTranslationX(mLeftDelta);
        mTopLevelLayout.setTranslationY(mTopDelta);
        mOriginalOrientation = getResources().getConfiguration().orientation;

        ViewPropertyAnimator viewAnimator = mTopLevelLayout.animate()
                .setDuration(ANIM_DURATION).scaleX(1).scaleY(1)
                .translationX(0).translationY(0)
                .setInterpolator(sDecelerator);

        viewAnimator
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Back presses are honoured from this point on.
                        _hasAnimationEnded = true;
                        // View.animate() returns the same animator for this view each time, so the
                        // listener is cleared to keep it from firing again at the end of the exit
                        // zoom.
                        viewAnimator.setListener(null);

                        mViewPager.setAdapter(mPagerAdapter);

                        // Pages are built for the current orientation, and the subclass is told
                        // the size of the resulting collection.
                        mPagerAdapter.setupPages(getResources()
                                .getConfiguration().orientation);
                        onPageChanged(BookState.getInstance().getPageColl()
                                .size());
                        mViewPager
                                .setOnPageChangeListener(mPagerAdapter);
                        // The saved page id (1 when none is saved) becomes the current id, and the
                        // page timer starts now.
                        int currPageId = loadLastPage();

                        BookState.getInstance().setCurrPageID(currPageId);
                        BookState.getInstance().getBookData()
                                .setStartTimeOnPage(CommonUtils.getUtcTimestamp());

                        // Kept in the temporary slot so a rotation before the first navigation
                        // restores this page; onConfigurationChanged consumes it and resets it to
                        // -1.
                        BookState.getInstance().setTempCurrentPageID(currPageId);

                        // Converts the page id into the pager index; the adapter also records it
                        // as the launch page.
                        int currentPageNum = BookState
                                .getInstance().findViewerIndex(currPageId);

                        mPagerAdapter.setLaunchPageNum(currentPageNum);
                        mViewPager.setCurrentItem(currentPageNum);
                        // Once the pager is showing its page, the two-page mask fades out over 266
                        // ms and both masks are then removed from layout.
                        final ViewPropertyAnimator animator = mMaskFrameTwoPage.animate()
                                .setDuration(266).alpha(0);
                        animator
                                .setListener(new Animator.AnimatorListener() {

                                    @Override
                                    public void onAnimationStart(
                                            Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animator animation) {
                                        animator
                                                .setListener(null);
                                        mMaskFrame
                                                .setVisibility(View.GONE);
                                        mMaskFrameTwoPage
                                                .setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(
                                            Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animator animation) {
                                    }
                                });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(
                mTopLevelLayout.getBackground(), "alpha", 0, 255);
        backgroundColorAnimator.setDuration(ANIM_DURATION);
        backgroundColorAnimator.start();
        // The masks fade in 400 ms while the zoom takes 800 ms.
        mMaskFrame.animate().setDuration(400).alpha(0);
        mMaskFrameTwoPage.animate().setDuration(400).alpha(1);

    }

    /**
     * Reverses the enter zoom back to the thumbnail and calls finishAction when the zoom ends.
     */
    public void runExitAnimation(final Runnable finishAction) {
        mMaskFrame.setVisibility(View.VISIBLE);
        mMaskFrameTwoPage.setVisibility(View.VISIBLE);

        // After a rotation the stored deltas refer to the old layout. The layout is then shrunk
        // around its centre to thumbnail size instead, e.g. 270x360 on 1920x1080 gives about 0.14
        // and 0.33.
        if (getResources().getConfiguration().orientation != mOriginalOrientation) {
            mTopLevelLayout.setPivotX(mTopLevelLayout.getWidth() / 2);
            mTopLevelLayout.setPivotY(mTopLevelLayout.getHeight() / 2);
            mLeftDelta = 0;
            mTopDelta = 0;
            mWidthScale = (float) mThumbDimension.first / mTopLevelLayout.getWidth();
            mHeightScale = (float) mThumbDimension.second / mTopLevelLayout.getHeight();
        }

        final ViewPropertyAnimator viewAnimator = mTopLevelLayout.animate()
                .setDuration(ANIM_DURATION).scaleX(mWidthScale)
                .scaleY(mHeightScale).translationX(mLeftDelta)
                .translationY(mTopDelta);
        viewAnimator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewAnimator.setListener(null);
                // Fades the shrunken layout out and finishes immediately, without waiting for the
                // fade.
                mTopLevelLayout.animate().alpha(0);
                finishAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Given a single value, ofInt animates from the drawable's current alpha down to 0.
        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(
                mTopLevelLayout.getBackground(), "alpha", 0);
        backgroundColorAnimator.setDuration(ANIM_DURATION);
        backgroundColorAnimator.start();

        mMaskFrame.animate().setDuration(400).alpha(1);
        mMaskFrameTwoPage.animate().setDuration(400).alpha(0);
    }

    /**
     * Saves the page and tears down the pager before animating, then marks the activity as exiting
     * so rotations are ignored. Any exception is printed and swallowed; if it happens before
     * runExitAnimation, the activity stays open.
     */
    public void exitWithAnimation() {
        try {
            cleanup();
            disableTransition();
            isExiting = true;
            if (BookState.getInstance().getInlinePlayerViewList().size() > 0) {
                // Inline video players are paused and show their play icon again, the same as on
                // pause and on navigation.
                for (RoboExoPlayerView roboExoPlayerView : BookState.getInstance().getInlinePlayerViewList()) {
                    if (roboExoPlayerView != null && roboExoPlayerView.getPlayer() != null) {
                        roboExoPlayerView.getPlayer().setPlayWhenReady(false);
                        roboExoPlayerView.showPlayIcon();
                    }
                }
            }
            BookState.getInstance().setToolbarOpen(false);
            runExitAnimation(new Runnable() {
                @Override
                public void run() {
                    // BookState is cleared only when book data is present, then the activity
                    // finishes after the zoom.
                    if (BookState.getInstance().getBookData() != null)
                        BookState.getInstance().clear();
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pixel sizes from the current display metrics, which swap when the device rotates.
     */
    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void updateDisplayMetrics() {
        BookState.getInstance().setContainerWidth(getScreenWidth());
        BookState.getInstance().setContainerHeight(getScreenHeight());
        BookState.getInstance().setScreenOrientation(
                ScreenUtils.getOrientation(this));
    }

    /**
     * Saves the page first, while the adapter and BookState still hold the current page. It then
     * detaches and clears the adapter and removes the pager from the root layout, which must
     * already be set by initViews.
     */
    public void cleanup() {
        saveLastPage();
        _mMaskImage = null;
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.clear();
        }
        mTopLevelLayout.removeView(mViewPager);
        mPagerAdapter = null;
    }

    public void disableTransition() {
        transitionRunning = false;
        // Zero animation resources suppress the window transition so that only the custom zoom is
        // visible.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Returning from another activity is treated as closing any popup.
        BookState.getInstance().setAnyPopupVisible(false);
        super.onActivityResult(requestCode, resultCode, result);

    }

    /**
     * Stores the current page id under a per-user, per-book key, e.g. user "u1" and book 42 give
     * "u1_42_key_lastpageid". It then records time on that page and commits the page to the
     * database at dbPath.
     */
    private void saveLastPage() {

        PrefUtils.put(String.format(
                "%1$s_%2$s_key_lastpageid", CommonUtils.getUserCode(this),
                BookState.getInstance().getBookData().getBookWebId()), BookState
                .getInstance().getCurrPageID(), this);

        recordTimeSpent(BookState.getInstance().getCurrPageID());
        BookDatabase.getInstance(this)
                .savePage(ReaderSession.getInstance().getDbPath(), false)
                .commit();

    }

    /**
     * Reads the key written by saveLastPage and defaults to page id 1 when nothing is saved.
     */
    private int loadLastPage() {
        int pageId = 1;

        pageId = PrefUtils.getInt(String.format(
                "%1$s_%2$s_key_lastpageid", CommonUtils.getUserCode(this),
                BookState.getInstance().getBookData().getBookWebId()), 1, this);

        return pageId;
    }

    /**
     * Case-insensitive match of a BookType name: PORTRAIT locks to sensor portrait, both landscape
     * types lock to sensor landscape, and anything else becomes DEFAULT and follows the sensor.
     */
    private void applyOrientation(String orientation) {
        if (!orientation.equalsIgnoreCase(BookType.PORTRAIT.toString())) {
            if (orientation.equalsIgnoreCase(BookType.LANDSCAPE_ONE_PAGE
                    .toString())) {
                BookState.getInstance().setBookType(BookType.LANDSCAPE_ONE_PAGE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (orientation.equalsIgnoreCase(BookType.LANDSCAPE_TWO_PAGE
                    .toString())) {

                BookState.getInstance().setBookType(BookType.LANDSCAPE_TWO_PAGE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                BookState.getInstance().setBookType(BookType.DEFAULT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

        } else {
            BookState.getInstance().setBookType(BookType.PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Rebuilds the page collections for the new orientation and returns the pager to the page that
     * was showing; this is skipped entirely while exiting.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!isExiting) {
            // Backup current page id
            int currentPageID;
            // -1 means no launch page is pending, so the adapter's current page is used; otherwise
            // the launch page is used once and the slot is reset.
            if (BookState.getInstance().getTempCurrentPageID() == -1) {
                currentPageID = mPagerAdapter.getCurrentPageId();
            } else {
                currentPageID = BookState.getInstance().getTempCurrentPageID();
                BookState.getInstance().setTempCurrentPageID(-1);
            }

            updateDisplayMetrics();

            if (mPagerAdapter != null) {
                mPagerAdapter.setupPages(getResources().getConfiguration().orientation);

                mPagerAdapter.buildPageCollections(newConfig.orientation);
                mPagerAdapter.releaseCollections();
            }

            final int restorePage = currentPageID;

            // Deferred 10 ms onto the pager's message queue so that the index lookup runs after
            // the rebuilt collections are in place.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mPagerAdapter.findCollectionIndex(restorePage));
                    currentPage = BookState.getInstance().findViewerIndex(BookState.getInstance().getCurrPageID());
                }
            }, 10);

            BookState.getInstance().setFlingEnabled(true);

            // Rotation restarts the page timer, so time before the rotation on this page is not
            // added to this visit.
            BookState.getInstance().getBookData().setStartTimeOnPage(CommonUtils.getUtcTimestamp());
            if (BookState.getInstance().getInlinePlayerViewList().size() > 0) {
                for (RoboExoPlayerView roboExoPlayerView : BookState.getInstance().getInlinePlayerViewList()) {
                    if (roboExoPlayerView != null && roboExoPlayerView.getPlayer() != null) {
                        roboExoPlayerView.getPlayer().setPlayWhenReady(false);
                        roboExoPlayerView.showPlayIcon();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the enter zoom has attached the pager.
        if (!_hasAnimationEnded) {
            return;
        } else {
            exitWithAnimation();
        }
    }

    /**
     * Called through BookState when the reader moves to pageId. Time is recorded for the page
     * being left only when the page actually changed.
     */
    @Override
    public void onPageNavigated(int lastPageId, int pageId, boolean shouldChangeBook) {

        if (lastPageId != pageId) {
            recordTimeSpent(lastPageId);
        }
        currentPage = BookState.getInstance().findViewerIndex(pageId);

        // The pager jumps without smooth scrolling only in navigation state or when the book
        // changes; otherwise only currentPage is updated.
        if (BookState.getInstance().isNavigationState() ||
                shouldChangeBook) {
            mViewPager.setCurrentItem(currentPage, false);
        }
        BookState.getInstance().setFlingEnabled(true);

        BookState.getInstance().getBookData().setStartTimeOnPage(CommonUtils.getUtcTimestamp());
        if (BookState.getInstance().getInlinePlayerViewList().size() > 0) {
            for (RoboExoPlayerView roboExoPlayerView : BookState.getInstance().getInlinePlayerViewList()) {
                if (roboExoPlayerView != null && roboExoPlayerView.getPlayer() != null) {
                    roboExoPlayerView.getPlayer().setPlayWhenReady(false);
                    roboExoPlayerView.showPlayIcon();//To show the play button when page changed.
                }
            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A translucent window format lets the background alpha animation show what is behind the
        // reader.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        loadIntentExtras();
        setupWindow();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bookDetail != null)
            bookDetail = null;
        if (mViewPager != null)
            mViewPager = null;
    }


    @Override
    protected void onPause() {
        // Sends an intent with no action or component before pausing.
        sendBroadcast(new Intent());

        if (BookState.getInstance().getInlinePlayerViewList().size() > 0) {
            for (RoboExoPlayerView roboExoPlayerView : BookState.getInstance().getInlinePlayerViewList()) {
                if (roboExoPlayerView != null && roboExoPlayerView.getPlayer() != null) {
                    roboExoPlayerView.getPlayer().setPlayWhenReady(false);
                    roboExoPlayerView.showPlayIcon();
                }
            }


        }

        super.onPause();
    }

    /**
     * Adds the seconds since the page's start time to that page and inserts an analytics row,
     * unless BookAnalyticsHelper reports the page as already recorded. An id of -1, the sentinel
     * used elsewhere, is skipped.
     */
    public void recordTimeSpent(int currentPageIdToRecord) {
        if (currentPageIdToRecord > -1) {
            // record time spent sent from last page viewed
            int timeSpent = (int) CommonUtils.getSecondsBetween(BookState
                            .getInstance().getBookData().getStartTimeOnPage(),
                    CommonUtils.getUtcTimestamp());

            // cap the time spent at the configured upper limit
            if (timeSpent > getResources().getInteger(AppResources.Integer.book_timespent_upperlimit))
                timeSpent = getResources().getInteger(AppResources.Integer.book_timespent_upperlimit);

            // The time is first capped at the resource limit, e.g. 420 s becomes 300 s with a
            // limit of 300. Visits under 5 seconds are dropped and no refresh flags are set for
            // them.
            if (timeSpent >= 5) {
                PrefUtils.put("pref_key_is_book_list_refresh", true, this);
                if (CommonUtils.isMobileUserAgent(this)) {
                    PrefUtils.put("pref_key_is_book_detail_mobile_refresh", true, this);

                }

                // Page ids are 1-based, so id 7 is read from index 6.
                PageData currentPageData = BookState.getInstance()
                        .getPage(currentPageIdToRecord - 1);

                // Only pages with a positive sequence number accumulate time.
                if (currentPageData.getPageSequence() > 0) {
                    currentPageData.setTimeSpent(currentPageData.getTimeSpent()
                            + timeSpent);

                    // The check uses the accumulated total, but the row below stores only this
                    // visit's seconds.
                    if (!BookAnalyticsHelper.isPageRecorded(this,
                            CommonUtils.getUserCode(this), BookState.getInstance().getBookData()
                                    .getBookWebId(), currentPageData
                                    .getPageID(), currentPageData
                                    .getTimeSpent())) {
                        try {

                            ContentValues cv = new ContentValues();
                            cv.put("book_page_id",
                                    currentPageData.getPageID());
                            cv.put("book_time_spent",
                                    timeSpent);
                            cv.put("book_id",
                                    currentPageData.getBookID());

                            cv.put("book_toc_id",
                                    currentPageData.getTOCID());

                            cv.put("book_userid",
                                    CommonUtils.getUserCode(this));

                            ContentResolver cr = getContentResolver();
                            cr.insert(BookContract.BookAnalyticsContract.CONTENT_URI, cv);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
