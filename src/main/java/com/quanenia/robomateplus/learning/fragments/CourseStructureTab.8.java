package com.quanenia.robomateplus.learning.fragments;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.impl.ContentProviderImpl;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.ContentItem;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.roboassessment.test.adapter.TestListAdapter;
import com.robomateplus.holyheart.R;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import lorritra.customdialog.DialogListener;
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoEventListener;

/**
 * Shows one content item (video, web page or test) with its rating, view count, notes and related
 * tests. It acts as the listener for the players, sync, dialogs and the test list.
 */
public class CourseStructureTab extends Fragment implements View.OnClickListener, com.google.android.exoplayer2.ui.a_2.c_2, com.google.android.youtube.player.d_2.a_2, PlayerAsyncListener, SyncListener, LayoutCallback, DialogListener, VideoEventListener {


    ScrollView scrollView;
    TextView titleView;
    TextView headerView;
    TextView durationView;
    TextView dateView;
    TextView hintLabel;
    TextView downloadingStatusView;
    TextView statusView;
    ProgressBar progressBar;
    TextView chapterText;
    TextView emptyIcon;
    TextView viewCountView;
    LinearLayout errorContainer;
    RelativeLayout downloadLayout;
    LinearLayout testContainer;
    TextView errorView;
    RoboExoPlayerView playerView;
    android.webkit.WebView webView;
    RelativeLayout htmlContainer;

    TextView ratingIcon, ratingText;
    String ratingValue;
    TestListAdapter testAdapter;
    ArrayList<VNote> noteList;
    RecyclerView recyclerView;
    ContentLoadTask controlListener;
    boolean isLoaded = false;
    String moduleCode;
    String productContentCode;
    String chapterCode;
    String contentTitle;
    String contentPath;
    String chapterName;
    String contentTypeCode;
    private boolean mIsonline;
    int indexAa, indexAb, indexAc, indexY, indexZ;


    int pageIndex = 1;
    ContentProviderImpl contentProvider;
    private int mDownloadStatus;
    private boolean mIsDestroyed = false;
    String viewCount;
    LinearLayout extraContainer;
    boolean isFullscreen;
    LinearLayout offlineActionContainer;
    boolean encrypted;
    boolean isOfflineOnly;
    boolean isEnabled = true;
    boolean isRedirecting = false;
    YouTubePlayerView youTubePlayerView;


    /**
     * Receives actions as a mode code with one string parameter, plus changes of the current
     * content code.
     */
    public interface CourseActionListener {
        void onAction(int mode, String param);

        void onCodeChanged(String currentCode);
    }


    /**
     * Loads the course content lists in the background. displayCourseContent then builds the
     * screen from the result.
     */
    public class ContentLoadTask extends AsyncTask<Void, Void, ArrayList<ArrayList<ContentItem>>> {


        /**
         * Chooses whether type "11" content is wrapped into a generated page or loaded as a plain
         * URL.
         */
        boolean hasSecondaryTitle = false;


