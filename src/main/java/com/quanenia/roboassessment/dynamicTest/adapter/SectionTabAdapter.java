/*
 * Renders a row of section tabs, one per QuestionAttempt, with the section name as the button text
 * and an indicator view marking the selected tab. The adapter keeps selectedIndex itself. A tap
 * records the new index and reports the tab and position to the PositionCallback, while
 * setSelectedTab sets the index and rebinds every row. The constructor flag picks one of two
 * colour schemes for selected and unselected tabs.
 */
package com.quanenia.roboassessment.dynamicTest.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanenia.model.QuestionAttempt;
import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.callback.PositionCallback;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class SectionTabAdapter extends RecyclerView.Adapter {

    ArrayList<QuestionAttempt> tabs;
    /**
     * Index of the tab drawn as selected. It starts at the first tab.
     */
    int selectedIndex = 0;
    Context context;
    PositionCallback listener;
    /**
     * true gives black text and a black indicator on the selected tab with gray text elsewhere.
     * false gives bold white text and a yellow indicator on the selected tab with dim white
     * regular text elsewhere.
     */
    Boolean isHighlighted;

    public SectionTabAdapter(Context context, PositionCallback listener, boolean isHighlighted) {
        this.context = context;
        this.listener = listener;
        this.isHighlighted = isHighlighted;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null list and an empty one.
        return (tabs != null && tabs.size() > 0) ? tabs.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTab((TabHolder) holder, position);
    }

    public void bindTab(TabHolder holder, final int position) {

        CommonUtils.setTypeface2(context, holder.button, context.getString(R2.StringKeys.opensans_regular_2));

        // Each branch sets the colour, typeface and indicator, because a recycled holder may still
        // carry the other state. setBackground(null) clears an indicator left over from a row that
        // was previously selected.
        if (isHighlighted)
        {
            if (selectedIndex == position) {
                holder.button.setTextColor(context.getResources().getColor(R2.color.black));
                holder.indicator.setBackgroundColor(context.getResources().getColor(R2.color.black));
                CommonUtils.setTypeface2(context, holder.button, context.getString(R2.StringKeys.opensans_regular_2));
            } else {
                holder.button.setTextColor(context.getResources().getColor(R2.color.gray));
                CommonUtils.setTypeface2(context, holder.button, context.getString(R2.StringKeys.opensans_regular_2));
                holder.indicator.setBackground(null);
            }

            // The 16sp size is applied only in the highlighted scheme, and only when the helper's
            // mobile user agent check passes.
            if (CommonUtils.isMobileUserAgent(context))
            {
                holder.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

        }
        else {
            if (selectedIndex == position) {
                holder.button.setTextColor(context.getResources().getColor(R2.color.white));
                holder.indicator.setBackgroundColor(context.getResources().getColor(R2.color.dyn_filter_yellow));
                CommonUtils.setTypeface2(context, holder.button, context.getString(R2.StringKeys.opensans_bold_3));
            } else {
                holder.button.setTextColor(context.getResources().getColor(R2.color.dimwhite));
                CommonUtils.setTypeface2(context, holder.button, context.getString(R2.StringKeys.opensans_regular_2));
                holder.indicator.setBackground(null);
            }
        }
        // Section names are parsed as HTML. From API 24 the overload with flags is used, where 0
        // equals FROM_HTML_MODE_LEGACY, and older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.button.setText(Html.fromHtml(tabs.get(position).getSectionName(), 0));
        } else {
            holder.button.setText(Html.fromHtml(tabs.get(position).getSectionName()));
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index changes here but no rows are rebound, so the new styling shows once
                // the adapter rebinds, for example through setSelectedTab.
                selectedIndex = position;
                listener.onPositionClick(tabs.get(position), position);
            }
        });
    }

    /**
     * Only stores the list and does not notify the adapter.
     */
    public void setTabs(ArrayList<QuestionAttempt> tabs) {
        this.tabs = tabs;
    }

    public TabHolder createTabHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R2.layout.list_item_section_header_tab, parent, false);
        return new TabHolder(view);
    }

    /**
     * Rebinds every row so that both the old and the new tab restyle. For example, moving from 0
     * to 2 turns tab 0 to the unselected style and gives tab 2 the selected one.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedIndex = selectedTab;
        notifyDataSetChanged();
    }

    public static class TabHolder extends RecyclerView.ViewHolder {

        Button button;
        View indicator;
        View divider;
        LinearLayout container;

        /**
         * Views are looked up once so that bindTab can reuse them for every position this holder
         * is bound to.
         */
        public TabHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R2.id.btnCourse);
            indicator = itemView.findViewById(R2.id.indicator);
            divider = itemView.findViewById(R2.id.divider_vertical);
            container = (LinearLayout) itemView.findViewById(R2.id.mainContainer);
        }
    }

}
