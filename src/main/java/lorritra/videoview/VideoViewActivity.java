/*
 * Hosts a full-screen video player built on RoboExoPlayerView and hands the playback position back
 * to the launching activity. onCreate reads the launch extras, sizes the play area and picks a
 * source. Online or scheme-bearing paths go straight to videoLayout.preparePlayer. Offline content
 * goes through the VideoSDK when a course .rp file exists, and through ContentProviderImpl
 * otherwise. The resume window and position are shared fields that onPause, onStop, onBackPressed
 * and onPlaybackEnded keep in step with the product database, and finishWithResult packs them with
 * notes, revision state, speed and subtitle into the result Intent. Callbacks from the player view
 * drive note saving, the revision add and remove dialogs, and the animated switch between a
 * minimized and a full-display play area.
 */
package lorritra.videoview;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.impl.ContentProviderImpl;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.session.AppResources;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.RevisionContent;
import com.quanenia.intentservices.MTDataSyncService;

import java.io.File;
import java.util.ArrayList;

import lorritra.RoboApplication;
import lorritra.listener.ConfirmCallback;
import lorritra.model.VNote;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * The activity registers itself on videoLayout through setControllerVisibilityListener,
 * setActivity and setListener, both in onCreate and again in startPlayback, so every player
 * callback below arrives on this instance.
 */
