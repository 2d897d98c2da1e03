/*
 * Shows one book's detail screen and drives what follows from it: the cover, title, page count,
 * time spent, reading progress and table of contents; downloading and unpacking the book when it
 * is not yet on the device; and opening the reader when it is. The book comes in the fragment
 * arguments under "book_detail". populateViews fills the screen and starts a TocLoadTask, and each
 * load then asks BookTocService for a refresh when the stored contents are older than an hour. A
 * ContentObserver registered in onResume reloads the contents when that book's URI changes. Cover
 * taps, the download label and contents rows all go through handleCoverAction, which chains
 * BookDownloadTask and then CoverDownloadTask. The ReaderSession downloading flag is shared by the
 * tasks and the tap handler.
 */
package com.quanenia.mtbookshelf.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bookreader.MTEBookReader;

import com.artifex.core.ReaderSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.adapter.BookTocAdapter;
import com.quanenia.mtbookshelf.adapter.ItemClickListener;
import com.quanenia.mtbookshelf.dao.BookDao;
import com.quanenia.mtbookshelf.dao.TocDao;
import com.quanenia.mtbookshelf.model.Book;
import com.quanenia.mtbookshelf.model.TocEntry;
import com.quanenia.mtbookshelf.provider.BookContract;
import com.quanenia.mtbookshelf.service.BookTocService;
import com.quanenia.mtbookshelf.view.CustomTextView;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lorritra.WebViewActivity;
import lorritra.customdialog.DialogListener;
import lorritra.lorritra.HoloCircularProgressBar;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.CommonUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class BookDetailFragment extends Fragment implements View.OnClickListener, DialogListener {

    private static String TAG = "b";

    /**
     * Taken from the arguments in bindViews, and replaced by a fresh database copy in onResume
     * when a mobile refresh is requested.
     */
    private Book mBookDetail;
    private TocLoadTask mGetBookTocListTask;
    /**
     * The adapter is built over this same list, so loads clear and refill it in place and then
     * notify the adapter rather than replacing it.
     */
    private ArrayList<TocEntry> mBookTocList;
    private TocObserver mBookTocObserver;

    private ImageView mBookCoverView;
    private ImageView mBookBackDropView;
    private TextView mBookTitleView;
    private TextView mBookTotalPages;
    TextView totalTimeSpentText;
    private ProgressBar mProgressBar;

    CustomTextView downloadText;
    CustomTextView coverDownloadText;
    HoloCircularProgressBar downloadProgress;

    private TextView mTvDownloadIndicator;

    RelativeLayout downloadContainer;

    ProgressBar detailProgressBar;
    RelativeLayout progressContainer;

    TextView detailProgressText;

    private RecyclerView mBookTocRecyclerView;
    private BookTocAdapter mBookTocAdapter;
    private boolean mIsShowHelp = false;

    /**
     * Tint for the reading-progress bar, taken from the book's sort order in bindViews.
     */
    private int mProgressColor;

    private String mStrBookFolderLocation;
    /**
     * When set from the arguments, every cover or contents action shows the expired-subscription
     * dialog instead.
     */
    boolean subscriptionExpired;

    BookDownloadTask bookDownloadTask = null;

    CoverDownloadTask coverDownloadTask = null;
    /**
     * Set when the reader intent is started, so repeated taps don't open a second reader; onResume
     * clears it once the fragment is back in front.
     */
    boolean readerOpened =false;

    /**
     * Opens a connection, reads the image through a second stream from url.openStream() with an 8
     * KB buffer, and decodes it; on any exception the trace is printed and null is returned.
     */
    private Bitmap fetchBitmap(String urlString) {
        URL url;
        BufferedInputStream bis;
        Bitmap bi = null;
        try {
            url = new URL(urlString);
            URLConnection ucon = url.openConnection();
            ucon.connect();
            bis = new BufferedInputStream(url.openStream(), 8192);
            if (bis != null) {
                bi = BitmapFactory.decodeStream(bis);
                bis.close();
                return bi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bi;
    }

    /**
     * A null argument is ignored and exceptions from close are only logged, so it can run in a
     * finally block after the streams were already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onViewCreated; every view must be bound before populateViews runs, because
     * populateViews writes into them straight away.
     */
    private void bindViews(View view) {
        mBookCoverView = (ImageView) view.findViewById(AppResources.Id.book_cover);

        mBookBackDropView = (ImageView) view.findViewById(AppResources.Id.backdrop);

        mBookTitleView = (TextView) view.findViewById(AppResources.Id.book_title);

        mBookTotalPages = (TextView) view.findViewById(AppResources.Id.book_total_pages);

        mProgressBar = (ProgressBar) view.findViewById(AppResources.Id.progress_bar);

        downloadText =  (CustomTextView)view.findViewById(AppResources.Id.tvdownload);
        downloadProgress = (HoloCircularProgressBar)view.findViewById(AppResources.Id.pg_download_status);
        coverDownloadText = (CustomTextView)view.findViewById(AppResources.Id.tv_download_cover);
        mTvDownloadIndicator = (TextView)view.findViewById(AppResources.Id.tv_download_indicator);


        downloadContainer = (RelativeLayout) view.findViewById(AppResources.Id.download_container);

        mBookTocRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        detailProgressBar = (ProgressBar) view.findViewById(AppResources.Id.detail_progressbar);

        detailProgressText = (TextView)view.findViewById(AppResources.Id.detail_progresstext);

        totalTimeSpentText = (TextView)view.findViewById(AppResources.Id.book_total_time_spent);


        // The book must be read before populateViews, since everything that follows depends on it.
        mBookDetail = getArguments().getParcelable("book_detail");

        mProgressColor = mBookDetail.getSortOrder();

        progressContainer =  (RelativeLayout) view.findViewById(AppResources.Id.progress_container);

        populateViews();
    }

    /**
     * Also called again from onResume after the book is reloaded, so it rebuilds the contents
     * list, adapter, listeners and a new contents load each time.
     */
    private void populateViews() {
        mIsShowHelp = getArguments().getBoolean("book_showhelp");
        subscriptionExpired = getArguments().getBoolean("book_is_subscription_expired");

        // When the dummy-ebook preference is on (its default comes from a boolean resource), the
        // book is treated as downloaded whatever the arguments say.
        if(PrefUtils.getBoolean("pref_is_dummy_ebook_enable", getResources().getBoolean(AppResources.Bool.is_dummy_ebook_enable),getActivity())){
            mBookDetail.setDownloaded(true);
        }

        if(downloadText!=null)
            downloadText.setOnClickListener(this);

        // A downloaded book shows ">" on the action label and hides the download container;
        // otherwise it shows "D" and keeps the container visible.
        if(mBookDetail.isDownloaded()){

            if(downloadText!=null)
                downloadText.setText(">");

            downloadContainer.setVisibility(View.GONE);
        }else{

            if(downloadText!=null)
                downloadText.setText("D");

            downloadContainer.setVisibility(View.VISIBLE);
        }



        mBookTitleView.setText(mBookDetail.getBookDisplayName());
        mBookTotalPages.setText("Pages " + mBookDetail.getTotalPages());
        totalTimeSpentText.setText(String.format(getResources().getString(AppResources.AppStrings.book_hhmmss_format), CommonUtils.formatSecondsAsTime(mBookDetail.getTotalTimeSpent())));
        // The same thumbnail URL (base URL plus thumbnail path) loads twice: plain into the cover,
        // and centre-cropped with a blur of radius 25 and sampling 3 into the backdrop.
        Glide.with(getActivity())
                .load(mBookDetail.getBaseUrl() + mBookDetail.getThumbnail())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mBookCoverView);

        Glide.with(getActivity())
                .load(mBookDetail.getBaseUrl() + mBookDetail.getThumbnail())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                .into(mBookBackDropView);

        boolean isHelpShow;
        // On a phone, or on a tablet in portrait, the stored help preference decides (default
        // true); on a tablet in landscape the "book_showhelp" argument decides.
        if(CommonUtils.isMobileUserAgent(getActivity()) || (!CommonUtils.isMobileUserAgent(getActivity()) &&  CommonUtils.isPortraitModeEnabled(getActivity()))){
            isHelpShow = PrefUtils.getBoolean("pref_key_is_help_show_ebook", true, getActivity());
        }else{
            isHelpShow = mIsShowHelp;
        }

        if(isHelpShow)
            showHelpOverlay();

        // SRC_IN tints only the drawn progress pixels with the book's colour, and the bar then
        // animates up to the book's completion status.
        detailProgressBar.getProgressDrawable().setColorFilter(mProgressColor, android.graphics.PorterDuff.Mode.SRC_IN);
        CommonUtils.animateProgressFloat(detailProgressBar,mBookDetail.getBookCompleteStatus(),detailProgressText,(float) mBookDetail.getBookCompleteStatus());

        mBookTocList = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mBookTocAdapter = new BookTocAdapter(mBookTocList);
        mBookTocRecyclerView.setLayoutManager(linearLayoutManager);
        mBookTocRecyclerView.setAdapter(mBookTocAdapter);

        // When the book is downloaded, a row click stores its start page under
        // "<userCode>_<bookWebId>_key_lastpageid" before handleCoverAction(false) opens the
        // reader; if it isn't downloaded, only the not-available toast appears.
        mBookTocAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, ImageView imageView) {

                if(mBookDetail.isDownloaded()){
                    int pos = mBookTocList.get(position).getStartPage().getPageNo();
                    PrefUtils.setInt(String.format("%1$s_%2$s_key_lastpageid", CommonUtils.getUserCode(getActivity()), mBookDetail.getBookWebId()), pos, getActivity());
                }
                handleCoverAction(false);
            }
        });

        // Mode 1 marks the first load: an empty result leaves the progress bar showing instead of
        // reporting a failure.
        mGetBookTocListTask = new TocLoadTask(1); //Initial Toc load
        mGetBookTocListTask.execute();

        // A cover tap may start a download (isDownload true), unlike a contents-row click.
        mBookCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleCoverAction(true);
            }
        });
    }

    /**
     * isDownload is true for cover and label taps and false for contents rows; only a true value
     * may start or stop a download.
     */
    private void handleCoverAction(boolean isDownload) {

        if(subscriptionExpired) {
            showSubscriptionExpiredDialog();
            return;
        }
        // Nothing happens while readerOpened is set.
        if(!readerOpened) {
            if (!mBookDetail.isDownloaded()) {

                if (isDownload) {

                    // A running task is cancelled before the shared flag is checked, so the flag
                    // decides whether this tap starts or stops a download.
                    if(bookDownloadTask!=null && bookDownloadTask.getStatus() == AsyncTask.Status.RUNNING){
                        bookDownloadTask.cancel(true);
                    }
                    bookDownloadTask = null;

                    // First tap: the flag is false, so a new task downloads base URL plus db URL.
                    // Second tap during a download: the task was just cancelled but the flag is
                    // still true, so the else branch resets the label, ring and indicator and
                    // clears the flag.
                    if (!ReaderSession.getInstance().isDownloading()) {
                        bookDownloadTask = new BookDownloadTask();
                        bookDownloadTask.execute(mBookDetail.getBaseUrl() + mBookDetail.getDbUrl());

                    }
                    else{

                        coverDownloadText.setText("D");
                        downloadProgress.setProgress(0);

                        if(CommonUtils.isMobileUserAgent(getActivity()))
                          CommonUtils.setTextViewStyle(getActivity(), coverDownloadText,"D", getResources().getColor(AppResources.Color2.white), 0,  getResources().getDimension(AppResources.Dimen.text_appearence_small));
                        else
                            CommonUtils.setTextViewStyle(getActivity(), coverDownloadText,"D", getResources().getColor(AppResources.Color2.white), 0,  getResources().getDimension(AppResources.Dimen.text_appearence_large));

                        // Clearing the flag also mutes progress updates that were already posted,
                        // since onProgressUpdate checks it before drawing.
                        ReaderSession.getInstance().setDownloading(false);

                        mTvDownloadIndicator.setVisibility(View.GONE);
                    }

                } else {
                    CommonUtils.showToast(getActivity(), getString(AppResources.AppStrings.al_book_not_avl), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            } else {
                // Set before the intent is built so that any further tap is ignored until
                // onResume.
                readerOpened = true;
                Intent readerIntent = new Intent(getContext(), MTEBookReader.class);
                readerIntent.setAction(Intent.ACTION_VIEW);

                String thumbnailLocation = "";
                String subStrName = "Scien";
                String subStrISBN = "CLN";

                // The dummy-ebook resource switches to a fixed sample book under the folder stored
                // in the sdcard preference, keeping the default name and ISBN parts for the
                // password.
                if (getResources().getBoolean(AppResources.Bool.is_dummy_ebook_enable)) {
                    mStrBookFolderLocation = PrefUtils.getString("pref_key_sdcard_location", "", getActivity()) + File.separator + ".Books" + File.separator + "book5";

                    readerIntent.setData(Uri.parse(mStrBookFolderLocation + "/pdf" + File.separator + "Dim.pdf"));
                    readerIntent.putExtra("dbPath", mStrBookFolderLocation + File.separator + "book5" + ".db");
                    readerIntent.putExtra("BookFolderPath", mStrBookFolderLocation);
                    readerIntent.putExtra("thumbnail",  getActivity().getExternalFilesDir(null) + File.separator + ".Books" + File.separator + "book5" + "/coverpage/image/sci_cover.jpg");
                } else {

                    // The book folder is first looked for under app external storage at
                    // .Books/<bookWebId>; if <bookWebId>.db is not there, the Books/<bookWebId>
                    // folder under the sdcard preference location is used instead.
                    mStrBookFolderLocation = getActivity().getExternalFilesDir(null) + File.separator + ".Books" + File.separator + mBookDetail.getBookWebId();

                    File file = new File(mStrBookFolderLocation + File.separator + mBookDetail.getBookWebId() + ".db");
                    if(!file.exists()) {
                        mStrBookFolderLocation = PrefUtils.getString("pref_key_sdcard_location", "", getActivity()) + File.separator + "Books" + File.separator + mBookDetail.getBookWebId();
                    }
                    readerIntent.setData(Uri.parse(mStrBookFolderLocation + "/pdf" + File.separator + mBookDetail.getName() + ".pdf"));
                    readerIntent.putExtra("dbPath", mStrBookFolderLocation + File.separator + mBookDetail.getBookWebId() + ".db");
                    readerIntent.putExtra("BookFolderPath", mStrBookFolderLocation);



                    // An empty thumbnail extra is sent when <bookWebId>.PNG exists inside the book
                    // folder; otherwise the extra points to .Books/<bookWebId>.PNG, the path
                    // CoverDownloadTask writes to.
                    File coverFile= new File(mStrBookFolderLocation + File.separator + mBookDetail.getBookWebId() + ".PNG");


                    if(coverFile.exists()) {
                        thumbnailLocation = "";

                    }
                    else {
                        thumbnailLocation = getActivity().getExternalFilesDir(null) + File.separator + ".Books" + File.separator +mBookDetail.getBookWebId() + ".PNG";
                    }

                    // Whitespace is stripped and anything of six or more characters is cut to
                    // five; shorter values stay whole. For example, "Solar System" becomes
                    // "SolarSystem", then "Solar".
                    subStrName = mBookDetail.getName().replaceAll("\\s", "");
                    if (subStrName.length() >= 6)
                        subStrName = subStrName.substring(0, 5);

                    subStrISBN = mBookDetail.getIsbn().replaceAll("\\s", "");
                    if (subStrISBN.length() >= 6)
                        subStrISBN = subStrISBN.substring(0, 5);


                    readerIntent.putExtra("thumbnail", thumbnailLocation);
                }

                // The password extra is the name part followed by the ISBN part.
                readerIntent.putExtra("password", subStrName + subStrISBN);

                readerIntent.putExtra("book_detail", mBookDetail);

                // The cover's on-screen bounds are sent as extras, giving the reader the rectangle
                // the cover occupied.
                Rect from = new Rect();
                mBookCoverView.getGlobalVisibleRect(from);
                readerIntent.putExtra(".left", from.left);
                readerIntent.putExtra(".top", from.top);
                readerIntent.putExtra(".width", from.width());
                readerIntent.putExtra(".height", from.height());

                startActivity(readerIntent);
            }
        }
    }
    /**
     * Builds a dialog that can't be closed by touching outside it, styled through CommonUtils, and
     * filled with expiry text depending on the "validityfilter" preference.
     */
    private  void showSubscriptionExpiredDialog()
    {

        final Dialog dialog = new Dialog(getActivity(), AppResources.Style.CustomDialogTheme);
        dialog.setContentView(AppResources.Layout.popup_subscription_expired);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        LinearLayout llContainer = (LinearLayout)dialog.findViewById(AppResources.Id.subs_expired_pop_container);

        TextView title = (TextView) dialog.findViewById(AppResources.Id.tvTitle);
        TextView close = (TextView) dialog.findViewById(AppResources.Id.tvClose);
        TextView heading1 = (TextView)dialog.findViewById(AppResources.Id.heading1);
        TextView heading2 = (TextView)dialog.findViewById(AppResources.Id.heading2);
        final TextView heading3 = (TextView) dialog.findViewById(AppResources.Id.heading3);
        heading3.setVisibility(View.GONE);
        Button btnSubscribeNow = (Button) dialog.findViewById(AppResources.Id.btn_popup_subscribe);

        GradientDrawable gDChapterNameContainer = CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{4,4,4,4,4,4,4,4},2,0);

        llContainer.setBackground(gDChapterNameContainer);

        CommonUtils.setTextViewStyle(getActivity(),close,"x", Color.BLACK,0,getResources().getDimension(AppResources.Dimen.close_button_size));

        CommonUtils.setTypeface2(getActivity(),title,getString(AppResources.AppStrings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(),heading1,getString(AppResources.AppStrings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(),heading2,getString(AppResources.AppStrings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(),heading3,getString(AppResources.AppStrings.opensans_regular_2));

        CommonUtils.setTypeface2(getActivity(),btnSubscribeNow,getString(AppResources.AppStrings.opensans_regular_2));

        CommonUtils.setPressableBackground(getActivity(), btnSubscribeNow, 0, AppResources.Color2.referal_dialog_color, AppResources.Color2.referal_button_pressed, AppResources.Color2.transparent_bg, AppResources.Color2.transparent_bg);

        // The "D" filter (also the default) reports the product dates when both are stored; any
        // other filter shows the free-test-expired message from resources.
        if(PrefUtils.getString("validityfilter", "D", getActivity()).equalsIgnoreCase("D")){


            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",  java.util.Locale.ENGLISH);

                // Both dates are parsed as yyyy-MM-dd and shown as "dd MMMM yyyy" in English; if
                // parsing fails the trace is printed and the headings keep their layout text.
                if (!TextUtils.isEmpty(PrefUtils.getString("productstartdate", "", getActivity())) && !TextUtils.isEmpty(PrefUtils.getString("productenddate", "", getActivity()))) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", java.util.Locale.ENGLISH);
                    try {
                        Date ssDate = formatter.parse(PrefUtils.getString("productstartdate", "", getActivity()));
                        Date esDate = formatter.parse(PrefUtils.getString("productenddate","",getActivity()));
                        heading1.setText("Your current subscription has expired on " + dateFormat.format(esDate) + ".");
                        heading3.setText("Subscribed on: " + dateFormat.format(ssDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    heading1.setText("Your current subscription has expired.");
                    heading3.setVisibility(View.GONE);
                }
        } else {

            String strHeading1 = getResources().getString(AppResources.AppStrings.free_video_test_expired_popup_message);
            heading1.setText(strHeading1);
            heading3.setVisibility(View.GONE);

        }
        // An empty product code leads to the subscription screen and any other leads to the online
        // store; the dialog is dismissed either way.
        btnSubscribeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.getProductCode(getActivity()).isEmpty()) {
                    openSubscriptionScreen();
                } else {
                    openOnlineStore();
                }
                dialog.dismiss();
            }
        });





        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the subscription screen
     */
    private void openSubscriptionScreen() {
        Intent novation = new Intent(getActivity(), RoboCourseActivity2.class);
        startActivity(novation);
    }

    /**
     * Both branches record a "General_Action" event, differing only in the "Action_performed"
     * value.
     */
    private void openOnlineStore() {
        //true : native store, only the event is tracked | false : store opens in the internal webview
        if (PrefUtils.getBoolean("pref_estore_native", true, getActivity())) {

            HashMap<String, Object> eventParams = new HashMap<>();

            eventParams.put("Action_performed", "native_store");
            CommonUtils.trackEvent(getActivity(), eventParams, "General_Action");
        } else {

            HashMap<String, Object> eventParams = new HashMap<>();

            eventParams.put("Action_performed", "online_store");
            CommonUtils.trackEvent(getActivity(), eventParams, "General_Action");

            Intent store = new Intent(getActivity(), WebViewActivity.class);
            String usercode = PrefUtils.getString("pref_key_user_token", "", getActivity());
            String strAppId = CommonUtils.getCourseCode(getActivity());

            // The store URL pattern comes from a preference, falling back to a string resource,
            // and its two format arguments are filled with the user token and the course code, in
            // that order.
            String storeURL = String.format(PrefUtils.getString("pref_store_url", getResources().getString(AppResources.AppStrings.store_url), getActivity()), usercode, strAppId);
            store.putExtra("url", storeURL);
            store.putExtra("isbackEnabled", false);
            store.putExtra("statusbartype", "ST");
            store.putExtra("showLoader", true);
            store.putExtra("showHeader","");
            startActivity(store);

            // The user token is masked so it never reaches the log
            if(getResources().getBoolean(AppResources.Bool.is_debug_enabled))
                Log.d("StoreUrl", TextUtils.isEmpty(usercode) ? storeURL : storeURL.replace(usercode, "***"));
        }
    }

    /**
     * Only runs with a network connection and when the book exists in the local database for the
     * current user.
     */
    private void requestTocRefresh() {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            Book dbBook;
            if ((dbBook = BookDao.getBook(getActivity(), mBookDetail.getId(), CommonUtils.getUserCode(getActivity()))) != null) {
                // 3600000 ms is one hour: the service is started only when the contents were last
                // updated more than an hour ago.
                if ((new java.util.Date().getTime() - dbBook.getTocLastUpdateTime()) > 3600000L) {

                    Intent bookTocServiceIntent = new Intent(getActivity(), BookTocService.class); //Request background service for refresh toc list
                    bookTocServiceIntent.putExtra("id",
                            mBookDetail.getId());
                    bookTocServiceIntent.putExtra("bookWebId",
                            mBookDetail.getBookWebId());
                    getActivity().startService(bookTocServiceIntent);
                }
            }
        }
    }

    /**
     * Anchors the help dialog on the cover and passes this fragment as listener, so the dialog's
     * callbacks reach onHelpNext, onHelpDismissed and onHelpHideChanged.
     */
    public void showHelpOverlay() {
        String title = getResources().getString(AppResources.AppStrings.ebook_detail);
        String strGotit = getResources().getString(AppResources.AppStrings.gotit);
        String strDesc = getResources().getString(AppResources.AppStrings.ebook_download_image_desc);
        View view = mBookCoverView;
        CommonUtils.showCustomDialog(getActivity(), view, title, strGotit, strDesc, true, false, 0, this, PrefUtils.getBoolean("pref_key_is_help_skip_show_ebook", false, getActivity()));
    }


    /**
     * When the user asks not to be reminded, the skip flag is stored and the show flag is turned
     * off, so the next populateViews on a phone or portrait tablet won't show help.
     */
    @Override
    public void onHelpNext(boolean isRemind) {
        if (isRemind) {
            PrefUtils.setBoolean("pref_key_is_help_skip_show_ebook", true, getActivity());
            if (PrefUtils.getBoolean("pref_key_is_help_show_ebook", true, getActivity())) {
                PrefUtils.setBoolean("pref_key_is_help_show_ebook", false, getActivity());
            }
        }


    }

    /**
     * Dismissing the help also stops it from showing again.
     */
    @Override
    public void onHelpDismissed() {
        PrefUtils.setBoolean("pref_key_is_help_show_ebook", false, getActivity());
    }

    /**
     * The show preference is stored as the opposite of the hide choice.
     */
    public void onHelpHideChanged(boolean isHelpHide) {
        PrefUtils.setBoolean("pref_key_is_help_show_ebook", !isHelpHide, getActivity());
    }

    /**
     * Both refresh flags are cleared here, before the first onResume, so that resume doesn't
     * reload the book; they have to be set to true again before a later resume reloads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PrefUtils.setBoolean("pref_key_is_book_list_refresh", false, getActivity());
        PrefUtils.setBoolean("pref_key_is_book_detail_mobile_refresh", false, getActivity());

    }

    /**
     * Only the download label is handled here; the cover and contents rows have their own
     * listeners.
     */
    @Override
    public void onClick(View view) {

        if(view == downloadText)
            handleCoverAction(true);
    }

    /**
     * The portrait layout is used only on a non-mobile device with portrait mode enabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate((CommonUtils.isPortraitModeEnabled(getActivity()) && (!CommonUtils.isMobileUserAgent(getActivity())))?AppResources.Layout.fragment_book_detail_portrait: AppResources.Layout.fragment_book_detail, container, false);
        return view;
    }

    /**
     * Running tasks are cancelled and the shared flag is cleared, so a later screen doesn't see a
     * download as still in progress.
     */
    @Override
    public void onDestroy() {

        if(bookDownloadTask!=null) {

            if (bookDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                bookDownloadTask.cancel(true);
                downloadProgress.setProgress(0);
                ReaderSession.getInstance().setDownloading(false);
            }
            bookDownloadTask = null;
        }
        if(coverDownloadTask!=null){
            if(coverDownloadTask.getStatus() == AsyncTask.Status.RUNNING){
                coverDownloadTask.cancel(true);
                ReaderSession.getInstance().setDownloading(false);
            }
            coverDownloadTask = null;
        }

        super.onDestroy();
    }

    /**
     * The observer is registered on every resume and unregistered in onStop, so contents changes
     * are only followed while the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A handler on the main looper makes onChange run on the UI thread, where starting a new
        // TocLoadTask is allowed.
        if (mBookTocObserver == null)
            mBookTocObserver = new TocObserver(new Handler(Looper.getMainLooper()));

        // false for descendants: only notifications on this exact book's contents URI are
        // delivered.
        getActivity().getContentResolver().registerContentObserver(
                BookContract.BookTocContract.withId(mBookDetail.getId()),
                false,
                mBookTocObserver);

        readerOpened = false;

        // The pref default is true, but onActivityCreated clears it, so this reload only happens
        // after another screen sets it back to true.
        if ((CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) && PrefUtils.getBoolean("pref_key_is_book_detail_mobile_refresh", true, getActivity())) {
            PrefUtils.setBoolean("pref_key_is_book_detail_mobile_refresh", false, getActivity());

            // The downloaded state is kept across the reload because populateViews relies on it
            // for the label and the container.
            boolean bDownloaded = mBookDetail.isDownloaded();
            mBookDetail = BookDao.getBook(getActivity(), mBookDetail.getId(), CommonUtils.getUserCode(getActivity()));
            mBookDetail.setDownloaded(bDownloaded);
            populateViews();
        }

    }

    /**
     * Cancelling the contents load stops a late onPostExecute from touching the list after the
     * fragment leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGetBookTocListTask != null)
            mGetBookTocListTask.cancel(true);

        if (mBookTocObserver != null)
            getActivity().getContentResolver().unregisterContentObserver(mBookTocObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Fetches the cover image on a worker thread and saves it as a full-quality PNG at
     * .Books/<bookWebId>.PNG under app external storage.
     */
    private class CoverDownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... sUrls) {
            try
            {

                // Failures while fetching or writing are only logged and the task still returns,
                // so onPostExecute shows the success toast either way.
                Bitmap superBitmap = fetchBitmap(sUrls[0]);

                FileOutputStream ostream = null;
                try {



                    String imgSuccessPath = getActivity().getExternalFilesDir(null) + File.separator + ".Books" + File.separator + mBookDetail.getBookWebId() + ".PNG";
                    ostream = new FileOutputStream(imgSuccessPath);
                    superBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    try
                    {
                        if(ostream!=null)
                            ostream.close();
                    }
                    catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                }

                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
        }

        /**
         * This is the last step of a successful download: it flags the book list for refresh and
         * clears the shared downloading flag.
         */
        @Override
        protected void onPostExecute(Void file_url) {

            CommonUtils.showToast(getActivity(), "Book has been Downloaded succesfully.",
                    Toast.LENGTH_LONG, Gravity.CENTER);

            PrefUtils.setBoolean("pref_key_is_book_list_refresh", true, getActivity());

            ReaderSession.getInstance().setDownloading(false);
        }
    }


    /**
     * Loads the book's contents entries from the database on a worker thread and copies them into
     * the shared list on the UI thread.
     */
    private class TocLoadTask extends AsyncTask<Void, Void, Void> {

        ArrayList<TocEntry> tocEntries;
        /**
         * 1 marks the first load from populateViews and 2 a reload after a database change; the
         * two only differ when the result is empty.
         */
        int loadMode;

        TocLoadTask(int nLoadMode) {
            loadMode = nLoadMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tocEntries = new ArrayList<TocEntry>();
        }


        /**
         * If the task was cancelled before it started, tocEntries stays as the empty list made in
         * onPreExecute.
         */
        @Override
        protected Void doInBackground(Void... args) {

            if (!isCancelled()) {
                tocEntries = TocDao.getTocEntries(getActivity(), mBookDetail.getId(), mBookDetail.getBookWebId());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Entries found replace the list contents and reveal the list; an empty result hides
            // the spinner and shows a failure toast only in mode 2, while mode 1 keeps the spinner
            // up.
            if (tocEntries.size() > 0) {
                mBookTocList.clear();
                mBookTocList.addAll(tocEntries);
                mBookTocAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
                mBookTocRecyclerView.setVisibility(View.VISIBLE);
            } else if (loadMode == 2) {
                mProgressBar.setVisibility(View.GONE);
                mBookTocRecyclerView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Failed to load book table of content", Toast.LENGTH_SHORT).show();
            }

            // Runs after every load, empty or not, so a stale or missing contents list can request
            // a service refresh.
            requestTocRefresh();
        }
    }

    /**
     * Reloads the contents list when the database reports a change on this book's contents URI.
     */
    private class TocObserver extends ContentObserver {
        public TocObserver(Handler handler) {
            super(handler);
        }

        /**
         * Returning true makes changes notified by this app's own writes reach onChange as well.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        /**
         * The one-argument form passes a null URI, which the two-argument form ignores.
         */
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        /**
         * Receives call backs from the database. Reloads the table of contents of this book
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The last path segment is parsed as the book id; a notification for any other book is
            // ignored. A running load is cancelled before a mode-2 load starts, so only the newest
            // result fills the list.
            if (uri != null) {
                int id = Integer.parseInt(uri.getLastPathSegment());
                if (id == mBookDetail.getId()) {
                    //Reload Toc list
                    if (mGetBookTocListTask != null) {
                        mGetBookTocListTask.cancel(true);
                        mGetBookTocListTask = null;
                    }
                    mGetBookTocListTask = new TocLoadTask(2);
                    mGetBookTocListTask.execute();
                }
            }
        }
    }


    /**
     * Downloads the book archive into a temp folder, unzips it into the book folder, and on
     * success saves the book record and starts the cover download.
     */
    class BookDownloadTask extends AsyncTask<String, String, Boolean>
    {

        /**
         * The label shows "0%" and the indicator appears before any bytes arrive; the shared flag
         * is set here on the UI thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            coverDownloadText.setTypeface(null);
            coverDownloadText.setText("0%");
            coverDownloadText.setTextSize(20);
            mTvDownloadIndicator.setVisibility(View.VISIBLE);
            ReaderSession.getInstance().setDownloading(true);
        }

        /**
         * Returns false on any error in download or extraction; the finally block closes both
         * streams again whether or not the try block already closed them.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            InputStream input = null;
            OutputStream output = null;
            try {


                URL url = new URL(strings[0]);
                URLConnection con = url.openConnection();
                con.connect();
                // The reported content length is the divisor for the download percentage.
                int lengthOfFile = con.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);

                // The archive is stored under external storage in temp/, named after the part of
                // the URL after its last "/", and any earlier file with that name is deleted
                // first.
                String strZipLocation=getActivity().getExternalFilesDir(null) + File.separator + "temp" + File.separator;
                CommonUtils.ensureDirectoryExists(strZipLocation);
                String strZipName=strings[0].substring(strings[0].lastIndexOf("/")+1);

                File deleteFile = new File(new File(strZipLocation),strZipName);
                if(deleteFile.exists())
                    CommonUtils.deleteRecursively(deleteFile);

                File file = new File(new File(strZipLocation),strZipName);
                output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Copies in 1 KB chunks and reports each step's percentage; for example, 512000 of
                // 1024000 bytes gives "50". A cancel stops the loop before the current chunk is
                // written.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (isCancelled()) {
                        break;
                    } else {
                        // publishing the progress....
                        publishProgress("" + (long) total * 100 / lengthOfFile,"Downloading...");
                        output.write(data, 0, count);
                    }
                }
                output.flush();
                output.close();
                input.close();
                File zipFile = new File(new File(strZipLocation),strZipName);
                // The book folder is emptied by deleting it and making it again, so no files from
                // an earlier copy remain.
                String strExtractedPath= getActivity().getExternalFilesDir(null) + File.separator+".Books"+ File.separator + mBookDetail.getBookWebId();
                File extractPath = new File(strExtractedPath);

                try {

                    ZipFile zipFiles = new ZipFile(zipFile);
                    List zipFileHeaders = zipFiles.getFileHeaders();
                    if (extractPath.exists()) {
                        CommonUtils.deleteRecursively(extractPath);
                    }
                    if (!extractPath.exists()) {
                        CommonUtils.ensureDirectoryExists(strExtractedPath);
                    }
                    // Entries are extracted one by one; the percentage uses the index of the entry
                    // just extracted, so with 12 entries the fourth one (index 3) reports "25".
                    for (int i = 0; i < zipFileHeaders.size(); i++) {
                        FileHeader zipHeader = (FileHeader) zipFileHeaders.get(i);
                        zipFiles.extractFile(zipHeader, extractPath.getAbsolutePath());
                        if(isCancelled())
                        {
                            break;
                        }
                        else{
                            publishProgress(""+((i*100)/ zipFileHeaders.size()),"Unzipping...");
                        }
                    }
                    // The archive is removed once it has been unpacked.
                    zipFile.delete();


                } catch (Exception e) {
                    // An extraction failure removes the archive, tries to delete the book folder,
                    // and reports false.
                    zipFile.delete();
                    extractPath.delete();
                    e.printStackTrace();
                    return false;
                }


                return true;

            } catch (Exception e) {
                // Any failure in connecting, reading or writing the archive ends here with false.
                return false;
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute after cancel, so a stopped download
         * never reaches onDownloadFinished.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }

        /**
         * On success the book is marked downloaded and saved, and the shared flag stays set until
         * CoverDownloadTask finishes; on failure the flag is cleared here.
         */
        protected  void  onDownloadFinished(Boolean result){
            if(result) {

                downloadContainer.setVisibility(View.GONE);
                mBookDetail.setDownloaded(true);

                if(downloadText!=null)
                    downloadText.setText(">");

                // The cover download starts only when saving the book record reports success.
                if (BookDao.saveBook(getActivity(), mBookDetail.getUserId(), mBookDetail.getBookWebId(), mBookDetail.getCourseId())) {
                    coverDownloadTask = new CoverDownloadTask();
                    coverDownloadTask.execute(mBookDetail.getBaseUrl() + mBookDetail.getThumbnail());
                }
            }
            else{
                CommonUtils.showToast(getActivity(), "Error in Downloading eBook.",
                        Toast.LENGTH_LONG, Gravity.CENTER);

                ReaderSession.getInstance().setDownloading(false);
            }
        }

        /**
         * Each value pair is a percentage string and a status label ("Downloading..." or
         * "Unzipping...").
         */
        @Override
        protected void onProgressUpdate(final String... progress) {
            // The update is posted to the progress ring's queue with no delay and drawn later on
            // the UI thread.
            downloadProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An update that runs after the download was stopped by a second tap finds the
                    // flag cleared and is skipped, so the reset label and ring keep their values.
                    if (ReaderSession.getInstance().isDownloading()) {

                        coverDownloadText.setText(progress[0] + "%");
                        downloadProgress.setProgress((float) Integer.parseInt(progress[0]) / 100);

                        mTvDownloadIndicator.setText(progress[1]);
                    }

                }
            }, 0);
        }
    }

}
