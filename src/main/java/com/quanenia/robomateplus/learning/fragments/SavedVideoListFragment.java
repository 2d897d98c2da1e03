/*
 * Lists the course's downloaded videos in a grid, plays a chosen item and lets the user remove a
 * download. It also shows how much of the device storage is used. The adapter is built with this
 * fragment as its callback. onObject stores the item's codes and resume point in fields, then
 * picks a route: an encrypted file at the storage location, the downloaded manifest under a local
 * play limit, or a server access check whose reply in onSyncStart opens the player. loadContent
 * reloads the list from the product database on a background task; before that it can record a
 * view and mark the module completed in the shared chapter tree. Removal updates the server first
 * and clears the database row, the files and the tree flag only after the server reports success.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.impl.ContentProviderImpl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Chapter;
import com.quanenia.model.ModuleContent;
import com.quanenia.model.SubTopic;
import com.quanenia.model.Topic;
import com.quanenia.model.UserActivity;
import com.quanenia.model.VideoContent;
import com.quanenia.response.TokenResponse;
import com.quanenia.robomateplus.intentservices.MTDataDownlaodService;
import com.quanenia.robomateplus.learning.adapter.RevisionListAdapter;
import com.quanenia.robomateplus.listener.ImageLoaderCallback;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorritra.listener.ConfirmCallback;
import lorritra.dynamicGrid.DynamicGridView;
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.videoview.VideoViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the video SDK, for API calls made with this fragment as callback,
 * and for thumbnail loading. The view fields below are bound once in initViews and reused by every
 * later refresh.
 */
public class SavedVideoListFragment extends Fragment implements PlayerAsyncListener, SyncListener,ImageLoaderCallback {


    private DynamicGridView mGridView;
    LinearLayout emptyContainer;
    TextView iconText;
    /**
     * Replaced as a whole in loadContent's background step and then read on the UI thread. The
     * visibility checks treat a null list the same as an empty one.
     */
    ArrayList<VideoContent> contentList;
    RevisionListAdapter adapter;
    View usedMemoryPointer;
    View freeMemoryPointer;
    TextView overallMemoryText;
    TextView usedMemoryText;
    TextView freeMemoryText;
    ProgressBar spaceProgressBar;
    /**
     * Notes of the item last opened through onObject. Every player launch passes them as
     * vnotedata, so they belong to whichever item was opened most recently.
     */
    ArrayList<VNote> noteList;

    /**
     * Soldevia instance
     */
    private ContentProviderImpl contentProvider;
    /**
     * Resume point, content code and module code of the item last opened through onObject. The
     * server reply in onSyncStart, playVideoFile and recordVideoView read these later, so onObject
     * must set them before any of those run. mModuleCode also drives the completion mark in
     * loadContent.
     */
    private long mResumePosition;
    private int mResumeWindow;
    private String mProductContentCode;
    private String mModuleCode;


    /**
     * Runs on loadContent's background thread. It saves one activity row for mProductContentCode,
     * writes the resulting view count back through updateUserActivity and returns that count;
     * loadContent checks whether it equals 1.
     */
    private int recordVideoView(long resumePosition)
    {
        int countViews=0;
        // The played position arrives in milliseconds and is stored as whole seconds, rounded to
        // the nearest second. For example, 61500 ms becomes 61.5 and rounds to 62, while 61400 ms
        // gives 61.
        int time = Math.round(resumePosition / 1000.0f);
        // The access date has minute precision and is formatted in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String courseDbName = CommonUtils.getProductDbName(getActivity());
        UserActivity userActivity = new UserActivity();
        userActivity.setUserCode(CommonUtils.getUserCode(getActivity()));
        // Each activity gets an individual ID built by buildTimestampedName from the user code and
        // a fixed tag.
        userActivity.setUserActivityIndividualID(CommonUtils.buildTimestampedName(userActivity.getUserCode(),"ACT-CONTENT-I-ID"));
        userActivity.setAccessDate(df.format(new Date()));

        // These "0" defaults remain if reading preferences throws, so the activity row still gets
        // a center code and a batch code.
        String productBatchCode="0";
        String userCenterCode="0";
        String userBatchCode;
        try
        {
            productBatchCode=PrefUtils.getString("pref_uservo_productvo_batchcode", "0",getActivity());
            userCenterCode=PrefUtils.getString("pref_uservo_productvo_centercode", "0",getActivity());
            userBatchCode=PrefUtils.getString("pref_user_batch_code", "",getActivity());

            //Fall back to the product batch code when no user batch code is stored
            if(TextUtils.isEmpty(userBatchCode))
            {
                userBatchCode=productBatchCode;
            }

        }
        catch (Exception ex)
        {
            if(getResources().getBoolean(R.bool.is_debug_enabled))
            {
                ex.printStackTrace();
            }
            // After a failure, the batch code takes whatever product batch code was read before
            // the exception, or "0" if that first read failed.
            userBatchCode=productBatchCode;
        }
        userActivity.setCenterCode(userCenterCode);
        userActivity.setBatchCode(userBatchCode);
        userActivity.setAccessDuration(String.valueOf(time));
        userActivity.setProductContentCode(mProductContentCode);
        userActivity.setProductCode(CommonUtils.getProductCode(getActivity()));
        // The row is saved before the count query runs. The final count is then written with
        // updateUserActivity on the same activity object.
        DataManager.getInstance(getActivity()).openDatabase(courseDbName,false).saveUserActivity(userActivity,0);

        //Count the recorded views of this content, including the latest one
        countViews=DataManager.getInstance(getActivity()).openDatabase(courseDbName,false).getContentAccessCount(mProductContentCode,CommonUtils.getUserCode(getActivity()),userActivity.getBatchCode(),userActivity.getCenterCode());
        // Example: a query result of 2 stores and returns 3. A query result of 0 gives 1, which is
        // the first-view case loadContent acts on.
        countViews=countViews+1;
        DataManager.getInstance(getActivity()).openDatabase(courseDbName,false).updateUserActivity(userActivity,countViews+"","");

        // The upload starts only when a network is connected and the user code is non-empty.
        // Otherwise the row is only saved in the local database here.
        if(CommonUtils.isNetworkConnected(getActivity())&&!CommonUtils.getUserCode(getActivity()).isEmpty())
        {
            //Upload user activities
            MTDataDownlaodService.startUserActivityUpload(getActivity(), mProductContentCode, CommonUtils.getProductCode(getActivity()),CommonUtils.getUserCode(getActivity()));
        }

        return countViews;
    }


