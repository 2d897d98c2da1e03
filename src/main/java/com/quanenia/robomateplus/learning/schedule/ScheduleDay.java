/*
 * Plain holder for one calendar day in a schedule: its day number, date string, weekday name,
 * lecture-scheduled text, month name and a completed flag. Only getters and setters are defined,
 * with no checks on the values.
 */
package com.quanenia.robomateplus.learning.schedule;

public class ScheduleDay {
    private int mDay;
    private String mDayMonthYear;
    private String mDayName;
    private String mLectureScheduled;
    private String mMonthName;

    private boolean isCompleted;

    public int getDay() { return mDay;  }
    public void setDay(int day) { this.mDay = day; }

    public void setDayName(String dayOfWeek) { this.mDayName = dayOfWeek;  }
    public String getDayName() { return mDayName; }

    public void setCompleted(boolean completed) { this.isCompleted = completed; }
    public boolean isCompleted() { return isCompleted; }

    public void setDayMonthYear(String dayMonthYear) { this.mDayMonthYear = dayMonthYear;  }
    public String getDayMonthYear() { return mDayMonthYear; }

    public void setLectureScheduled(String lectureScheduled) { this.mLectureScheduled = lectureScheduled;  }
    public String getMonthName() { return mMonthName; }
    public String getLectureScheduled(){ return mLectureScheduled; }
}
