package com.quanenia.robomateplus.learning.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.test.adapter.TestListAdapter;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.ContentItem;
import com.quanenia.response.FileDownloadResponse;
import com.robomateplus.holyheart.R;
import lorritra.customdialog.DialogListener;
import lorritra.lorritra.AppScreen.RequestType;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.videoview.VideoEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Queue;

public class CourseStructureTab extends Fragment implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2, com.google.android.youtube.player.d_2.a_2,
        PlayerAsyncListener, SyncListener, LayoutCallback, DialogListener, VideoEventListener {

    public interface CourseActionListener {
        public void onCodeChanged(String code);

        public void onAction(int state, String code);
    }

    CourseActionListener listener;
    TestListAdapter testAdapter;
    LinearLayout containerLayout;
    TextView titleView;
    TextView durationView;
    TextView dateView;

    TextView chapterText;
    ProgressBar progressBar;
    TextView statusView;
    TextView hintLabel;

    /**
     * The manifest sizes stay zero until their responses arrive, and completion is judged against
     * their sum.
     */
    private int mChunksDownloaded;
    private int mDownloadStatus;
    private int mManifest1Size;
    private int mManifest2Size;
    private int mManifest3Size;

    String productContentCode;
    String chapterCode;
    String chapterName;
    String moduleCode;
    String contentUrl;
    private boolean mIsDownloadCompleted = false;
    private boolean mIsDestroyed = false;
    private boolean mIsDownloadstarted = false;

    /**
     * Builds the content lists for the selected module from the product database, one list per
     * content type code.
     */
    public class ContentLoadTask extends AsyncTask {
        boolean hasSecondaryTitle = false;

        protected ArrayList<ArrayList<ContentItem>> doInBackground(Void... params) {

            String dbname = CommonUtils.getProductDbName(getActivity());
            String[] strArrContentTypeCode = DataManager.getInstance(getActivity())
                    .getDatabase(dbname, false).getContentTypeCodes(
                            PrefUtils.getString("pref_key_selected_module_code", "", getActivity()));

            ArrayList<ArrayList<ContentItem>> arrAssesmentList = new ArrayList<>();
            ArrayList<ContentItem> arr = new ArrayList<>();

            // With no content type codes, an empty list is returned.
            if (strArrContentTypeCode.length > 0) {
                for (int i = 0; i < strArrContentTypeCode.length; i++) {
                    Log.d("SAN", "strArrContentTypeCode[" + i + "]--->" + strArrContentTypeCode[i]);
                    if (strArrContentTypeCode[i]
                            .equalsIgnoreCase("11")) {
                        ArrayList<ContentItem> r1 = DataManager.getInstance(getActivity())
                                .getDatabase(dbname, false)
                                .getContentList(PrefUtils.getString("pref_key_selected_module_code",
                                        "", getActivity()),
                                        strArrContentTypeCode[i], CommonUtils.getUserCode(getActivity()));
                        {
                            String url1 = DataManager.getInstance(getActivity())
                                    .getDatabase(dbname, false)
                                    .getContentFileUrl(r1.get(0).getProductContentCode());

                            // An empty URL leaves the item unchanged and keeps the fallback list
                            // in play.
                            if (!TextUtils.isEmpty(url1)) {
                                r1.get(0).setProductContentFileUrl(url1);
                                hasSecondaryTitle = true;
                            }

                            arrAssesmentList.add(r1);

                        }
                        // Ends the loop after a "11" code, so later codes are skipped.
                        break;


                    } else if (strArrContentTypeCode[i]
                            .equalsIgnoreCase("12")) {

                        // A "12" code replaces any earlier "02" list and ends the loop, so codes
                        // after it are never read.
                        arr = DataManager.getInstance(getActivity())
                                .getDatabase(dbname, false)
                                .getContentList(PrefUtils.getString("pref_key_selected_module_code",
                                        "", getActivity()),
                                        strArrContentTypeCode[i], CommonUtils.getUserCode(getActivity()));

                        break;

                    }
                    else

                        if (strArrContentTypeCode[i]
                            .equalsIgnoreCase("01") ||
                            strArrContentTypeCode[i]
                                    .equalsIgnoreCase("09")
                            ||
                                strArrContentTypeCode[i]
                            .equalsIgnoreCase("10")

                            ) {
                        arrAssesmentList.add(
                                DataManager.getInstance(getActivity())
                                        .getDatabase(dbname, false)
                                        .getContentList(PrefUtils.getString("pref_key_selected_module_code",
                                                "", getActivity()),
                                                strArrContentTypeCode[i], CommonUtils.getUserCode
                                                        (getActivity())));
                    } else if (strArrContentTypeCode[i]
                            .equalsIgnoreCase("02")) {

                        // Each "02" code overwrites the previous one, so only the last "02" list
                        // is kept.
                        arr = DataManager.getInstance(getActivity())
                                .getDatabase(dbname, false)
                                .getContentList(PrefUtils
                                                .getString("pref_key_selected_module_code",
                                                        "", getActivity()),
                                        strArrContentTypeCode[i], CommonUtils.getUserCode(getActivity
                                        ()));

                    }

                }

                // The "12" or "02" list is appended only when the "11" item got a file URL. If a
                // URL was found, that list is dropped.
                if (!hasSecondaryTitle) {
                    arrAssesmentList.add(arr);
                }

                return arrAssesmentList;
            } else {
                return arrAssesmentList;
            }
        }

    }

    /**
     * Runs one stage of a video download. manifestType chooses how onPostExecute handles the
     * result and which stage it queues next.
     */
    public class DownloadTask extends AsyncTask<SyncItem, Float, Object> {

        RequestType manifestType;

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The fragment must still be attached, because every branch below uses the activity or
            // its resources.
            if (getActivity() != null && isAdded() && !mIsDestroyed) {
                // Results that arrive after the download was stopped are dropped.
                if(!mIsDownloadstarted){
                    return;
                }
                switch (manifestType) {
                    case APP_DOWNLOAD_MANIFEST:
                        ArrayList<String[]> appChunks = (ArrayList<String[]>) o;
                        // Each app manifest entry is fetched as a video manifest and passed a
                        // 1-based index.
                        for (int i = 1; i <= appChunks.size(); i++) {
                            downloadFile(appChunks.get(i - 1),
                                    i,RequestType.VIDEO_DOWNLOAD_MANIFEST_1);
                        }

                        break;
                    case VIDEO_DOWNLOAD_MANIFEST_1:
                        ArrayList<String[]> chunks = (ArrayList<String[]>) o;

                        // each manifest response fills the first manifest size still unset
                        if (mManifest1Size == 0)
                            mManifest1Size = chunks.size();
                        else if (mManifest1Size != 0 && mManifest2Size == 0)
                            mManifest2Size = chunks.size();
                        else if (mManifest1Size != 0 && mManifest2Size != 0 && mManifest3Size ==
                                0)
                            mManifest3Size = chunks.size();

                        for (int i = 0; i < chunks.size(); i++) {
                            FileDownloadResponse chunk = new FileDownloadResponse();
                            chunk.setResult(RequestType.VIDEO_DOWNLOAD_CHUNKS);
                            chunk.setMessage(chunks.get(i)[0]);
                            chunk.setFileName(chunks.get(i)[2]);
                            chunk.setRequestId(chunks.get(i)[1]);
                            // Chunk codes are 1-based within each manifest. Entry fields are
                            // message at 0, request id at 1 and file name at 2.
                            chunk.setCode(i + 1);
                            queueDownload(chunk);
                        }

                        break;
                    case VIDEO_DOWNLOAD_CHUNKS:


                        // Counts finished chunks across all manifests, not per manifest.
                        mChunksDownloaded++;

                        if (getResources().getBoolean(R.bool.is_debug_enabled))
                            Log.d("SAN", "mChunksRemaining-->" + mChunksDownloaded);

                        int size=mManifest1Size+mManifest2Size+mManifest3Size;

                        // Completion needs all three manifest sizes set and the chunk count equal
                        // to their sum. For example, manifests of 4, 5 and 6 chunks queue the
                        // verify step after the 15th chunk. An empty manifest leaves its slot at
                        // zero, so the next response fills that slot instead.
                        if (mManifest1Size != 0 && mManifest2Size != 0 && mManifest3Size != 0  && size==mChunksDownloaded
                                &&
                                !mIsDownloadCompleted) {
                            // Set before queueing so that late chunk results cannot queue a second
                            // verify request.
                            mIsDownloadCompleted = true;
                            FileDownloadResponse verify = new FileDownloadResponse();
                            verify.setResult(RequestType.VIDEO_DOWNLOAD_VERIFY);
                            verify.setMessage("");
                            verify.setFileName("");
                            verify.setRequestId("");
                            verify.setCode(0);
                            queueDownload(verify);
                        }
                        break;

                    case VIDEO_DOWNLOAD_VERIFY:
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string
                                .msg_download_complete), Toast.LENGTH_SHORT, Gravity.CENTER);
                        // Status 2 marks a completed download. It is stored per chapter under
                        // "<chapterCode>_pref_key_video_state".
                        mDownloadStatus = 2;
                        PrefUtils.putBoolean(
                                "pref_key_video_state_changed", true, getActivity());
                        PrefUtils.putInt(
                                String.format("%1$s_pref_key_video_state", chapterCode), mDownloadStatus,
                                getActivity());
                        listener.onAction(mDownloadStatus, chapterCode);
                        updateDownloadButton();
                        showCompletionNotification(true);

                        // Offline, the server status update is skipped and only the local state
                        // records completion.
                        if (CommonUtils.isNetworkConnected(getActivity())) {
                            String studentCode = CommonUtils.getUserCode(getActivity());
                            ApiManager.getInstance(getActivity()).getApiClient().updateVideoDownloadStatus(studentCode, productContentCode, 2, RequestType.USER_VIDEO_DOWNLOAD_STATUS, CourseStructureTab
                                    .this);
                        }

                        break;


                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The started notification is shown only for the app manifest stage, the first step of
            // a download. The builder must exist before it is shown.
            if (manifestType == RequestType.APP_DOWNLOAD_MANIFEST) {
                ensureNotificationBuilder();
                showStartedNotification();
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            handleProgressUpdate(values);
        }

        /**
         * Reads non-blank lines, serving queued extra lines before reading from the reader. Read
         * errors propagate as IOException.
         */
        private class LineReader {
            private final Queue<String> extraLines;
            private final BufferedReader reader;
            private String next;

            public LineReader(Queue<String> extraLines,
                              BufferedReader reader) {
                this.extraLines = extraLines;
                this.reader = reader;
            }

            public boolean hasNext() throws java.io.IOException {
                // A line already fetched is kept until next() takes it, so calling hasNext() more
                // than once does not consume input.
                if (next != null) {
                    return true;
                }

                // Queued lines are returned as they are, without trimming or skipping blanks. Only
                // lines from the reader are trimmed.
                if (!extraLines.isEmpty()) {
                    next = extraLines.poll();
                    return true;
                }

                while ((next = reader.readLine()) != null) {
                    // we need to ensure that tricky lines with just white space won't trip hte
                    // reader.
                    // this code removes all expressions of white space.
                    next = next.trim();
                    if (!next.isEmpty()) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * answers the next line of input
             */
            public String next() throws java.io.IOException {
                // Returns null once both the queue and the reader are exhausted.
                if (hasNext()) {
                    String ret = next;
                    next = null;
                    return ret;
                }
                return null;
            }
        }

    }

}
