package com.quanenia.robomateplus.learning.fragments;

import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.model.ContentItem;
import com.quanenia.response.FileDownloadResponse;
import com.quanenia.core.session.DataManager;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.test.adapter.TestListAdapter;
import com.quanenia.robomateplus.LandingPage;
import com.robomateplus.holyheart.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Pattern;

import lorritra.RoboApplication;
import lorritra.customdialog.DialogListener;
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.HoloCircularProgressBar;
import lorritra.lorritra.PrefUtils;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoEventListener;

public class CourseStructureTab extends Fragment implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2, com.google.android.youtube.player.d_2.a_2, PlayerAsyncListener,
        SyncListener, LayoutCallback, DialogListener, VideoEventListener {

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    boolean isFullscreen;
    ArrayList<VNote> noteList;
    LinearLayout layoutContainer;
    RoboExoPlayerView playerView;
    TextView txt_VideoTitle;
    int lastWindowIndex;
    long lastPosition;
    TextView txt_Header;
    TextView txt_Subheader;
    TextView txt_Detail;
    TextView txt_Caption;
    TextView txt_Footer;
    TextView txt_DownloadPercent;
    ProgressBar progressBar;
    HoloCircularProgressBar downloadProgressBar;
    private NotificationCompat.Builder mBuilder;
    private int mChunksDownloaded;
    private boolean mIsonline;
    private int mManifest1Size;
    private int mManifest2Size;
    private int mManifest3Size;
    private NotificationManager mNotifyManager;
    RecyclerView recyclerView;
    TestListAdapter testAdapter;
    String productContentCode;
    String contentName;
    String contentType;
    String contentUrl;
    String contentKey;
    String authToken;
    boolean isLoaded = false;
    private boolean mIsResumePlay = false;
    private boolean mIsDestroyed = false;
    private boolean mIsDownloadstarted = false;
    int watchedSeconds = 0;

    @Override
    public void onResume() {
        super.onResume();
        watchedSeconds = 0;
        if (PrefUtils.getBoolean("pref_key_test_done", false, getActivity())) {
            PrefUtils.putBoolean("pref_key_test_done", false, getActivity());
            if (testAdapter != null) {
                String mDbName = CommonUtils.getProductDbName(getActivity());
                ArrayList<ContentItem> arrListTest = null;
                DataManager mDataManager = DataManager.getInstance(getActivity());
                arrListTest = mDataManager.openDatabase(mDbName, false)
                        .getContentList(PrefUtils.getString("pref_key_selected_module_code", "", getActivity()), "02", CommonUtils.getUserCode(getActivity()));
                if (arrListTest != null && arrListTest.size() > 0) {
                    arrListTest.get(0).setContentStatus("R");
                    testAdapter.setItems(arrListTest);
                    testAdapter.refreshItems();
                }
            }
        }
        if (isLoaded) {
            loadVideo(contentUrl, false, lastPosition, lastWindowIndex, noteList, isFullscreen, 0L, 0L, mIsonline, playerView.getSelectedVideoSpeed(), playerView.getSubTitleUrl());
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        isLoaded = true;
        if (playerView != null && playerView.getPlayer() != null) {
            lastPosition = playerView.getPlayer().h();
            lastWindowIndex = playerView.getPlayer().f();
        }
        String mDbName = CommonUtils.getProductDbName(getActivity());
        DataManager mDataManager = DataManager.getInstance(getActivity());
        mDataManager.openDatabase(mDbName, false).saveVideoProgress(productContentCode, lastPosition, lastWindowIndex);
        playerView.releasePlayer();

        RequestQueueManager.getInstance(getActivity()).cancelAll(AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL.toString());
    }

    @Override
    public void onSuccess(String json) {

    }

    @Override
    public void playVideoFile(String contentKey) {
        this.contentKey = contentKey;
        playerView.preparePlayer(
                new Uri[]{Uri.parse(this.contentKey)},
                "",
                false,
                ((RoboApplication) getActivity().getApplication()).hasExtensions() ? 1 : 0,
                ((RoboApplication) getActivity().getApplication()).buildDataSourceFactory(true, BANDWIDTH_METER),
                BANDWIDTH_METER,
                mIsResumePlay);
    }


    public class DownloadTask extends AsyncTask<SyncItem, Float, Object> {

        private final Pattern REGEX_URI = Pattern.compile("URI=\"(.+?)\"");
        AppScreen.RequestType manifestType;

        public DownloadTask(AppScreen.RequestType requestType) {
            manifestType = requestType;
        }

        @Override
        protected Object doInBackground(SyncItem... params) {
            return downloadInBackground(params);
        }

        private Object parseManifest(FileDownloadResponse resVideoDownload, boolean fileWrite, String keyFilePath, String tempFilePath) {
            ByteArrayInputStream bais = new ByteArrayInputStream(resVideoDownload.getFileBytes());
            BufferedReader in = new BufferedReader(new InputStreamReader(bais));
            String url = "";
            Queue<String> extraLines = new LinkedList<>();
            String line = null;
            Object downloadData = null;
            try {
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    extraLines.add(line);
                }
                if (extraLines.size() > 0) {
                    try {
                        if (manifestType == AppScreen.RequestType.VIDEO_DOWNLOAD_MANIFEST_1) {
                            url = contentKey.substring(0, contentKey.lastIndexOf("/") + 1) + resVideoDownload.getFolderName() + File.separator;
                            downloadData = collectSegments(new LineReader(extraLines, in), url, resVideoDownload.getFolderName(), fileWrite, keyFilePath, tempFilePath);
                        } else {
                            url = contentKey.substring(0, contentKey.lastIndexOf("/") + 1);
                            downloadData = collectSegments(new LineReader(extraLines, in), url, "", fileWrite, keyFilePath, tempFilePath);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // an unreadable manifest yields no download data
            } finally {
                Util.closeQuietly(in);
            }
            return downloadData;
        }

        // Collects stream and segment URLs from an HLS playlist; when writing, a copy is saved whose
        // key URI points to the local key file, and it replaces the manifest once the key is fetched.
        private ArrayList<String[]> collectSegments(LineReader lineReader, String requestUrl, String streamName, boolean fileWrite, String keyFilePath, String tempFilePath) throws IOException {
            ArrayList<String[]> arrPair = new ArrayList<>();
            String line = "";
            String keyUri = "";
            String manifestLine = "";
            BufferedWriter bufferedWriter = null;
            if (fileWrite) {
                new File(tempFilePath).createNewFile();
                bufferedWriter = new BufferedWriter(new FileWriter(new File(tempFilePath)));
            }
            try {
                while (lineReader.hasNext()) {
                    manifestLine = lineReader.next();
                    if (manifestLine.startsWith("#EXT-X-STREAM-INF")) {
                        line = lineReader.next();
                        manifestLine += "\n" + line;
                        streamName = line.substring(0, line.indexOf("/"));
                        arrPair.add(new String[]{requestUrl + line, streamName, ""});
                    } else if (manifestLine.startsWith("#EXT-X-I-FRAME-STREAM-INF")) {
                        line = matchGroup(manifestLine, REGEX_URI);
                        streamName = line.substring(0, line.indexOf("/"));
                        arrPair.add(new String[]{requestUrl + line, streamName, ""});
                    } else if (manifestLine.startsWith("#EXTINF")) {
                        line = lineReader.next();
                        manifestLine += "\n" + line;
                        arrPair.add(new String[]{requestUrl + line, streamName, line});
                    } else if (manifestLine.startsWith("#EXT-X-KEY")) {
                        keyUri = matchGroup(manifestLine, REGEX_URI);
                        manifestLine = manifestLine.replace(keyUri, productContentCode.toLowerCase() + ".key");
                    }
                    if (fileWrite) {
                        bufferedWriter.write(manifestLine + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (fileWrite && !keyUri.isEmpty()) {
                requestUrl = tempFilePath.substring(0, tempFilePath.lastIndexOf("/") + 1);
                String response = CommonUtils.downloadFileToDirectory(authToken, productContentCode.toLowerCase() + ".key", requestUrl);
                if (!response.equals("fail")) {
                    File mManifestFile = new File(keyFilePath);
                    mManifestFile.delete();
                    new File(tempFilePath).renameTo(mManifestFile);
                }
            }
            return arrPair;
        }

        private boolean isInsideDirectory(File baseDir, File target) throws IOException {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        }

        private void showInProgressNotification() {
            mBuilder.setContentTitle(txt_VideoTitle.getText().toString())
                    .setContentText("Download in progress")
                    .setSmallIcon(R.mipmap.ic_launcher_robomate);
        }

        private void updateProgressNotification(int progress1) {
            if (progress1 == 0) {
                return;
            }
            try {
                mBuilder.setProgress(100, progress1, false);
                if (progress1 < 100) {
                    mBuilder.setContentText("Download in progress " + progress1 + "/100");
                } else {
                    mBuilder.setProgress(0, 0, true);
                    mBuilder.setContentText("Verifying Download.");
                }

                mNotifyManager.notify(1, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showCompletionNotification(boolean success) {
            if (success) {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_robomate)
                        .setContentTitle(txt_VideoTitle.getText().toString())
                        .setContentText("Download Completed.").setProgress(0, 0, false);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Action_performed", "video_downloaded");
                hashMap.put("status", "completed");
                hashMap.put("course_name", CommonUtils.getProductName(getActivity()));
                hashMap.put("subject_name", PrefUtils.getString("pref_key_course_structure_subject_display_name", "", getActivity()));
                CommonUtils.trackEvent(getActivity(), hashMap, "Content_View");
            } else {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_robomate)
                        .setContentTitle(txt_VideoTitle.getText().toString())
                        .setContentText("Download Intrrupted/Aborted.").setProgress(0, 0, false);
            }
            Intent intentLanding = getActivity().getPackageManager().getLaunchIntentForPackage(
                    getActivity().getPackageName());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
            stackBuilder.addParentStack(LandingPage.class);
            stackBuilder.addNextIntent(intentLanding);
            PendingIntent resultLandingPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultLandingPendingIntent);
            mNotifyManager.notify(1, mBuilder.build());
        }

        private void ensureNotificationBuilder() {
            if (mNotifyManager == null)
                mNotifyManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
            if (mBuilder == null)
                mBuilder = new NotificationCompat.Builder(getActivity());
        }

        private void showStartedNotification() {

            mBuilder.setSmallIcon(R.mipmap.ic_launcher_robomate)
                    .setContentTitle(txt_VideoTitle.getText().toString())
                    .setContentText("Started");
            mBuilder.setProgress(0, 0, true);
            Intent intentLanding = getActivity().getPackageManager().getLaunchIntentForPackage(
                    getActivity().getPackageName());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
            stackBuilder.addParentStack(LandingPage.class);
            stackBuilder.addNextIntent(intentLanding);
            PendingIntent resultLandingPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultLandingPendingIntent);
            mNotifyManager.notify(1, mBuilder.build());
        }


        // Returns the buffered lines first, then the reader's remaining non-blank lines, trimmed.
        private class LineReader {
            private final BufferedReader reader;
            private final Queue<String> extraLines;
            private String next;

            public LineReader(Queue<String> extraLines, BufferedReader reader) {
                this.extraLines = extraLines;
                this.reader = reader;
            }

            public boolean hasNext() throws IOException {
                if (next != null) {
                    return true;
                } else if (!extraLines.isEmpty()) {
                    next = extraLines.poll();
                    return true;
                } else {
                    while ((next = reader.readLine()) != null) {
                        next = next.trim();
                        if (!next.isEmpty()) {
                            break;
                        }
                    }
                    return next != null;
                }
            }

            public String next() throws IOException {
                String result = null;
                if (hasNext()) {
                    result = next;
                    next = null;
                }
                return result;
            }
        }

        protected Object downloadInBackground(SyncItem... params) {
            Object downloadData = null;
            FileDownloadResponse resVideoDownload = null;
            try {
                if (mIsDownloadstarted) {
                    String mDbName = CommonUtils.getProductDbName(getActivity());
                    DataManager mDataManager;

                    String line = "";
                    switch (manifestType) {
                        case APP_DOWNLOAD_MANIFEST:
                            showInProgressNotification();
                            resVideoDownload = (FileDownloadResponse) params[0];
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("VDL", "resVideoDownload.getFileName()" + resVideoDownload.getFileName());
                            }
                            line = getActivity().getExternalFilesDir(null) + File.separator + resVideoDownload.getFilePath() + File.separator + resVideoDownload.getFileName();
                            mDataManager = DataManager.getInstance(getActivity());
                            mDataManager.openDatabase(mDbName, false).updateDownloadStatus(productContentCode, 1);
                            CommonUtils.writeFile(new String(resVideoDownload.getFileBytes()), line, true);
                            downloadData = parseManifest(resVideoDownload, false, "", "");
                            if (downloadData != null) {
                                return downloadData;
                            }
                            break;
                        case VIDEO_DOWNLOAD_MANIFEST_1:
                            resVideoDownload = (FileDownloadResponse) params[0];
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("VDL", "resVideoDownload.getFileName()" + resVideoDownload.getFileName());
                            }
                            line = getActivity().getExternalFilesDir(null) + File.separator + resVideoDownload.getFilePath() + File.separator + resVideoDownload.getFileName();
                            String tempFilePath = getActivity().getExternalFilesDir(null) + File.separator + resVideoDownload.getFilePath() + File.separator + "temp.txt";
                            CommonUtils.writeFile(new String(resVideoDownload.getFileBytes()), line, true);
                            downloadData = parseManifest(resVideoDownload, true, line, tempFilePath);
                            if (downloadData != null) {
                                return downloadData;
                            }
                            break;
                        case VIDEO_DOWNLOAD_CHUNKS:
                            resVideoDownload = (FileDownloadResponse) params[0];
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("VDL", "resVideoDownload.getFileName()" + resVideoDownload.getFileName());
                            }
                            String contentDir = getActivity().getExternalFilesDir(null) + File.separator + CommonUtils.getSpiCode(getActivity()) + File.separator + PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity()) + File.separator + productContentCode + File.separator;
                            line = contentDir + resVideoDownload.getFolderName() + File.separator;
                            if (!isInsideDirectory(new File(contentDir), new File(line + resVideoDownload.getFileName()))) {
                                throw new IOException("Segment path outside content directory");
                            }
                            if (!new File(line + resVideoDownload.getFileName()).exists()) {
                                CommonUtils.downloadFileWithToken(resVideoDownload.getFilePath(), resVideoDownload.getFileName(), line, "");
                            }
                            if (mManifest1Size != 0 && mManifest2Size == 0 && mManifest3Size == 0) {
                                int totalChunks = mManifest1Size * 3;
                                publishProgress((float) mChunksDownloaded / totalChunks);
                            }
                            if (mManifest1Size != 0 && mManifest2Size != 0 && mManifest3Size == 0) {
                                int totalChunks = mManifest1Size + (mManifest2Size * 2);
                                publishProgress((float) mChunksDownloaded / totalChunks);
                            }
                            if (mManifest1Size != 0 && mManifest2Size != 0 && mManifest3Size != 0) {
                                int totalChunks = mManifest1Size + mManifest2Size + mManifest3Size;
                                publishProgress((float) mChunksDownloaded / totalChunks);
                            }
                            break;
                        case VIDEO_DOWNLOAD_VERIFY:
                            mDataManager = DataManager.getInstance(getActivity());
                            mDataManager.openDatabase(mDbName, false).updateDownloadStatus(productContentCode, 2);
                            break;
                        default:
                            downloadData = null;
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                cancel(true);
                showCompletionNotification(false);
            }
            return downloadData;
        }

        @Override
        protected void onProgressUpdate(final Float... values) {
            super.onProgressUpdate(values);
            if (getActivity() != null && isAdded() && !mIsDestroyed && mIsDownloadstarted) {
                downloadProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && isAdded() && !mIsDestroyed) {
                            updateProgressNotification((int) (values[0] * 100.0F));
                            txt_DownloadPercent.setText((int) (values[0] * 100.0F) + "%");
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("VDL", "onProgressUpdate-->" + String.valueOf(values[0]));
                            }
                            downloadProgressBar.setProgress(values[0]);
                        }
                    }
                }, 0L);
            }
        }


    }
}
