/*
 * Shows lectures in an expandable list grouped by date. Each ProductGroup is one group, and its
 * name is parsed as a yyyy-MM-dd date to build a two-line date header. Its items are
 * LectureSchedule rows that show lesson, subject, teacher, centre and attendance. Every group is
 * expanded each time its header is drawn. A row reads as absent when it has no in and out time or
 * when it carries feedback, and shows a clock-time range only when a time is present and feedback
 * is empty.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.LectureSchedule;
import com.quanenia.model.ProductGroup;
import com.quanenia.robomateplus.LandingPage;
import com.robomateplus.holyheart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import lorritra.lorritra.CommonUtils;

public class LectureAttendanceAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflating, for resources and for the CommonUtils checks. Whether it is a
     * LandingPage also decides which child layout is inflated.
     */
    private Context mContext;
    private int mSelected = 0;
    /**
     * Starts empty, so the counts are zero until setLectureList is called.
     */
    private ArrayList<ProductGroup> mLectureList = new ArrayList<>();

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public LectureAttendanceAdapter(Context pContext) {
        mContext = pContext;
    }

    /**
     * Only swaps the reference; nothing here notifies the list view, so views refresh only when
     * the list is next redrawn or notified by the caller.
     */
    public void setLectureList(ArrayList<ProductGroup> pList) {
        mLectureList = pList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the raw item, but getChildView casts the same item to LectureSchedule, so every
        // group's items must be LectureSchedule objects.
        return mLectureList.get(groupPosition).getItems().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and change when items move, which is why hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    //To change the view of the child lecture view.
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The mobile landing page layout is used only when the context is not a LandingPage
            // and the user agent is not mobile; every other case gets the attendance child layout.
            // Both layouts need every id looked up below, because the holder fields are used
            // without null checks.
            convertView = infalInflater.inflate((!(mContext instanceof LandingPage) && !CommonUtils.isMobileUserAgent(mContext)) ? R.layout.list_item_mobile_landing_page : R.layout.performance_attendence_child__item, parent, false);
            holder = new ChildViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.subjectView = (TextView) convertView.findViewById(R.id.txtSubject);
            holder.teacherView = (TextView) convertView.findViewById(R.id.txtTeacher);
            holder.locationView = (TextView) convertView.findViewById(R.id.txtLocation);
            holder.timeView = (TextView) convertView.findViewById(R.id.txtTime);
            holder.legendView = (View)convertView.findViewById(R.id.legend_color);
            holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.mainContainer);

            // The holder rides on the view's tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        LectureSchedule lSchedule = (LectureSchedule) mLectureList.get(groupPosition).getItems().get(childPosition);

        if (lSchedule != null) {
            holder.titleView.setText(lSchedule.getLessonPlanVo().getLessonPlanName());
            holder.subjectView.setText(lSchedule.getSubjectName());
            holder.teacherView.setText(lSchedule.getTeacherName());
            holder.locationView.setText(CommonUtils.getCenterName(mContext));
            // No in and no out time means absent. Feedback is appended in parentheses, e.g.
            // feedback "Sick" gives "Attendence : Absent(Sick)".
            if (TextUtils.isEmpty(lSchedule.getInTime()) && TextUtils.isEmpty(lSchedule.getOutTime())) {
                if(!TextUtils.isEmpty(lSchedule.getFeedback()))
                    holder.timeView.setText("Attendence : Absent" + "(" + lSchedule.getFeedback() +")");
                else
                    holder.timeView.setText("Attendence : Absent");
                holder.legendView.setBackground(CommonUtils.createOvalDrawable(Color.parseColor("#c92430"), Color.parseColor("#c92430"),2));
            } else {
                // Even with a time present, non-empty feedback still marks the row absent; only
                // empty feedback shows the time range and the second legend colour.
                if(TextUtils.isEmpty(lSchedule.getFeedback())) {
                    // formatTime returns "" for a side it cannot parse, so an empty out time
                    // renders as e.g. "9:00 AM - ".
                    holder.timeView.setText(formatTime(lSchedule.getInTime()) + " - " + formatTime(lSchedule
                            .getOutTime()));
                    holder.legendView.setBackground(CommonUtils.createOvalDrawable(Color.parseColor("#36b88b"), Color.parseColor("#36b88b"),2));
                } else {
                    holder.timeView.setText("Attendence : Absent" + "(" + lSchedule.getFeedback() +")");
                    holder.legendView.setBackground(CommonUtils.createOvalDrawable(Color.parseColor("#c92430"), Color.parseColor("#c92430"),2));
                }
            }
            // A lesson plan code containing "LPC" anywhere picks the plain shadow background; any
            // other code picks the custom-schedule one.
            if (lSchedule.getLessonPlanVo().getLessonPlanCode().contains("LPC")) {
                holder.containerLayout.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_shadow_bg));
            } else {
                holder.containerLayout.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_shadow_bg_custom_schedule));
            }

            CommonUtils.setTypeface2(mContext, holder.titleView, mContext.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(mContext, holder.subjectView, mContext.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(mContext, holder.teacherView, mContext.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(mContext, holder.locationView, mContext.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(mContext, holder.timeView, mContext.getString(R.string.opensans_regular_2));

            CommonUtils.setTypeface2(mContext, holder.detailView, mContext.getString(R.string.opensans_regular_2));

            // setPadding takes raw pixels, so this is 10 px on each side, not density-scaled;
            // mobile rows keep the layout's own padding.
            if(!CommonUtils.isMobileUserAgent(mContext)) {
                holder.containerLayout.setPadding(10, 10, 10, 10);
            }
        }


        return convertView;
    }

    //To get the count of child items in a group.
    @Override
    public int getChildrenCount(int groupPosition) {
        int num = mLectureList.get(groupPosition).getItems().size();
        return num;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mLectureList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mLectureList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //To expand each group and to change its view.
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.attendence_lecture_list_group_item, null);
            holder = new GroupViewHolder();
            holder.groupNameView = (TextView) convertView.findViewById(R.id.txtgroupname);
            holder.subGroupNameView = (TextView) convertView.findViewById(R.id.txtsubgroupname);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        ProductGroup productGroup = (ProductGroup) mLectureList.get(groupPosition);
        if (productGroup != null) {
            try {
                // The group name is parsed twice with the same pattern. "d EEE" gives an unpadded
                // day and short weekday such as "5 Wed", and "MMM\nyyyy" puts the short month
                // above the year. No locale is passed here, so the names follow the device's
                // default locale.
                SimpleDateFormat mDateFormat = new SimpleDateFormat("d EEE");
                String Day = mDateFormat.format(new SimpleDateFormat("yyyy-MM-dd").parse(productGroup.getGroupName()));
                mDateFormat = new SimpleDateFormat("MMM\nyyyy");
                String Month = mDateFormat.format(new SimpleDateFormat("yyyy-MM-dd").parse(productGroup.getGroupName()));

                holder.groupNameView.setText(Day);
                holder.subGroupNameView.setText(Month);

                CommonUtils.setTypeface2(mContext, holder.groupNameView, mContext.getString(R.string.opensans_regular_2));
                CommonUtils.setTypeface2(mContext, holder.subGroupNameView, mContext.getString(R.string.opensans_regular_2));

                if(CommonUtils.isMobileUserAgent(mContext)) {
                    holder.groupNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_appearence_large));
                    holder.subGroupNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_appearence_small));
                }
                else {
                    holder.groupNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.performance_attendence_date1_size));
                    holder.subGroupNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.performance_attendence_date2_size));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // Records the position of the header drawn last, not the one the user tapped.
        mSelected = groupPosition;
        return convertView;
    }


    /**
     * Parses "yyyy-MM-dd HH:mm" and returns "h:mm a" in English, e.g. a time part of 18:30 becomes
     * "6:30 PM". DateFormat.parse reads only a leading match, so trailing seconds are ignored. Any
     * parse failure yields "".
     */
    private String formatTime(String inputtime) {
        SimpleDateFormat dateFormatToBeParsed = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        SimpleDateFormat dateFormatToBeDisplayed = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormatToBeParsed.parse(inputtime));
            return dateFormatToBeDisplayed.format(cal.getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Caches the child row's views so that binding a recycled row needs no lookups.
     */
    static class ChildViewHolder{
        TextView titleView;
        TextView subjectView;
        TextView teacherView;
        TextView locationView;
        TextView timeView;
        TextView detailView;
        LinearLayout containerLayout;
        View legendView;

    }
    /**
     * Caches the two text views of a date header.
     */
    static class GroupViewHolder{
        TextView groupNameView;
        TextView subGroupNameView;
    }
}
