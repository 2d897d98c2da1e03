/*
 * Declares the network calls a sync client makes: uploads, submissions, logins and fetches of
 * course, test, message and notification data. Every method returns void and takes a RequestType
 * and a SyncListener. Results therefore reach the caller only through the listener, whose
 * onSyncStart and onSyncEnd each receive a SyncItem that yields a RequestType through getRequest.
 * Most arguments are plain Strings in fixed positions, so callers must keep codes, ids and dates
 * in the declared order, since a swapped pair still compiles.
 */
package com.quanenia.callback;

import com.quanenia.model.ActivityLog;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.DeviceInfo;
import com.quanenia.model.LectureAttendance;
import com.quanenia.model.NotificationItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.StudentProfile;
import com.quanenia.model.StudyEvent;
import com.quanenia.model.TestAttempt;
import com.quanenia.model.TestResult;
import com.quanenia.model.Message2;
import com.quanenia.model.UserActivity;
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen.RequestType;

import java.util.ArrayList;

/**
 * Network sync operations. Nearly every method takes a RequestType and a SyncListener.
 */
public interface AsyncDataService {
    /**
     * Takes a single AnswerSheet, while uploadSubjectiveTest and fetchSubjectiveUploadStatus take
     * a whole AnswerSheetBatch.
     */
    void uploadSubjectiveImage(AnswerSheet ischeme, RequestType requestType, SyncListener listener);

    /**
     * The AnswerSheetBatch parameter is named ischeme, as the AnswerSheet is in
     * uploadSubjectiveImage, and a NotificationItem comes along as it does on several other fetch
     * methods here.
     */
    void fetchCorrectedPaperDetails(AnswerSheetBatch ischeme, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener);

    void uploadSubjectiveTest(AnswerSheetBatch atsubj, RequestType requestType, SyncListener listener);

    void sendContentActivity(UserActivity mUserActivity, RequestType requestType, SyncListener listener);

    void sendLectureAttendance(LectureAttendance attendance, String attendanceUrl, RequestType requestType, SyncListener listener);


    void sendTestResult(TestResult testResult, RequestType requestType, SyncListener listener);

    void sendMessage(Message2 msg, RequestType requestType, SyncListener listener);

    void registerStudent(StudentProfile mStudentProfile, RequestType requestType, SyncListener listener);



    /**
     * submitTest and submitOmrTest have exactly the same parameters, a TestAttempt plus its
     * QuestionResult list, so the method chosen is the only thing that separates the two
     * submissions.
     */
    void submitTest(TestAttempt tAtt, ArrayList<QuestionResult> qAttRegList, RequestType requestType, SyncListener listener);

    void sendGamification(StudyEvent studyEvent, RequestType requestType, SyncListener listener);

    void fetchTestomaniaQuestion(QuestionAttempt mQuestionAttempt, RequestType requestType, SyncListener listener);

    void fetchProductDetail(String courseCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener);

    /**
     * progression is an int, while every other data argument is a String.
     */
    void updateContentDownloadStatus(String userCode, String orgCode, int progression, RequestType requestType, SyncListener listener);

    void registerDevice(String appCode, String orgCode, DeviceInfo mDeviceInfo, RequestType requestType, SyncListener listener);

    /**
     * orgCode comes before appCode here and in fetchTestActivationDetail, but after it in
     * registerDevice, fetchLectureSchedule and fetchDynamicTestInfo, so copying arguments between
     * these calls needs care.
     */
    void fetchTestDetail(String indexNum, String refNum, NotificationItem mNotificationItem, String orgCode, String appCode, RequestType requestType, SyncListener listener);

    void fetchBatchDetail(String batchInfo, String orgCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener);

    void fetchContentStructure(String lastUpdateTime, String courseCode, String productCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener);

    void sendEventLog(String eventId, String fkPacContentCode, String gapContentCode, String animLogParams, String yId, RequestType requestType, SyncListener listener);

    /**
     * fileSize is a String rather than a number, so the caller formats it before the call.
     */
    void uploadMessageAttachment(String filePath, String fileName, String fileSize, String fileType, RequestType requestType, SyncListener listener);

    /**
     * Takes the same leading arguments as downloadFile plus maxRetries, which sits after the
     * RequestType rather than at the end. timeOut is passed as a String.
     */
    void downloadFileWithRetries(String filePath, String timeOut, String downloadStatus, RequestType requestType, int maxRetries, SyncListener listener);

    void downloadFile(String filePath, String timeOut, String downloadStatus, RequestType requestType, SyncListener listener);

    /**
     * Credentials arrive as two Strings, whereas loginWithDeviceAuth and verifyOtp take a
     * deviceCode instead.
     */
    void loginUser(String userName, String password, RequestType requestType, SyncListener listener);

    void fetchVideoAccessCount(String path, String packCCode, boolean isOfflineSync, RequestType requestType, SyncListener listener);

    /**
     * isSendResponses and isAnswerKeyRequired are adjacent booleans, so swapping them still
     * compiles.
     */
    void fetchAttemptedTestData(String mAppCode, String mOrgItemCode, boolean isSendResponses, boolean isAnswerKeyRequired, int packetCount, RequestType requestType, SyncListener listener);

    void fetchCourseDb(String orgCode, RequestType requestType, SyncListener listener);

    void fetchVNoteList(ArrayList<VNote> vNoteAr, String userCode, String courseCode, RequestType requestType, SyncListener listener);