    /**
     * Reads total and free bytes for the storage holding the app's files directory and fills the
     * three size labels and the percentage bar. It runs when the views are created and again after
     * each list reload, so removing a download is reflected here.
     */
    private void updateStorageInfo()
    {
        // Both File objects point at the same internal files directory. getTotalSpace and
        // getFreeSpace report on the whole volume containing it, not on the app's own usage.
        File totalSpace=new File(getActivity().getFilesDir().getAbsoluteFile().toString());
        long totalBytes=totalSpace.getTotalSpace();

        File freeSpace=new File(getActivity().getFilesDir().getAbsoluteFile().toString());
        long freeSpaceBytes=freeSpace.getFreeSpace();

        long usedSpaceBytes=totalBytes-freeSpaceBytes;

        String formattedOverallSpace= Formatter.formatShortFileSize(getActivity(), totalBytes);
        String formattedFreeSpace=Formatter.formatShortFileSize(getActivity(),freeSpaceBytes);
        String formattedUsedSpace=Formatter.formatShortFileSize(getActivity(),usedSpaceBytes);

        overallMemoryText.setText(String.format(getResources().getString(R.string.overall_memory), formattedOverallSpace));
        freeMemoryText.setText(String.format(getResources().getString(R.string.free_memory), formattedFreeSpace));
        usedMemoryText.setText(String.format(getResources().getString(R.string.used_memory), formattedUsedSpace));

        // Multiplying before dividing keeps precision in long arithmetic. For example, 24 units
        // used of 32 gives 2400/32 = 75. The result is truncated, so 1 of 3 gives 33.
        int percentUsed= (int)((usedSpaceBytes*100)/totalBytes); //used space as a percentage of total space
        spaceProgressBar.setProgress(percentUsed);
    }


    /**
     * Binds every view field that later code touches and styles the storage legend. onCreateView
     * calls it before onActivityCreated starts the first loadContent, so mGridView and
     * emptyContainer exist when the reload's UI step runs.
     */
    private void initViews(View rootView)
    {

        mGridView = (DynamicGridView) rootView.findViewById(R.id.dynamic_grid_savedvideo);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.no_savedvideo_container);

        iconText=(TextView)rootView.findViewById(R.id.txt_savedvideo_icon);
        CommonUtils.setTextViewStyle(getActivity(), iconText, "\u01a0", getResources().getColor(R.color.savedvideo_list_text), 0, -1.0f);

        mGridView.setWobbleInEditMode(false); // Disable jiggle while delete mode is on

        usedMemoryPointer=rootView.findViewById(R.id.usedmemorypointer);
        freeMemoryPointer=rootView.findViewById(R.id.freememorypointer);

        overallMemoryText=(TextView)rootView.findViewById(R.id.txtoverallmemory);
        usedMemoryText=(TextView)rootView.findViewById(R.id.txtusedmemory);
        freeMemoryText=(TextView)rootView.findViewById(R.id.txtfreememory);

        spaceProgressBar=(ProgressBar)rootView.findViewById(R.id.spaceProgressbar);

        HorizontalScrollView hScrollView=(HorizontalScrollView)rootView.findViewById(R.id.memory_scroller);
        // Asks the storage strip to scroll to its right end when the screen is built.
        hScrollView.fullScroll(View.FOCUS_RIGHT);

