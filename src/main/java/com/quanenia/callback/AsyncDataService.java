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
 * Network sync operations. Nearly every method takes a RequestType and a SyncListener. Several
 * parameter names do not match their types, so pass arguments by type.
 */
public interface AsyncDataService {
    void syncAnswerSheet(AnswerSheet elem, RequestType requestType, SyncListener listener);

    /**
     * Argument order by type is batch, NotificationItem, RequestType, SyncListener; the parameter
     * named listener is the NotificationItem.
     */
    void syncAnswerSheetBatch(AnswerSheetBatch currentBatch, NotificationItem listener, RequestType requestType, SyncListener listener1);

    /**
     * Despite the names, the arguments are batch, RequestType, SyncListener.
     */
    void fetchAnswerSheetBatch(AnswerSheetBatch code, RequestType testPaperId, SyncListener requestType);

    void syncUserActivity(UserActivity userActivity, RequestType requestType, SyncListener listener);

    void syncLectureAttendance(LectureAttendance value, String progress, RequestType requestType, SyncListener listener);


    void syncTestResult(TestResult testResult, RequestType requestType, SyncListener listener);

    void syncMessage(Message2 message, RequestType requestType, SyncListener listener);

    void syncStudentProfile(StudentProfile studentProfile, RequestType requestType, SyncListener listener);



    void syncTestAttempt(TestAttempt testAttempt, ArrayList<QuestionResult> questionResult, RequestType requestType, SyncListener listener);

    void syncStudyEvent(StudyEvent studyEvent, RequestType requestType, SyncListener listener);

    void syncQuestionAttempt(QuestionAttempt questionAttempt, RequestType requestType, SyncListener listener);

    void syncNotification(String userCode, NotificationItem notificationItem, RequestType requestType, SyncListener listener);

    void fetchItemsByType(String userCode, String testType, int productCode, RequestType requestType, SyncListener listener);

    void registerDevice(String userCode, String productCode, DeviceInfo deviceInfo, RequestType requestType, SyncListener listener);

    void syncNotificationWithCodes(String id, String userCode, NotificationItem notificationItem, String batchCode, String productgroupCode, RequestType requestType, SyncListener listener);

    void syncNotificationDetail(String productCode, String userCode, NotificationItem notificationItem, RequestType requestType, SyncListener listener);

    void syncSubPaperSummary(String productCode, String userCode, String courseCode, NotificationItem notificationItem, RequestType requestType, SyncListener listener);

    void fetchContentByCodes(String userCode, String productCode, String code, String batchCode, String courseCode, RequestType requestType, SyncListener listener);

    void fetchContentList(String userCode, String productCode, String batchCode, String productGroup, RequestType requestType, SyncListener listener);

    /**
     * RequestType comes before the int here, unlike the neighbouring methods.
     */
    void fetchPagedContent(String userCode, String productCode, String courseCode, RequestType requestType, int subjectCode, SyncListener listener);

    void fetchContentDetail(String userCode, String productCode, String subjectCode, RequestType requestType, SyncListener listener);

    void fetchByCodes(String userCode, String productCode, RequestType requestType, SyncListener listener);

    void fetchByFlag(String productCode, String subjectCode, boolean actionFor, RequestType requestType, SyncListener listener);

    void fetchPagedByFlags(String productCode, String userCode, boolean create, boolean delete, int edit, RequestType requestType, SyncListener listener);

    void fetchByKey(String productCode, RequestType requestType, SyncListener listener);

    void syncVNotes(ArrayList<VNote> mediaCode, String userCode, String documentCode, RequestType requestType, SyncListener listener);

    void fetchAllData(RequestType requestType, SyncListener listener);

    /**
     * RequestType comes first, then the log list and then the listener.
     */
    void syncActivityLogs(RequestType requestType, ArrayList<ActivityLog> value, SyncListener listener);


    /**
     * The parameter named userCode is the SyncListener.
     */
    void updateAnswerSheet(AnswerSheetBatch value, RequestType requestType, SyncListener userCode);

    void updateTestAttempt(TestAttempt testAttempt, ArrayList<QuestionResult> questionResult, RequestType requestType, SyncListener listener);

    void updateNotification(String userCode, NotificationItem notificationItem, RequestType requestType, SyncListener listener);

    void updateNotificationWithCodes(String productCode, String userCode, String courseCode, NotificationItem notificationItem, RequestType requestType, SyncListener listener);

    void updateContentByCodes(String productCode, String userCode, String courseCode, String productgroupCode, String batchCode, RequestType requestType, SyncListener listener);

    void updateContent(String productCode, String userCode, String productgroupCode, String batchCode, RequestType requestType, SyncListener listener);

    void updateDetails(String productCode, String userCode, String batchCode, RequestType requestType, SyncListener listener);

    void updateByCodes(String productCode, String batchCode, RequestType requestType, SyncListener listener);

    void updateByKey(String productCode, RequestType requestType, SyncListener listener);

    void updateAllData(RequestType requestType, SyncListener listener);

    /**
     * The NotificationItem is the argument named batchCode.
     */
    void deleteNotification(String productCode, String userCode, String productGroup, NotificationItem batchCode, RequestType requestType, SyncListener listener);

    void deleteContent(String productCode, String userCode, String testPaperId, String value, RequestType requestType, SyncListener listener);

    void deleteDetails(String productCode, String userCode, String batchCode, RequestType requestType, SyncListener listener);

    void deleteByCodes(String productCode, String batchCode, RequestType requestType, SyncListener listener);

    void deleteByKey(String key, RequestType requestType, SyncListener listener);

    /**
     * The NotificationItem is the argument named mode.
     */
    void markNotificationRead(String productCode, String userCode, String productGroup, NotificationItem mode, RequestType requestType, SyncListener listener);

    /**
     * The parameter named batchCode2 is the listener.
     */
    void markRead(String productCode, String batchCode, String name, RequestType requestType, SyncListener batchCode2);

    void markReadByCodes(String productCode, String batchCode, RequestType requestType, SyncListener listener);

    void markReadByKey(String key, RequestType requestType, SyncListener listener);

    /**
     * The RequestType is the argument named mode.
     */
    void replyMessage(String mediaCode, String userCode, String id, RequestType mode, SyncListener listener);

    void sendRequest(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void requestByKey(String key, RequestType requestType, SyncListener listener);

    /**
     * Here mode is the RequestType and requestType is the SyncListener.
     */
    void submitFeedback(String productCode, String userCode, String mUrl, RequestType mode, SyncListener requestType);

    void submitByCodes(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void submitByKey(String key, RequestType requestType, SyncListener listener);

    void checkStatus(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void checkByKey(String key, RequestType requestType, SyncListener listener);

    void loadData(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void loadByKey(String key, RequestType requestType, SyncListener listener);

    void verifyData(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void verifyByKey(String key, RequestType requestType, SyncListener listener);

    void downloadData(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void downloadByKey(String key, RequestType requestType, SyncListener listener);

    void refreshData(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void refreshByKey(String key, RequestType requestType, SyncListener listener);

    void uploadData(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void uploadByKey(String key, RequestType requestType, SyncListener listener);

    void removeData(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void removeByKey(String key, RequestType requestType, SyncListener listener);

    void saveData(String productCode, String userCode, RequestType action, SyncListener listener);

    void saveByKey(String key, RequestType requestType, SyncListener listener);

    void fetchOptions(String productCode, String userCode, RequestType requestType, SyncListener listener);

    void fetchResults(String subjectCode, String module, RequestType requestType, SyncListener listener);

    void fetchFeedback(String userCode, String subjectCode, RequestType requestType, SyncListener listener);


}
