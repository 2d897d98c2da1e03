/*
 * Shows a month calendar grid inside a fragment, lets the user pick a day, stores it in
 * preferences as a yyyy-MM-dd string and then notifies the host activity through CalendarCallback.
 * onCreateView looks up the views and then calls setupCalendar, which restores the stored date,
 * builds the month cells with CalendarUtils.getMonthDays and wires the adapter, the tap listener,
 * a swipe gesture detector and the Today button. Two fields carry the shared state:
 * currentCalendar is the displayed month and selectedItem is the chosen day. Each change to either
 * ends in refreshCalendar, which rebuilds days and asks the adapter to redraw. The adapter reads
 * the fragment's days and selectedItem and, for each cell, queries the product database for a
 * schedule stop time to choose a planned or completed dot and the selection background.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.robomateplus.holyheart.R;
import com.quanenia.core.session.DataManager;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import lorritra.lorritra.CalendarUtils;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.DateUtils;
import lorritra.lorritra.PrefUtils;

/**
 * The host activity must implement CalendarCallback, because setupCalendar casts the activity to
 * it; the fragment itself handles clicks on the Today button.
 */
public class CustomCalendarFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "CustomCalendarFragment";
    private Context mContext;
    private GridView calendarDayGrid;
    private GridView calendarGrid;
    private TextView currentMonth;
    private ViewSwitcher calendarSwitcher;
    private Button mBtnToday;
    /**
     * The month shown in the grid. Month navigation sets its day to 1 before stepping, while
     * setupCalendar and the Today button leave it on the actual date.
     */
    private Calendar currentCalendar;
    /**
     * The chosen day. It may lie in a month other than currentCalendar's, and the adapter
     * highlights it only when a cell matches its year, month and day.
     */
    private CalendarUtils.CalendarItem selectedItem;
    /**
     * Cells for the displayed month, rebuilt by refreshCalendar; the adapter's count and items
     * come from here and taps index into it by grid position.
     */
    private CalendarUtils.CalendarItem[] days;
    /**
     * Year bounds for navigation: showNextMonth and showPreviousMonth clamp currentCalendar back
     * inside CALENDAR_MIN_YEAR..CALENDAR_MAX_YEAR.
     */
    private int CALENDAR_MAX_YEAR = 2099;
    private int CALENDAR_MIN_YEAR = 1990;
    private CalendarCallback mListener;
    private CalendarAdapter calendarAdapter;
    /**
     * Uses the same pattern that saveSelectedDate builds by hand, so a stored string parses back
     * to the same day.
     */
    private final SimpleDateFormat mFormatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Stays null when no date is stored or the stored text fails to parse, and the calendar then
     * opens on the current date.
     */
    private Date mPrefDate;
    private String mSelectedDate;
    private View mLegentPlannedColor;
    private View mLegentCompleteLectColor;

    /**
     * Pads values below 10 with a leading zero, so 3 gives "03" and 12 gives "12";
     * saveSelectedDate uses it for the month and day parts.
     */
    private String formatTwoDigits(int integer) {
        if (integer < 10) {
            return "0".concat(String.valueOf(integer));
        } else {
            return String.valueOf(integer).concat("");
        }
    }

    /**
     * Fired after the new date has been written to the preference; it carries no argument, so the
     * date is only available from that preference.
     */
    public interface CalendarCallback {
        void onDateSelected();
    }

    /**
     * Needs calendarGrid, calendarDayGrid, currentMonth and mBtnToday to be assigned already,
     * which onCreateView does before calling it.
     */
    protected void setupCalendar() {


        mContext = getActivity();
        // The default selection is today, used when nothing has been stored yet.
        mSelectedDate = mFormatYYYYMMDD.format(new Date()).toString();
        // An empty default means no earlier selection was saved.
        String dateString = PrefUtils.getString("pref_calender_selected_date", "", getActivity());


        if (!dateString.isEmpty()) {
            mSelectedDate = dateString;
            Log.i(TAG, "Selected Date = " + mSelectedDate);
            try {
                // On a parse failure mPrefDate stays null, so the grid opens on today even though
                // mSelectedDate keeps the stored text.
                mPrefDate = mFormatYYYYMMDD.parse(mSelectedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Throws ClassCastException when the host activity does not implement CalendarCallback.
        mListener = (CalendarCallback) mContext;
        currentCalendar = Calendar.getInstance();

        if (mPrefDate != null) {
            currentCalendar.setTime(mPrefDate);
        }
        // The initial selection is the stored date, or today when none was restored.
        selectedItem = new CalendarUtils.CalendarItem(currentCalendar);

        Calendar selectedCalendar = Calendar.getInstance();
        // Builds 06:00 on the selected day. When that moment has already passed, the day moves
        // forward by one, and the lenient Calendar rolls day 31 of a 31-day month into the 1st of
        // the next month.
        selectedCalendar.set(selectedItem.year, selectedItem.month, selectedItem.day, 06, 00, 00);
        //current time in millis
        long currentTimeInMillis = System.currentTimeMillis();
        if (currentTimeInMillis > selectedCalendar.getTimeInMillis()) {
            selectedCalendar.set(Calendar.DATE, selectedItem.day + 1);
        }
        selectedCalendar.set(Calendar.AM_PM, 0);

        // Builds the cells for the month held by currentCalendar before the adapter is created,
        // since the adapter reads days at once.
        days = CalendarUtils.getMonthDays(currentCalendar);
        // Created after mContext is set, because the adapter's constructor reads mContext to
        // obtain a LayoutInflater.
        calendarAdapter = new CalendarAdapter(this);
        calendarGrid.setAdapter(calendarAdapter);


        // Weekday header row, filled from the days_array string resource.
        final ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(mContext, R.layout.day_item,
                mContext.getResources().getStringArray(R.array.days_array));
        calendarDayGrid.setAdapter(dayAdapter);

        // Taps go through DoubleClickItemListener, so a tap less than 500 ms after the previous
        // one reaches onDoubleClick, which does nothing.
        calendarGrid.setOnItemClickListener(new DateSelectListener());


        GestureDetector detector = new GestureDetector(mContext,
                new SwipeListener(mContext));
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the fifth ancestor up to stop intercepting touches, so horizontal drags
                // reach the gesture detector instead of a scrolling parent; this depends on how
                // deep the grid sits in the layout.
                v.getParent().getParent().getParent().getParent().getParent()
                        .requestDisallowInterceptTouchEvent(true);
                // The detector's result is returned, so any event the detector does not consume
                // falls through to the grid's normal click handling.
                return detector.onTouchEvent(event);
            }
        });
        mBtnToday.setOnClickListener(this);

        refreshCalendar();
    }

    protected void refreshCalendar() {
        // Clamps the selected day to the displayed month's length when the selection lies in the
        // displayed month. Only the day changes; selectedItem keeps its own year and month.
        days = CalendarUtils.getMonthDays(currentCalendar);
        if (selectedItem.year == currentCalendar.get(Calendar.YEAR)
                && selectedItem.month == currentCalendar.get(Calendar.MONTH)
                && selectedItem.day > currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            selectedItem.day = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Header shows the month name from getMonthName, four spaces, then the year.
        currentMonth.setText(getMonthName(currentCalendar.get(Calendar.MONTH)) + "    " + currentCalendar.get(Calendar.YEAR));
        // Makes the grid call getView again for every visible cell, which re-runs the schedule
        // lookup for each one.
        calendarAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the fragment's days array; each cell shows the day number, an optional schedule
     * dot and today or selection styling.
     */
    public class CalendarAdapter extends BaseAdapter {
        /**
         * Builds the yyyy-MM-dd key that is passed to getStopTime for each cell.
         */
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        private final String TAG = CustomCalendarFragment.CalendarAdapter.class
                .getSimpleName();
        /**
         * View holders of the list items.
         */
        class ViewHolder {
            TextView dateText;
            ImageView dotImage;
        }

        /**
         * Used for retrieving dates.
         */
        private DateUtils dateUtil;
        /**
         * Needed for creating the calendar items.
         */
        private LayoutInflater inflater;
        /**
         * Reference to the outer class instance.
         */
        private WeakReference<CustomCalendarFragment> outer;

        /**
         * todaysTimeInMillis keeps the time of the current day.
         */
        private long todaysTimeInMillis;

        /**
         * systemTime keeps the time and date of the system
         */
        private long systemTime;

        /**
         * Captured once when the adapter is created; getView compares each cell to it with equals
         * to find today's cell.
         */
        private CalendarUtils.CalendarItem today;


        /**
         * Name of the product database that getView queries for schedule stop times.
         */
        private String dbName;


        /**
         * Explicit constructor with a reference to the parent.
         */
        public CalendarAdapter(CustomCalendarFragment outerClass) {
            // The fragment is held through a WeakReference, and every member access goes through
            // outer.get().
            outer = new WeakReference<>(outerClass);
            dateUtil = new DateUtils();
            today = new CalendarUtils.CalendarItem(Calendar.getInstance());
            todaysTimeInMillis = dateUtil.getTimeInMillis(today.year, today.month, today.day, TimeZone.getDefault());
            // The inflater comes from the application context rather than the activity.
            inflater = (LayoutInflater) outer.get().mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // getActivity() here belongs to the enclosing fragment instance, because
            // CalendarAdapter is an inner class.
            dbName = CommonUtils.getProductDbName(getActivity());
        }

        @Override
        public int getCount() {
            // The grid shows exactly as many cells as days holds, so it grows or shrinks when
            // refreshCalendar swaps the array.
            return outer.get().days.length;
        }

        @Override
        public Object getItem(int index) {
            return outer.get().days[index];
        }

        @Override
        public long getItemId(int position) {
            // Returns -1 for an empty slot in days instead of an item id.
            if (outer.get().days[position] != null)
                return outer.get().days[position].id;
            else
                return -1L;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {

            CustomCalendarFragment.CalendarAdapter.ViewHolder holder;
            View view = convertView;

            // Inflates and caches the two child views only for new cells; recycled views reuse the
            // ViewHolder stored in their tag.
            if (view == null) {
                view = inflater.inflate(R.layout.calendar_item, null);
                holder = new CustomCalendarFragment.CalendarAdapter.ViewHolder();
                holder.dateText = (TextView) view.findViewById(R.id.date);
                holder.dotImage = (ImageView) view.findViewById(R.id.calendar_dot);
                view.setTag(holder);
            } else {
                holder = (CustomCalendarFragment.CalendarAdapter.ViewHolder) view.getTag();
            }

            final CalendarUtils.CalendarItem item = (CalendarUtils.CalendarItem) getItem(position);

            // Resets both backgrounds on every call, because a recycled view still carries the
            // styling of the cell it showed before.
            holder.dateText.setBackgroundResource(R.color.calendar_background_color);
            view.setBackgroundResource(R.color.calendar_background_color);

            // Disabled cells get light gray text and no dot, and skip all schedule and selection
            // styling.
            if (item.isDisabled) {
                holder.dateText.setTextColor(outer.get().getResources().getColor(R.color.gray_dee1e3));
                holder.dotImage.setVisibility(View.GONE);
            } else {


                /**
                 * Current Months Cells
                 */
                holder.dateText.setTextColor(outer.get().getResources().getColor(R.color.gray_858585));
                // Only year, month and day are set, so the time of day stays at the current time;
                // only the date part reaches the formatter.
                Calendar calendar = Calendar.getInstance();
                calendar.set(item.year,
                        item.month, item.day);
                Date selectedDate = calendar.getTime();

                // fetch Schedule Type Code from settings
                int scheduleTypeCode = PrefUtils.getInt(
                        String.format("%1$s_%2$s_pref_config_lecture_schedule_type",
                                CommonUtils.getUserCode(getActivity()),
                                CommonUtils.getProductCode(getActivity())),
                        getResources().
                                getInteger(R.integer.lecture_schedule_type), getActivity());

                // The schedule type comes from a preference keyed by user and product code, with a
                // resource integer as the default. An empty or null stop time means nothing is
                // scheduled that day.
                String lastScheduleDate = DataManager.getInstance(getActivity())
                        .getDatabase(dbName, false)
                        .getStopTime(dateFormat.format(selectedDate), scheduleTypeCode);

                // A scheduled day shows a dot: the completed drawable when the stop time is in the
                // past, otherwise the planned drawable.
                if (!TextUtils.isEmpty(lastScheduleDate)) {

                    holder.dotImage.setVisibility(View.VISIBLE);
                    /**
                     * Completed schedules show the completed dot,
                     * else the planned dot is displayed.
                     */
                    if (CommonUtils.isDateInPast(lastScheduleDate)) {
                        holder.dotImage.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.round_background_completed));
                    } else {
                        holder.dotImage.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.round_background_planned));
                    }
                } else {
                    holder.dotImage.setVisibility(View.GONE);
                }

                systemTime = System.currentTimeMillis();

                // Today's cell gets a ring outline, or the filled selector with white text when
                // selectedItem.day is 0. The selection block below runs afterwards and overrides
                // this when today is also the selected day.
                if (item.equals(today)) {
                    holder.dateText.setTextColor(outer.get().getResources().getColor(R.color.gray_858585));

                    if (outer.get().selectedItem.day != 0) {
                        holder.dateText.setBackgroundResource(R.drawable.bg_ring_cal);
                    } else {
                        holder.dateText.setTextColor(outer.get().getResources().getColor(R.color.white));
                        holder.dateText.setBackgroundResource(R.drawable.bg_calendar_selector);
                    }

                }

                // The selected cell is matched on all three fields. For example, with day 15 of
                // one month selected, day 15 of the next month is not highlighted after a swipe.
                if (item.year == outer.get().selectedItem.year
                        && item.month == outer.get().selectedItem.month
                        && item.day == outer.get().selectedItem.day) {

                    /**
                     * Selected Date Cell
                     */

                    if (TextUtils.isEmpty(lastScheduleDate)) {
                        /**
                         * If not scheduled, show the plain selection background
                         */
                        holder.dateText.setTextColor(outer.get().getResources().getColor(R.color.white));
                        // With no schedule, the selected cell uses the plain selector; with one,
                        // it gets the solid red background if the stop time is past, else the
                        // planned background.
                        holder.dateText.setBackgroundResource(R.drawable.bg_calendar_selector);
                    } else {

                        /**
                         * If scheduled, the background depends on whether the schedule is completed
                         */

                        if (CommonUtils.isDateInPast(lastScheduleDate)) {
                            holder.dateText.setTextColor(outer.get().getResources().getColor(R.color.white));
                            holder.dateText.setBackgroundResource(R.drawable.circle_solid_red_bg);
                        } else {
                            holder.dateText.setTextColor(outer.get().getResources().getColor(R.color.white));
                            holder.dateText.setBackgroundResource(R.drawable.circle_solid_planned_bg);
                        }
                    }
                }
            }
            // The day text is set last, and onSingleClick reads this same text back to learn which
            // day number was tapped.
            holder.dateText.setText(item.dayText);

            return view;
        }
    }

    /**
     * Tap handler for the grid. Only single taps act, and only on enabled cells.
     */
    private class DateSelectListener extends DoubleClickItemListener {

        @Override
        public void onSingleClick(AdapterView<?> parent, View view,
                                  int position, long id) {
            // Taps on disabled cells are ignored.
            if (!days[position].isDisabled) {
                final TextView dateView = (TextView) view
                        .findViewById(R.id.date);
                CharSequence dateStr = dateView.getText();
                if (!TextUtils.isEmpty(dateStr)) {
                    // The day number is parsed from the cell's text, so the text must be numeric
                    // or Integer.valueOf throws NumberFormatException.
                    final int date = Integer.valueOf(String.valueOf(dateStr));
                    // Day, month and year are compared, so tapping the same day number in another
                    // displayed month changes the selection.
                    if (selectedItem.day != date
                            || selectedItem.month != currentCalendar.get(Calendar.MONTH)
                            || selectedItem.year != currentCalendar.get(Calendar.YEAR)) {
                        // The new selection copies year and month from the displayed month, then
                        // takes the tapped day: with March shown, tapping 15 selects March 15.
                        selectedItem = new CalendarUtils.CalendarItem(currentCalendar);
                        selectedItem.day = date;
                        refreshCalendar();
                        // refreshCalendar runs before the save, and saveSelectedDate refreshes
                        // once more after notifying the listener.
                        saveSelectedDate();
                    }
                }
            }
        }

        @Override
        public void onDoubleClick(AdapterView<?> parent, View view, int position, long id) {
            // No action on double click
        }
    }

    /**
     * Writes selectedItem as yyyy-MM-dd. The month gets +1 because Calendar months start at 0, so
     * month 2 and day 5 give "-03-05".
     */
    private void saveSelectedDate() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(selectedItem.year,
                selectedItem.month, selectedItem.day);
        int month = selectedItem.month + 1;
        final String monthString = formatTwoDigits(month);
        String dateString = String.valueOf(selectedItem.year)
                + "-" + monthString
                + '-' + formatTwoDigits(selectedItem.day);

        Log.i(TAG, "Date String Value = " + dateString);

        // The preference is written before the callback fires, so the listener can already read
        // the new value.
        PrefUtils.putString("pref_calender_selected_date", dateString, getActivity());
        mListener.onDateSelected();
        refreshCalendar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and assigns every view that setupCalendar uses, then calls it.
        View view = inflater.inflate(R.layout.learning_calendar_activity, container, false);

        calendarDayGrid = (GridView) view.findViewById(R.id.calendar_days_grid);
        calendarGrid = (GridView) view.findViewById(R.id.calendar_grid);
        currentMonth = (TextView) view.findViewById(R.id.current_month);
        calendarSwitcher = (ViewSwitcher) view.findViewById(R.id.calendar_switcher);
        mBtnToday = (Button) view.findViewById(R.id.today);

        mLegentPlannedColor = (View) view.findViewById(R.id.legend_planned_color);
        mLegentCompleteLectColor = (View) view.findViewById(R.id.legend_completed_color);

        // Legend dots are drawn as ovals filled and outlined in the planned and completed schedule
        // colors.
        mLegentPlannedColor.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.schedule_planned_color), getResources().getColor(R.color.schedule_planned_color), 2));
        mLegentCompleteLectColor.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.schedule_completed_color), getResources().getColor(R.color.schedule_completed_color), 2));

        setupCalendar();
        return view;
    }

    /**
     * Tells single from double taps only by time: a tap less than DOUBLE_CLICK_TIME_DELTA after
     * the previous one counts as a double.
     */
    public abstract class DoubleClickItemListener implements AdapterView.OnItemClickListener {

        private static final long DOUBLE_CLICK_TIME_DELTA = 500; // milliseconds
        /**
         * Starts at 0, so the first tap always counts as a single.
         */
        private long lastClickTime = 0;


        public abstract void onSingleClick(AdapterView<?> parent, View view,
                                           int position, long id);

        public abstract void onDoubleClick(AdapterView<?> parent, View view,
                                           int position, long id);


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            long clickTime = System.currentTimeMillis();
            // Taps at 1000 ms and 1300 ms are 300 apart, so the second is a double; a third tap at
            // 1700 ms is also a double, because each tap resets lastClickTime.
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                onDoubleClick(parent, view, position, id);
            } else {
                onSingleClick(parent, view, position, id);
            }

            lastClickTime = clickTime;

        }
    }

    /**
     * Turns horizontal flings on the grid into month changes. The minimum distance and speed come
     * from ViewConfiguration and are scaled to screen density.
     */
    private final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        private final int swipeMinDistance;
        private final int swipeThresholdVelocity;

        public SwipeListener(Context context) {
            final ViewConfiguration vc = ViewConfiguration.get(context);
            swipeMinDistance = vc.getScaledTouchSlop();
            swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {

            // Check if there is null object of MotionEvent
            // Invoking getX() or getY() of null object causes Exception.
            if (event1 == null) {
                // Without a start event, the method shows a toast and returns false without
                // changing the month.
                Toast.makeText(
                        mContext,
                        "Motion event1 " + event1 + " Motion event2 "
                                + event2, Toast.LENGTH_SHORT).show();
                return false;
            }
            // Left
            if (event1 != null
                    && event1.getX() - event2.getX() > swipeMinDistance
                    && Math.abs(velocityX) > swipeThresholdVelocity) {
                showNextMonth();
                return false;
            }
            // Right
            else if (event1 != null
                    && event2.getX() - event1.getX() > swipeMinDistance
                    && Math.abs(velocityX) > swipeThresholdVelocity) {
                showPreviousMonth();
            }
            // Returns false in every branch.
            return false;
        }
    }

    /**
     * Show's the previous month
     */
    protected final void showPreviousMonth() {
        // The view switcher animates in from the left, and currentCalendar is then moved back one
        // month.
        calendarSwitcher.setInAnimation(mContext, R.anim.in_from_left);
        calendarSwitcher.setOutAnimation(mContext, R.anim.out_to_right);
        calendarSwitcher.showPrevious();

        // handle January month - switch to previous year's December
        if (currentCalendar.get(Calendar.MONTH) == Calendar.JANUARY) {
            currentCalendar.set(currentCalendar.get(Calendar.YEAR) - 1,
                    Calendar.DECEMBER, 1);
        } else {
            // The day is set to 1 before the month changes, so a date like March 31 does not
            // become February 31 and roll over into March.
            currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
            currentCalendar.set(Calendar.MONTH,
                    currentCalendar.get(Calendar.MONTH) - 1);
        }

        // Stepping back from January of CALENDAR_MIN_YEAR lands in the year before, which is reset
        // to January 1 of CALENDAR_MIN_YEAR; the time of day comes from minCalendar.
        if (currentCalendar.get(Calendar.YEAR) < CALENDAR_MIN_YEAR) {
            Calendar minCalendar = Calendar.getInstance();
            minCalendar.set(CALENDAR_MIN_YEAR, Calendar.JANUARY, 1);
            currentCalendar.setTimeInMillis(minCalendar.getTimeInMillis());
        }

        refreshCalendar();
    }

    /**
     * Shows the next month
     */
    protected final void showNextMonth() {
        // Mirror of showPreviousMonth: the switcher animates in from the right and currentCalendar
        // moves forward one month.
        calendarSwitcher.setInAnimation(mContext, R.anim.in_from_right);
        calendarSwitcher.setOutAnimation(mContext, R.anim.out_to_left);

        calendarSwitcher.showNext();

        // if December - switch to next year January
        if (currentCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            currentCalendar.set(currentCalendar.get(Calendar.YEAR) + 1,
                    Calendar.JANUARY, 1);
        } else {
            // The day is set to 1 first, so January 31 steps to February 1 instead of rolling into
            // March.
            currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
            currentCalendar.set(Calendar.MONTH,
                    currentCalendar.get(Calendar.MONTH) + 1);
        }

        // Stepping past December of CALENDAR_MAX_YEAR is reset to December 1 of CALENDAR_MAX_YEAR.
        if (currentCalendar.get(Calendar.YEAR) > CALENDAR_MAX_YEAR) {
            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.set(CALENDAR_MAX_YEAR, Calendar.DECEMBER, 1);
            currentCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
        refreshCalendar();
    }

    @Override
    public void onClick(View view) {

        if (view == mBtnToday) {
            // Today resets both the displayed month and the selection to now, then stores and
            // announces the date like a tap does.
            currentCalendar = Calendar.getInstance();
            selectedItem = new CalendarUtils.CalendarItem(currentCalendar);
            refreshCalendar();
            saveSelectedDate();

        }
    }

    /**
     * Maps a zero-based Calendar.MONTH value to its localized month name; any value outside 0 to
     * 11 gives an empty string.
     */
    private String getMonthName(int month) {

        switch (month) {
            case 0:
                return getString(R.string.january);
            case 1:
                return getString(R.string.february);
            case 2:
                return getString(R.string.march);
            case 3:
                return getString(R.string.april);
            case 4:
                return getString(R.string.may);
            case 5:
                return getString(R.string.june);
            case 6:
                return getString(R.string.july);
            case 7:
                return getString(R.string.august);
            case 8:
                return getString(R.string.september);
            case 9:
                return getString(R.string.october);
            case 10:
                return getString(R.string.november);
            case 11:
                return getString(R.string.december);

        }
        return "";
    }

}
