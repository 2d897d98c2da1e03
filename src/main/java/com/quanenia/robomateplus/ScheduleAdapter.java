/*
 * Binds lecture schedule entries to cards in a RecyclerView, styling each card by page type,
 * cancellation and whether the lecture is already over. setItems must be called before the list is
 * shown, because getItemCount and bindItem read items and pageType, which start out null.
 * createHolder picks one of two row layouts by context and screen mode, ScheduleViewHolder caches
 * the row's views, and bindItem fills them in. A tap on a card passes that card's lecture to the
 * listener given in the constructor.
 */
package com.quanenia.robomateplus;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.model.LectureSchedule;
import com.quanenia.model.LessonPlan;
import com.robomateplus.holyheart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import com.quanenia.robomateplus.listener.OnDataLoadedListener;

public class ScheduleAdapter  extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

    Context context;
    ArrayList<LectureSchedule> items;
    OnDataLoadedListener listener;
    /**
     * A value of "Home" in any letter case gives compact cards without teacher or location; any
     * other value shows the full detail.
     */
    String pageType;
    /**
     * Used only in mobile or portrait mode, where it makes each card fill its parent's height and
     * use smaller margins.
     */
    Boolean fullSize=false;

    public ScheduleAdapter(Context context,OnDataLoadedListener listener,boolean fullSize) {
        this.context = context;
        this.listener=listener;
        this.fullSize = fullSize;
    }

    // Colours the legend by the selected calendar date: past days and finished lectures of today are completed
    private boolean applyStatusBackground(View view, String mStopDateTime){
        boolean status = false;
        // The selected calendar date is read from preferences with "" as the default. The switch
        // treats -1 as a day before today, 0 as today and 1 as a later day; any other result
        // leaves the background untouched and returns false. The method returns true only when the
        // legend is coloured as completed, and bindItem ignores that result.
        int value = CommonUtils.compareWithToday(PrefUtils.getPref("pref_calender_selected_date", "", context));

        if (context.getResources().getBoolean(R.bool.is_debug_enabled))
            Log.d("SAN", "int value---->" + value);

        switch (value){
            case -1:
                status = true;
                view.setBackground(CommonUtils.createOvalDrawable(
                        context.getResources().getColor(R.color.schedule_completed_color),
                        context.getResources().getColor(R.color.schedule_completed_color), 2));
                break;
            case 0:
                // For today, a lecture counts as completed only when it has a stop time and that
                // time has passed. A lecture with an empty stop time, or one still running, stays
                // planned.
                if(!TextUtils.isEmpty(mStopDateTime) && CommonUtils.isDateInPast(mStopDateTime)){
                    status = true;
                    view.setBackground(CommonUtils.createOvalDrawable(
                            context.getResources().getColor(R.color.schedule_completed_color),
                            context.getResources().getColor(R.color.schedule_completed_color), 2));
                }else {
                    status = false;
                    view.setBackground(CommonUtils.createOvalDrawable(
                            context.getResources().getColor(R.color.schedule_planned_color),
                            context.getResources().getColor(R.color.schedule_planned_color), 2));
                }
                break;
            case 1:
                status = false;
                view.setBackground(CommonUtils.createOvalDrawable(
                        context.getResources().getColor(R.color.schedule_planned_color),
                        context.getResources().getColor(R.color.schedule_planned_color), 2));
                break;
            default:
                status = false;
                break;
        }

        return status;
    }

    @Override
    public int getItemCount() {
        // Reads the list given to setItems, so setItems has to have been called first.
        return items.size();
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        bindItem(holder, position);
    }



    /**
     * Rows are recycled, so every colour, visibility and listener set in one case is also set in
     * the opposite case. Without that, a reused holder could keep a cancelled card's grey text or
     * hidden legend.
     */
    public void bindItem(ScheduleViewHolder holder,int position){
        final LectureSchedule lecture=items.get(position);


        CommonUtils.setTypeface2(context,holder.getTitle(),context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context,holder.getSubject(),context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context,holder.getLocation(),context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context,holder.getTeacher(),context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context,holder.getTime(),context.getString(R.string.opensans_regular_2));

        // The legend is coloured before the cancellation check, and is hidden later for cancelled
        // lectures on non-Home pages.
        applyStatusBackground(holder.getLegendColor(), lecture.getStopTime());

        // fileFormat parses stored times such as "... 14:05", and displayFormat turns them into
        // "2:05 PM". Both are created on every bind.
        SimpleDateFormat displayFormat =new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        SimpleDateFormat fileFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        // The lesson plan must be non-null, because its display name and code are both read
        // unconditionally.
        LessonPlan lessonPlanVo = lecture.getLessonPlanVo();

        holder.getTitle().setText(lessonPlanVo.getLessonPlanDisplayName());
        holder.getSubject().setText(lecture.getSubjectName()+"/"+lecture.getChapterName());
        // On the Home page only the title and subject colours change; teacher and location are
        // hidden, and the cancelled label and legend visibility are left as the layout or a
        // previous bind set them.
        if(pageType.equalsIgnoreCase("Home")){
            holder.getTeacher().setVisibility(View.GONE);
            holder.getLocationContainer().setVisibility(View.GONE);
            if (lecture.isCancelled()){
                // Context.getColor exists only from API 23; older devices go through
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= 23) {
                    holder.getTitle().setTextColor(context.getColor(R.color.mlanding_card_title_disabled));
                    holder.getSubject().setTextColor(context.getColor(R.color.mlanding_card_subtitle_disabled));
                } else{
                    holder.getTitle().setTextColor(context.getResources().getColor(R.color.mlanding_card_title_disabled));
                    holder.getSubject().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle_disabled));
                }
            }else {
                if (Build.VERSION.SDK_INT >= 23) {
                    holder.getTitle().setTextColor(context.getColor(R.color.mlanding_card_title));
                    holder.getSubject().setTextColor(context.getColor(R.color.mlanding_card_subtitle));
                } else {
                    holder.getTitle().setTextColor(context.getResources().getColor(R.color.mlanding_card_title));
                    holder.getSubject().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle));
                }
            }
        }else {
            holder.getTeacher().setVisibility(View.VISIBLE);
            holder.getLocationContainer().setVisibility(View.VISIBLE);
            holder.getTeacher().setText(lecture.getTeacherName());


            // Both times must match "yyyy-MM-dd HH:mm". If either fails to parse, the time text
            // is cleared.
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(fileFormat.parse(lecture.getStartTime()));
                Date startTime = calendar.getTime();
                calendar.setTime(fileFormat.parse(lecture.getStopTime()));
                Date endTime = calendar.getTime();

                // For example, stored times ending in 09:00 and 10:30 display as "9:00 AM - 10:30
                // AM".
                holder.getTime().setText(displayFormat.format(startTime).toString()+" - "+displayFormat.format(endTime).toString());
            } catch (ParseException e) {
                e.printStackTrace();
                holder.getTime().setText("");
            }

            // A cancelled lecture is greyed out, shows the cancelled label and hides the status
            // legend. The else branch restores all of these for a recycled holder.
            if (lecture.isCancelled()){
                if (Build.VERSION.SDK_INT >= 23) {
                    holder.getTitle().setTextColor(context.getColor(R.color.mlanding_card_title_disabled));
                    holder.getSubject().setTextColor(context.getColor(R.color.mlanding_card_subtitle_disabled));
                    holder.getTeacher().setTextColor(context.getColor(R.color.mlanding_card_subtitle_disabled));
                    holder.getLocation().setTextColor(context.getColor(R.color.mlanding_card_subtitle_disabled));
                    holder.getTime().setTextColor(context.getColor(R.color.mlanding_card_subtitle_disabled));
                } else {
                    holder.getTitle().setTextColor(context.getResources().getColor(R.color.mlanding_card_title_disabled));
                    holder.getSubject().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle_disabled));
                    holder.getTeacher().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle_disabled));
                    holder.getLocation().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle_disabled));
                    holder.getTime().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle_disabled));
                }
                holder.getCancelledText().setVisibility(View.VISIBLE);
                holder.getLegendColor().setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    holder.getTitle().setTextColor(context.getColor(R.color.mlanding_card_title));
                    holder.getSubject().setTextColor(context.getColor(R.color.mlanding_card_subtitle));
                    holder.getTeacher().setTextColor(context.getColor(R.color.mlanding_card_subtitle));
                    holder.getLocation().setTextColor(context.getColor(R.color.mlanding_card_subtitle));
                    holder.getTime().setTextColor(context.getColor(R.color.mlanding_card_subtitle));
                } else {
                    holder.getTitle().setTextColor(context.getResources().getColor(R.color.mlanding_card_title));
                    holder.getSubject().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle));
                    holder.getTeacher().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle));
                    holder.getLocation().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle));
                    holder.getTime().setTextColor(context.getResources().getColor(R.color.mlanding_card_subtitle));
                }
                holder.getLegendColor().setVisibility(View.VISIBLE);
                holder.getCancelledText().setVisibility(View.GONE);
            }

            // The location shows the centre name from the context, so it is the same for every
            // row.
            holder.getLocation().setText(CommonUtils.getCenterName(context));
        }

        LinearLayout.LayoutParams lp;

        // setMargins takes pixels. In mobile or portrait mode a card is full width with margins of
        // 20 and 10, or fills its parent with margins of 10 when fullSize is set. Otherwise it is
        // full width with no bottom margin, so cards sit 10 apart.
        if(CommonUtils.isMobileUserAgent(context) || CommonUtils.isPortraitModeEnabled(context)){
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(20, 10, 20, 10);

            if(fullSize){
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                lp.setMargins(10, 10, 10, 10);
            }

        }else {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(10, 10, 10, 0);

        }

        holder.getContainer().setLayoutParams(lp);

        // Lesson plans whose code contains "LPC" get the standard shadow background, and all
        // others get the custom schedule background.
        if(lecture.getLessonPlanVo().getLessonPlanCode().contains("LPC")){
            holder.getContainer().setBackground(context.getResources().getDrawable(R.drawable.bottom_shadow_bg));

        }
        else {
            holder.getContainer().setBackground(context.getResources().getDrawable(R.drawable.bottom_shadow_bg_custom_schedule));

        }
        // Padding is set after the background because setting a drawable background can replace
        // the view's padding with the drawable's own.
        holder.getContainer().setPadding(10,10,10,10);

        // The listener captures the lecture bound here, and each bind replaces it, so a tap
        // reports whatever lecture the card shows at that moment.
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDataLoaded(lecture);
            }
        });
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row, so a later change
     * to pageType restyles all the cards.
     */
    public void setItems(ArrayList<LectureSchedule> items,String pageType){
        this.items=items;
        this.pageType=pageType;
        notifyDataSetChanged();
    }





    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    public static class ScheduleViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView subject;
        TextView teacher;
        TextView location;
        TextView time;
        TextView cancelledText;
        View legendColor;
        LinearLayout container;
        RelativeLayout locationContainer;

        public ScheduleViewHolder(View itemView) {
            super(itemView);

            title=(TextView)itemView.findViewById(R.id.txtTitle);
            subject=(TextView)itemView.findViewById(R.id.txtSubject);
            teacher=(TextView)itemView.findViewById(R.id.txtTeacher);
            location=(TextView)itemView.findViewById(R.id.txtLocation);
            time = (TextView)itemView.findViewById(R.id.txtTime);
            legendColor = (View)itemView.findViewById(R.id.legend_color);
            container=(LinearLayout)itemView.findViewById(R.id.mainContainer);
            locationContainer=(RelativeLayout)itemView.findViewById(R.id.locationContainer);
            cancelledText = (TextView)itemView.findViewById(R.id.txt_cancelled);

        }

        private TextView getTitle(){
            return title;
        }

        private TextView getSubject(){
            return subject;
        }

        private TextView getTeacher(){
            return teacher;
        }

        private TextView getLocation(){
            return location;
        }

        private TextView getTime(){
            return time;
        }

        public RelativeLayout getLocationContainer(){
            return  locationContainer;
        }

        private LinearLayout getContainer(){
            return container;
        }

        private View getLegendColor(){
            return legendColor;
        }

        private TextView getCancelledText(){return cancelledText;}
    }


    /**
     * The viewtype is ignored. A LandingPage context or mobile/portrait mode uses the attendance
     * child layout, and any other case uses the mobile landing layout. Both layouts need every id
     * that ScheduleViewHolder looks up.
     */
    public ScheduleViewHolder createHolder(ViewGroup parent,int viewtype){
        View view;
        if(context instanceof LandingPage  || CommonUtils.isMobileUserAgent(context)||CommonUtils.isPortraitModeEnabled(context))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.performance_attendence_child__item,parent,false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mobile_landing_page,parent,false);

        return new ScheduleViewHolder(view);

    }
}
