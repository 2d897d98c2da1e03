/*
 * Declares the local store for online tests: question bundles and attempts, per-attempt device and
 * paper ids, results, test lists, products and subjects, and flags such as questions or PDF
 * downloaded. Records are keyed by an int assignment id together with String device ids and paper
 * ids, and several methods look up one key from another, for example a paper id from an attempt
 * number and an assignment id. Every method returns directly, without a listener.
 */
package com.quanenia.callback;

import android.content.Context;

import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionBundle;
import com.quanenia.model.QuestionImage;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.Product;
import com.quanenia.model.ProductInfo;
import com.quanenia.model.Subject;
import com.quanenia.model.TestAssignment;
import com.quanenia.model.TestAttempt;
import com.quanenia.model.TestAttemptSummary;

import java.util.ArrayList;

public interface LocalStore {

    QuestionBundle getQuestionBundle(int testAssignId, String uniqueID);

    String getDeviceIdForAttempt(int testAttemptNo, int onlineStudentAssignmentId);

    ArrayList<QuestionBundle> getUnsyncedTestData(int testAssignId);

    ArrayList<QuestionAttempt> getSectionsForAssignment(int _onlineStudentAssignmentId, boolean isClose);

    ArrayList<Product> getProducts(String userCode);

    ArrayList<Subject> getSubjects(String productCode, String studentUserCode);

    ArrayList<QuestionAttempt> getQuestionsWithAnswers(String uniId, String testCode, int online_student_assignment_id);

    /**
     * Takes a Context and isRandomize, as saveQuestionAttempts does. The int testAssignId sits
     * between the String paper id and the booleans.
     */
    ArrayList<QuestionAttempt> getQuestionsForTest(String testCode, String onlineStudentAssignmentPaperId, int testAssignId, boolean withAnswers, boolean isRandomize, Context context);

    ArrayList<QuestionResult> getQuestionResults(String testCode, String deviceId, String onlineStudentAssignmentPaperId);

    ArrayList<TestAssignment> getTestList(String studentUserCode, String subjectCode, String productCode, String startDate, String endDate, String where, String recentDate);

    /**
     * Takes twelve positional arguments that mix ints, a float, Strings and a boolean. rightAnswer
     * and noMark are adjacent ints, so swapping them still compiles.
     */
    void updateTestResult(int rightAnswer, int noMark, float totalMarkObtained, int wrongAnswer, String totalDuration, int tOASID, String deviceUnID, String bestAttempt, int attemptNo, String timeTaken, String testCompletedDate, boolean autoSubmitted);

    void markIndividualSynced(TestAttempt individualTA);

    void saveQuestionResult(QuestionResult questionResult, String onlineStudentAssignmentPaperId, boolean isClose);

    void saveTestSubmission(TestAttemptSummary summary, ArrayList<TestAttempt> individuals, ArrayList<QuestionResult> results);

    void updateTestSolutionFlags(TestAssignment vo);

    void saveTestList(ArrayList<TestAssignment> testAssignsVO);

    void saveQuestionAttempts(ArrayList<QuestionAttempt> questionAttempts, String testCode, int onlineStudentAssignmentId, String omrOption, boolean isRandomize, Context context);

    void saveQuestionAnswers(ArrayList<QuestionAttempt> list, String deviceUniqueId, String onlineStudentAssignmentPaperId, boolean updateAllowed);

    boolean updateTestStatus(String TSTATUS, int toASID);

    /**
     * Has the same signature as SubjectStore.deleteUserProducts, where the boolean is named
     * releseDatabase instead of isClose.
     */
    boolean deleteUserProducts(String userCode, boolean isClose);


    boolean saveUserProducts(ArrayList<ProductInfo> productVO, String userCode);

    String getLastUnsubmittedDeviceId(int onlineStudentAssignmentId);

    String getPaperIdForAttempt(int testAttemptNo, int onlineStudentAssignmentId);

    /**
     * Pairs with getRandomSequence, which reads by the same int assignment id.
     */
    void refreshRandomSequence(int asId, boolean removePrevious);

    void deleteQuestion(String qCode);

    void saveQuestionImages(ArrayList<QuestionImage> images);

    boolean isFlagSet(int auid, String field);

    void markDownloadQuestions(int as_Id);

    void markTestStarted(String deviceUniqueId);

    String getAnswerSummary(String deviceUnID);

    boolean isQuestionsDownloaded(int assig_id);

    void markPdfDownloaded(int asId);

    boolean hasAnsweredQuestions(String onlinpaperid);

    boolean isPdfDownloaded(int asId);

    String getRandomSequence(int asId);
}
