/*
 * Shows a full-screen, non-cancelable dialog that lists running apps and offers two actions: go
 * back, or end every other running process. The constructor inflates and wires the whole layout at
 * once. The list, its adapter and the AlertListener are supplied only by setChapters. setChapters
 * must therefore run before either button is tapped, because both click handlers call the listener
 * right after dismissing. show only displays the dialog that is already built.
 */
package com.quanenia.roboassessment.test.views;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanenia.model.RunningAppInfo;
import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.test.adapter.AppInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import lorritra.listener.AlertListener;
import lorritra.lorritra.CommonUtils;

/**
 * Full-screen dialog that lists the running apps and lets the user end all of them.
 */
public class KillBackgroundAppsDialog {

    private final Context mContext;
    private View mView;
    private Dialog mPopup;
    /**
     * Callback told which button closed the dialog; it is assigned only in setChapters.
     */
    private AlertListener mListner;
    /**
     * List given to setChapters; the adapter is filled with the same list.
     */
    ArrayList<RunningAppInfo> chapters;
    RecyclerView recyclerView;
    AppInfoAdapter adapter;



    /**
     * Builds the whole view hierarchy immediately, so setChapters and show need no further setup.
     */
    public KillBackgroundAppsDialog(Context ctx) {
        mContext = ctx;
        initView();
    }

    /**
     * Inflates the dialog layout and wires the back and end-all buttons.
     */

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R2.layout.background_appinfo, null);
        // The NoTitleBar theme, the no-title feature and the MATCH_PARENT window size together
        // make the dialog cover the screen.
        mPopup = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        mPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back-key and outside-touch cancelling are off, so the two buttons are the only ways to
        // close the dialog.
        mPopup.setCancelable(false);
        mPopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mPopup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A transparent window background lets the inflated layout's own background show instead
        // of the dialog frame.
        mPopup.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        mPopup.setContentView(mView);

        TextView tvInfo=(TextView)mView.findViewById(R2.id.tvInfo);

        // The message resource is a format pattern whose placeholder is filled with the app-name
        // resource.
        tvInfo.setText(String.format(mContext.getResources().getString(R2.StringKeys.msg_kill_other_App),mContext.getResources().getString(R2.StringKeys.custom_app_name)));
        recyclerView = (RecyclerView) mView.findViewById(R2.id.recyclerview);
        final TextView backButton = (TextView) mView.findViewById(R2.id.backbutton);

        CommonUtils.setTextViewStyle(mContext,backButton, "~", Color.parseColor("#ffffff"), 0, -1);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the back button is reported to the listener.
                mPopup.dismiss();
                mListner.onViewClicked(backButton);
            }
        });

        final TextView tvEndAll =(TextView)mView.findViewById(R2.id.tvEndAll);

        tvEndAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

                // End every process except this app's own
                for (ActivityManager.RunningAppProcessInfo p : pids) {

                    // Only a process whose name equals this app's package name, ignoring case, is
                    // skipped.
                    if (!p.processName.equalsIgnoreCase(mContext.getPackageName())) {
                        // Each other process gets three kill attempts in turn: by pid, by sending
                        // SIGNAL_KILL to that pid, and by asking ActivityManager to kill
                        // background processes of that name.
                        Process.killProcess(p.pid);
                        Process.sendSignal(p.pid, Process.SIGNAL_KILL);
                        am.killBackgroundProcesses(p.processName);

                        Log.d("SAN","killled-->"+p.processName);
                    }
                }


                // The dialog closes and the listener is told after the loop, whatever the kill
                // calls achieved.
                mPopup.dismiss();
                mListner.onViewClicked(tvEndAll);
            }
        });


    }

    /**
     * Shows the dialog.
     */
    public void show() {
        mPopup.show();
    }



    /**
     * Stores the listener and list, then sets a vertical linear layout with divider lines and a
     * new AppInfoAdapter filled with the list. Each call adds another divider decoration to the
     * same RecyclerView.
     */
    public void setChapters(ArrayList<RunningAppInfo> rRunningAppInfoList, AlertListener rListner)
    {
        mListner=rListner;
        chapters = rRunningAppInfoList;
        //LayoutManager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) mLayoutManager).getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        //Adapter


        adapter = new AppInfoAdapter(mContext);
        recyclerView.setAdapter(adapter);

        adapter.setItems(rRunningAppInfoList);
    }


}