public class VideoViewActivity extends AppCompatActivity implements View.OnClickListener, com.google.android.exoplayer2.ui.PlaybackControlView.VisibilityListener,
        PlayerAsyncListener, VideoEventListener {

    /**
     * Grows or shrinks a view from its current size to a target size by rewriting its layout
     * params on each frame. The start size is captured in the constructor, so it must be created
     * after the view has been laid out; before layout, getWidth and getHeight return 0 and the
     * animation would start from zero size.
     */
    public class ResizeAnimation extends Animation {
        int startWidth = 0, endWidth = 0, startHeight = 0, endHeight = 0;
        View view;

        public ResizeAnimation(View v, int endWidth, int endHeight) {
            this.view = v;
            this.endWidth = endWidth;
            this.endHeight = endHeight;
            startWidth = view.getWidth();
            startHeight = view.getHeight();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend per frame. Going from 400 to 1000 px wide, interpolatedTime 0.5 gives
            // 400 + 600 * 0.5 = 700, and the int cast drops any fraction.
            int newWidth = (int) (startWidth + (endWidth - startWidth) * interpolatedTime);
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            view.getLayoutParams().width = newWidth;
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
            // Only the width is compared, and it is certain to match on the final frame at
            // interpolatedTime 1. isFullscreen is read at frame time. When it is true the area has
            // just been shrunk to the minimized size, so the view leaves fullscreen mode; when it
            // is false the area was expanded to the display, so the view enters fullscreen mode.
            if (view.getLayoutParams().width == endWidth) {
                if (!isFullscreen) {
                    videoLayout.setFullscreenMode(true);
                } else {
                    videoLayout.setFullscreenMode(false);
                }
                // resizeVideoView makes the background transparent before the animation starts; it
                // turns black again once the target width is reached.
                view.setBackgroundColor(Color.BLACK);
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Tells the animation framework that this animation changes the view's bounds, because it
         * resizes through layout params rather than through the transformation matrix.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * A single static meter shared by every instance. It is passed both into the data source
     * factories and into preparePlayer.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Holds the source from the "path" extra. onCreate uses it as a URI or file path, onResume
     * replays it through startPlayback, and it is returned under "url".
     */
    String path = "";
    private String mProductContentCode, mOfflineOriginalPath, mTitle;
    private String userAgent;
    ArrayList<VNote> vnotes = null;
    /**
     * mIsVideoPlayed turns true in onPause and onStop and makes the next onResume rebuild
     * playback. mIsBackEnabled gates onBackPressed. mIsonline chooses network playback over
     * offline content.
     */
    private boolean mIsVideoPlayed, mIsEncrypted, mIsonline, mIsBackEnabled, mIsAutoPlay;
    private String mAuthToken = "";
    /**
     * Only playEncryptedVideo assigns this field; the offline thumbnail branch of
     * addRevisionToDatabase reads it.
     */
    private ContentProviderImpl contentProvider;
    private RoboExoPlayerView videoLayout;
    /**
     * When true, resizeVideoView shrinks the play area to the minimized size; when false, it fills
     * the display. onFullscreenClicked flips it in resize mode.
     */
    boolean isFullscreen = true;
    /**
     * True for the resizable layout that has a close button. False means the play area always
     * fills the display and the fullscreen control ends the activity instead of resizing.
     */
    boolean isVideoResize = false;
    boolean isVnoteVisible = true;
    FrameLayout videoPlayArea;
    TextView closeButton;
    boolean isRevisionAdded;
    int resumeWindow;
    /**
     * The resume offset read from the player. -1 is set only by onPlaybackEnded and tells onPause
     * and onStop to store 0 instead of the final position.
     */
    long resumePosition;
    /**
     * Comes from the "endtime" extra; onCreate passes a non-zero value to setVideoSolutionMod.
     */
    long endTime;

    /**
     * Shows a popup for naming a revision bookmark, prefilled with revisionName, that does not
     * close on an outside touch. Its container, edit field and two buttons get rounded drawables
     * built in code. Cancel just closes it. Add shows the spinner and passes the typed text to
     * addRevisionToDatabase, which closes the dialog when the save finishes.
     */
    private void showRevisionDialog(final String revisionName) {

        final Dialog dialog = new Dialog(this, AppResources.StyleRes.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.LayoutRes.add_revision_popup);
        dialog.setCanceledOnTouchOutside(false);
        // Resize mode lets the dialog window shrink when the soft keyboard opens, so the edit
        // field and buttons stay on screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.getWindow().getAttributes().windowAnimations = AppResources.StyleRes.Theme_Dialog_Translucent;
        dialog.show();

        LinearLayout revisionLayout = (LinearLayout) dialog.findViewById(AppResources.IdRes.revision_container);
        TextView addRevisionIcon = (TextView) dialog.findViewById(AppResources.IdRes.add_revision_icon);
        Button btnAddRevision = (Button) dialog.findViewById(AppResources.IdRes.btnAddRevision);
        Button btnCancelRevision = (Button) dialog.findViewById(AppResources.IdRes.btnCancelRevision);
        final EditText edtAdd = (EditText) dialog.findViewById(AppResources.IdRes.edtAdd);
        CommonUtils.disableCopyPaste(edtAdd, this);
        final ProgressBar revisionProgress = (ProgressBar) dialog.findViewById(AppResources.IdRes.revision_progressbar);

        // The mobile preloader drawable replaces the spinner only for mobile user agents. The
        // two-argument getDrawable that takes a theme exists from Lollipop (API 21), so older
        // devices use the deprecated single-argument form.
        if (CommonUtils.isMobileUserAgent(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                revisionProgress.setIndeterminateDrawable(getResources().getDrawable(AppResources.DrawableRes.preloader_bg_mobile, null));
                revisionProgress.setProgressDrawable(getResources().getDrawable(AppResources.DrawableRes.preloader_bg_mobile, null));
            } else {
                revisionProgress.setIndeterminateDrawable(getResources().getDrawable(AppResources.DrawableRes.preloader_bg_mobile));
                revisionProgress.setProgressDrawable(getResources().getDrawable(AppResources.DrawableRes.preloader_bg_mobile));
            }
        }

        /* To set Rounded Corner background */
        float[] cornarRadius = new float[]{
                8, 8, 8, 8,
                8, 8, 8, 8};
        // Zero radii keep the edit field square, while the container and both buttons use 8 on
        // every corner.
        float[] edtCornerRadius = new float[]{
                0, 0, 0, 0,
                0, 0, 0, 0};

        int borderColor = getResources().getColor(AppResources.ColorRes.rating_fill_color);
        int fillColor = 0xFFFFFFFF;
        // The fill color is also passed as the border color, so the container's border matches its
        // white fill; the grey border color is used only for the edit field.
        Drawable gdDefault = CommonUtils.createRoundedDrawable(fillColor, cornarRadius, 2, fillColor);
        revisionLayout.setBackground(gdDefault);
        // To set Rounded Corner background

        /* To set Rounded Corner background */
        int edtBorderColor = 0xFF888888;
        int edtFillColor = 0xFFFFFFFF;
        Drawable edtDrawable = CommonUtils.createRoundedDrawable(edtFillColor, edtCornerRadius, 1, edtBorderColor);
        edtAdd.setBackground(edtDrawable);
        // To set Rounded Corner background

        CommonUtils.setTextViewStyle(VideoViewActivity.this, addRevisionIcon, "ż",
                getResources().getColor(AppResources.ColorRes.revision_list_text), 0,
                getResources().getDimension(AppResources.DimenRes.add_revision_icon_size));

        float[] btnAddCornarRadius = new float[]{
                8, 8, 8, 8,
                8, 8, 8, 8};

        int btnAddFillColor = getResources().getColor(AppResources.ColorRes.rating_fill_color);
        Drawable btnAddDrawable = CommonUtils.createRoundedDrawable(btnAddFillColor, btnAddCornarRadius, 2, btnAddFillColor);
        btnAddRevision.setBackground(btnAddDrawable);

        float[] btnCancelCornarRadius = new float[]{
                8, 8, 8, 8,
                8, 8, 8, 8};

        int btnCancelFillColor = 0x00000000;
        // The Cancel button gets a transparent fill, with the rating color passed as its border
        // color; the Add button uses the rating color for both.
        Drawable btnCancelDrawable = CommonUtils.createRoundedDrawable(btnCancelFillColor, btnCancelCornarRadius, 2, borderColor);
        btnCancelRevision.setBackground(btnCancelDrawable);

        // Prefilled with the name passed in from toggleRevision, so tapping Add without editing
        // saves that name.
        edtAdd.setText(revisionName);

        // Cancel writes nothing; it only closes the dialog and brings back the watermark and
        // controls on videoLayout.
        btnCancelRevision.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (videoLayout != null) {
                    videoLayout.showWatermark();
                    videoLayout.showControls();
                }
            }
        });

        // The spinner stays visible until onPostExecute in addRevisionToDatabase dismisses the
        // dialog. Each tap on Add starts its own save task.
        btnAddRevision.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                revisionProgress.setVisibility(View.VISIBLE);
                addRevisionToDatabase(edtAdd.getText().toString(), dialog);
            }
        });
    }

    /**
     * Saves a revision bookmark for the current content in two phases. doInBackground tries to
     * produce a thumbnail path off the UI thread. onPostExecute then writes the RevisionContent
     * row, shows a success or failure toast, updates isRevisionAdded and the view's revision
     * state, and closes the dialog. A throwable in the thumbnail phase is only printed, and the
     * revision is still saved with whatever thumbpath had been reached, possibly null.
     */
    private void addRevisionToDatabase(final String revisionName, final Dialog dialog) {
        AsyncTask<Void, Void, String> txt = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Stays null unless a frame is grabbed or the offline branch finds an existing
                // jpg.
                String thumbpath = null;
                try {
                    Bitmap thumbnail = null;
                    // Online content tries a frame grab only when a network connection exists;
                    // otherwise the thumbnail stays null.
                    if (CommonUtils.isProductOnline(VideoViewActivity.this)) {
                        if (CommonUtils.isNetworkConnected(VideoViewActivity.this)) {
                            thumbnail = CommonUtils.retrieveVideoFrame((String) null);
                        }
                    } else {
                        String thumName = "";
                        // A regex replace of the literal ".mp4". For "ch1/intro.mp4" it gives
                        // "ch1/intro.jpg", which is then looked up under the sdcard location and
                        // the product code folder.
                        thumName = mOfflineOriginalPath.replaceAll("\\.mp4", "\\.jpg");

                        String mSDCardPath = PrefUtils.getPref("pref_key_sdcard_location",
                                "", VideoViewActivity.this);
                        String mStrRPFilePath = mSDCardPath + File.separator
                                + CommonUtils.getProductCode(VideoViewActivity.this) + File.separator + thumName;
                        File thumbFile = new File(mStrRPFilePath);
                        // An existing jpg next to the offline video is returned as is, which skips
                        // the frame grab and the png save.
                        if (thumbFile.exists()) {
                            return mStrRPFilePath;
                        }
                        mStrRPFilePath = mSDCardPath + File.separator
                                + CommonUtils.getProductCode(VideoViewActivity.this) + File.separator + null;
                        String playablePath = contentProvider.getPlayableContent(mStrRPFilePath);
                        thumbnail = CommonUtils.retrieveVideoFrame(playablePath);
                    }
                    // A grabbed frame is written as <productContentCode>.png in the folder built
                    // by getThumbnailPath.
                    if (thumbnail != null) {
                        thumbpath = getThumbnailPath(mProductContentCode);
                        CommonUtils.saveBitmapAsPng(thumbnail, thumbpath);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return thumbpath;
            }

            @Override
            protected void onPostExecute(String thumbpath) {
                super.onPostExecute(thumbpath);
                RevisionContent revision = new RevisionContent();
                // The subject code comes from preferences, so the row is filed under whichever
                // subject was last stored there; the default is an empty string.
                String subjectCode = PrefUtils.getPref("pref_key_course_structure_subject_code", "",
                        VideoViewActivity.this);

                revision.setProductContentCode(mProductContentCode);
                revision.setRevisionName(revisionName);
                revision.setSubjectCode(subjectCode);
                revision.setThumbPath(thumbpath);

                String dbName = CommonUtils.getProductDbName(VideoViewActivity.this);
                // The row is saved in the product database against the current user code, and the
                // boolean result decides which toast and revision state follow.
                boolean isAdded = DataManager.getInstance(VideoViewActivity.this).getDatabase(dbName, false)
                        .saveRevision(revision, CommonUtils.getUserCode(VideoViewActivity.this));

                if (isAdded) {
                    CommonUtils.showToast(
                            VideoViewActivity.this,
                            getResources().getString(AppResources.StringResourceIds.revision_add_success),
                            Toast.LENGTH_LONG, Gravity.CENTER);
                    isRevisionAdded = true;
                    // The label passed to the player view is mTitle, not the typed revisionName.
                    videoLayout.setRevisionState(true, mTitle);

                } else {
                    CommonUtils.showToast(
                            VideoViewActivity.this,
                            getResources().getString(AppResources.StringResourceIds.revision_add_failuer),
                            Toast.LENGTH_LONG, Gravity.CENTER);
                    isRevisionAdded = false;
                    videoLayout.setRevisionState(false, mTitle);

                }
                // The dialog is dismissed and the controls are restored for both outcomes.
                dialog.dismiss();
                if (videoLayout != null) {
                    videoLayout.showWatermark();
                    videoLayout.showControls();
                }
            }
        };
        txt.execute();
    }

    /**
     * Packs the playback state into a Bundle, releases the player and finishes with RESULT_OK so
     * the launching activity can resume at the same place. The window index is read fresh from
     * videoLayout, but the position comes from the caller, so each caller decides whether to
     * return the live offset or 0. The speed and subtitle getters are read before releasePlayer
     * runs.
     */
    private void finishWithResult(boolean isResumeVideo, long status, long totalDuration, long position) {
        Bundle conData = new Bundle();
        conData.putBoolean("isResumeVideo", isResumeVideo);
        conData.putInt("resumeWindow", videoLayout.getResumeWindow());
        conData.putLong("resumePosition", position);
        conData.putString("url", path);
        conData.putParcelableArrayList("vnotedata", vnotes);
        conData.putBoolean("isRevisionAdded", isRevisionAdded);
        conData.putLong("currentStatus", status);
        conData.putLong("totalDuration", totalDuration);
        conData.putString("videospeed", videoLayout.getSelectedVideoSpeed());
        conData.putString("subtitlepath", videoLayout.getSubTitleUrl());
        conData.putBoolean("isOnline", mIsonline);
        videoLayout.releasePlayer();

        Intent conIntent = new Intent();
        conIntent.putExtras(conData);
        setResult(RESULT_OK, conIntent);
        finish();
    }

    /**
     * Builds "<external files dir>/PlThumbnail/<code>.png". On first use it creates the folder
     * plus an empty .nomedia file, which keeps media scanners from indexing the images, and
     * returns null if that file cannot be created. When the folder already exists, nothing is
     * checked or created.
     */
    private String getThumbnailPath(final String productcontentcode) {

        String image = productcontentcode + ".png";
        File cacheDir = new File(getExternalFilesDir(null), "PlThumbnail");
        // new File(cacheDir, "") names the same folder as cacheDir.
        final File path = new File(cacheDir, "");
        if (!path.exists()) {
            path.mkdirs();
            try {
                new File(path, ".nomedia").createNewFile();
            } catch (final Exception e) {
                Log.i("SAN", "Can't create \".nomedia\" file in application external cache directory");
                return null;
            }
        }
        return path + File.separator + image;
    }

    /**
     * Wraps the HTTP factory from buildDataSourceFactory in a DefaultDataSourceFactory, which can
     * also serve local file and content URIs. The outer factory always gets BANDWIDTH_METER; the
     * flag only decides whether the inner HTTP factory gets the meter or null. Every caller in
     * this class passes true.
     */
    private DataSource.Factory createDataSourceFactory(boolean isUseBandwidthMeter) {
        return new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, BANDWIDTH_METER,
                buildDataSourceFactory(isUseBandwidthMeter ? BANDWIDTH_METER : null));
    }

    /**
     * Plays offline content that has no course .rp file. ContentProviderImpl turns the stored file
     * path into a playable location, which is passed to preparePlayer with an empty auth token,
     * the encrypted flag set to false and mIsAutoPlay for auto-start. A SecurityException from the
     * provider propagates to the caller, and onCreate maps it to the migration error message.
     */
    private void playEncryptedVideo() throws com.soldevia.security.exceptions.SecurityException {
        DataSource.Factory dataSourceFactory = createDataSourceFactory(true);
        int extensionRenderMode = hasExtensions() ? 1 : 0;

        contentProvider = new ContentProviderImpl(this);
        contentProvider.enableReadOnlySupport();
        contentProvider.setSharedFolderPath("/mnt/sdcard/shared");
        contentProvider.setSharedFolderConstant("/mnt/sdcard/shared");

        // For example, sdcard location "/storage/x", product code "P1" and offline path "v/a.mp4"
        // give "/storage/x/P1/v/a.mp4".
        String mStrRPFilePath = PrefUtils.getPref("pref_key_sdcard_location", "",
                VideoViewActivity.this)
                + File.separator + CommonUtils.getProductCode(this) + File.separator + mOfflineOriginalPath;
        String playablePath = contentProvider.getPlayableContent(mStrRPFilePath);
        Uri[] uris = new Uri[1];
        uris[0] = Uri.parse(playablePath);

        videoLayout.preparePlayer(uris, "", false, extensionRenderMode, dataSourceFactory, BANDWIDTH_METER, mIsAutoPlay);
    }

    /**
     * Plays offline content through the VideoSDK when the course .rp file is present. The SDK
     * instance is looked up with the course folder, product, user product and package codes, then
     * asked to play the file under sdcard/product code/offline path. Any exception is printed and
     * shown on videoLayout, with "Unknown error" when it has no message. onCreate attaches the SDK
     * and sets its base URL before this can run, and onResume attaches it again before replaying.
     */
    private void playDecryptedVideo() {
        String mSDCardPath = PrefUtils.getPref("pref_key_sdcard_location", "",
                VideoViewActivity.this);
        String mStrOfflinePath = mSDCardPath + File.separator + CommonUtils.getProductCode(this) + File.separator
                + CommonUtils.getCourseName(this);
        String mStrRPFilePath = mSDCardPath + File.separator + CommonUtils.getProductCode(this) + File.separator
                + mOfflineOriginalPath;
        if (getResources().getBoolean(AppResources.BoolRes.is_debug_enabled)) {
            Log.d("SAN after Decryption", mStrRPFilePath);
        }
        try {
            VideoSDK.getInstance(VideoViewActivity.this, mStrOfflinePath,
                    CommonUtils.getProductCode(this), CommonUtils.getUserProductCode(this),
                    CommonUtils.getAppPackageName(this)).PlayContent(mStrRPFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            videoLayout.showError(e.getMessage() == null  ? "Unknown error" : e.getMessage());
        }
    }

    /**
     * Sets the play area to the minimized size when isFullscreen is true and to the full display
     * when it is false, either at once or through a 500 ms ResizeAnimation. An animated resize
     * pauses playback when it starts, resumes playback when it ends, and then passes the notes to
     * videoLayout again.
     */
    private void resizeVideoView(boolean isAnimated) {
        RelativeLayout.LayoutParams params = null;
        ResizeAnimation mAnimation = null;

        if (isFullscreen) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            params = (RelativeLayout.LayoutParams) videoPlayArea.getLayoutParams();

            // The dimension value is multiplied by the display density; for example, 200 at
            // density 2.0 gives a 400 px width.
            params.width = (int) (getResources().getDimension(AppResources.DimenRes.link_video_minimize_width) * displayMetrics.density);
            params.height = (int) (getResources().getDimension(AppResources.DimenRes.link_video_minimize_height) * displayMetrics.density);

            if (isAnimated) {
                videoPlayArea.setBackgroundColor(Color.TRANSPARENT);
                // Created before startAnimation, while the area still has its old laid-out size,
                // which the animation takes as its starting point.
                mAnimation = new ResizeAnimation(videoPlayArea, params.width, params.height);
                mAnimation.setDuration(500);

                mAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (videoLayout != null) {
                            if ((videoLayout.getPlayer() != null)) {
                                // Playback is paused for the length of the resize and restarted in
                                // onAnimationEnd; if the view has no player, this step is skipped.
                                videoLayout.getPlayer().setPlayWhenReady(false);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (videoLayout != null) {
                            if (videoLayout.getPlayer() != null) {
                                videoLayout.getPlayer().setPlayWhenReady(true);
                            }
                        }
                        // Notes are applied again after the resize, with an empty list standing in
                        // for a null or empty vnotes.
                        if (vnotes != null && vnotes.size() > 0) {
                            videoLayout.setVNotes(vnotes, mProductContentCode, CommonUtils.getUserCode(VideoViewActivity.this));
                        } else {
                            videoLayout.setVNotes(new ArrayList<VNote>(), mProductContentCode, CommonUtils.getUserCode(VideoViewActivity.this));
                        }
                    }
                });
                videoPlayArea.startAnimation(mAnimation);
            } else {
                // Without animation, only the layout params change and no requestLayout is called
                // here, so the new size applies on the next layout pass. In onCreate, that is the
                // first pass.
                videoPlayArea.getLayoutParams().width = params.width;
                videoPlayArea.getLayoutParams().height = params.height;
            }

        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            params = (RelativeLayout.LayoutParams) videoPlayArea.getLayoutParams();
            // The expanded size is the raw display size in pixels, taken from DisplayMetrics.
            params.width = displayMetrics.widthPixels;
            params.height = displayMetrics.heightPixels;

            if (isAnimated) {

                videoPlayArea.setBackgroundColor(Color.TRANSPARENT);
                mAnimation = new ResizeAnimation(videoPlayArea, params.width, params.height);

                mAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (videoLayout != null) {
                            if ((videoLayout.getPlayer() != null)) {
                                videoLayout.getPlayer().setPlayWhenReady(false);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (videoLayout != null) {
                            if ((videoLayout.getPlayer() != null)) {
                                videoLayout.getPlayer().setPlayWhenReady(true);
                            }
                        }
                        if (vnotes != null && vnotes.size() > 0) {
                            videoLayout.setVNotes(vnotes, mProductContentCode, CommonUtils.getUserCode(VideoViewActivity.this));
                        } else {
                            videoLayout.setVNotes(new ArrayList<VNote>(), mProductContentCode, CommonUtils.getUserCode(VideoViewActivity.this));
                        }

                    }
                });
                mAnimation.setDuration(500);
                videoPlayArea.startAnimation(mAnimation);

            } else {
                videoPlayArea.getLayoutParams().width = params.width;
                videoPlayArea.getLayoutParams().height = params.height;
            }
        }
    }

    /**
     * Uses the userAgent assigned in onCreate, so it must not be called before that assignment.
     * The meter is null when the caller asks for none.
     */
    public HttpDataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    @Override
    public void onPlayerClose() {

        if (videoLayout != null) {
            videoLayout.releasePlayer();
            finish();
        }
    }

    /* Visibility callback of the player's controller */
    @Override
    public void onVisibilityChange(int visibility) {

        if (visibility == View.GONE) {
            videoLayout.hideControls();
            videoLayout.hideWatermark();
            if (!isVideoResize) {
                return;
            }
            closeButton.setVisibility(View.GONE);
        } else {
            videoLayout.showControls();
            videoLayout.showWatermark();
            if (!isVideoResize) {
                return;
            }
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlaybackEnded(long lastTime, long totalduration) {
        resumeWindow = 0;
        resumePosition = -1L;
        String dbName = CommonUtils.getProductDbName(this);
        DataManager.getInstance(VideoViewActivity.this).getDatabase(dbName, false)
                .saveVideoResumePosition(mProductContentCode, 0, 0);

        finishWithResult(false, lastTime, totalduration, 0);
    }

    /**
     * Rebuilds playback on the existing videoLayout; onResume calls it after onPause or onStop has
     * released the player. It restores the resume state, registers this activity as listener again
     * and applies fullscreen mode from isVideoResize before choosing a source. Offline content is
     * handed to the VideoSDK or the ContentProviderImpl path; online content prepares url with the
     * auth token and the encrypted flag.
     */
    public void startPlayback(String url, boolean shouldAutoStart, long mResumePosition, int mResumeWindow,
                              ArrayList<VNote> vnotes) {

        mIsVideoPlayed = false;
        this.resumeWindow = mResumeWindow;
        this.resumePosition = mResumePosition;
        // The speed is read back from videoLayout, so the speed picked before the pause is kept.
        videoLayout.setResumeState(mResumeWindow, mResumePosition, videoLayout.getSelectedVideoSpeed());
        videoLayout.setControllerVisibilityListener(this);
        videoLayout.setActivity(this);
        videoLayout.setListener(this);
        if (!isVideoResize) {
            videoLayout.setFullscreenMode(true);
        } else {
            videoLayout.setFullscreenMode(false);
        }
        videoLayout.setResizeMode(3);
        videoLayout.requestFocus();
        this.vnotes = vnotes;

        videoLayout.setVNotes(vnotes, mProductContentCode, CommonUtils.getUserCode(this));

        Uri[] uris = null;
        // Offline playback ignores url and rebuilds the source from preferences and the course
        // name.
        if (!mIsonline) {
            try {
                String mSDCardPath = PrefUtils.getPref("pref_key_sdcard_location", "",
                        VideoViewActivity.this);
                String mStrOfflinePath = mSDCardPath + File.separator + CommonUtils.getProductCode(this) + File.separator
                        + CommonUtils.getCourseName(this);
                String mStrRPFilePath = mStrOfflinePath + File.separator + CommonUtils.getCourseName(this) + ".rp";
                File mPathRPFile = new File(mStrRPFilePath);
                // An .rp file means the content is played through the VideoSDK
                if (mPathRPFile.exists()) {
                    playDecryptedVideo();
                } else {
                    playEncryptedVideo();
                }
                // Both branches return, so the online preparePlayer call below runs only when
                // mIsonline is true. Exceptions are only printed, and no error is shown on screen.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            uris = new Uri[1];
            uris[0] = Uri.parse(url);
        }
        DataSource.Factory dataSourceFactory = createDataSourceFactory(true);
        // Here the extension flag comes from RoboApplication, while onCreate and
        // playEncryptedVideo use this activity's own hasExtensions.
        int extensionRenderMode = ((RoboApplication) getApplication()).hasExtensions() ? 1 : 0;

        videoLayout.preparePlayer(uris, mAuthToken, mIsEncrypted, extensionRenderMode, dataSourceFactory,
                BANDWIDTH_METER, shouldAutoStart);
    }

    @Override
    public void onVnoteUpdated(final ArrayList<VNote> vnote, VNote newNote, boolean isUpdated, String mode,
                               String courseCode) {
        if (isUpdated) {
            String dbName = CommonUtils.getProductDbName(this);
            boolean isSaved = DataManager.getInstance(this).getDatabase(dbName, false)
                    .saveVNote(newNote, CommonUtils.getUserCode(this), courseCode);
            if (isSaved) {
                vnotes = vnote;
                if (CommonUtils.isNetworkConnected(this)) {
                    MTDataSyncService.startVNoteUpload(this, CommonUtils.getCourseCode(this),
                            CommonUtils.getUserCode(this), mode);
                }
            }
        }
    }

    @Override
    public void onFullscreenClicked(boolean isFullscreen) {

        if (isVideoResize) {
            if (this.isFullscreen) {
                this.isFullscreen = false;
            } else {
                this.isFullscreen = true;
            }
            resizeVideoView(true);
        } else {
            if (!isFullscreen) {
                long totalduration = 0;
                long lastTime = 0;
                boolean isResumeVideo = false;
                if (videoLayout != null) {
                    if ((videoLayout.getPlayer() != null)) {
                        isResumeVideo = videoLayout.getPlayer().getPlayWhenReady();
                    }
                }
                // The position is read from videoLayout before the player is released.
                resumePosition = videoLayout.getResumePosition();
                videoLayout.releasePlayer();
                finishWithResult(isResumeVideo, lastTime, totalduration, resumePosition);
            }
        }
    }

    @Override
    public void toggleRevision(boolean isRvisiolAdded, final String revisionName) {
        if (isRvisiolAdded) {
            CommonUtils.showYesNoDialog(videoLayout, VideoViewActivity.this,
                    this.getString(AppResources.StringResourceIds.al_remove_title), this.getString(AppResources.StringResourceIds.al_remove_msg), new ConfirmCallback() {

                        @Override
                        public void onPositiveClick(Object result) {
                            String dbName = CommonUtils.getProductDbName(VideoViewActivity.this);
                            DataManager.getInstance(VideoViewActivity.this).getDatabase(dbName, false)
                                    .deleteRevision(mProductContentCode, CommonUtils.getUserCode(VideoViewActivity.this));
                            isRevisionAdded = false;
                            videoLayout.setRevisionState(false, revisionName);
                        }

                        @Override
                        public void onNegativeClick(Object result) {
                            if (videoLayout != null) {
                                videoLayout.showWatermark();
                                videoLayout.showControls();
                            }
                        }
                    });

        } else {
            showRevisionDialog(revisionName);
        }
    }

    /**
     * Compares a local flag string with "withExtensions". Callers turn true into extension render
     * mode 1 and false into mode 0 for preparePlayer.
     */
    public boolean hasExtensions() {
        String extensionFlags = "";
        return "withExtensions".equals(extensionFlags);
    }

    @Override
    public void onVideoCompleted(boolean visibility) {

    }

    @Override
    public void onBackPressed() {
        if (mIsBackEnabled) {
            if (!TextUtils.isEmpty(mProductContentCode)) {
                if (videoLayout != null) {
                    if ((videoLayout.getPlayer() != null)) {
                        resumeWindow = videoLayout.getPlayer().getCurrentWindowIndex();
                        resumePosition = videoLayout.getPlayer().getCurrentPosition();
                    }
                }
                String dbName = CommonUtils.getProductDbName(VideoViewActivity.this);
                DataManager.getInstance(VideoViewActivity.this).getDatabase(dbName, false)
                        .saveVideoResumePosition(mProductContentCode, resumePosition, resumeWindow);
                finishWithResult(false, 0, videoLayout.getPlayer() == null ? 0 : videoLayout.getPlayer().getDuration(), resumePosition);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == closeButton) {
            mIsBackEnabled = true;
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                long totalduration = 0;
                long lastTime = 0;
                if (videoLayout != null) {
                    if ((videoLayout.getPlayer() != null)) {
                        resumePosition = videoLayout.getResumePosition();
                        videoLayout.releasePlayer();
                        finishWithResult(videoLayout.getPlayer().getPlayWhenReady(), lastTime, totalduration, resumePosition);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userAgent must be set before createDataSourceFactory runs below, because
        // buildDataSourceFactory passes it to the HTTP factory.
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(AppResources.LayoutRes.activity_video_view_container);
        videoPlayArea = (FrameLayout) this.findViewById(AppResources.IdRes.video_play_area);
        closeButton = (TextView) this.findViewById(AppResources.IdRes.tv_close);
        closeButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(VideoViewActivity.this, closeButton, "x",
                getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
        Window win = getWindow();
        boolean isDebugEnabled = getResources().getBoolean(AppResources.BoolRes.is_debug_enabled);
        // Screen capture is blocked with FLAG_SECURE unless the is_debug_enabled resource is true.
        if (!isDebugEnabled) {
            win.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        VideoSDK.attach(VideoViewActivity.this);
        // The encryption service URL comes from preferences and falls back to the string resource.
        String url = PrefUtils.getPref("pref_video_enc_url", getResources()
                .getString(AppResources.StringResourceIds.service_url_video_encryption), VideoViewActivity.this);
        VideoSDK.getInstance(VideoViewActivity.this, "", "", "", "").SetBaseUrl(
                url);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle conData = getIntent().getExtras();
        // Requests landscape in either direction, following the sensor, and puts the window into
        // fullscreen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // conData is used without a null check, so the launching Intent must carry extras.
        path = conData.getString("path");
        mIsonline = conData.getBoolean("isOnline");
        mIsAutoPlay = conData.getBoolean("shouldAutoStart");
        mIsBackEnabled = conData.getBoolean("backEnabled");
        resumeWindow = conData.getInt("resumeWindow");
        resumePosition = conData.getLong("resumePosition");
        String mVideoSpeed = conData.getString("videospeed");
        mProductContentCode = conData.getString("productContentCode");
        mAuthToken = conData.getString("authtoken");
        mIsEncrypted = conData.getBoolean("isEncrypted", false);
        endTime = conData.getLong("endtime");
        isFullscreen = conData.getBoolean("isfullscreen");
        isVideoResize = conData.getBoolean("isvideoresize");
        isVnoteVisible = conData.getBoolean("isvnotevisible");
        // A missing subtitle key gives an empty string, and an empty or null value leaves the
        // player view's subtitle unset.
        String subUrl = conData.containsKey("subtitlepath") ? conData.getString("subtitlepath") : "";

        videoLayout = (RoboExoPlayerView) this.findViewById(AppResources.IdRes.videoviewsoln);
        videoLayout.setControllerVisibilityListener(this);

        if (subUrl != null && !subUrl.isEmpty()) {
            videoLayout.setSubTitleUrl(subUrl);
        }
        videoLayout.setResumeState(resumeWindow, resumePosition, mVideoSpeed);
        // In the non-resize layout, the play area is set to the full display without animation and
        // isFullscreen is forced to false to match.
        if (!isVideoResize) {
            isFullscreen = false;
            resizeVideoView(false);
            videoLayout.setFullscreenMode(true);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            // In resize mode, mobile or portrait-enabled setups still start at full display and
            // call setSeekbarAndFullscreenVisible(true, false); other setups keep the layout's own
            // size in non-fullscreen mode.
            if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
                isFullscreen = false;
                resizeVideoView(false);
                videoLayout.setFullscreenMode(true);
                videoLayout.setSeekbarAndFullscreenVisible(true, false);
            } else {
                videoLayout.setFullscreenMode(false);
            }
        }
        // Optional extras leave their field defaults when absent: isRevisionAdded stays false, and
        // mOfflineOriginalPath and mTitle stay null.
        if (getIntent().hasExtra("isrevisionadded")) {
            isRevisionAdded = conData.getBoolean("isrevisionadded");
        }

        if (getIntent().hasExtra("videoOffOrgPath")) {
            mOfflineOriginalPath = conData.getString("videoOffOrgPath");
        }
        if (getIntent().hasExtra("title")) {
            mTitle = conData.getString("title");
        }

        if (getIntent().hasExtra("isrevisionvisible")) {
            videoLayout.setIsRevisionVisible(conData.getBoolean("isrevisionvisible"));
        }

        if (endTime != 0) {
            videoLayout.setVideoSolutionMod(endTime);
        }
        // The revision state is pushed after the optional extras are read, so the flag and the
        // title both reach the view.
        videoLayout.setRevisionState(isRevisionAdded, mTitle);
        videoLayout.requestFocus();
        videoLayout.setActivity(this);
        videoLayout.startWatermark();
        videoLayout.setListener(this);
        videoLayout.setIsVnoteVisible(isVnoteVisible);
        // Notes come from the "vnotedata" parcelable list; without it, the view gets an empty list
        // rather than null.
        if (getIntent().hasExtra("vnotedata")) {
            vnotes = getIntent().getExtras().getParcelableArrayList("vnotedata");
            videoLayout.setVNotes(vnotes, mProductContentCode, CommonUtils.getUserCode(this));
        } else {
            videoLayout.setVNotes(new ArrayList<VNote>(), mProductContentCode, CommonUtils.getUserCode(this));
        }

        Uri[] uris = null;

        try {
            // Built before the online and offline split, even though the offline branches do not
            // use it.
            DataSource.Factory dataSourceFactory = createDataSourceFactory(true);
            int extensionRenderMode = hasExtensions() ? 1 : 0;
            // Offline: the course .rp file decides between VideoSDK playback and the
            // ContentProviderImpl path, and then onCreate returns.
            if (!mIsonline) {
                String mSDCardPath = PrefUtils.getPref("pref_key_sdcard_location", "",
                        VideoViewActivity.this);
                String mStrOfflinePath = mSDCardPath + File.separator + CommonUtils.getProductCode(this)
                        + File.separator + CommonUtils.getCourseName(this);
                String mStrRPFilePath = mStrOfflinePath + File.separator + CommonUtils.getCourseName(this) + ".rp";
                File mPathRPFile = new File(mStrRPFilePath);
                if (mPathRPFile.exists()) {
                    playDecryptedVideo();
                } else {
                    playEncryptedVideo();
                }

                return;
            }
            Uri uri = Uri.parse(path);
            String remoteschem = uri.getScheme();
            Log.d("SAN", "remoteschem-->" + remoteschem);
            // A path with a scheme, such as http, file or content, is prepared as is. A bare path
            // is played only if the file exists; otherwise the no-video message is shown.
            if (!TextUtils.isEmpty(remoteschem)) {
                uris = new Uri[1];
                uris[0] = Uri.parse(path);
                videoLayout.preparePlayer(uris, mAuthToken, mIsEncrypted, extensionRenderMode, dataSourceFactory,
                        BANDWIDTH_METER, mIsAutoPlay);
            } else {
                File checkPath = new File(path);
                if (checkPath.exists()) {
                    uris = new Uri[1];
                    uris[0] = Uri.parse(path);
                    videoLayout.preparePlayer(uris, mAuthToken, mIsEncrypted, extensionRenderMode, dataSourceFactory,
                            BANDWIDTH_METER, mIsAutoPlay);
                } else {
                    videoLayout.showError(getResources().getString(AppResources.StringResourceIds.al_no_video_avl));
                }
            }
        } catch (LicenseExpiredException e) {
            e.printStackTrace();
        } catch (com.soldevia.security.exceptions.SecurityException e) {
            e.printStackTrace();
            videoLayout.showError(getResources().getString(
                    AppResources.StringResourceIds.al_content_migration_not_done));
        } catch (Exception e) {
            if (isDebugEnabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error) {
        videoLayout.showError(error);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsVideoPlayed = true;
        // onPlaybackEnded sets resumePosition to -1 before finishing, and onPause runs after that.
        // This branch then saves 0/0 and keeps the -1 for onStop, so the content does not resume
        // at its end. Any other value means the live player position is read, if a player exists.
        if (resumePosition != -1L) {
            if (videoLayout != null) {
                if ((videoLayout.getPlayer() != null)) {
                    resumePosition = videoLayout.getPlayer().getCurrentPosition();
                    resumeWindow = videoLayout.getPlayer().getCurrentWindowIndex();
                }
            }
        } else {
            resumeWindow = 0;
        }
        if (!TextUtils.isEmpty(mProductContentCode)) {
            String dbName = CommonUtils.getProductDbName(VideoViewActivity.this);
            DataManager.getInstance(VideoViewActivity.this).getDatabase(dbName, false)
                    .saveVideoResumePosition(mProductContentCode, Math.max(resumePosition, 0), resumeWindow);
        }
        videoLayout.releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsVideoPlayed) {
            VideoSDK.attach(VideoViewActivity.this);
            Log.d("SAN-->onResume", "mResumePosition-->" + resumePosition + "/mResumeWindow-->" + resumeWindow);
            startPlayback(path, false, resumePosition, resumeWindow, vnotes);
        }

    }

    @Override
    public void onSuccess(String msg) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsVideoPlayed = true;
        if (resumePosition != -1L) {
            if (videoLayout != null) {
                if ((videoLayout.getPlayer() != null)) {
                    resumePosition = videoLayout.getPlayer().getCurrentPosition();
                    resumeWindow = videoLayout.getPlayer().getCurrentWindowIndex();
                }
            }
        } else {
            resumePosition = 0;
            resumeWindow = 0;
        }
        if (!TextUtils.isEmpty(mProductContentCode)) {
            String dbName = CommonUtils.getProductDbName(VideoViewActivity.this);
            DataManager.getInstance(VideoViewActivity.this).getDatabase(dbName, false)
                    .saveVideoResumePosition(mProductContentCode, resumePosition, resumeWindow);
        }
        videoLayout.releasePlayer();
    }

    @Override
    public void playVideoFile(String path) {
        Uri[] uris = null;
        uris = new Uri[1];
        uris[0] = Uri.parse(path);
        DataSource.Factory dataSourceFactory = ((RoboApplication) getApplication()).buildDataSourceFactory(true,
                BANDWIDTH_METER);
        int extensionRenderMode = ((RoboApplication) getApplication()).hasExtensions() ? 1 : 0;

        videoLayout.preparePlayer(uris, "", false, extensionRenderMode, dataSourceFactory, BANDWIDTH_METER,
                mIsAutoPlay);
    }
}
