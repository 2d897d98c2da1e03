/*
 * Shows the user's saved revision videos for the current subject in a reorderable grid and starts
 * playback of the one the user taps. loadItems reads the revisions from the product database on a
 * background thread, can record a watch event first, and then builds the grid adapter with this
 * fragment as its callback. A tap arrives in onObject, which picks a downloaded local copy, an
 * SD-card file, or a server access check whose reply comes back through onSyncStart. Every route
 * ends by launching VideoViewActivity with a near-identical set of extras. The selection fields
 * set by onObject are read later by recordVideoView, onSyncStart and playVideoFile, so those rely
 * on an earlier tap.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.impl.ContentProviderImpl;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Chapter;
import com.quanenia.model.ModuleContent;
import com.quanenia.model.RevisionContent;
import com.quanenia.model.SubTopic;
import com.quanenia.model.Topic;
import com.quanenia.model.UserActivity;
import com.quanenia.response.TokenResponse;
import com.quanenia.robomateplus.intentservices.MTDataDownlaodService;
import com.quanenia.robomateplus.learning.adapter.RevisionGridAdapter;
import com.quanenia.robomateplus.listener.ImageLoader2;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import lorritra.dynamicGrid.DynamicGridView;
import lorritra.listener.ConfirmCallback;
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.videoview.VideoViewActivity;

/**
 * Acts as the listener for the grid adapter, the access-check service and the video SDK, so all
 * item taps, popups, thumbnail loads and playback replies come back into this one instance.
 */
public class RevisionListFragment extends Fragment implements PlayerAsyncListener,SyncListener,ImageLoader2 {

    /**
     * Drag-enabled grid whose drag moves are mirrored into items by the listener set in
     * setupListeners.
     */
    private DynamicGridView mGridView;
    /**
     * Replaced with a new list on every loadItems run; drag swaps, sequence writes and the empty
     * checks all act on whatever list it holds at that moment.
     */
    ArrayList<RevisionContent> items;
    LinearLayout noRevisionContainer,revisionBottomContainer,rearrangeDoneContainer;
    TextView bottomIcon,bottomText,revisionIcon,rearrangeHint;
    RevisionGridAdapter adapter;
    private ContentProviderImpl contentProvider;
    /**
     * Notes of the last tapped revision, passed as the "vnotedata" extra on every player launch.
     */
    ArrayList<VNote> videoNotes;
    /**
     * Content code of the last tapped revision; the saved user activity, the upload request and
     * the online key URL all use it.
     */
    private String mProductContentCode;
    private String mModuleCode;
    /**
     * Resume values copied from the tapped revision; only onSyncStart and playVideoFile read
     * these, while openVideo and playOfflineVideo read them straight from the revision.
     */
    private long mResumePosition;
    private int mResumeWindow;

    /**
     * Last value passed to loadItems, handed to each new adapter; starts true, so the first load
     * in onActivityCreated uses it.
     */
    boolean editMode=true;

