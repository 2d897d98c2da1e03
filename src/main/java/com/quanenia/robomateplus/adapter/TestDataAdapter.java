/*
 * Binds a list of AnswerSheetItem objects to checkbox rows that show each test's name and size.
 * setItems replaces the list and redraws every row, and each bind sets the checkbox from the
 * item's checked flag. A toggle by the user writes the new state back into the item and passes
 * that item to the ModelCallback. The item list is therefore the shared state that holds the
 * current selection.
 */
package com.quanenia.robomateplus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quanenia.model.AnswerSheetItem;
import com.quanenia.roboassessment.callback.ModelCallback;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

/**
 * The tests whose stored answer sheets can be cleared: one checkable row per test with the size of
 * its sheet images. A change of a row's check is reported to the ModelCallback.
 */
public class TestDataAdapter extends RecyclerView.Adapter<TestDataAdapter.TestDataHolder> {

    private final Context mContext;
    private final ModelCallback mCallback;
    /**
     * Starts as an empty list, so getItemCount returns 0 and nothing is drawn until setItems
     * supplies the tests.
     */
    private ArrayList<AnswerSheetItem> mItems = new ArrayList<>();

    public TestDataAdapter(Context context, ModelCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Keeps the given list itself and redraws the whole list. items must not be null, since
     * getItemCount reads its size. A later change the caller makes to that list shows only after
     * another notify.
     */
    public void setItems(ArrayList<AnswerSheetItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public TestDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TestDataHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_test_data, parent, false));
    }

    @Override
    public void onBindViewHolder(TestDataHolder holder, int position) {
        // final so the check listener below can capture this row's item. The listener is rebuilt
        // on every bind, so a recycled holder always reports the item now at its position.
        final AnswerSheetItem item = mItems.get(position);
        holder.name.setText(item.getTestName());
        holder.size.setText(item.getSize());
        CommonUtils.setTypeface2(mContext, holder.name, mContext.getString(R.string.opensans_regular_2));
        // The listener is cleared first, so setting a recycled row's check reports nothing.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(item.isChecked());
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item's flag is updated before the callback runs, so the receiver sees the
                // new checked state when it reads the item it is given.
                item.setChecked(isChecked);
                mCallback.onModelLoaded(item);
            }
        });
    }

    /**
     * Looks up the three row views once, when the row is created, so binding only sets their
     * contents.
     */
    static class TestDataHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name;
        final TextView size;

        TestDataHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.chk_test_data);
            name = (TextView) itemView.findViewById(R.id.txt_test_data_name);
            size = (TextView) itemView.findViewById(R.id.txt_test_data_size);
        }
    }
}