    void fetchUserProductDetails(RequestType requestType, SyncListener listener);

    /**
     * This is the only method that carries data yet takes RequestType as its first argument; every
     * other data-carrying method puts its data first.
     */
    void sendActivityLogs(RequestType requestType, ArrayList<ActivityLog> activityLogs, SyncListener listener);


    void fetchSubjectiveUploadStatus(AnswerSheetBatch atsubj, RequestType requestType, SyncListener listener);

    void submitOmrTest(TestAttempt tAtt, ArrayList<QuestionResult> qAttRegList, RequestType requestType, SyncListener listener);

    void fetchUserInfo(String appCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener);

    void fetchTestActivationDetail(String durationIds, String orgCode, String appCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener);

    void requestTestReport(String testId, String studentId, String batchId, String fromDate, String toDate, RequestType requestType, SyncListener listener);

    void fetchMessageList(String remoteUrl, String orgCode, String batchCode, String strlastUpdTime, RequestType requestType, SyncListener listener);

    void sendDeviceCrashLog(String strModel, String strDeviceID, String strYKey, RequestType requestType, SyncListener listener);

    void loginWithDeviceAuth(String deviceCode, String deviceType, RequestType requestType, SyncListener listener);

    void acknowledgeNotification(String mNotificationId, RequestType requestType, SyncListener listener);

    /**
     * Takes no data at all, like fetchUserProductDetails, only the request type and the listener.
     */
    void logout(RequestType requestType, SyncListener listener);

    void fetchLectureSchedule(String appCode, String orgCode, String refNum, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener);

    void fetchTestTiles(String userCode, String courseId, String type, String date, RequestType requestType, SyncListener listener);

    /**
     * rateContent takes assignmentId, contentCode and rating, while submitContentRating drops the
     * contentCode. The rating is a String in both.
     */
    void rateContent(String assignmentId, String contentCode, String rating, RequestType requestType, SyncListener listener);

    void uploadProfilePic(String userId, String imageData, RequestType requestType, SyncListener listener);

    /**
     * Takes a raw url String, where most other fetches pass codes.
     */
    void fetchUrl(String url, RequestType requestType, SyncListener listener);

    void fetchChapterActivation(String userCode, String productCode, String activationDate, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener);

    /**
     * fetchFreemiumCoursesV2 takes only the path and drops accessroute and assignmentId.
     */
    void fetchFreemiumCourses(String path, String accessroute, String assignmentId, RequestType requestType, SyncListener listener);

    void changePassword(String sPass, String lastUpdateDate, RequestType requestType, SyncListener listener);

    void fetchBookToc(String bookId, RequestType requestType, SyncListener listener);

    /**
     * Has the same three Strings as fetchOmrQuestionDetails, so only the method name separates
     * this call from the OMR variant.
     */
    void fetchTestQuestionDetails(String orgItemCode, String testCode, String addParams, RequestType requestType, SyncListener listener);

    void requestPasswordReset(String userName, String lastUpdateDate, RequestType requestType, SyncListener listener);

    void fetchBookList(String courseId, RequestType requestType, SyncListener listener);

    void fetchOmrQuestionDetails(String orgItemCode, String testCode, String addParams, RequestType requestType, SyncListener listener);

    void fetchDynamicTestInfo(String appCode, String orgCode, RequestType requestType, SyncListener listener);

    void sendFeatureRequest(String comments, RequestType requestType, SyncListener listener);

    void fetchDynamicAssignSampleTest(String appCode, String orgCode, RequestType requestType, SyncListener listener);

    void fetchCourseList(String buisGCode, RequestType requestType, SyncListener listener);

    void fetchAppStoreBoardCourses(String appCode, String orgCode, RequestType requestType, SyncListener listener);

    void fetchMessageTypeList(String appCode, RequestType requestType, SyncListener listener);

    /**
     * verifyOtp takes the otp with a deviceCode, not the mobile number given here.
     */
    void requestOtp(String mobileNumber, String yKey, RequestType requestType, SyncListener listener);

    void fetchPaperDetails(String logoutTime, RequestType requestType, SyncListener listener);

    void submitContentRating(String assignmentId, String rating, RequestType requestType, SyncListener listener);

    void fetchSubjectSolution(String updateTime, RequestType requestType, SyncListener listener);

    void checkContentAccess(String path, String assignmentId, RequestType requestType, SyncListener listener);

    void fetchDynamicTestSeriesDetails(String appCode, RequestType requestType, SyncListener listener);

    void fetchConfiguration(String courseCode, String appVersion, RequestType requestType, SyncListener listener);

    void fetchProductCourseList(String productCode, RequestType requestType, SyncListener listener);

    void fetchRecipientList(String msgType, String refreshNum, RequestType requestType, SyncListener listener);

    void fetchFreemiumCoursesV2(String path, RequestType requestType, SyncListener listener);

    void sendMessageReply(String remoteUrl, String postIn, RequestType requestType, SyncListener listener);

    void applyReferralCode(String referralCode, RequestType requestType, SyncListener listener);

    void verifyOtp(String otp, String deviceCode, RequestType requestType, SyncListener listener);

    void fetchTestQuestions(String title, String testId, RequestType requestType, SyncListener listener);

    void checkDatabaseVersion(String version, String productId, RequestType requestType, SyncListener listener);


}
