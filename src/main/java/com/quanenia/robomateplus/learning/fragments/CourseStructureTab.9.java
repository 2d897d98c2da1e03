package com.quanenia.robomateplus.learning.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.roboassessment.callback.LayoutCallback;
import java.util.ArrayList;
import lorritra.customdialog.DialogListener;
import lorritra.videoview.VideoEventListener;

public class CourseStructureTab extends Fragment implements View.OnClickListener
        , com.google.android.exoplayer2.ui.a_2.c_2, com.google.android.youtube.player.d_2.a_2, PlayerAsyncListener
        , SyncListener, LayoutCallback, DialogListener, VideoEventListener {

    TextView titleView, dateView;
    ProgressBar progressBar;

    // Loads the course content in the background while the progress bar is shown
    public class ContentLoadTask extends AsyncTask {
        boolean hasSecondaryTitle=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts, so the progress bar
            // shows for the whole load.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread; its return value is passed unchanged to onPostExecute.
            return loadCourseContent((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object arrayList) {
            //Display course structure
            displayCourseContent((ArrayList) arrayList);
        }
    }
}