        //Set the memory info pointers styles
        usedMemoryPointer.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.used_memory_color), getResources().getColor(R.color.used_memory_color),2));
        freeMemoryPointer.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.free_memory_color), getResources().getColor(R.color.free_memory_color),2));

        // Fills the storage figures once at startup; loadContent refreshes them after each reload.
        updateStorageInfo();
    }


    /**
     * Plays the downloaded copy when its manifest file exists and the row's download status is 2.
     * Otherwise it asks the server for a streaming URL, and the reply is handled in onSyncStart.
     * The local branch takes the resume point from videoContent; the server branch relies on the
     * fields onObject has already set.
     */
    private void playSavedVideo(VideoContent videoContent)
    {
        //Manifest of the downloaded video
        String videofile = getActivity().getExternalFilesDir(null)+ File.separator
                +CommonUtils.getProductCode(getActivity())+File.separator
                +PrefUtils.getString("pref_key_course_structure_subject_code", "",getActivity())+File.separator
                +videoContent.getProductContentCode()+File.separator
                +"manifest(format=m3u8-aapl)";
        if(new File(videofile).exists() && videoContent.getVidDownloadStatus() == 2)// Only downloaded videos can be viewed
        {
            //Allow video view up to the configured limit, otherwise show a message
            int savedVideoTotalViewCount=PrefUtils.getInt("pref_config_saved_video_total_count", getResources().getInteger(R.integer.saved_video_view_played_count_without_login), getActivity());
            int savedVideoCurrentViewCount=PrefUtils.getInt("pref_config_saved_video_count",0,getActivity());

            // One preference counter is shared by all saved videos. With a limit of 5, stored
            // counts 0 through 4 each allow a play, so five offline plays succeed and the sixth
            // attempt shows the limit toast.
            if(savedVideoCurrentViewCount<savedVideoTotalViewCount) {
                // The counter is increased before the player starts, so each launch counts against
                // the limit whatever happens afterwards in the player.
                PrefUtils.setInt("pref_config_saved_video_count", PrefUtils.getInt("pref_config_saved_video_count", 0, getActivity()) + 1, getActivity());
                Intent intent = new Intent(getActivity(), VideoViewActivity.class);

                // A local manifest launch sends an empty authtoken and marks the content
                // unencrypted. Every player launch in this fragment uses this same set of extras;
                // they differ only in path, encryption fields and where the resume values come
                // from.
                intent.putExtra("isLocked", true);

                intent.putExtra("path", videofile);
                intent.putExtra("shouldAutoStart", true);
                intent.putExtra("backEnabled", true);
                intent.putExtra("isOnline", true);
                intent.putExtra("isrevisionvisible", false);
                intent.putExtra("authtoken", "");
                intent.putExtra("isEncrypted", false);
                intent.putExtra("productContentCode", videoContent.getProductContentCode());
                intent.putExtra("videospeed", "1");
                intent.putParcelableArrayListExtra("vnotedata", noteList);
                intent.putExtra("isfullscreen", true);
                intent.putExtra("isvideoresize", false);
                intent.putExtra("isvnotevisible", true);
                intent.putExtra("resumeWindow", videoContent.getVideoPlayedResumeWindow());
                intent.putExtra("resumePosition", videoContent.getVideoPlayedResumePosition());

                // Started through the host activity with request code 1887. Any result therefore
                // goes to the activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 1887);
            }
            else
            {
                CommonUtils.showToast(getActivity(),getResources().getString(R.string.saved_video_offline_view_limit_reached),Toast.LENGTH_SHORT,Gravity.CENTER);
            }
        }
        else
        {
            if(CommonUtils.isNetworkConnected(getActivity()))
            {
                // No player starts here. The reply returns to this fragment's onSyncStart with
                // request type USER_ACCESS_CONTENT_URL_EXTERNAL, which opens the stream.
                ApiManager.getInstance(getActivity()).getApi().checkContentAccess(videoContent.getProductContentFileUrl(), videoContent.getProductContentCode(), AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, this);
            }
            else
            {
                // When the file is not downloaded and there is no network, the only outcome is
                // this toast.
                CommonUtils.showToast(getActivity(),getResources().getString(R.string.al_no_internet_msg),Toast.LENGTH_SHORT,Gravity.CENTER);
            }
        }
    }

    /**
     * Plays a video kept under the storage location saved in preferences. SecurityException here
     * is the imported security library type, which shadows java.lang.SecurityException. Failures
     * in the content provider branch propagate to onObject's catch blocks, while the SDK branch
     * catches its own exceptions and shows them as a toast.
     */
    private void playDecryptedVideo(VideoContent videoContent) throws SecurityException
    {
        String decryptionFolder = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
        // Folder holding the SDK key, built as location/productCode/courseName. The existence
        // check below looks for courseName.rp inside this folder.
        String decryptionKeyFile = decryptionFolder+File.separator+CommonUtils.getProductCode(getActivity())+File.separator+ CommonUtils.getCourseName(getActivity());
        String fileToDecrypt=decryptionFolder+File.separator+CommonUtils.getProductCode(getActivity())+File.separator+videoContent.getProductContentFileUrl();
        //Play the locally saved video through the video SDK when its key file is present
        if(new File(decryptionKeyFile+File.separator+CommonUtils.getCourseName(getActivity())+".rp").exists()){
            try {
                // Registers this fragment as the SDK's listener before PlayContent is called, so
                // the SDK's results come back through the listener methods the fragment
                // implements.
                VideoSDK.attach(this);
                VideoSDK.getInstance(getActivity(),decryptionKeyFile , CommonUtils.getProductCode(getActivity()), CommonUtils.getUserProductCode(getActivity()), CommonUtils.getAppPackageName(getActivity()))
                        .PlayContent(fileToDecrypt);
            }catch (Exception e)
            {
                e.printStackTrace();
                // When the exception has no message, fixed text is shown in the toast instead.
                CommonUtils.showToast(getActivity(), (e.getMessage()==null?"Unknown error":e.getMessage()), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
        else {
            // Without the key file, a new content provider instance turns the encrypted file into
            // the value passed to the player as its path. Exceptions from getPlayableContent are
            // not caught here.
            contentProvider = new ContentProviderImpl(getActivity());
            contentProvider.enableReadOnlySupport();
            contentProvider.setSharedFolderPath("/mnt/sdcard/shared");
            contentProvider.setSharedFolderConstant("/mnt/sdcard/shared");
            String decryptedContent = contentProvider.getPlayableContent(fileToDecrypt);


            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                Log.d("VID after Decryption", decryptedContent);
            }


            Intent intent = new Intent(getActivity(), VideoViewActivity.class);

            intent.putExtra("isLocked", true);
            intent.putExtra("path", decryptedContent);
            intent.putExtra("shouldAutoStart", true);
            intent.putExtra("backEnabled", true);
            intent.putExtra("isOnline", true);
            intent.putExtra("isrevisionvisible", false);
            intent.putExtra("authtoken", "");
            intent.putExtra("isEncrypted", false);
            intent.putExtra("productContentCode", videoContent.getProductContentCode());
            intent.putExtra("videospeed", "1");
            intent.putParcelableArrayListExtra("vnotedata", noteList);
            intent.putExtra("isfullscreen", true);
            intent.putExtra("isvideoresize", false);
            intent.putExtra("isvnotevisible", true);
            intent.putExtra("resumeWindow", videoContent.getVideoPlayedResumeWindow());
            intent.putExtra("resumePosition", videoContent.getVideoPlayedResumePosition());

            getActivity().startActivityForResult(intent, 1887);
        }
    }

    /**
     * Builds a focusable popup with a single remove action for content but does not show it; the
     * caller positions it. Removal runs as a chain: confirm dialog, network check, server status
     * update with code 3, and then local cleanup on a background task only if the server answers
     * with isSuccess true.
     */
    public PopupWindow showOptionsPopup(final VideoContent content)
    {

        final PopupWindow popUp = new PopupWindow(getActivity());

        // inflate your layout or dynamically add view
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View downloadOptionsPopup = inflater.inflate(R.layout.revision_list_options_popup, null);
        // Measuring with zero specs, which is unspecified mode, lets the inflated layout compute
        // its natural size before the popup wraps it.
        downloadOptionsPopup.measure(0, 0);

        final TextView removeText = (TextView) downloadOptionsPopup.findViewById(R.id.remove_text);
        CommonUtils.setPressableBackground(getActivity(), removeText, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);

        popUp.setFocusable(true);
        popUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_shadow));

        popUp.setContentView(downloadOptionsPopup);

        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Yes in the dialog leads to the server call below; No only closes the popup.
                CommonUtils.showYesNoDialog(removeText, getActivity(), "Remove", getResources().getString(R.string.savedvideo_remove_alert_message), new ConfirmCallback() {
                    @Override
                    public void onPositiveClick(final Object value) {
                        // Removal needs a network because the server is updated first. Offline,
                        // only a toast is shown and nothing is deleted.
                        if(CommonUtils.isNetworkConnected(getActivity()))
                        {
                            String userCode=CommonUtils.getUserCode(getActivity());

                            //Inform server about deletion of downloaded video
                            ApiManager.getInstance(getActivity()).getApi().updateContentDownloadStatus(userCode, content.getProductContentCode(), 3, AppScreen.RequestType.USER_VIDEO_DOWNLOAD_STATUS, new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem responseObject) {
                                    // The response body arrives as the item's name. An empty body
                                    // is treated as a failed removal.
                                    String json=responseObject.getName();
                                    if(!TextUtils.isEmpty(json))
                                    {
                                        try
                                        {
                                            JSONObject jsonObject=new JSONObject(json);

                                            // getBoolean throws JSONException when isSuccess is
                                            // missing. That case reaches the catch block below and
                                            // shows the generic failure message.
                                            boolean isSuccess=jsonObject.getBoolean("isSuccess");
                                            // A message from the server, when present, is shown
                                            // only on failure; the resource string is used when
                                            // the server sends none.
                                            String message="";
                                            if(jsonObject.has("message"))
                                                message=jsonObject.getString("message");
                                            else
                                                message=getResources().getString(R.string.message_unable_to_delete_video);

                                            if(isSuccess) {
                                                //Remove downloaded video
                                                new AsyncTask<Void, Void, Boolean>() {
                                                    @Override
                                                    protected void onPreExecute() {

                                                    }

                                                    protected Boolean doInBackground(Void... params) {
                                                        // Database and file work runs off the UI thread. The
                                                        // folder deleted below is the same one that holds
                                                        // the manifest checked in playSavedVideo.
                                                        String productDbName=CommonUtils.getProductDbName(getActivity());

                                                        // Setting the download state to 0 makes the status-2
                                                        // check in playSavedVideo stop treating this video
                                                        // as downloaded.
                                                        DataManager.getInstance(getActivity()).openDatabase(productDbName,false).updateDownloadState(content.getProductContentCode(), 0);


                                                        //Remove all downloaded files for this video from local storage
                                                        CommonUtils.deleteRecursively(new File(getActivity().getExternalFilesDir(null) + File.separator +CommonUtils.getProductCode(getActivity())+ File.separator
                                                                +PrefUtils.getString("pref_key_course_structure_subject_code", "",getActivity())+ File.separator + content.getProductContentCode()));

                                                        //Update appresource object tree
                                                        for(int i=0;i<AppDataProvider.getInstance(getActivity()).getChapters().size();i++)
                                                        {
                                                            // Walks the in-memory chapter tree to clear the
                                                            // module's video download flag. A chapter holds
                                                            // either topics or direct modules, and a topic holds
                                                            // either subtopics or direct modules. The first
                                                            // module whose code matches, ignoring case, is
                                                            // updated and the walk stops, so any later duplicate
                                                            // keeps its state.
                                                            Chapter chapter=(Chapter) AppDataProvider.getInstance(getActivity()).getChapters().get(i);

                                                            if(chapter.getTopics()!=null&&chapter.getTopics().size()>0)
                                                            {
                                                                for(Topic topic:chapter.getTopics())
                                                                {
                                                                    if(topic.getSubTopics()!=null&&topic.getSubTopics().size()>0)
                                                                    {
                                                                        for(SubTopic subTopic:topic.getSubTopics())
                                                                        {
                                                                            if(subTopic.getModuleVoCol()!=null&&subTopic.getModuleVoCol().size()>0)
                                                                            {
                                                                                for(ModuleContent module:subTopic.getModuleVoCol())
                                                                                {
                                                                                    if(module.getModuleCode().equalsIgnoreCase(content.getModuleCode()))
                                                                                    {
                                                                                         module.setVideoDownloadState(0);
                                                                                         return true;
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        if(topic.getModules()!=null&&topic.getModules().size()>0)
                                                                        {
                                                                            for(ModuleContent module:topic.getModules())
                                                                            {
                                                                                if(module.getModuleCode().equalsIgnoreCase(content.getModuleCode()))
                                                                                {
                                                                                    module.setVideoDownloadState(0);
                                                                                    return true;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            else
                                                            {
                                                                if(chapter.getModules()!=null&&chapter.getModules().size()>0)
                                                                {
                                                                    for(ModuleContent module:chapter.getModules())
                                                                    {
                                                                        if(module.getModuleCode().equalsIgnoreCase(content.getModuleCode()))
                                                                        {
                                                                            module.setVideoDownloadState(0);
                                                                            return true;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                        // onPostExecute does not read this result; true is
                                                        // returned whether or not a module matched.
                                                        return true;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Boolean result) {
                                                        //Refresh list to reflect changes
                                                        loadContent(false, 0);

                                                        // loadContent only starts its own background task,
                                                        // so this check sees the list as it was before the
                                                        // reload. loadContent sets the visibility again when
                                                        // it finishes.
                                                        if (contentList == null || contentList.size() == 0) {
                                                            emptyContainer.setVisibility(View.VISIBLE);
                                                            mGridView.setVisibility(View.GONE);
                                                        } else {
                                                            emptyContainer.setVisibility(View.GONE);
                                                            mGridView.setVisibility(View.VISIBLE);
                                                        }
                                                        // The popup is closed here once local cleanup ends;
                                                        // the dialog's No button also closes it.
                                                        popUp.dismiss();
                                                    }
                                                }.execute();
                                            }
                                            else
                                            {
                                                CommonUtils.showToast(getActivity(),message,Toast.LENGTH_SHORT,Gravity.CENTER);
                                            }
                                        }
                                        catch(JSONException ex)
                                        {
                                            ex.printStackTrace();
                                            // A reply body that is not valid JSON, or that lacks
                                            // isSuccess, ends here with nothing deleted.
                                            CommonUtils.showToast(getActivity(),getResources().getString(R.string.message_unable_to_delete_video),Toast.LENGTH_SHORT,Gravity.CENTER);
                                        }
                                    }
                                    else
                                    {
                                        // Reached when the server reply body is empty; local files
                                        // and rows stay as they are.
                                        CommonUtils.showToast(getActivity(),getResources().getString(R.string.message_unable_to_delete_video),Toast.LENGTH_SHORT,Gravity.CENTER);
                                    }
                                }

                                // The removal result is handled entirely in onSyncStart, so this
                                // end callback does nothing.
                                @Override
                                public void onSyncEnd(SyncItem responseObject) {

                                }
                            });
                        }
                        else
                        {
                            CommonUtils.showToast(getActivity(),getResources().getString(R.string.message_unable_to_delete_video_internet_not_avl),Toast.LENGTH_SHORT,Gravity.CENTER);
                        }
                    }

                    @Override
                    public void onNegativeClick(Object value) {
                        popUp.dismiss();
                    }
                });

            }
        });
        return popUp;
    }

    /**
     * Thumbnail loader for the list. A non-empty URL loads through Glide with the disk cache
     * skipped and a cross-fade. An empty or null URL sets the default thumbnail as the view's
     * background.
     */
    @Override
    public void loadImage(ImageView imageView,String url){
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getActivity()).load(url).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        } else {
            imageView.setBackground(getResources().getDrawable(R.drawable.video_thumbnail));
        }
    }

    /**
     * Handles server replies requested with this fragment as listener. Only
     * USER_ACCESS_CONTENT_URL_EXTERNAL is acted on; any other request type passes through the
     * switch with no effect.
     */
    @Override
    public void onSyncStart(SyncItem responseObject) {

        AppScreen.RequestType requestType = responseObject.getRequest();
        switch (requestType) {


            case USER_ACCESS_CONTENT_URL_EXTERNAL:
                try {
                    // The cast assumes this request type yields a TokenResponse. A failed cast, or
                    // any other exception while launching, shows the no-video toast.
                    TokenResponse tokenResponse = (TokenResponse) responseObject;

                    String url = tokenResponse.getName();

                    // The token flag in the reply marks the stream as encrypted. In that case the
                    // player gets a key URL as authtoken instead of an empty string.
                    boolean isEncrypted = tokenResponse.getIsHasToken();

                    // The key URL is the API root (from preferences, or the resource default)
                    // followed by the key path formatted with mProductContentCode. onObject must
                    // therefore set the code before this reply arrives.
                    String encKeyUrl = PrefUtils.getString("pref_api_root_url",
                            getActivity().getResources().getString(R.string.service_url_root),getActivity())
                            +String.format(getActivity().getResources().getString(R.string.service_url_get_video_key),mProductContentCode);

                    Intent intent = new Intent(getActivity(), VideoViewActivity.class);

                    intent.putExtra("isLocked", true);
                    intent.putExtra("path", url);
                    intent.putExtra("shouldAutoStart", true);
                    intent.putExtra("backEnabled", true);
                    intent.putExtra("isOnline", true);
                    intent.putExtra("isrevisionvisible", false);
                    intent.putExtra("productContentCode", mProductContentCode);

                    if (isEncrypted) {
                        intent.putExtra("authtoken", encKeyUrl);
                        intent.putExtra("isEncrypted", true);
                    } else {
                        intent.putExtra("authtoken", "");
                        intent.putExtra("isEncrypted", false);
                    }
                    intent.putExtra("videospeed", "1");
                    intent.putParcelableArrayListExtra("vnotedata", noteList);
                    intent.putExtra("isfullscreen", true);
                    intent.putExtra("isvideoresize", false);
                    intent.putExtra("isvnotevisible", true);
                    // The resume values come from the fields set in onObject, not from the server
                    // reply.
                    intent.putExtra("resumeWindow",mResumeWindow);
                    intent.putExtra("resumePosition",mResumePosition);

                    getActivity().startActivityForResult(intent, 1887);


                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_video_avl), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                break;

        }

    }

    /**
     * Called with a VideoContent. A locked item only shows a toast. Otherwise the item's notes,
     * codes and resume point are stored, and exactly one playback route is chosen below.
     */
    @Override
    public void onObject(Object o) {
        VideoContent content = (VideoContent) o;
        if (!content.isLocked()) {

            noteList=content.getVNotesList();

            //Set the content code about to be played so that provided for uploading user activities.
            this.mProductContentCode=content.getProductContentCode();
            this.mModuleCode=content.getModuleCode();
            this.mResumeWindow=content.getVideoPlayedResumeWindow();
            this.mResumePosition=content.getVideoPlayedResumePosition();


            try
            {
                //Check access
                if(CommonUtils.isProductOnline(getActivity()))
                {
                    // The validity filter defaults to D. Only V, in any case, enforces the view
                    // allowance stored under a key built from the user code and the product code.
                    String filterMode= PrefUtils.getString("validityfilter","D", getActivity());

                    //Check the view count only when the validity filter of the product is of type view ie filterMode=V
                    if(filterMode.equalsIgnoreCase("v"))
                    {
                        int userVideoViewCount=PrefUtils.getInt(String.format("%1$s_%2$s_key_user_video_view_count",CommonUtils.getUserCode(getActivity()),CommonUtils.getProductCode(getActivity())),0,getActivity());
                        // An allowance below 1 stops playback before any route runs. This method
                        // only reads the count and never changes it.
                        if(userVideoViewCount<1)
                        {
                            CommonUtils.showToast(getActivity(),getResources().getString(R.string.free_video_expired_popup_message),Toast.LENGTH_SHORT,Gravity.CENTER);
                            return;
                        }
                    }
                }
                else
                {
                    //Check for encrypted content
                    String decryptionFolder = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                    // For a product that is not online, a file at location/productCode/fileUrl
                    // that exists and whose isAvChanged flag is false is played through
                    // playDecryptedVideo. In every other case, including online products that pass
                    // the check, playSavedVideo is used.
                    File encryptedFile=new File(decryptionFolder+File.separator+CommonUtils.getProductCode(getActivity())+File.separator+content.getProductContentFileUrl());
                    if(getResources().getBoolean(R.bool.is_debug_enabled))
                    {
                        Log.d("VID Before Decryption", encryptedFile.getAbsolutePath());
                    }
                    if (encryptedFile.exists() && !content.isAvChanged()) {

                        playDecryptedVideo(content);
                        return;
                    }
                }

                playSavedVideo(content);
            }
            catch (LicenseExpiredException lex)
            {
                // Each security failure gets its own message. Any other exception is printed only
                // in debug builds, and the user sees no message.
                lex.printStackTrace();
                CommonUtils.showToast(getActivity(),getResources().getString(R.string.al_content_expired),Toast.LENGTH_SHORT,Gravity.CENTER);

            }
            catch (SecurityException sex)
            {
                sex.printStackTrace();
                CommonUtils.showToast(getActivity(),getResources().getString(R.string.al_content_migration_not_done),Toast.LENGTH_SHORT,Gravity.CENTER);

            }
            catch (Exception ex)
            {
                if(getResources().getBoolean(R.bool.is_debug_enabled))
                {
                    ex.printStackTrace();
                }
            }

        } else {
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.revision_list_chapter_locked), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Called with an anchor view and its VideoContent. The anchor must be a TextView for the cast
     * to succeed, and the options popup opens directly below it with no offset.
     */
    @Override
    public void onObjectPair(Object anchorView, Object item) {
        final TextView anchor = (TextView) anchorView;
        final VideoContent content = (VideoContent) item;
        PopupWindow optionsPopup = showOptionsPopup(content);
        optionsPopup.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Opens the player on a path that is already resolved, unencrypted. It uses the content code,
     * notes and resume point stored by the latest onObject call.
     */
    @Override
    public void playVideoFile(String path){
        Intent intent = new Intent(getActivity(), VideoViewActivity.class);

        intent.putExtra("isLocked", true);
        intent.putExtra("path", path);
        intent.putExtra("shouldAutoStart", true);
        intent.putExtra("backEnabled", true);
        intent.putExtra("isOnline", true);
        intent.putExtra("isrevisionvisible", false);
        intent.putExtra("authtoken", "");
        intent.putExtra("isEncrypted", false);
        intent.putExtra("productContentCode", mProductContentCode);
        intent.putExtra("videospeed", "1");
        intent.putExtra("isfullscreen", true);
        intent.putExtra("isvideoresize", false);
        intent.putParcelableArrayListExtra("vnotedata", noteList);
        intent.putExtra("isvnotevisible", true);
        intent.putExtra("resumeWindow",mResumeWindow);
        intent.putExtra("resumePosition",mResumePosition);

        getActivity().startActivityForResult(intent,1887);
    }


    /**
     * Reloads the saved list on a background task. With sendVideoAccessTracker true, it first
     * records a view of mProductContentCode at playedTime milliseconds. If that was the first view
     * (count 1) and mModuleCode is set, the matching module in the shared chapter tree is marked
     * completed. The UI step runs only while the fragment is still attached.
     */
    public void loadContent(final boolean sendVideoAccessTracker,final long playedTime) {
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected void onPreExecute() {

                        }

                        protected Boolean doInBackground(Void... params) {
                            int userVideoAccessCount=0;
                            if(sendVideoAccessTracker) {
                                //Record access on the played video
                                userVideoAccessCount = recordVideoView(playedTime);
                            }

                            // The list depends on the current user code and on the subject code in
                            // preferences, so changing either one changes what is shown.
                            String productDbName = CommonUtils.getProductDbName(getActivity());
                            String subjectCode=PrefUtils.getString("pref_key_course_structure_subject_code", "",getActivity());
                            contentList = DataManager.getInstance(getActivity()).openDatabase(productDbName,false).getModuleContents(CommonUtils.getUserCode(getActivity()),subjectCode);




                            if(userVideoAccessCount==1&&!TextUtils.isEmpty(mModuleCode))//Mark the module completed on its first recorded view
                            {
                                    //Update appresource object tree
                                    for(int i=0;i<AppDataProvider.getInstance(getActivity()).getChapters().size();i++) {
                                            // Same tree walk as in removal. The first module
                                            // matching mModuleCode, ignoring case, is marked
                                            // completed, and the background step returns early.
                                            Chapter chapter = (Chapter) AppDataProvider.getInstance(getActivity()).getChapters().get(i);

                                            if (chapter.getTopics() != null && chapter.getTopics().size() > 0) {
                                                for (Topic topic : chapter.getTopics()) {
                                                    if (topic.getSubTopics() != null && topic.getSubTopics().size() > 0) {
                                                        for (SubTopic subTopic : topic.getSubTopics()) {
                                                            if (subTopic.getModuleVoCol() != null && subTopic.getModuleVoCol().size() > 0) {
                                                                for (ModuleContent module : subTopic.getModuleVoCol()) {
                                                                    if (module.getModuleCode().equalsIgnoreCase(mModuleCode)) {
                                                                        module.setCompleted(true);
                                                                        return true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        if (topic.getModules() != null && topic.getModules().size() > 0) {
                                                            for (ModuleContent module : topic.getModules()) {
                                                                if (module.getModuleCode().equalsIgnoreCase(mModuleCode)) {
                                                                    module.setCompleted(true);
                                                                    return true;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (chapter.getModules() != null && chapter.getModules().size() > 0) {
                                                    for (ModuleContent module : chapter.getModules()) {
                                                        if (module.getModuleCode().equalsIgnoreCase(mModuleCode)) {
                                                            module.setCompleted(true);
                                                            return true;
                                                        }
                                                    }
                                                }
                                                }
                                    }
                            }

                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // Skips all UI work if the fragment was detached while the task ran,
                            // because getActivity would then return null.
                            if(getActivity()!=null&&isAdded()) {

                                String baseUrl = PrefUtils.getString("pref_video_enc_url", getResources().getString(R.string.service_url_video_encryption), getActivity());
                                // Sets the SDK's base URL on every reload, from preferences or
                                // else the resource default. Empty strings are passed for the
                                // other getInstance arguments.
                                VideoSDK.getInstance(getActivity(), "", "", "", "").SetBaseUrl(baseUrl);
                                // One column is used for mobile user agents or when portrait mode
                                // is enabled, two columns otherwise. The adapter receives the same
                                // column count and this fragment as its callback.
                                if(CommonUtils.isMobileUserAgent(getActivity())||CommonUtils.isPortraitModeEnabled(getActivity()))
                                {
                                    mGridView.setNumColumns(1);
                                    adapter = new RevisionListAdapter(getActivity(), contentList, 1,SavedVideoListFragment.this);
                                }
                                else
                                {
                                    mGridView.setNumColumns(2);
                                    adapter = new RevisionListAdapter(getActivity(), contentList, 2,SavedVideoListFragment.this);
                                }
                                mGridView.setAdapter(adapter);

                                if (contentList == null || contentList.size() == 0) {
                                    emptyContainer.setVisibility(View.VISIBLE);
                                    mGridView.setVisibility(View.GONE);
                                } else {
                                    emptyContainer.setVisibility(View.GONE);
                                    mGridView.setVisibility(View.VISIBLE);
                                }

                                // Storage is refreshed after each reload so that a removed
                                // download shows up as freed space.
                                updateStorageInfo();
                            }
                        }
                    }.execute();

    }

    /**
     * Shows the reply's name as a toast, or the generic error when the reply, its name or the
     * name's text is null or empty.
     */
    @Override
    public void onSyncEnd(SyncItem responseObject) {
        if (responseObject == null || responseObject.getName() == null || responseObject.getName().equals("")) {
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            CommonUtils.showToast(getActivity(), responseObject.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first list load happens here, after onCreateView has bound the views. The isAdded
        // check skips it if the fragment is no longer attached.
        if(isAdded()) {
            loadContent(false,0);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment framework adds the view
        // itself. The views are bound before the view is returned.
        View rootView = inflater.inflate(R.layout.fragment_savedvideo_list, container, false);

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onError(String s) {
        // Shows the error text as a short centred toast.
        CommonUtils.showToast(getActivity(),s, Toast.LENGTH_SHORT,Gravity.CENTER);
    }

    @Override
    public void onSuccess(String s) {

    }
}
