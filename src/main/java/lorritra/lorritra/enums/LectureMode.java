package lorritra.lorritra.enums;

/** Whether a lecture of the schedule came in as added or updated (DataSyncManager.saveLectureSchedule). */
public enum LectureMode {
    ADD, UPDATE
}
