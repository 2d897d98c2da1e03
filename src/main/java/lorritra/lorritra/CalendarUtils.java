package lorritra.lorritra;

import java.util.Calendar;

/**
 * The cells of a month calendar grid, weeks from Sunday: the days of the shown month, led and
 * followed by the neighbouring months' days (disabled) so that every week is whole.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /** One day of the grid; month counts from 0 as in Calendar. */
    public static class CalendarItem {
        public int year;
        public int month;
        public int day;
        public String dayText;
        public long id;
        public boolean isDisabled;

        public CalendarItem(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dayText = String.valueOf(day);
            id = year * 10000L + month * 100L + day;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof CalendarItem)) {
                return false;
            }
            CalendarItem item = (CalendarItem) other;
            return item.year == year && item.month == month && item.day == day;
        }

        @Override
        public int hashCode() {
            return (int) id;
        }
    }

    /** The grid of the month that calendar is in. */
    public static CalendarItem[] getMonthDays(Calendar calendar) {
        Calendar cursor = (Calendar) calendar.clone();
        cursor.set(Calendar.DAY_OF_MONTH, 1);
        int month = cursor.get(Calendar.MONTH);
        int cells = cursor.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + cursor.getActualMaximum(Calendar.DAY_OF_MONTH);
        cells = (cells + 6) / 7 * 7;
        cursor.add(Calendar.DATE, Calendar.SUNDAY - cursor.get(Calendar.DAY_OF_WEEK));

        CalendarItem[] days = new CalendarItem[cells];
        for (int i = 0; i < cells; i++) {
            days[i] = new CalendarItem(cursor);
            days[i].isDisabled = cursor.get(Calendar.MONTH) != month;
            cursor.add(Calendar.DATE, 1);
        }
        return days;
    }
}
