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

/**
 * Local storage of question bundles, attempts, results, assignments and product info for tests.
 */
public interface LocalStore {

    QuestionBundle getQuestionBundle(int index, String testPaperId);

    String getStringByIds(int code, int value);

    ArrayList<QuestionBundle> getQuestionBundles(int code);

    /**
     * Three overloads share this name and differ only in their parameter lists.
     */
    ArrayList<QuestionAttempt> getQuestionAttempts(int code, boolean value);

    ArrayList<Product> getProducts(String code);

    ArrayList<Subject> getSubjects(String code, String value);

    ArrayList<QuestionAttempt> getQuestionAttempts(String code, String value, int option);

    /**
     * The Context argument is named code3. Identify it by its type, not its name.
     */
    ArrayList<QuestionAttempt> getQuestionAttempts(String code1, String code2, int value1, boolean value2, boolean resultActive, Context code3);

    ArrayList<QuestionResult> getQuestionResults(String productCode, String paperId, String attemptCount);

    ArrayList<TestAssignment> getTestAssignments(String syncFlag, String courseCode, String testPaperId, String productCode, String userCode, String scheduledDate, String topicCode);

    /**
     * Twelve positional arguments with several ints and Strings side by side, so swapping two of
     * the same type compiles silently.
     */
    void saveTestAttemptData(int duration, int level, float duration1, int syncFlag, String testCode, int districtCode, String testPaperId, String productCode, int attemptNumber, String courseCode, String studentCode, boolean status);

    void saveTestAttempt(TestAttempt testAttempt);

    void saveQuestionResult(QuestionResult questionResult, String productCode, boolean status);

    /**
     * Takes the summary together with its attempts and results in one call.
     */
    void saveTestAttemptSummary(TestAttemptSummary testAttemptSummary, ArrayList<TestAttempt> attempt, ArrayList<QuestionResult> result);

    void saveTestAssignment(TestAssignment testAssignment);

    void saveTestAssignments(ArrayList<TestAssignment> testAssignment);

    void saveQuestionAttempts(ArrayList<QuestionAttempt> testAssignment, String key, int value, String code, boolean status, Context context);

    void updateQuestionAttempts(ArrayList<QuestionAttempt> testAssignment, String productCode, String userCode, boolean status);

    boolean checkPaperStatus(String userCode, int testPaperId);

    boolean checkFlag(String code, boolean dataId);


    boolean saveProductInfo(ArrayList<ProductInfo> productInfo, String categoryCode);

    String getValueById(int value);

    String getStatusByIds(int value, int itemId);

    void updateStatus(int itemId, boolean status);

    void deleteByCode(String code);

    void saveQuestionImages(ArrayList<QuestionImage> images);

    boolean hasQuestionAnswer(int testCode, String value);

    void deleteByPaperId(int testCode);

    void deleteTestByCode(String value);

    String getStringByCode(String productCode);

    boolean isPaperCompleted(int syncFlag);

    void resetPaper(int testCode);

    boolean hasTestCode(String value);

    boolean isPaperActive(int dataId);

    String getPaperName(int dataId);
}
