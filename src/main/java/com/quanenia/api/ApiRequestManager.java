/*
 * Routes every server call through one pattern: each public method builds a request object from
 * its arguments and passes it, with the caller's request type and listener, to
 * requestWithSessionRefresh. That method stores the listener in a shared field and checks how long
 * ago the service was last accessed. Past 900 seconds, and with stored credentials, it logs in
 * again before issuing the request; otherwise executeRequest issues it with this object as
 * listener. Results come back through onSyncStart and onSyncEnd, which forward to the stored
 * listener. The exception is an end result with code 600, which triggers a token login and one
 * rerun of the failed request.
 */
package com.quanenia.api;

import android.content.Context;

import com.quanenia.session.AppResources;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.AsyncDataService;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.ActivityLog;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.DeviceInfo;
import com.quanenia.model.LectureAttendance;
import com.quanenia.model.Message2;
import com.quanenia.model.NotificationItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.StudentProfile;
import com.quanenia.model.StudyEvent;
import com.quanenia.model.TestResult;
import com.quanenia.model.TestAttempt;
import com.quanenia.model.UserActivity;
import com.quanenia.api.request.AnalyticsUploadRequest;
import com.quanenia.api.request.AppStoreBoardCourseRequest;
import com.quanenia.api.request.AttemptedTestDataRequest;
import com.quanenia.api.request.BatchDetailRequest;
import com.quanenia.api.request.BookListRequest;
import com.quanenia.api.request.BookTocRequest;
import com.quanenia.api.request.ChangePasswordRequest;
import com.quanenia.api.request.ChapterActivationRequest;
import com.quanenia.api.request.ConfigurationRequest;
import com.quanenia.api.request.ContentAccessRequest;
import com.quanenia.api.request.ContentActivityRequest;
import com.quanenia.api.request.ContentDownloadStatusRequest;
import com.quanenia.api.request.ContentRatingRequest;
import com.quanenia.api.request.ContentRatingRequest2;
import com.quanenia.api.request.ContentStructureRequest;
import com.quanenia.api.request.CorrectedPaperDetailsRequest;
import com.quanenia.api.request.CourseDbRequest;
import com.quanenia.api.request.CourseListRequest;
import com.quanenia.api.request.DeviceCrashLogRequest;
import com.quanenia.api.request.DeviceRegistrationRequest;
import com.quanenia.api.request.DynamicAssignSampleTestRequest;
import com.quanenia.api.request.DynamicTestInfoRequest;
import com.quanenia.api.request.DynamicTestReportRequest;
import com.quanenia.api.request.DynamicTestQuestionDetailsRequest;
import com.quanenia.api.request.DynamicTestSeriesDetailsRequest;
import com.quanenia.api.request.DynamicTestTileRequest;
import com.quanenia.api.request.EventLogRequest;
import com.quanenia.api.request.FeatureRequestCall;
import com.quanenia.api.request.FileDownloadRequest;
import com.quanenia.api.request.ForgotPasswordRequest;
import com.quanenia.api.request.FreemiumCourseRequest;
import com.quanenia.api.request.FreemiumCourseRequest2;
import com.quanenia.api.request.GamificationRequest;
import com.quanenia.api.request.LectureAttendanceRequest;
import com.quanenia.api.request.LectureScheduleRequest;
import com.quanenia.api.request.LogoutRequest;
import com.quanenia.api.request.MessageAttachmentRequest;
import com.quanenia.api.request.MessageListRequest;
import com.quanenia.api.request.MessageRequest;
import com.quanenia.api.request.MessageTypeListRequest;
import com.quanenia.api.request.NotificationAckRequest;
import com.quanenia.api.request.OmrQuestionDetailsRequest;
import com.quanenia.api.request.OmrTestSubmitRequest;
import com.quanenia.api.request.OtpRequest;
import com.quanenia.api.request.PaperDetailsRequest;
import com.quanenia.api.request.ProductCourseListRequest;
import com.quanenia.api.request.ProductDetailRequest;
import com.quanenia.api.request.ProfilePicRequest;
import com.quanenia.api.request.RecipientListRequest;
import com.quanenia.api.request.ReferralCodeRequest;
import com.quanenia.api.request.RegisterRequest;
import com.quanenia.api.request.SendMessageRequest;
import com.quanenia.api.request.SubjectSolutionRequest;
import com.quanenia.api.request.SubjectiveImageRequest;
import com.quanenia.api.request.SubjectiveTestUploadRequest;
import com.quanenia.api.request.SubjectiveUploadStatusRequest;
import com.quanenia.api.request.TestActivationDetailRequest;
import com.quanenia.api.request.TestDetailRequest;
import com.quanenia.api.request.TestQuestionDetailRequest;
import com.quanenia.api.request.TestSubmitRequest;
import com.quanenia.api.request.TestomaniaQuestionRequest;
import com.quanenia.api.request.UrlRequest;
import com.quanenia.api.request.UserAuthRequest;
import com.quanenia.api.request.UserInfoRequest;
import com.quanenia.api.request.UserProductDetailsRequest;
import com.quanenia.api.request.UserTestDetailRequest;
import com.quanenia.api.request.VNoteListRequest;
import com.quanenia.api.request.VerifyOtpRequest;
import com.quanenia.api.request.VersionUpdateRequest;
import com.quanenia.api.request.VideoAccessCountRequest;

