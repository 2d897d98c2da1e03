/*
 * Shows a row of ScheduleDay entries with day name, date number, an optional month name and a dot
 * for days that have a scheduled lecture. One position is selected, the first by default, and its
 * date is drawn on a filled circle whose drawable depends on whether a lecture exists and whether
 * it is completed. A tap selects the day, rebinds every row so the previous selection is redrawn,
 * and then sends the day's getDayMonthYear value to the OnTextSelectedListener. getItemCount reads
 * the list directly, so setMonths must be called before the list is laid out.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenia.robomateplus.learning.schedule.ScheduleDay;
import com.quanenia.robomateplus.listener.OnTextSelectedListener;
import com.robomateplus.holyheart.R;
import lorritra.lorritra.CommonUtils;

import java.util.ArrayList;

public class MonthSelectorAdapter extends RecyclerView.Adapter<MonthSelectorAdapter.MonthViewHolder> {

    Context mContext;
    OnTextSelectedListener mListener;
    ArrayList<ScheduleDay> mMonths;
    /**
     * Starts at 0, so the first day is highlighted before any tap.
     */
    int mSelectedPosition = 0;

    public MonthSelectorAdapter(Context context, OnTextSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mMonths.size();
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final MonthViewHolder holder, final int position) {

        ScheduleDay day = mMonths.get(position);

        CommonUtils.setTypeface2(mContext,
                holder.getDateView(), mContext.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(mContext,
                holder.getDayView(), mContext.getString(R.string.opensans_regular_2));
        // The dot appears only when getLectureScheduled is non-empty, using the completed drawable
        // for completed days and the planned drawable otherwise.
        if (!TextUtils.isEmpty(day.getLectureScheduled())) {
            holder.dot.setVisibility(View.VISIBLE);
            if (day.isCompleted()) {
                holder.dot.setImageDrawable(mContext.getResources().getDrawable(R.drawable.round_background_completed));
            } else {
                holder.dot.setImageDrawable(mContext.getResources().getDrawable(R.drawable.round_background_planned));
            }
        } else {
            holder.dot.setVisibility(View.GONE);
        }
        // A selected day with no lecture gets bg_calendar_selector, a completed one gets
        // circle_solid_red_bg, and any other gets circle_solid_planned_bg; the date text is white
        // in all three cases.
        if (mSelectedPosition == position) {
            holder.getContainer().setBackgroundColor(Color.WHITE);
            if (TextUtils.isEmpty(day.getLectureScheduled())) {
                holder.getDateView().setBackground(mContext.getResources().getDrawable(R.drawable.bg_calendar_selector));
            } else {
                if (day.isCompleted()) {
                    holder.getDateView().setBackground(mContext.getResources().getDrawable(R.drawable.circle_solid_red_bg));
                } else {
                    holder.getDateView().setBackground(mContext.getResources().getDrawable(R.drawable.circle_solid_planned_bg));
                }
            }
            holder.getDateView().setTextColor(Color.WHITE);
        } else {
            holder.getDateView().setTextColor(mContext.getResources().getColor(R.color.landing_date_text_color));
            // The circle background is removed so a recycled holder that was selected earlier does
            // not keep it.
            holder.getDateView().setBackground(null);
            holder.getContainer().setBackgroundColor(mContext.getResources().getColor(R.color.landingpage_selected_date_lable_color));
        }
        holder.getDayView().setText(day.getDayName());
        // String.valueOf turns the value into text; if getDay returns an int, passing it to
        // setText directly would be treated as a string resource id.
        holder.getDateView().setText(String.valueOf(day.getDay()));
        // The month label is hidden when the day carries no month name, so only days that carry
        // one show it.
        if (TextUtils.isEmpty(day.getMonthName())) {
            holder.getMonthView().setVisibility(View.GONE);
        } else {
            holder.getMonthView().setVisibility(View.VISIBLE);
            holder.getMonthView().setText(day.getMonthName());
        }
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row, which removes the old highlight; the
                // listener is called after the new position has been stored.
                mSelectedPosition = position;
                notifyDataSetChanged();
                mListener.onTextSelected(mMonths.get(mSelectedPosition).getDayMonthYear());
            }
        });
    }

    /**
     * Holds the day, date and month labels, the dot image and the row view itself, which is also
     * the click target.
     */
    public static class MonthViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDays;
        private final TextView tvDate;
        private final TextView tvMonth;
        View container;
        View divider;
        ImageView dot;

        public MonthViewHolder(View itemView) {
            super(itemView);
            tvDays = (TextView) itemView.findViewById(R.id.tvdays);
            tvDate = (TextView) itemView.findViewById(R.id.tvdate);
            tvMonth = (TextView) itemView.findViewById(R.id.tvmonth);
            divider = itemView.findViewById(R.id.txtDivider);
            dot = (ImageView) itemView.findViewById(R.id.img_dot);
            container = itemView;
        }

        private TextView getDayView() {
            return tvDays;
        }

        private TextView getDateView() {
            return tvDate;
        }

        private TextView getMonthView() {
            return tvMonth;
        }

        private View getContainer() {
            return container;
        }
    }

    /**
     * Keeps the list by reference without notifying; the caller must refresh the list afterwards.
     */
    public void setMonths(ArrayList<ScheduleDay> months) {
        mMonths = months;
    }

    public MonthViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.month_selector_list_item, parent, false);
        return new MonthViewHolder(view);
    }

    /**
     * Unlike setMonths, this redraws all rows at once so the new highlight shows immediately.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }
}