        /**
         * Does nothing to the views unless an activity is attached, the fragment is added and it
         * has not been marked destroyed.
         */
        protected void displayCourseContent(final ArrayList<ArrayList<ContentItem>> skillArray) {
            if (getActivity() != null && isAdded() && !mIsDestroyed) {
                progressBar.setVisibility(View.GONE);
                // A one-element result holds a single content list for type "11" (web page) or
                // "12" (test). Any other length is read as index 0 = content, index 1 = tests, so
                // it must have at least two lists.
                if (skillArray.size() == 1) {
                    // The single list must not be empty, because items.get(0) below throws
                    // IndexOutOfBoundsException on an empty list.
                    ArrayList<ContentItem> items = skillArray.get(0);
                    if (items.get(0).getContentTypeCode().equals("11")) {
                        configureWebView(webView);
                        htmlContainer.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        dateView.setVisibility(View.GONE);
                        emptyIcon.setVisibility(View.GONE);
                        boolean isMobile = CommonUtils.isMobileUserAgent(getActivity());
                        if (!TextUtils.isEmpty(items.get(0).getContentUrl())) {
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {

                                    // The flags work together: onPageStarted clears isEnabled, and
                                    // a finish with no pending redirect sets it again and
                                    // dismisses the dialog. A finish during a redirect only clears
                                    // isRedirecting, so the dialog stays up until the final page
                                    // finishes.
                                    if (!isRedirecting)
                                        isEnabled = true;

                                    if (isEnabled && !isRedirecting)
                                        CommonUtils.dismissProgressDialog();
                                    else
                                        isRedirecting = false;
                                }

                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    // Every page start, including each hop of a redirect chain,
                                    // disables the view and shows the dialog again. onPageFinished
                                    // is the only place that dismisses it.
                                    isEnabled = false;
                                    CommonUtils.showProgressDialog("Please wait..", getActivity());

                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // A link followed while a page is still loading (isEnabled
                                    // already false) is marked as a redirect, so the next
                                    // onPageFinished belongs to the intermediate page and must not
                                    // dismiss the progress dialog. Returning true keeps navigation
                                    // inside this WebView instead of handing the URL to another
                                    // app.
                                    if (!isEnabled)
                                        isRedirecting = true;
                                    isEnabled = false;
                                    view.loadUrl(url);

                                    return true;
                                }
                            });
                            // When hasSecondaryTitle is true, the content URL is wrapped into a
                            // generated HTML page and loaded with a null base URL. Otherwise the
                            // URL itself is loaded directly.
                            if (hasSecondaryTitle)
                                webView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(items.get(0).getContentUrl(), isMobile, getActivity()), "text/html", "UTF-8", null);
                            else
                                webView.loadUrl(items.get(0).getContentUrl());
                        } else {
                            scrollView.setVisibility(View.GONE);
                            statusView.setVisibility(View.VISIBLE);
                            dateView.setVisibility(View.VISIBLE);
                            emptyIcon.setVisibility(View.VISIBLE);
                        }
                    } else if (items.get(0).getContentTypeCode().equals("12")) {
                        PrefUtils.putString("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), getActivity());
                        CommonUtils.getProductDbName(getActivity());
                        if (!TextUtils.isEmpty(items.get(0).getTestCode())) {

                            HashMap<String, Object> learningValue = new HashMap<>();
                            learningValue.put("test_name", items.get(0).getDisplayName());
                            learningValue.put("Action_performed", "test_started");
                            PrefUtils.putBoolean("pref_key_test_soln_viewed", true, getActivity());
                            Intent intent = new Intent(getActivity(), TestWelcomeScreen.class);
                            intent.putExtra("NoofQuestion", items.get(0).getQuestionCount());
                            intent.putExtra("TestCategory", items.get(0).getTestCategory());
                            intent.putExtra("ChapterCode", items.get(0).getChapterCode());
                            intent.putExtra("testDisplayName", items.get(0).getDisplayName());
                            intent.putExtra("ContentTypeCode", items.get(0).getContentTypeCode());
                            intent.putExtra("TestCode", items.get(0).getTestCode());
                            intent.putExtra("ProductContentCode", items.get(0).getProductContentCode());
                            // getDuration must be a decimal integer string. parseInt throws
                            // NumberFormatException otherwise, and nothing here catches it.
                            intent.putExtra("Duration", Integer.parseInt(items.get(0).getDuration()));
                            intent.putExtra("isTest", true);
                            intent.putExtra("testTypeCode", items.get(0).getContentTypeCode());
                            intent.putExtra("isAvSolution", items.get(0).isAvSolution());
                            intent.putExtra("isTextSolution", items.get(0).isTextSolution());
                            intent.putExtra("solutionStatus", items.get(0).getSolutionStatus());
                            intent.putExtra("isquestionChanged", items.get(0).isQuestionChanged());

                            startActivity(intent);
                            // On a mobile user agent or in portrait mode the host activity closes
                            // after the test screen starts. trackEvent still runs afterwards,
                            // because finish() does not detach the fragment at once.
                            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity()))
                                getActivity().finish();
                            CommonUtils.trackEvent(getActivity(), learningValue, "Test");
                        } else {
                            // A type "12" item with no test code cannot start a test, so the host
                            // is closed after the toast.
                            CommonUtils.showToast(getActivity(), getActivity().getString(R.string.al_test_not_available), Toast.LENGTH_SHORT, 1);
                            getActivity().finish();
                        }
                    } else {
                        scrollView.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        dateView.setVisibility(View.VISIBLE);
                        emptyIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    ArrayList<ContentItem> items = skillArray.get(0);
                    ArrayList<ContentItem> tests = skillArray.get(1);

                    if (items.size() > 0) {
                        contentTypeCode = items.get(0).getContentTypeCode();
                        scrollView.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        dateView.setVisibility(View.GONE);
                        emptyIcon.setVisibility(View.GONE);
                        ContentItem item = items.get(0);
                        titleView.setText(item.getDisplayName());
                        if (TextUtils.isEmpty(item.getQuestionCount()))
                            durationView.setVisibility(View.GONE);
                        else {
                            durationView.setVisibility(View.VISIBLE);
                            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity()))
                                durationView.setText(item.getQuestionLabel() + ": " + item.getQuestionCount() + " " + item.getQuestionUnit() + "\n" + item.getDurationLabel() + ": " + item.getDuration() + " " + item.getDurationUnit());
                            else
                                durationView.setText(item.getQuestionLabel() + ": " + item.getQuestionCount() + " " + item.getQuestionUnit() + " | " + item.getDurationLabel() + ": " + item.getDuration() + " " + item.getDurationUnit());

                        }
                        // The view count shows "0" when the item has none.
                        viewCount = "0";
                        if (!TextUtils.isEmpty(item.getViewCount()))
                            viewCount = item.getViewCount();
                        viewCountView.setText(String.format(getResources().getString(R.string.video_view_count_label), viewCount));
                        ratingValue = item.getRating();
                        // An empty rating falls back to the default rating string resource.
                        if (TextUtils.isEmpty(ratingValue))
                            ratingValue = getResources().getString(R.string.default_content_tating);

                        if (!TextUtils.isEmpty(item.getUserRating())) {
                            hintLabel.setVisibility(View.GONE);
                            ratingText.setVisibility(View.VISIBLE);
                            ratingIcon.setVisibility(View.VISIBLE);
                            ratingText.setText(ratingValue);
                            ratingText.setTextColor(getResources().getColor(R.color.rating_fill_color));
                            ratingText.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.rating_fill_color), 2));
                            getActivity().findViewById(R.id.my_rate_container).setBackground(CommonUtils.createOvalDrawable(Color.WHITE, Color.WHITE, 1));
                            getActivity().findViewById(R.id.my_rate_container).setVisibility(View.VISIBLE);

                            // The tag holds the user rating as a String here and as Integer -1
                            // when there is none, so readers of the tag must handle both types.
                            ratingIcon.setTag(item.getUserRating());
                            ratingIcon.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, 2));
                            // Ratings "1" to "5" each get their own glyph. Any other value keeps
                            // the oval background but leaves the icon text unchanged.
                            if (item.getUserRating().equalsIgnoreCase("1")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u011e", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            } else if (item.getUserRating().equalsIgnoreCase("2")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u0122", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            } else if (item.getUserRating().equalsIgnoreCase("3")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u012d", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            } else if (item.getUserRating().equalsIgnoreCase("4")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u012b", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            } else if (item.getUserRating().equalsIgnoreCase("5")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u0128", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            }

                        } else {
                            ratingIcon.setTag(-1);
                            ratingText.setVisibility(View.GONE);
                        }

                        loadContentDetails();

                        productContentCode = item.getProductContentCode();
                        moduleCode = item.getContentUrl();
                        isOfflineOnly = item.isOfflineOnly();
                        chapterCode = item.getSectionCode();
                        isFullscreen = item.isFullscreen();
                        contentTypeCode = item.getContentTypeCode();
                        playerView.setVideoDetails(item.isFullscreen(), titleView.getText().toString());
                        // The player's current speed is passed back in, so the selected speed
                        // carries over to this item.
                        playerView.setPlaybackInfo(item.getResumePosition(), item.getTotalDuration(), playerView.getSelectedVideoSpeed().toString());


                        playerView.preparePlayer();

                        playerView.setListener(CourseStructureTab.this);

                        noteList = items.get(0).getNotes();
                        mDownloadStatus = item.getDownloadStatus();
                        // setNotes always gets a non-null list; an item without notes gets an
                        // empty one.
                        if (noteList == null)
                            playerView.setNotes(new ArrayList<VNote>(), productContentCode, CommonUtils.getUserCode(getActivity()));
                        else
                            playerView.setNotes(noteList, productContentCode, CommonUtils.getUserCode(getActivity()));

                        try {
                            // Type "09" always keeps the built-in player inactive and shows the
                            // download layout. No playback starts here, unlike the online branch
                            // below.
                            if (contentTypeCode.equalsIgnoreCase("09")) {

                                playerView.setPlayerActive(false);
                                downloadLayout.setVisibility(View.VISIBLE);
                                mIsonline = true;
                                // The free-view quota only applies when the "validityfilter"
                                // preference equals "v" in any case. The default "D" skips it.
                                if (PrefUtils.getString("validityfilter", "D", getActivity()).equalsIgnoreCase("v")) {
                                    // This int shadows the String field viewCount, so the field
                                    // keeps the value shown in viewCountView. The key joins user
                                    // and product codes: user "U1" and product "P1" give
                                    // "U1_P1_key_user_video_view_count". A missing key reads as 0.
                                    int viewCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_video_view_count", CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity())), 0, getActivity());
                                    // Zero or a negative count shows the expired message and still
                                    // shows the remaining count, for example "0".
                                    if (viewCount < 1) {

                                        playerView.showErrorMessage(getResources().getString(R.string.free_video_expired_popup_message));
                                        playerView.showInfoMessage(String.format(getResources().getString(R.string.free_video_remaining_message_inner), String.valueOf(viewCount)));


                                    } else {
                                        playerView.showInfoMessage(String.format(getResources().getString(R.string.free_video_remaining_message_inner), String.valueOf(viewCount)));
                                    }
                                }
                            } else if (contentTypeCode.equalsIgnoreCase("10")) {
                                // Type "10" hides the ExoPlayer view and hands playback to the
                                // YouTube view. This fragment is the initialization callback.
                                playerView.setVisibility(View.GONE);
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayerView.a(getResources().getString(R.string.youtube_developer_key), CourseStructureTab.this);
                            } else {
                                if (CommonUtils.isProductOnline(getActivity())) {
                                    playerView.setPlayerActive(false);
                                    downloadLayout.setVisibility(View.VISIBLE);
                                    mIsonline = true;
                                    if (PrefUtils.getString("validityfilter", "D", getActivity()).equalsIgnoreCase("v")) {
                                        int viewCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_video_view_count", CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity())), 0, getActivity());
                                        if (viewCount < 1) {

                                            playerView.showErrorMessage(getResources().getString(R.string.free_video_expired_popup_message));
                                            playerView.showInfoMessage(String.format(getResources().getString(R.string.free_video_remaining_message_inner), String.valueOf(viewCount)));


                                        } else {
                                            playerView.showInfoMessage(String.format(getResources().getString(R.string.free_video_remaining_message_inner), String.valueOf(viewCount)));
                                        }
                                    }

                                    startOnlineVideo();
                                } else {
                                    String path = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                                    // The offline folder is sdcard location / product code /
                                    // moduleCode. moduleCode holds the item's content URL, so
                                    // "/sd", "P" and "m1" give "/sd/P/m1".
                                    File folder = new File(path + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + moduleCode);
                                    if (getResources().getBoolean(R.bool.is_debug_enabled))
                                        Log.d("SAN Before Decryption", folder.getAbsolutePath());
                                    if (folder.exists()) {
                                        downloadLayout.setVisibility(View.GONE);
                                        // An offline-only item whose folder exists is not played
                                        // here. Only the message and the offline action buttons
                                        // are shown.
                                        if (isOfflineOnly) {
                                            playerView.setVisibility(View.GONE);
                                            errorView.setText(getResources().getString(R.string.video_is_available_in_online__offline_mode));
                                            errorView.setVisibility(View.VISIBLE);
                                            offlineActionContainer.setVisibility(View.VISIBLE);
                                            extraContainer.setVisibility(View.VISIBLE);
                                        } else {
                                            mIsonline = false;
                                            String courseFolder = path + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + CommonUtils.getCourseName(getActivity());


                                            // The course key file sits at location / product /
                                            // course / course.rp. If it exists the video plays at
                                            // once; otherwise the offline content is prepared
                                            // first.
                                            path = courseFolder + File.separator + CommonUtils.getCourseName(getActivity()) + ".rp";
                                            File file = new File(path);
                                            if (file.exists())
                                                playOfflineVideo(false);
                                            else
                                                prepareOfflineContent();
                                        }

                                    } else {
                                        mIsonline = true;
                                        playerView.setPlayerActive(false);
                                        downloadLayout.setVisibility(View.VISIBLE);
                                        // Online streaming starts even for an offline-only item.
                                        // The player view is then hidden and the message is shown
                                        // over it.
                                        startOnlineVideo();
                                        if (isOfflineOnly) {
                                            playerView.setVisibility(View.GONE);
                                            errorView.setText(getResources().getString(R.string.video_is_available_in_online_mode_only));
                                            errorView.setVisibility(View.VISIBLE);
                                            offlineActionContainer.setVisibility(View.VISIBLE);
                                            extraContainer.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (LicenseExpiredException e) {
                            e.printStackTrace();
                            playerView.showErrorMessage(getResources().getString(R.string.al_content_expired));
                        } catch (com.soldevia.security.exceptions.SecurityException e) {
                            e.printStackTrace();
                            playerView.showErrorMessage(getResources().getString(R.string.al_content_migration_not_done));
                        } catch (Exception ex) {
                            if (getResources().getBoolean(R.bool.is_debug_enabled))
                                ex.printStackTrace();
                        }


                        recyclerView.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager;


                        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
                            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        } else {
                            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        }
                        recyclerView.setLayoutManager(linearLayoutManager);
                        if (tests.size() > 0) {
                            contentPath = tests.get(0).getProductContentCode();
                            chapterName = tests.get(0).getContentTypeCode();
                            contentTitle = tests.get(0).getTestCode();
                            // The first test is marked "R" only when the content's view count
                            // parses to a positive number.
                            if (!TextUtils.isEmpty(items.get(0).getViewCount()) && CommonUtils.parseIntSafe(items.get(0).getViewCount()) > 0)
                                tests.get(0).setStatus("R");
                            testAdapter = new TestListAdapter(getActivity(), CourseStructureTab.this);
                            testAdapter.setItems(tests);
                            recyclerView.setAdapter(testAdapter);
                            testAdapter.refreshList();


                            headerView.setText("Test (" + tests.size() + ")");
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                    testContainer.getLayoutParams();

                            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
                                // In the vertical list every row gets 20 extra pixels. With 3
                                // tests and a row dimension of 100 px, the height is 3 × 100 + 60
                                // = 360 px. The dimension is cut to an int before multiplying.
                                // Nested scrolling is turned off so the outer ScrollView scrolls
                                // the list.
                                int extraPading = testAdapter.getTestCount() * 20;
                                params.height = (int) getResources().getDimension(R.dimen.test_list_Height) * testAdapter.getTestCount() + extraPading;
                                recyclerView.setNestedScrollingEnabled(false);

                            } else
                                params.height = (int) getResources().getDimension(R.dimen.test_container_height);
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            testContainer.setLayoutParams(params);
                        } else {
                            // With no tests, both the header and the list are hidden instead of
                            // showing "Test (0)".
                            headerView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty content list shows the same empty-state views as an unknown
                        // single-list type.
                        scrollView.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        dateView.setVisibility(View.VISIBLE);
                        emptyIcon.setVisibility(View.VISIBLE);
                    }
                }
                // The task reference is cleared only when the views were updated.
                controlListener = null;
            }
            // onContentLoaded and the help check run whether or not the fragment was attached
            // above.
            onContentLoaded();
            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
                // The help overlay shows until the preference is set false, and only on a mobile
                // user agent or in portrait mode.
                if (PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, getActivity())) {
                    showHelpOverlay();
                }
            }


        }
    }
}