import java.util.ArrayList;

import lorritra.model.VNote;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

/**
 * Acts both as the request service and as the listener of its own plain requests, so every end
 * result from executeRequest passes through onSyncEnd here before the caller sees it.
 */
public class ApiRequestManager implements AsyncDataService, SyncListener {

    /**
     * Kept for preference reads and passed into every request constructor.
     */
    Context context;
    /**
     * Holds only the listener of the most recent call. Every request overwrites it, so any
     * callback that arrives later, from whichever request, is forwarded to the listener passed
     * last.
     */
    private SyncListener mResponseListener;
    /**
     * Read once here and passed unchanged to every onComplete call this class makes.
     */
    boolean isDebugEnabled;

    public ApiRequestManager(Context mContext) {
        this.context = mContext;
        // The flag comes from a boolean app resource, so changing it needs a resource change
        // rather than a setter.
        isDebugEnabled = mContext.getResources().getBoolean(AppResources.bool.is_debug_enabled);
    }

    // When the last service access is too old, log in again with the stored credentials before running the request
    private void requestWithSessionRefresh(final SyncListener listener, final RequestType requestType, final AsyncCallback callback) {
        // Stored before the expiry check, so both the relogin path and the plain path report to
        // this listener.
        mResponseListener = listener;
        // The last-access time defaults to the current UTC time. With no saved value the gap is
        // about zero seconds, and the session counts as fresh.
        String sDateTime = PrefUtils.getPreference("key_last_time_service_accessed", CommonUtils.getUtcTimestamp(), context);
        // Expired means more than 900 seconds since last access: a gap of 901 seconds triggers a
        // relogin, while exactly 900 does not. The seconds value is cast to int before the
        // comparison.
        boolean isSessionExpired = ((int) CommonUtils.getSecondsBetween(sDateTime, CommonUtils.getUtcTimestamp()) > 900);

        if (isSessionExpired) {
            String userName = PrefUtils.getPreference("pref_key_user_name", "", context);
            String password = PrefUtils.getPreference("pref_key_user_password", "", context);
            // If either stored credential is empty, no login is tried and control falls through to
            // the plain executeRequest below, even though the session counts as expired.
            if (!userName.isEmpty() && !password.isEmpty()) {
                UserAuthRequest userAuthRequest = new UserAuthRequest(false, userName, password, "", context);
                // The login request receives the caller's request type, not the fixed
                // token-generation type that onSyncEnd uses.
                userAuthRequest.onResult(requestType);
                // The wrapped request is issued only from this login listener's onSyncStart. If
                // the login ends through onSyncEnd without a start, the caller gets the login's
                // item and this path does not send the wrapped request.
                userAuthRequest.onComplete(isDebugEnabled, new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem syncItem) {

                        callback.onResult(requestType);
                        // This listener forwards straight to the caller instead of going through
                        // this class's onSyncEnd, so a code 600 on a request issued after a
                        // relogin is not retried.
                        callback.onComplete(isDebugEnabled, new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem syncItem) {
                                mResponseListener.onSyncStart(syncItem);
                            }

                            @Override
                            public void onSyncEnd(SyncItem syncItem) {
                                mResponseListener.onSyncEnd(syncItem);
                            }
                        });
                    }

                    @Override
                    public void onSyncEnd(SyncItem syncItem) {
                        // The caller receives the login's own end item here, not an item for the
                        // request it asked for.
                        mResponseListener.onSyncEnd(syncItem);
                    }
                });
                // Returns so the request is not issued a second time through executeRequest below.
                return;
            }

        }

        // Reached when the session is fresh, or when it is expired but no complete stored
        // credentials exist.
        executeRequest(requestType, callback);

    }

    /**
     * Passes this object as listener, which is what lets onSyncEnd catch code 600 before the
     * caller sees the result.
     */
    private void executeRequest(final RequestType requestType, final AsyncCallback callback) {
        // onResult receives the request type first and onComplete comes second, the order kept
        // everywhere this class issues a request.
        callback.onResult(requestType);
        callback.onComplete(isDebugEnabled, this);
    }

    @Override
    public void onSyncStart(SyncItem syncItem) {
        // Start events always pass to the caller unchanged; only end events get special handling.
        mResponseListener.onSyncStart(syncItem);
    }

    //Authentication methods
    // Login
    @Override
    public void loginUser(String userName, String password, RequestType requestType, SyncListener listener) {
        // Even an explicit login goes through the refresh check. After more than 900 seconds since
        // the last access, with saved credentials, the stored account logs in first, and this
        // login runs from that login's start callback.
        requestWithSessionRefresh(listener, requestType, new UserAuthRequest(false, userName, password, "", context));
    }

    // Register
    @Override
    public void registerStudent(StudentProfile mStudentProfile, RequestType requestType, SyncListener listener) {
        // Registration also passes the refresh check, so saved credentials from an earlier account
        // are used to log in first if the session has expired.
        requestWithSessionRefresh(listener, requestType, new RegisterRequest(mStudentProfile, context));
    }

    @Override
    public void loginWithDeviceAuth(String deviceCode, String deviceType, RequestType requestType, SyncListener listener) {
        // Uses the same request class as a password login, with the flag set to true, the device
        // code in the user-name slot, an empty password and the device type in the last slot.
        requestWithSessionRefresh(listener, requestType, new UserAuthRequest(true, deviceCode, "", deviceType, context));
    }

    @Override
    public void uploadProfilePic(String userId, String imageData, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ProfilePicRequest(imageData, userId, context));
    }

    //batch request
    @Override
    public void fetchBatchDetail(String batchInfo, String orgCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new BatchDetailRequest(batchInfo, orgCode, mNotificationItem, context));
    }

    //Device details registration
    @Override
    public void registerDevice(String appCode, String orgCode, DeviceInfo mDeviceInfo, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new DeviceRegistrationRequest(appCode, orgCode, mDeviceInfo, context));
    }

    //Password rechange
    @Override
    public void changePassword(String sPass, String lastUpdateDate, RequestType requestType, SyncListener listener) {
        // Both arguments go straight to the request; the class itself does not validate the new
        // password.
        requestWithSessionRefresh(listener, requestType, new ChangePasswordRequest(sPass, lastUpdateDate, context));
    }

    //forgot password
    @Override
    public void requestPasswordReset(String userName, String lastUpdateDate, RequestType requestType, SyncListener listener) {

        // Runs through the same refresh check, so a password reset can be preceded by a login with
        // whatever credentials are stored.
        requestWithSessionRefresh(listener, requestType, new ForgotPasswordRequest(userName, lastUpdateDate, context));
    }

    @Override
    public void uploadMessageAttachment(String filePath, String fileName, String fileSize, String fileType, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new MessageAttachmentRequest(filePath, fileName, fileSize, fileType, context));
    }

    //course content
    @Override
    public void fetchCourseDb(String orgCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new CourseDbRequest(orgCode, context));
    }

    //Notification acknowledgement
    @Override
    public void acknowledgeNotification(String mNotificationId, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new NotificationAckRequest(mNotificationId, context));
    }

    //file download
    @Override
    public void downloadFile(String filePath, String timeOut, String downloadStatus, RequestType requestType, SyncListener listener) {
        // The timeout and status arrive as strings and are passed through without parsing.
        requestWithSessionRefresh(listener, requestType, new FileDownloadRequest(filePath, timeOut, downloadStatus, context));
    }

    //file download with retries
    @Override
    public void downloadFileWithRetries(String filePath, String timeOut, String downloadStatus, RequestType requestType, int maxRetries, SyncListener listener) {
        // Same request class as downloadFile, built with the constructor that also takes
        // maxRetries.
        requestWithSessionRefresh(listener, requestType, new FileDownloadRequest(filePath, timeOut, downloadStatus, maxRetries, context));
    }

    //Fetch product details
    @Override
    public void fetchProductDetail(String courseCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ProductDetailRequest(courseCode, mNotificationItem, context));
    }

    //Fetch product content
    @Override
    public void fetchContentStructure(
            String lastUpdateTime,
            String courseCode,
            String productCode,
            NotificationItem mNotificationItem,
            RequestType requestType,
            SyncListener listener
    ) {
        // The last-update time, course code and product code go to the constructor in the same
        // order as this method's parameters.
        requestWithSessionRefresh(listener, requestType, new ContentStructureRequest(lastUpdateTime, courseCode, productCode, mNotificationItem, context));
    }

    @Override
    public void updateContentDownloadStatus(String userCode, String orgCode, int progression, RequestType requestType, SyncListener listener) {
        // progression is an int passed through unchanged; this class does not check its range.
        requestWithSessionRefresh(listener, requestType, new ContentDownloadStatusRequest(userCode, orgCode, progression, context));
    }

    //Send message
    @Override
    public void sendMessage(Message2 msg, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new MessageRequest(msg, context));
    }

    //subjective test upload
    @Override
    public void uploadSubjectiveImage(AnswerSheet ischeme, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new SubjectiveImageRequest(ischeme, context));
    }

    @Override
    public void fetchCorrectedPaperDetails(AnswerSheetBatch ischeme, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener) {
        // Takes the whole answer-sheet batch plus the notification item, unlike
        // uploadSubjectiveImage, which takes a single sheet.
        requestWithSessionRefresh(listener, requestType, new CorrectedPaperDetailsRequest(ischeme, mNotificationItem, context));
    }

    //subjective test upload
    @Override
    public void uploadSubjectiveTest(AnswerSheetBatch atsubj, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new SubjectiveTestUploadRequest(atsubj, context));
    }

    //get available products
    @Override
    public void fetchUserProductDetails(RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new UserProductDetailsRequest(context));
    }

    @Override
    public void fetchTestActivationDetail(String durationIds, String orgCode, String appCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener) {
        // The constructor takes orgCode and appCode before durationIds, unlike this method's
        // parameter order.
        requestWithSessionRefresh(listener, requestType, new TestActivationDetailRequest(orgCode, appCode, durationIds, mNotificationItem, context));
    }

    @Override
    public void fetchSubjectiveUploadStatus(AnswerSheetBatch atsubj, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new SubjectiveUploadStatusRequest(atsubj, context));
    }

    //fetch test structure
    @Override
    public void fetchTestDetail(String indexNum, String refNum, NotificationItem mNotificationItem, String orgCode, String appCode, RequestType requestType, SyncListener listener) {
        // The constructor takes refNum before indexNum, the reverse of this method's parameters,
        // with orgCode and appCode after the notification item.
        requestWithSessionRefresh(listener, requestType, new TestDetailRequest(refNum, indexNum, mNotificationItem, orgCode, appCode, context));
    }

    //online test submit
    @Override
    public void submitTest(TestAttempt tAtt, ArrayList<QuestionResult> qAttRegList, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new TestSubmitRequest(tAtt, qAttRegList, context));
    }

    //omr test submit
    @Override
    public void submitOmrTest(TestAttempt tAtt, ArrayList<QuestionResult> qAttRegList, RequestType requestType, SyncListener listener) {
        // Same attempt and result list as submitTest, sent through a separate request class for
        // OMR submissions.
        requestWithSessionRefresh(listener, requestType, new OmrTestSubmitRequest(tAtt, qAttRegList, context));
    }

    //testomania question
    @Override
    public void fetchTestomaniaQuestion(QuestionAttempt mQuestionAttempt, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new TestomaniaQuestionRequest(mQuestionAttempt, context));
    }

    //Logout call
    @Override
    public void logout(RequestType requestType, SyncListener listener) {
        // Logout also passes the refresh check, so an expired session with saved credentials logs
        // in again just before the logout request goes out.
        requestWithSessionRefresh(listener, requestType, new LogoutRequest(context));
    }

    //User Info call
    @Override
    public void fetchUserInfo(String appCode, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new UserInfoRequest(appCode, mNotificationItem, context));
    }

    //Lecture schedule
    @Override
    public void fetchLectureSchedule(String appCode, String orgCode, String refNum, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new LectureScheduleRequest(appCode, orgCode, refNum, mNotificationItem, context));
    }

    @Override
    public void fetchChapterActivation(String userCode, String productCode, String activationDate, NotificationItem mNotificationItem, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ChapterActivationRequest(userCode, productCode, activationDate, mNotificationItem, context));
    }

    //Lecture attendance call
    @Override
    public void sendLectureAttendance(LectureAttendance attendance, String attendanceUrl, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new LectureAttendanceRequest(attendance, attendanceUrl, context));
    }

    //send gamification details
    @Override
    public void sendGamification(StudyEvent studyEvent, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new GamificationRequest(studyEvent, context));
    }

    //send VNote details
    @Override
    public void fetchVNoteList(ArrayList<VNote> vNoteAr, String userCode, String courseCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new VNoteListRequest(vNoteAr, userCode, courseCode, context));
    }

    @Override
    public void sendContentActivity(UserActivity mUserActivity, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ContentActivityRequest(mUserActivity, context));
    }

    //Message list
    @Override
    public void fetchMessageList(String remoteUrl, String orgCode, String batchCode, String strlastUpdTime, RequestType requestType, SyncListener listener) {
        // This constructor takes the context first and the remaining arguments in the method's
        // order.
        requestWithSessionRefresh(listener, requestType, new MessageListRequest(context, remoteUrl, orgCode, batchCode, strlastUpdTime));
    }

    @Override
    public void sendEventLog(String eventId, String fkPacContentCode, String gapContentCode, String animLogParams, String yId, RequestType requestType, SyncListener listener) {
        // Like the message list request, the context comes first in this constructor.
        requestWithSessionRefresh(listener, requestType, new EventLogRequest(context, eventId, fkPacContentCode, gapContentCode, animLogParams, yId));
    }

    @Override
    public void fetchUrl(String url, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new UrlRequest(url, context));
    }

    //Send Device crash log
    @Override
    public void sendDeviceCrashLog(String strModel, String strDeviceID, String strYKey, RequestType requestType, SyncListener listener) {
        // The model, device id and key strings go through unchanged after the context argument.
        requestWithSessionRefresh(listener, requestType, new DeviceCrashLogRequest(context, strModel, strDeviceID, strYKey));
    }

    //fetch book toc
    @Override
    public void fetchBookToc(String bookId, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new BookTocRequest(bookId, context));
    }

    //fetch book list
    @Override
    public void fetchBookList(String courseId, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new BookListRequest(courseId, context));
    }

    @Override
    public void fetchAttemptedTestData(String mAppCode, String mOrgItemCode, boolean isSendResponses, boolean isAnswerKeyRequired, int packetCount, RequestType requestType, SyncListener listener) {
        // Both boolean options and the packet count go through unchanged to the request object.
        requestWithSessionRefresh(listener, requestType, new AttemptedTestDataRequest(mAppCode, mOrgItemCode, isSendResponses, isAnswerKeyRequired, packetCount, context));
    }

    @Override
    public void sendFeatureRequest(String comments, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new FeatureRequestCall(comments, context));
    }

    @Override
    public void fetchCourseList(String buisGCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new CourseListRequest(buisGCode, context));
    }

    //Video Access Count
    @Override
    public void fetchVideoAccessCount(String path, String packCCode, boolean isOfflineSync, RequestType requestType, SyncListener listener) {
        // isOfflineSync is passed along with the path and content code; this class does not branch
        // on it.
        requestWithSessionRefresh(listener, requestType, new VideoAccessCountRequest(path, packCCode, isOfflineSync, context));
    }

    //get message type details
    @Override
    public void fetchMessageTypeList(String appCode, RequestType requestType, SyncListener listener) {
        // Context first, then the app code, the order this constructor expects.
        requestWithSessionRefresh(listener, requestType, new MessageTypeListRequest(context, appCode));
    }

    //get dynamic test structure
    @Override
    public void fetchDynamicTestInfo(String appCode, String orgCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new DynamicTestInfoRequest(context, appCode, orgCode));
    }

    //get paper details
    @Override
    public void fetchPaperDetails(String logoutTime, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new PaperDetailsRequest(context, logoutTime));
    }

    //dynamic assign sample test
    @Override
    public void fetchDynamicAssignSampleTest(String appCode, String orgCode, RequestType requestType, SyncListener listener) {
        // Unlike fetchDynamicTestInfo, this constructor takes the codes before the context.
        requestWithSessionRefresh(listener, requestType, new DynamicAssignSampleTestRequest(appCode, orgCode, context));
    }

    @Override
    public void fetchSubjectSolution(String updateTime, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new SubjectSolutionRequest(context, updateTime));
    }

    //get app store board and class details
    @Override
    public void fetchAppStoreBoardCourses(String appCode, String orgCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new AppStoreBoardCourseRequest(appCode, orgCode, context));
    }

    //get dynamic test series details
    @Override
    public void fetchDynamicTestSeriesDetails(String appCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new DynamicTestSeriesDetailsRequest(appCode, context));
    }

    //get otp
    @Override
    public void requestOtp(String mobileNumber, String yKey, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new OtpRequest(mobileNumber, yKey, context));
    }

    //get course list
    @Override
    public void fetchProductCourseList(String productCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ProductCourseListRequest(productCode, context));
    }

    //rate content 1
    @Override
    public void rateContent(
            String assignmentId,
            String contentCode,
            String rating,
            RequestType requestType,
            SyncListener listener
    ) {
        // This rating request takes a content code; submitContentRating below uses a second class
        // that takes only the assignment id and the rating.
        requestWithSessionRefresh(listener, requestType, new ContentRatingRequest(assignmentId, contentCode, rating, context));
    }

    //rate content 2
    @Override
    public void submitContentRating(String assignmentId, String rating, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ContentRatingRequest2(assignmentId, rating, context));
    }

    //check access
    @Override
    public void checkContentAccess(String path, String assignmentId, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ContentAccessRequest(path, assignmentId, context));
    }

    //freemium call 1
    @Override
    public void fetchFreemiumCourses(String path, String accessroute, String assignmentId, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new FreemiumCourseRequest(path, accessroute, assignmentId, context));
    }

    //freemium call 2
    @Override
    public void fetchFreemiumCoursesV2(String path, RequestType requestType, SyncListener listener) {
        // Takes only the path, while fetchFreemiumCourses also sends an access route and an
        // assignment id.
        requestWithSessionRefresh(listener, requestType, new FreemiumCourseRequest2(path, context));
    }

    //submit referral code
    @Override
    public void applyReferralCode(String referralCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ReferralCodeRequest(referralCode, context));
    }

    //dynamic test report
    @Override
    public void requestTestReport(String testId, String studentId, String batchId, String fromDate, String toDate, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new DynamicTestReportRequest(testId, studentId, batchId, fromDate, toDate, context));
    }

    @Override
    public void fetchConfiguration(String courseCode, String appVersion, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new ConfigurationRequest(courseCode, appVersion, context));
    }

    //get question details
    @Override
    public void fetchTestQuestionDetails(String orgItemCode, String testCode, String addParams, RequestType requestType, SyncListener listener) {
        // The constructor order is testCode, addParams, orgItemCode, while this method takes
        // orgItemCode first.
        requestWithSessionRefresh(listener, requestType, new DynamicTestQuestionDetailsRequest(testCode, addParams, orgItemCode, context));
    }

    //get question details
    @Override
    public void fetchOmrQuestionDetails(String orgItemCode, String testCode, String addParams, RequestType requestType, SyncListener listener) {
        // Same argument reordering as fetchTestQuestionDetails, with the OMR request class.
        requestWithSessionRefresh(listener, requestType, new OmrQuestionDetailsRequest(testCode, addParams, orgItemCode, context));
    }

    //Recipient list
    @Override
    public void fetchRecipientList(String msgType, String refreshNum, RequestType requestType, SyncListener listener) {
        // Context first, then message type and refresh number.
        requestWithSessionRefresh(listener, requestType, new RecipientListRequest(context, msgType, refreshNum));
    }

    @Override
    public void sendMessageReply(String remoteUrl, String postIn, RequestType requestType, SyncListener listener) {
        // SendMessageRequest takes postIn before remoteUrl, the reverse of this method's order.
        requestWithSessionRefresh(listener, requestType, new SendMessageRequest(postIn, remoteUrl, context));
    }

    @Override
    public void sendTestResult(TestResult testResult, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new UserTestDetailRequest(testResult, context));
    }

    @Override
    public void sendActivityLogs(RequestType requestType, ArrayList<ActivityLog> activityLogs, SyncListener listener) {
        // Unlike the other methods, this signature puts requestType before its data argument; the
        // log list goes to AnalyticsUploadRequest.
        requestWithSessionRefresh(listener, requestType, new AnalyticsUploadRequest(activityLogs, context));
    }

    @Override
    public void fetchTestTiles(String userCode, String courseId, String type, String date, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new DynamicTestTileRequest(userCode, courseId, type, date, context));
    }

    @Override
    public void verifyOtp(String otp, String deviceCode, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new VerifyOtpRequest(otp, deviceCode, context));
    }

    @Override
    public void fetchTestQuestions(String title, String testId, RequestType requestType, SyncListener listener) {
        // The constructor takes testId before title, the reverse of this method's parameters.
        requestWithSessionRefresh(listener, requestType, new TestQuestionDetailRequest(testId, title, context));
    }

    @Override
    public void checkDatabaseVersion(String version, String productId, RequestType requestType, SyncListener listener) {
        requestWithSessionRefresh(listener, requestType, new VersionUpdateRequest(version, productId, context));
    }

    /**
     * Every request issued by executeRequest ends here. Any code other than 600 is forwarded to
     * the caller unchanged.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {

        // Code 600: generate a new auth token with the stored credentials, then rerun the failed request
        if (syncItem.getCode() == 600) {
            // Unlike requestWithSessionRefresh, this path does not check the stored credentials
            // for emptiness; empty values are passed to the login request as they are.
            String userName = PrefUtils.getPreference("pref_key_user_name", "", context);
            String password = PrefUtils.getPreference("pref_key_user_password", "", context);

            UserAuthRequest userAuthRequest = new UserAuthRequest(false, userName, password, "", context);
            // The login runs with the fixed token-generation request type, not the failed
            // request's type.
            userAuthRequest.onResult(RequestType.USER_AUTHENTICATION_TOKEN_GENERATION);
            userAuthRequest.onComplete(isDebugEnabled, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem authItem) {
                    // The failed request is rerun from the callback held in its SyncItem. onResult
                    // is not called again, so the rerun keeps whatever request type was set on
                    // that callback earlier.
                    syncItem.getCallback().onComplete(isDebugEnabled, new SyncListener() {
                        // This listener forwards straight to the caller, so a rerun that also ends
                        // with 600 reaches the caller instead of starting another login.
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            mResponseListener.onSyncStart(syncItem);
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {
                            mResponseListener.onSyncEnd(syncItem);
                        }
                    });
                }

                @Override
                public void onSyncEnd(SyncItem authItem) {
                    // If the token login ends without starting the rerun, the caller receives the
                    // login's own item, not the failed request's item.
                    mResponseListener.onSyncEnd(authItem);
                }
            });

            // Returns so the original 600 item is not also forwarded; the caller hears only from
            // the login or the rerun.
            return;
        }

        // Any code other than 600 passes through unchanged.
        mResponseListener.onSyncEnd(syncItem);
    }
}
