/*
 * Shows a dialog that lists answer sheet items with checkboxes. On delete, it removes each checked
 * item's downloaded folder and its stored subjective answer sheets. Callers build it, call
 * setListener and loadItems, then show it. The list adapter reports checkbox changes back through
 * onModelLoaded, which copies the checked flag onto the shared items list. The delete runs in an
 * AsyncTask behind a progress dialog. Each way out (back, cancel, finished delete) dismisses the
 * dialog and calls the listener's onRefresh.
 */
package com.quanenia.robomateplus.learning.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.roboassessment.callback.ModelCallback;
import com.quanenia.robomateplus.adapter.TestDataAdapter;
import com.quanenia.robomateplus.listener.OnRefreshListener;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.AnswerSheetItem;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

/**
 * Acts as the ModelCallback handed to the adapter, so checkbox toggles land on this dialog's items
 * list.
 */
public class SubjectivePaperDeleteDialog implements ModelCallback {

    private final Context mContext;
    private int mDeviceDensity, mWidth;
    private Dialog mPopup;
    private View mView;
    /**
     * Holds the caller's list by reference, so checked flags set here are seen by the caller, and
     * the delete task reads them.
     */
    ArrayList<AnswerSheetItem> items;
    RecyclerView recyclerView;
    TestDataAdapter adapter;
    /**
     * Must be set before any button is pressed, since every close path calls onRefresh on it with
     * no null check.
     */
    OnRefreshListener listener;

    public SubjectivePaperDeleteDialog(Context context) {
        this.mContext = context;
        initView();

    }

    private void initView() {

        mDeviceDensity = mContext.getResources().getDisplayMetrics().densityDpi;
        mWidth = (int) (mWidth * (mDeviceDensity * 1.0f / DisplayMetrics.DENSITY_DEFAULT));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.subjective_paper_delete, null);

        mPopup = new Dialog(mContext, R.style.CustomDialogTheme);

        mPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The back key and outside touches cannot close it, so the three buttons are the only
        // exits and each one triggers a refresh.
        mPopup.setCancelable(false);

        mPopup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Swaps the window's default background for transparent, so only the inflated layout is
        // drawn.
        mPopup.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        mPopup.setContentView(mView);

        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_tests);
        TextView backButton = (TextView) mView.findViewById(R.id.backbutton);
        Button btnCancel = (Button) mView.findViewById(R.id.btnRestoreMemoryCancel);
        Button btnClear = (Button) mView.findViewById(R.id.btnDelete);

        CommonUtils.setTypeface2(mContext, btnCancel, mContext.getString(R.string.opensans_regular_2));

        CommonUtils.setTypeface2(mContext, btnClear, mContext.getString(R.string.opensans_regular_2));

        CommonUtils.setTextViewStyle(mContext, backButton, "~", Color.parseColor("#878787"), 0, -1.0f);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopup.dismiss();
                listener.onRefresh();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopup.dismiss();
                listener.onRefresh();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onPreExecute shows the progress dialog on the UI thread, doInBackground does the
                // deletion off it, and onPostExecute closes everything back on the UI thread.
                new AsyncTask<Void, Integer, Boolean>() {
                    // Deletes the downloaded files and the stored records of every checked test.
                    protected Boolean clearSelectedTests(Void... aVoid) {
                        String dbname = CommonUtils.getProductDbName(mContext);
                        // Reads the checked flags when the task runs, so toggles made through
                        // onModelLoaded before the press are included.
                        for (AnswerSheetItem item : items) {
                            if (item.isChecked()) {
                                // A size of "-" skips the folder deletion, while the database rows
                                // are removed either way. For example, user code U and test code T
                                // removes <external files dir>/U/T and everything in it.
                                if (!item.getSize().equals("-")) {
                                    CommonUtils.deleteRecursively(new File(new File(mContext.getExternalFilesDir(null),
                                            CommonUtils.getUserCode(mContext)), item.getTestCode()));
                                }
                                DataManager.getInstance(mContext).getDatabaseHelper(dbname, false).deleteSubjectiveAnswersheets(item);
                            }
                        }
                        // Always returns true, and onClearFinished ignores the value and reports
                        // success regardless.
                        return true;
                    }

                    protected void onClearFinished(Boolean result) {
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(mContext, "Test data cleared successfully.", Toast.LENGTH_LONG,
                                Gravity.CENTER);
                        mPopup.dismiss();
                        listener.onRefresh();
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return clearSelectedTests(voids);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        onClearFinished(aBoolean);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        CommonUtils.showProgressDialog(mContext.getResources().getString(R.string.al_please_wait), mContext);
                    }
                }.execute();
            }
        });
    }


    /**
     * loadItems must run before the user can press delete, because the delete task iterates items.
     */
    public void show() {
        mPopup.show();
    }

    @Override
    public void onModelLoaded(AnswerSheetItem item) {
        // Matches on test code ignoring case and updates only the first match. An unmatched item
        // changes nothing, yet the adapter is still handed the list again.
        for (AnswerSheetItem modelItem : items) {
            if (item.getTestCode().equalsIgnoreCase(modelItem.getTestCode())) {
                modelItem.setChecked(item.isChecked());
                break;
            }
        }
        adapter.setItems(items);
    }

    public void setListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the list by reference and builds a new vertical layout manager, divider and adapter
     * that calls back into this dialog.
     */
    public void loadItems(ArrayList<AnswerSheetItem> itemArrayList) {
        this.items = itemArrayList;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new TestDataAdapter(mContext, this);
        recyclerView.setAdapter(adapter);
        adapter.setItems(itemArrayList);
    }
}
