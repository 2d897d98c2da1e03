/*
 * Renders a row of subject tabs from a list of Subject items. The tab at selectedPosition gets the
 * selected colour, a bold font and a coloured indicator, and every other tab is styled as
 * unselected. A tab click writes the subject's code, display name, name and text colour to
 * preferences, records the new selection and passes the view and position to the
 * OnViewItemListener. setItems must supply a list before the RecyclerView counts or binds rows.
 * The constructor must run before any holder is built, because holders read the static context it
 * sets.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanenia.model.Subject;
import com.quanenia.robomateplus.listener.OnViewItemListener;
import com.robomateplus.holyheart.R;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.ArrayList;

public class CourseTabAdapter extends RecyclerView.Adapter {

    ArrayList<Subject> items;
    /**
     * Index of the highlighted tab; it starts at 0, so the first tab is highlighted until another
     * is chosen.
     */
    int selectedPosition = 0;
    /**
     * Static, so every adapter instance and CourseTabHolder's constructor share one context, and
     * each new adapter replaces it.
     */
    static Context appContext;
    OnViewItemListener listener;

    public CourseTabAdapter(Context context, OnViewItemListener listener) {
        appContext = context;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // items has no default, so setItems must have supplied a list before the RecyclerView asks
        // for the count.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        CourseTabHolder holder = createHolder(parent, viewType);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseTabHolder menuItemHolder = (CourseTabHolder) holder;
        bindTab(menuItemHolder, position);
    }

    public void bindTab(CourseTabHolder holder, final int position) {
        // Mobile user agents get the small text appearance; below API 23 the Context-taking
        // overload is used, since the single-argument setTextAppearance exists only from API 23.
        if (CommonUtils.isMobileUserAgent(appContext)) {
            if (Build.VERSION.SDK_INT < 23) {
                holder.courseButton.setTextAppearance(appContext, android.R.style.TextAppearance_Small);
            } else {

                holder.courseButton.setTextAppearance(android.R.style.TextAppearance_Small);
            }
        }

        // Both branches set colour, typeface and indicator, so a recycled holder never keeps the
        // previous tab's look.
        if (selectedPosition == position) {
            holder.courseButton.setTextColor(appContext.getResources().getColor(R.color.robo_cur_subject_tab_selected_color));
            holder.indicator.setBackgroundColor(appContext.getResources().getColor(R.color.robo_cur_subject_tab_selected_color));

            CommonUtils.setTypeface2(appContext, holder.courseButton, appContext.getString(R.string.opensans_bold_3));

        } else {
            holder.courseButton.setTextColor(appContext.getResources().getColor(R.color.robo_cur_tab_non_selected_text_color));
            CommonUtils.setTypeface2(appContext, holder.courseButton, appContext.getString(R.string.opensans_regular_2));
            holder.indicator.setBackground(null);
        }


        // Underscores become spaces for display only, e.g. "Applied_Maths" shows as "Applied
        // Maths"; the preferences below still receive the raw display name.
        String data = items.get(position).getSubjectDisplayName();

        if (items.get(position).getSubjectDisplayName().contains("_")) {
            data = items.get(position).getSubjectDisplayName().replace("_", " ");
        }
        holder.courseButton.setText(data);


        holder.courseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All four values are stored before the listener runs, so the listener can read
                // the chosen subject from preferences.
                PrefUtils.setString("pref_key_course_structure_subject_code",items.get(position).getSubjectCode(),appContext);
                PrefUtils.setString("pref_key_course_structure_subject_display_name",items.get(position).getSubjectDisplayName(),appContext);
                PrefUtils.setString("pref_key_course_structure_subject_name",items.get(position).getSubjectName(),appContext);
                PrefUtils.setString("pref_key_course_structure_subject_color",items.get(position).getSubjectTextColor(),appContext);

                // Only the field changes here; the highlight moves when rows are rebound, e.g.
                // through setSelectedPosition, which calls notifyDataSetChanged.
                selectedPosition = position;
                listener.onViewClick(v,position);
            }
        });
    }

    /**
     * Stores the caller's list reference without notifying, so the caller must trigger a refresh.
     */
    public void setItems(ArrayList<Subject> data) {
        items = data;
    }

    /**
     * The second argument receives the view type, not a position; attachToRoot is false because
     * RecyclerView adds the row itself.
     */
    public CourseTabHolder createHolder(ViewGroup parent, int position) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_course_header_tab, parent, false);

        CourseTabHolder holder = new CourseTabHolder(inflate);
        return holder;
    }


    public static class CourseTabHolder extends RecyclerView.ViewHolder {
        Button courseButton;
        View indicator;
        View divider;
        LinearLayout container;

        public CourseTabHolder(View itemView) {
            super(itemView);
            courseButton = (Button) itemView.findViewById(R.id.btnCourse);
            indicator = (View) itemView.findViewById(R.id.indicator);
            divider = (View) itemView.findViewById(R.id.divider_vertical);
            container =(LinearLayout)itemView.findViewById(R.id.mainContainer);
            // Reads the static appContext, which is set only by the adapter constructor.
            CommonUtils.setTypeface2(appContext, courseButton, appContext.getString(R.string.opensans_regular_2));
        }

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinding every row lets both the old and the new tab restyle.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