    /**
     * Saves one user-activity row for the current content, writes the new watch count (stored
     * access count plus one) back onto it, and returns that count. It is called from loadItems'
     * background work, and a return of 1 is what makes loadItems mark the module completed.
     */
    private int recordVideoView(long adjustedposition) {
        UserActivity ua = new UserActivity();
        // Converts milliseconds to whole seconds with rounding: 90400 ms gives 90.4, which rounds
        // to 90, while 90500 ms gives 90.5, which rounds to 91.
        int timeInsecond = Math.round(adjustedposition / 1000.0f);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String orgCode = CommonUtils.getProductDbName(getActivity());
        ua.setUserCode(CommonUtils.getUserCode(getActivity()));
        ua.setUserActivityIndividualID(CommonUtils.buildTimestampedName(ua.getUserCode(), "ACT-CONTENT-I-ID"));
        ua.setAccessDate(sdf.format(new Date(System.currentTimeMillis())));
        // These defaults stay in place if a preference read throws before its assignment.
        String mProductCode = "0", mCenterCode = "0", mBatchCode = "";

        try {
            // The value read here comes from the batch-code key; it is used only as the batch
            // fallback below, while the activity's product code comes from
            // CommonUtils.getProductCode.
            mProductCode = PrefUtils.getString(
                    "pref_uservo_productvo_batchcode", "0",getActivity());

            mCenterCode = PrefUtils.getString(
                    "pref_uservo_productvo_centercode", "0",getActivity());

            mBatchCode = PrefUtils.getString(
                    "pref_user_batch_code", "",getActivity());

            // Fall back to the product batch code when the user has none
            if(TextUtils.isEmpty(mBatchCode)) {
                mBatchCode = mProductCode;
            }
        }catch(Exception ex){
            // Any failure while reading preferences leaves the batch code equal to whatever
            // mProductCode held at that point, which is "0" if the first read failed.
            mBatchCode = mProductCode;
            if(getResources().getBoolean(R.bool.is_debug_enabled)) {
                ex.printStackTrace();
            }
        }

        ua.setCenterCode(mCenterCode);
        ua.setBatchCode(mBatchCode);
        ua.setAccessDuration(String.valueOf(timeInsecond));
        ua.setProductContentCode(mProductContentCode);
        ua.setProductCode(CommonUtils.getProductCode(getActivity()));
        DataManager.getInstance(getActivity()).getDatabase(orgCode, false)
                .saveUserActivity(ua, 0);
        // The count is read after the row above is saved and then incremented, so the value
        // written and returned is always one above the stored access count.
        String currentWatchCount = String.valueOf(DataManager.getInstance(getActivity()).getDatabase(orgCode, false).getContentAccessCount(mProductContentCode, CommonUtils.getUserCode(getActivity()),
                ua.getBatchCode(), ua.getCenterCode()) + 1);
        DataManager.getInstance(getActivity()).getDatabase(orgCode, false).updateUserActivity(ua, currentWatchCount, "");

        // The upload starts only with a network connection and a non-empty user code; otherwise
        // the activity stays in the local database only.
        if(CommonUtils.isNetworkConnected(getActivity()) && !CommonUtils.getUserCode(getActivity()).isEmpty()) {
            MTDataDownlaodService.startUserActivityUpload(getActivity(), mProductContentCode, CommonUtils.getProductCode(getActivity()), CommonUtils.getUserCode(getActivity()));
        }

        return Integer.parseInt(currentWatchCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound and listeners attached here, but the list itself is loaded in
        // onActivityCreated once the activity exists.
        View revisionView=inflater.inflate(R.layout.fragment_revision_list, container, false);
        bindViews(revisionView);
        setupListeners();
        return revisionView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards the load, since loadItems and the database helpers all need a live activity.
        if (getActivity() != null && isAdded()) {
            loadItems(editMode,false,0);
        }
    }

    private void setupListeners() {
        // Drag callbacks keep items in step with what the grid shows and switch the bottom button
        // into its done state as soon as any position changes.
        mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int originalPosition) {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Swaps the two positions reported by the grid, so items always matches the
                // on-screen order that is saved later.
                Collections.swap(items, oldPosition, newPosition);
                adapter.notifyDataSetChanged();
                updateRearrangeButton(getResources().getString(R.string.done),items.size());

            }
        });
        // The button's current label serves as its state. With the done label it saves the order;
        // with any other label it enters rearranging. Changing either string resource, or setting
        // the label elsewhere, changes which branch runs.
        rearrangeDoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomText.getText().toString().equals(getResources().getString(R.string.done))) {
                    updateRearrangeButton(getResources().getString(R.string.rearrange),items.size());
                    String orgCode = CommonUtils.getProductDbName(getActivity());
                    // Writes 1-based sequence numbers in the current list order. For example,
                    // after dragging three items into the order C, A, B, item C gets 1, A gets 2
                    // and B gets 3, each saved under its content code.
                    for(int i=0;i<items.size();i++){
                        items.get(i).setSequence(i+1);
                        DataManager.getInstance(getActivity()).getDatabase(orgCode, false).updateRevisionSequence(items.get(i).getSequence(),items.get(i).getProductContentCode());
                    }
                    // Reloads with editMode true, which also returns the button to the rearrange
                    // state through onPostExecute.
                    loadItems(true,false,0);
                    CommonUtils.showToast(getActivity(),getResources().getString(R.string.msg_rearrange_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                else{

                    // Enters rearranging: the list reloads with editMode false, the hint replaces
                    // the button, and the button comes back in its done state only after a drag
                    // changes a position.
                    loadItems(false,false,0);
                    rearrangeHint.setVisibility(View.VISIBLE);
                    rearrangeDoneContainer.setVisibility(View.GONE);
                    mGridView.startEditMode(0);
                }
            }
        });

    }

    private void bindViews(View revisionView) {
        // The layout must contain every id looked up here; a missing view leaves its field null
        // and fails at first use.
        mGridView = (DynamicGridView) revisionView.findViewById(R.id.dynamic_grid_revision);
        noRevisionContainer = (LinearLayout)revisionView.findViewById(R.id.no_revision_container);
        revisionBottomContainer = (LinearLayout)revisionView.findViewById(R.id.revision_bottom_container);
        rearrangeDoneContainer = (LinearLayout)revisionView.findViewById(R.id.rearrange_done_container);
        bottomIcon=(TextView)revisionView.findViewById(R.id.txt_bottom_icon);
        bottomText=(TextView)revisionView.findViewById(R.id.txt_bottom_text);
        revisionIcon=(TextView)revisionView.findViewById(R.id.txt_revision_icon);
        rearrangeHint=(TextView)revisionView.findViewById(R.id.txt_rearrange_hint);
        CommonUtils.setTextViewStyle(getActivity(), revisionIcon, "\u017c", getResources().getColor(R.color.revision_list_text), 0, -1);

        // Edit mode is entered without the wobble animation.
        mGridView.setWobbleInEditMode(false);
    }

    /**
     * Draws one of two button states. Text containing the rearrange label gives the outlined
     * rearrange state. Any other text gives the filled done state, which also hides the hint and
     * makes the container visible again.
     */
    private void updateRearrangeButton(String text,int count) {
        if(text.contains(getResources().getString(R.string.rearrange))){
            // A one-item list shows the rearrange button disabled at half opacity with a black
            // icon; otherwise the button is enabled, fully opaque, with the icon in the list text
            // color.
            if(count==1){
                rearrangeDoneContainer.setEnabled(false);
                rearrangeDoneContainer.setAlpha(0.5f);
                CommonUtils.setRoundedBackground(getActivity(), rearrangeDoneContainer, 1, R.color.transparent_bg
                        , R.color.revision_rearrange_color, R.color.gray, R.color.gray, 8);
                bottomText.setText(getResources().getString(R.string.rearrange));
                bottomText.setTextColor(getResources().getColor(R.color.black));
                CommonUtils.setTextViewStyle(getActivity(), bottomIcon, "ł", getResources().getColor(R.color.black), 0, -1);
            }
            else{
                rearrangeDoneContainer.setEnabled(true);
                rearrangeDoneContainer.setAlpha(1.0f);
                CommonUtils.setRoundedBackground(getActivity(), rearrangeDoneContainer, 1, R.color.transparent_bg
                        , R.color.revision_rearrange_color, R.color.gray, R.color.gray, 8);
                bottomText.setText(getResources().getString(R.string.rearrange));
                bottomText.setTextColor(getResources().getColor(R.color.black));
                CommonUtils.setTextViewStyle(getActivity(), bottomIcon, "ł", getResources().getColor(R.color.revision_list_text), 0, -1);
            }


        }


        else{
            // The done state swaps the hint back to the button and uses white text on the done
            // colors.
            rearrangeHint.setVisibility(View.GONE);
            rearrangeDoneContainer.setVisibility(View.VISIBLE);
            rearrangeDoneContainer.setEnabled(true);
            rearrangeDoneContainer.setAlpha(1.0f);
            CommonUtils.setRoundedBackground(getActivity(), rearrangeDoneContainer, 0, R.color.revision_done_color
                    , R.color.revision_done_pressed_color, R.color.transparent_bg, R.color.transparent_bg, 8);
            bottomText.setText(getResources().getString(R.string.done));
            bottomText.setTextColor(getResources().getColor(R.color.white));
            CommonUtils.setTextViewStyle(getActivity(), bottomIcon, "8", getResources().getColor(R.color.white), 0, -1);
        }

    }

    /**
     * Plays the downloaded copy when its manifest exists under external files and the download
     * status equals 2; otherwise it asks the server for access. That server path needs a network
     * connection and answers through onSyncStart.
     */
    private void openVideo(RevisionContent revision){
        // The path is built from the external files directory, product code, subject-code
        // preference, content code and manifest file name, so any change in how downloads are
        // stored must keep the same order.
        String offlineUrl = getActivity().getExternalFilesDir(null)
                + File.separator + CommonUtils.getProductCode(getActivity())
                + File.separator + PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity())
                + File.separator + revision.getProductContentCode()
                + File.separator + "manifest(format=m3u8-aapl)";

        File file = new File(offlineUrl);
        if (file.exists() && revision.getVidDownloadStatus() == 2) {
            // Local plays are limited by a counter against a total. The total defaults to an
            // integer resource when its preference is unset. With a count of 4 and a total of 5
            // the play starts and the count becomes 5; the next attempt shows the limit toast.
            int currentCount = PrefUtils.getInt("pref_config_saved_video_count", 0,getActivity());
            int totalCount = PrefUtils.getInt("pref_config_saved_video_total_count",
                    getResources().getInteger(R.integer.saved_video_view_played_count_without_login),getActivity());
            if (currentCount < totalCount) {

                currentCount++;
                // The counter is stored before the player starts, so a play counts even if the
                // player then fails.
                PrefUtils.putInt("pref_config_saved_video_count", currentCount,getActivity());
                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                intent.putExtra("isLocked", true);
                intent.putExtra("path", offlineUrl);
                intent.putExtra("shouldAutoStart", true);
                intent.putExtra("backEnabled", true);
                intent.putExtra("isOnline", true);
                intent.putExtra("isrevisionvisible", false);
                intent.putExtra("authtoken", "");
                intent.putExtra("isEncrypted", false);
                intent.putExtra("productContentCode",revision.getProductContentCode());
                intent.putExtra("videospeed", "1");
                intent.putParcelableArrayListExtra("vnotedata", videoNotes);
                intent.putExtra("isfullscreen", true);
                intent.putExtra("isvideoresize", false);
                intent.putExtra("isvnotevisible", true);
                intent.putExtra("resumeWindow",
                        revision.getVideoPlayedResumeWindow());
                intent.putExtra("resumePosition",
                        revision.getVideoPlayedResumePosition());
                // Because the launch goes through the host activity's startActivityForResult, the
                // result is delivered to that activity rather than to this fragment.
                getActivity().startActivityForResult(intent, 1887);
            } else {
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.saved_video_offline_view_limit_reached), Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        }
        else{
            if(CommonUtils.isNetworkConnected(getActivity()))
            {
                // Passing this fragment as the listener makes the reply arrive in onSyncStart,
                // which reads the selection fields set in onObject.
                ApiManager.getInstance(getActivity()).getService().checkContentAccess(revision.getProductContentFileUrl(),revision.getProductContentCode(), AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, this);
            }
            else{
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        }
    }


    /**
     * Plays content stored under the SD-card location preference. When the course's ".rp" file
     * exists, the video SDK plays the file and reports back through this fragment. Otherwise
     * ContentProviderImpl turns the path into a playable source for the built-in player.
     * Exceptions from the second branch are not caught here and reach onObject's handlers.
     */
    private void playOfflineVideo(RevisionContent selectedNode) throws com.soldevia.security.exceptions.SecurityException {
        String sdCardPath = PrefUtils.getString("pref_key_sdcard_location", "",getActivity());
        String decryptionPath = sdCardPath + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + CommonUtils.getCourseName(getActivity());
        String path = sdCardPath + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator +  selectedNode.getProductContentFileUrl();
        File file = new File(decryptionPath + File.separator + CommonUtils.getCourseName(getActivity()) + ".rp");
        if(file.exists()){
            try {
                // Attaching before PlayContent makes the SDK's callbacks, such as playVideoFile,
                // reach this fragment.
                VideoSDK.attach(this);
                VideoSDK.getInstance(getActivity(), decryptionPath, CommonUtils.getProductCode(getActivity()), CommonUtils.getUserProductCode(getActivity()), CommonUtils.getAppPackageName(getActivity())).PlayContent(path);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure with no message still shows a toast, with a fixed fallback text.
                CommonUtils.showToast(getActivity(),e.getMessage() == null?"Unknown error": e.getMessage(), Toast.LENGTH_SHORT,  Gravity.CENTER);
            }
        } else{
            contentProvider=new ContentProviderImpl(getActivity());
            contentProvider.enableReadOnlySupport();
            contentProvider.setSharedFolderPath("/mnt/sdcard/shared");
            contentProvider.setSharedFolderConstant("/mnt/sdcard/shared");
            String decryptedSouce=contentProvider.getPlayableContent(path);
            // The resolved source is logged only when the debug flag resource is set.
            if(getResources().getBoolean(R.bool.is_debug_enabled)) {
                Log.d("SAN after Decryption", decryptedSouce);
            }
            Intent intent = new Intent(getActivity(), VideoViewActivity.class);
            intent.putExtra("isLocked", true);
            intent.putExtra("path", decryptedSouce);
            intent.putExtra("shouldAutoStart", true);
            intent.putExtra("backEnabled", true);
            intent.putExtra("isOnline", true);
            intent.putExtra("isrevisionvisible", false);
            intent.putExtra("authtoken", "");
            intent.putExtra("isEncrypted", false);
            intent.putExtra("productContentCode",selectedNode.getProductContentCode());
            intent.putExtra("videospeed", "1");
            intent.putParcelableArrayListExtra("vnotedata", videoNotes);
            intent.putExtra("isfullscreen", true);
            intent.putExtra("isvideoresize", false);
            intent.putExtra("isvnotevisible", true);
            intent.putExtra("resumeWindow",
                    selectedNode.getVideoPlayedResumeWindow());
            intent.putExtra("resumePosition",
                    selectedNode.getVideoPlayedResumePosition());
            getActivity().startActivityForResult(intent, 1887);

        }
    }

    /**
     * Builds a focusable popup with a single remove option for the given revision and returns it
     * without showing it; onObjectPair shows it under the options icon.
     */
    public PopupWindow showOptionsPopup(final RevisionContent selectedNode) {
        final PopupWindow pwindo;
        pwindo = new PopupWindow(getActivity());
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.revision_list_options_popup, null);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Measuring with an unspecified spec lets the content report its natural size before the
        // popup wraps it.
        customView.measure(spec, spec);
        final TextView removeText = (TextView)customView.findViewById(R.id.remove_text);
        CommonUtils.setPressableBackground(getActivity(), removeText, 0,R.color.transparent_bg ,R.color.all_selection_color
                ,R.color.transparent_bg  , R.color.transparent_bg);
        pwindo.setFocusable(true);
        pwindo.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pwindo.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pwindo.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_shadow));
        pwindo.setContentView(customView);

        final RevisionContent finalSelectedNode = selectedNode;
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removing needs a yes/no confirmation; either answer dismisses the popup.
                CommonUtils.showYesNoDialog(removeText, getActivity(), "Remove"
                        , getResources().getString(R.string.revision_remove_alert_message), new ConfirmCallback(

                ) {
                    @Override
                    public void onPositiveClick(Object i) {
                        String organizationCode = CommonUtils.getProductDbName(getActivity());
                        // Deletes the revision for the current user only, by its content code.
                        DataManager.getInstance(getActivity()).getDatabase(organizationCode, false).deleteRevision(
                                finalSelectedNode.getProductContentCode(),CommonUtils.getUserCode(getActivity()));
                        loadItems(true,false,0);
                        // This reads items as it stands when the reload is started; onPostExecute
                        // applies the same visibility rules again once the reload finishes.
                        if(items==null || items.size()==0){
                            noRevisionContainer.setVisibility(View.VISIBLE);
                            revisionBottomContainer.setVisibility(View.GONE);
                            mGridView.setVisibility(View.GONE);
                        }else {
                            noRevisionContainer.setVisibility(View.GONE);
                            revisionBottomContainer.setVisibility(View.VISIBLE);
                            mGridView.setVisibility(View.VISIBLE);

                        }
                        pwindo.dismiss();

                    }

                    @Override
                    public void onNegativeClick(Object i) {
                        pwindo.dismiss();

                    }
                });

            }
        });
        return pwindo;



    }

    /**
     * Loads a thumbnail with Glide, skipping the disk cache and cross-fading in. A null or empty
     * URL instead sets the default thumbnail as the view's background, not its image.
     */
    @Override
    public void loadImage(ImageView thumbnailView, String URL) {
        if (!TextUtils.isEmpty(URL)) {
            com.bumptech.glide.Glide.with(getActivity()).load(URL)
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(thumbnailView);
        }
        else{
            thumbnailView.setBackground(getResources().getDrawable(R.drawable.video_thumbnail));
        }

    }

    /**
     * Only the external content-access reply is handled; other request types do nothing. The reply
     * must be a TokenResponse, and any failure while building the launch, including a failed cast,
     * shows the no-video toast instead.
     */
    @Override
    public void onSyncStart(SyncItem i) {
        AppScreen.RequestType type = i.getRequestType();
        switch (type) {
            case USER_ACCESS_CONTENT_URL_EXTERNAL:
                try {
                    TokenResponse response = (TokenResponse) i;
                    String resourcePath = response.getName();
                    // The response's token flag decides between encrypted playback with a key URL
                    // and plain playback with an empty token.
                    boolean isEncrypted = response.getIsHasToken();
                    // The key URL joins the API root, taken from preferences with a string
                    // resource as fallback, to the key path resource formatted with the current
                    // content code; for root R and a path format "k/%s" with code C, the result is
                    // R + "k/C".
                    String token = PrefUtils.getString("pref_api_root_url",
                            getActivity().getResources().getString(
                                    R.string.service_url_root),getActivity()) +
                            String.format(getActivity().getResources().getString(R.string.service_url_get_video_key), mProductContentCode);
                    Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                    intent.putExtra("isLocked", true);
                    intent.putExtra("path", resourcePath);
                    intent.putExtra("shouldAutoStart", true);
                    intent.putExtra("backEnabled", true);
                    intent.putExtra("isOnline", true);
                    intent.putExtra("isrevisionvisible", false);
                    intent.putExtra("productContentCode",mProductContentCode);
                    if(isEncrypted) {
                        intent.putExtra("authtoken", token);
                        intent.putExtra("isEncrypted", true);
                    }
                    else{
                        intent.putExtra("authtoken", "");
                        intent.putExtra("isEncrypted", false);
                    }
                    intent.putExtra("videospeed", "1");
                    intent.putParcelableArrayListExtra("vnotedata", videoNotes);
                    intent.putExtra("isfullscreen", true);
                    intent.putExtra("isvideoresize", false);
                    intent.putExtra("isvnotevisible", true);
                    intent.putExtra("resumeWindow",
                            mResumeWindow);
                    intent.putExtra("resumePosition",
                            mResumePosition);
                    // Only this launch passes a subtitle path.
                    intent.putExtra("subtitlepath",
                            response.getSubTitlePath());
                    getActivity().startActivityForResult(intent, 1887);
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_video_avl), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                break;

        }

    }

    @Override
    public void onSuccess(String message) {

    }

    @Override
    public void onError(String message) {
        // Service errors are shown to the user as a toast.
        CommonUtils.showToast(getActivity(), message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onObject(Object item) {

        // Handles a tap on a grid item. Locked items only show a toast. An unlocked item first
        // stores its notes, codes and resume values, which the later playback callbacks read.
        RevisionContent selectedNode=(RevisionContent)item;
        if(!selectedNode.isLocked()) {
            videoNotes = selectedNode.getVNotesList();
            mProductContentCode = selectedNode.getProductContentCode();
            mModuleCode = selectedNode.getModuleCode();
            mResumeWindow = selectedNode.getVideoPlayedResumeWindow();
            mResumePosition = selectedNode.getVideoPlayedResumePosition();
            try {
                if (CommonUtils.isProductOnline(getActivity())) {
                    // With validityfilter set to "v" (case-insensitive, default "D") and a
                    // per-user, per-product view count below 1, playback is refused. For user U1
                    // and product P1 the key read is "U1_P1_key_user_video_view_count".
                    if (PrefUtils.getString("validityfilter", "D", getActivity()).equalsIgnoreCase("v")
                            && PrefUtils.getInt(String.format("%1$s_%2$s_key_user_video_view_count"
                                    , CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity())), 0, getActivity()) < 1) {
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.free_video_expired_popup_message), Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        openVideo(selectedNode);
                    }
                } else {
                    // Offline products play the SD-card file only when it exists and the item has
                    // no AV change flag; otherwise they fall back to openVideo like online
                    // products.
                    String sdCardPath = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                    String path = sdCardPath + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + selectedNode.getProductContentFileUrl();
                    File file = new File(path);
                    if(getResources().getBoolean(R.bool.is_debug_enabled)) {
                        Log.d("SAN Before Decryption", file.getAbsolutePath());
                    }
                    if (file.exists() && !selectedNode.isAvChanged()){
                        this.playOfflineVideo(selectedNode);
                    }
                    else
                        openVideo(selectedNode);
                }
            } catch (LicenseExpiredException ex) {
                ex.printStackTrace();
                // Each security failure gets its own message; other exceptions are printed only in
                // debug builds and show nothing to the user.
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_content_expired), Toast.LENGTH_SHORT, Gravity.CENTER);

            } catch (com.soldevia.security.exceptions.SecurityException ex) {
                ex.printStackTrace();
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_content_migration_not_done), Toast.LENGTH_SHORT, Gravity.CENTER);
            } catch (Exception e) {
                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                    e.printStackTrace();
                }
            }
        }
        else{
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.revision_list_chapter_locked), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * anchorView is the options icon used as the popup anchor, item is the revision it belongs to.
     */
    @Override
    public void onObjectPair(Object anchorView, Object item) {
        // The anchor must be a TextView and the item a RevisionContent, or the casts throw; the
        // popup drops directly below the icon with no offset.
        TextView optionsIcon=(TextView)anchorView;
        PopupWindow pw = showOptionsPopup((RevisionContent)item);
        pw.showAsDropDown(optionsIcon,0,0);

    }
    /**
     * Reloads the grid on a background task. The editMode argument is stored in the field at once
     * so the adapter built in onPostExecute uses it. When recordView is true, a watch event for
     * adjustedposition milliseconds is recorded before the list is read.
     */
    public void loadItems(boolean editMode, final boolean recordView, final long adjustedposition) {
        this.editMode = editMode;
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                int currentWatchCount = 0;
                // Without recording the count stays 0, so the completion search below is skipped.
                if(recordView){
                    currentWatchCount = recordVideoView(adjustedposition);
                }
                String orgCode = CommonUtils.getProductDbName(getActivity());
                String sujectCode = PrefUtils.getString("pref_key_course_structure_subject_code", "",getActivity());
                // Revisions are read for the current user and the subject code in preferences; the
                // old adapter keeps the previous list until onPostExecute replaces it.
                items = DataManager.getInstance(getActivity()).getDatabase(orgCode, false)
                        .getRevisions(CommonUtils.getUserCode(getActivity()),sujectCode);
                // On the first view, mark the watched module as viewed in the course structure
                if(currentWatchCount==1 && !TextUtils.isEmpty(mModuleCode)){
                    // The labelled loop stops the whole search at the first module whose code
                    // matches case-insensitively. Topic modules are searched only when a topic has
                    // no subtopics, and chapter modules only when a chapter has no topics.
                    main:
                    for(int i=0;i<AppDataProvider.getInstance(getActivity()).getChapters().size();i++){
                        Chapter chapter = (Chapter) AppDataProvider.getInstance(getActivity()).getChapters().get(i);
                        if(chapter.getTopics()!=null && chapter.getTopics().size()>0){
                            for(Topic topic:chapter.getTopics()){
                                if(topic.getSubTopics()!=null && topic.getSubTopics().size()>0){
                                    for(SubTopic subTopic:topic.getSubTopics()){
                                        if(subTopic.getModuleVoCol()!=null && subTopic.getModuleVoCol().size()>0){
                                            for(ModuleContent moduleContent:subTopic.getModuleVoCol()){
                                                if(moduleContent.getModuleCode().equalsIgnoreCase(mModuleCode)){
                                                    // This updates the ModuleContent held by
                                                    // AppDataProvider; nothing in this method writes it
                                                    // to the database.
                                                    moduleContent.setCompleted(true);
                                                    break main;
                                                }
                                            }
                                        }
                                    }
                                }
                                else if(topic.getModules()!= null && topic.getModules().size()>0){
                                    for(ModuleContent moduleContent: topic.getModules()){
                                        if(moduleContent.getModuleCode().equalsIgnoreCase(mModuleCode)){
                                            moduleContent.setCompleted(true);
                                            break main;
                                        }
                                    }
                                }
                            }
                        }
                        else if(chapter.getModules()!=null && chapter.getModules().size()>0){
                            for(ModuleContent moduleContent: chapter.getModules()){
                                if(moduleContent.getModuleCode().equalsIgnoreCase(mModuleCode)){
                                    moduleContent.setCompleted(true);
                                    break main;
                                }
                            }
                        }

                    }
                }

                return true;
            }
            protected void onPostExecute(Boolean isVisible) {
                // The task can finish after the fragment has left its activity; returning here
                // avoids resource and view access that needs an attached fragment.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                String videoEncryptionUrl = PrefUtils.getString(
                        "pref_video_enc_url"
                        , getResources().getString(R.string.service_url_video_encryption), getActivity());
                // The SDK's base URL comes from the encryption URL preference, with a string
                // resource as fallback, and is set again on every load.
                VideoSDK.getInstance(getActivity(), "", "", "", "")
                        .SetBaseUrl(videoEncryptionUrl);
                // Phones and small tablets get one column, larger screens two; the same count is
                // passed to the adapter.
                if(CommonUtils.isMobileUserAgent(getActivity())||CommonUtils.isSmallTablet(getActivity())) {
                    mGridView.setNumColumns(1);
                        adapter = new RevisionGridAdapter(getActivity(), items, 1, RevisionListFragment.this, RevisionListFragment.this.editMode);
                }
                else{
                    mGridView.setNumColumns(2);
                    adapter = new RevisionGridAdapter(getActivity(), items, 2, RevisionListFragment.this, RevisionListFragment.this.editMode);

                }
                mGridView.setAdapter(adapter);

                // An empty or null list shows the empty-state container and hides both the grid
                // and the bottom bar.
                if(items==null || items.size()==0){
                    noRevisionContainer.setVisibility(View.VISIBLE);
                    revisionBottomContainer.setVisibility(View.GONE);
                    mGridView.setVisibility(View.GONE);
                }else {
                    noRevisionContainer.setVisibility(View.GONE);
                    revisionBottomContainer.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.VISIBLE);
                    // Every non-empty load resets the button to the rearrange state, so a single
                    // remaining item leaves it disabled.
                    updateRearrangeButton(getResources().getString(R.string.rearrange),items.size());
                }
            }
        }.execute();


    }

    @Override
    public void onSyncEnd(SyncItem i) {
        // Shows the sync item's name when it has one, and the generic error text when the item or
        // its name is null or empty.
        if(i != null &&
                i.getName() != null &&
                !i.getName().equals(""))
            CommonUtils.showToast(getActivity(),
                    i.getName(),
                    Toast.LENGTH_SHORT,
                    Gravity.CENTER);
        else
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void playVideoFile(String videoPath) {
        // Starts the player for a path handed back by the video SDK, using the resume values,
        // content code and notes stored by the last tap; unlike the other launches it passes no
        // subtitle path.
        Intent intent = new Intent(getActivity(), VideoViewActivity.class);
        intent.putExtra("isLocked", true);
        intent.putExtra("path", videoPath);
        intent.putExtra("shouldAutoStart", true);
        intent.putExtra("resumeWindow",
                mResumeWindow);
        intent.putExtra("resumePosition",
                mResumePosition);
        intent.putExtra("backEnabled", true);
        intent.putExtra("isOnline", true);
        intent.putExtra("isrevisionvisible", false);
        intent.putExtra("authtoken", "");
        intent.putExtra("isEncrypted", false);
        intent.putExtra("productContentCode",mProductContentCode);
        intent.putExtra("videospeed", "1");
        intent.putExtra("isfullscreen", true);
        intent.putExtra("isvideoresize", false);
        intent.putParcelableArrayListExtra("vnotedata", videoNotes);
        intent.putExtra("isvnotevisible", true);
        getActivity().startActivityForResult(intent, 1887);
    }

    @Override
    public void onAttach(Context context) {
        // Only defers to the framework; no state is set up here or released in onDetach.
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This debug log runs on every resume, with no debug-flag check.
        Log.d("SAN", "RevisionListFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
