package lorritra.lorritra;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date arithmetic for the schedule calendar.
 */
public class DateUtils {

    /**
     * The start (00:00) of the given day in the given time zone; month is zero-based, as in
     * Calendar.
     */
    public long getTimeInMillis(int year, int month, int day, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }
}
