package lorritra.lorritra;

/**
 * The app's constants: the server requests, subscription types, screens and modes that the code
 * branches on. Where a constant's text is compared with server data or stored in preferences, that
 * text is the constant's name.
 */
public final class AppScreen {

    private AppScreen() {
    }

    /** Each server call the app makes; a request's answer comes back with the type it was sent with. */
    public enum RequestType {
        APP_DOWNLOAD_MANIFEST,
        APP_STORE_BOARD_COURSES_LIST,
        APP_STORE_USER_PRODUCT_DETAILS,
        BOOK_DETAILS,
        BOOK_TOC,
        CHAPTER_ACTIVATION,
        CHAPTER_ACTIVATION_RESTORE,
        CONFIGURATION,
        CONFIGURATION_DASHBOARD,
        CONFIGURATION_LOGIN,
        DATABASE_VERSION_UPDATE,
        DEVICE_CRASHLOG,
        DYNAMIC_ASSIGN_SAMPLE_TEST,
        DYNAMIC_GET_EXISTING_FIRST_LAST_DATA,
        DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR,
        DYNAMIC_TEST_EVENT_STATUS,
        DYNAMIC_TEST_GET_TEST_RESULTS,
        DYNAMIC_TEST_OMR_QUESTION_DETAILS,
        DYNAMIC_TEST_PRODUCT_COURSE_LIST,
        DYNAMIC_TEST_QUESTION_DETAILS,
        DYNAMIC_TEST_QUESTION_DETAILS_OMR,
        DYNAMIC_TEST_REPORT,
        DYNAMIC_TEST_REPORT_INFO,
        DYNAMIC_TEST_SERIES_DETAILS,
        DYNAMIC_TEST_SUBJECTIVE_PAPER,
        DYNAMIC_TEST_SUBJECTIVE_SOLUTION,
        DYNAMIC_TEST_TILE,
        PREMIUM_USER_VIDEO_ACCESS_COUNT,
        UPLOAD_GAMIFICTAION_DATA,
        USER_ACCESS_CONTENT_URL_EXTERNAL,
        USER_ACTIVITY_CONTENT_RESTORE,
        USER_ASSIGN_FREE_COURSE,
        USER_ATTENDANCE_CONTENT_RESTORE,
        USER_AUTHENTICATION_TOKEN_GENERATION,
        USER_AUTHENTICATION_UNIQUE_DEVICE_KEY,
        USER_AUTHENTICATION_UNIQUE_DEVICE_KEY_FORGET_PASSWORD,
        USER_AUTHENTICATION_USERNAME_PASSWORD,
        USER_BATCH_DETAILS,
        USER_CHANGE_PASSWORD,
        USER_CONTENT_RATING_DETAILS_WITH_PRODUCT_CONTENT_CODE,
        USER_CONTENT_STRUCTURE,
        USER_COURSE_LIST,
        USER_DEVICE_REGISTRATION,
        USER_DEVICE_REGISTRATION_LOGIN,
        USER_DOWNLOAD_COURSE_DB,
        USER_FORGET_PASSWORD,
        USER_FREE_COURSE_LIST,
        USER_GENERATE_OTP,
        USER_GET_MESSAGETYPE_LIST,
        USER_GET_MESSAGE_LIST,
        USER_GET_RECIPIENT_LIST,
        USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA,
        USER_GET_SYNC_SETTING,
        USER_GET_SYNC_SETTING_ACTIONBAR,
        USER_INFO,
        USER_LECTURE_SCHEDULE_DETAILS,
        USER_LECTURE_SCHEDULE_RESTORE,
        USER_LOG_OUT,
        USER_PRODUCT_DETAILS,
        USER_REGISTRATION,
        USER_SEND_ANALYTICS,
        USER_SEND_CONTENT_ACCESS_DETAILS,
        USER_SEND_CONTENT_RATING_DETAILS,
        USER_SEND_DYNAMIC_TEST_DETAILS,
        USER_SEND_FEATURE_ACK,
        USER_SEND_LECTURE_ATTENDANCE_DETAILS,
        USER_SEND_MESSAGE,
        USER_SEND_MESSAGE_ATTACHMENTS,
        USER_SEND_MESSAGE_STATUS,
        USER_SEND_NOTIFICATION_ACK,
        USER_SEND_OMR_DYNAMIC_TEST_DETAILS,
        USER_SEND_PROFILEPICDATA,
        USER_SEND_SUBJECTIVE_PAPER_IMAGE_DETAILS,
        USER_SEND_SUBJECTIVE_TEST_CORRECTION_STATUS,
        USER_SEND_SUBJECTIVE_TEST_DETAILS,
        USER_SEND_TEST_DETAILS,
        USER_SEND_VNOTE_LIST,
        USER_TESTOMANIA_ADD_CHAPTER,
        USER_TESTOMANIA_QUESTION_DETAILS,
        USER_TESTOMANIA_SHOW_RESULT,
        USER_TEST_ACTIVATION_DETAILS,
        USER_TEST_ACTIVATION_RESTORE,
        USER_TEST_DETAILS,
        USER_TEST_EOC_CONTENT_RESTORE,
        USER_TEST_EOL_CONTENT_RESTORE,
        USER_TEST_EOM_CONTENT_RESTORE,
        USER_TEST_QUESTION_DETAILS,
        USER_VERIFY_OTP,
        USER_VIDEO_DOWNLOAD_STATUS,
        USER_VNOTE_RESTORE,
        VIDEO_DOWNLOAD_CHUNKS,
        VIDEO_DOWNLOAD_MANIFEST_1,
        VIDEO_DOWNLOAD_VERIFY
    }

    /** The product subscription types the server sends (spelled as the server spells them). */
    public enum SubscriptionType {
        PRIMIUM, PRIMIUMPLUS, MTCLASSROOM
    }

    /** What a synced record asks of the local store. */
    public enum Mode {
        ADD, UPDATE, DELETE
    }

    /** The filters of the test-series list. */
    public enum FilterType {
        ALL, ATTEMPTED, UNATTEMPTED, OBJECTIVE, SUBJECTIVE, LASTWEEK, LASTMONTH, CUSTOM
    }

    /** The filters of the stored dynamic tests. */
    public enum TestFilter {
        ALL, ATTEMPTED, UNATTEMPTED, OBJECTIVE, SUBJECTIVE
    }

    /** Video playback speeds. */
    public enum PlaybackSpeed {
        DEFAULT("1"), MEDIUM("1.25"), FAST("1.5");

        private final String speed;

        PlaybackSpeed(String speed) {
            this.speed = speed;
        }

        /** The speed as the player's callers pass it ("videospeed") and the player reads it back. */
        @Override
        public String toString() {
            return speed;
        }
    }

    /** The question types of a test. */
    public enum QuestionType {
        SINGLECHOICE, MULTICHOICE, BOOLEANCHOICE, FIB, MATCHCOLUMN, ORDER
    }

    /** Where a schedule is shown: the home screen or the class screen. */
    public enum ScheduleType {
        HOME, CLASS
    }

    /** The tabs of the course screens. */
    public enum ScreenType {
        COURSE_STRUCTURE, CHAPTER_TEST, NOTES_PAPER_SETS, REVISION_LIST, SAVEDVIDEO_LIST
    }

    /** What a synced user event does to its record. */
    public enum SyncAction {
        ADD, UPDATE, DELETE
    }

    /** Which kind of test is being taken. */
    public enum TestMode {
        NORMAL, DYNAMICTEST, TESTOMANIA
    }
}
