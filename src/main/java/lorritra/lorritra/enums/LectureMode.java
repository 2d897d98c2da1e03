package lorritra.lorritra.enums;

/** How a lecture of the schedule is held; the code only keeps it on LectureSchedule, no value is named. */
public enum LectureMode {
}
