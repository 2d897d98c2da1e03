/*
 * Holds the record of one test attempt: paper and assignment ids, attempt number, dates, marks,
 * answer counts, timing and status flags. Values are set one at a time through setters and read
 * back through getters with no calculation, so marks, counts and times are whatever the caller
 * last stored. No score is derived and no total is checked.
 */
package com.quanenia.model;

/**
 * <p>
 * This holds all data about test attempt
 * </p>
 */
public class TestAttempt {
    private int mTestPaperId;
    private int mAttemptNumber;
    private String mAttemptedDate;
    private String mCompletedDate;
    /**
     * Marks are floats, so fractional marks such as 7.5 out of 10 are kept as given.
     */
    private float mMarksObtained;
    private float mTotalMarks;
    /**
     * The three answer counts and the total are independent. For example, 10 questions with 6
     * right and 3 wrong are not forced to show 1 skipped.
     */
    private int mRightAnswerCount;
    private int mWrongAnswerCount;
    private int mSkipQuestionCount;
    private int mTotalQuestion;
    /**
     * Test time and time consumed are plain ints with no unit fixed in this class. Nothing
     * compares them or limits the time consumed to the allowed time.
     */
    private int mTestTime;
    private int mTotalTimeConsume;
    private boolean mIsTestSubmitted;
    /**
     * Started-by-user and synced begin as false explicitly, and the other primitive flags default
     * to false as well.
     */
    private boolean mIsStartedByUser = false;
    private boolean mIsSynced = false;
    private String mDeviceUniqueID;
    private boolean mIsSolutionViewed;
    /**
     * The assignment id is an int while the assignment paper id is a String, so they are set
     * through separate types.
     */
    private int mOnlineStudentAssignmentID;
    private String mOnlineStudentAssignmentPaperID;
    /**
     * These three flags are boxed Boolean values that start at false. Their setters accept null,
     * and the getters then return null, which throws a NullPointerException if a caller unboxes it
     * into a boolean.
     */
    private Boolean mIsAutoSubmitted=false,mIsForcefulSubmit=false,mIsShowQuestionInSinglePage=false;
    /**
     * The random sequence is stored as an opaque string, and this class neither parses nor
     * generates it.
     */
    private String mRandomSequence;

    public String getDeviceUniqueID() {
        return mDeviceUniqueID;
    }

    public void setTotalMarks(float totalMarks) {
        mTotalMarks = totalMarks;
    }

    public void setOnlineStudentAssignmentID(int onlineStudentAssignmentID) {
        mOnlineStudentAssignmentID = onlineStudentAssignmentID;
    }

    public void setAutoSubmitted(Boolean autoSubmitted) {
        this.mIsAutoSubmitted = autoSubmitted;
    }

    public void setDeviceUniqueID(String deviceUniqueID) {
        mDeviceUniqueID = deviceUniqueID;
    }

    public void setSolutionViewed(boolean solutionViewed) {
        mIsSolutionViewed = solutionViewed;
    }

    public int getOnlineStudentAssignmentID() {
        return mOnlineStudentAssignmentID;
    }

    public void setMarksObtained(float marksObtained) {
        mMarksObtained = marksObtained;
    }

    public void setTestPaperId(int testPaperId) {
        mTestPaperId = testPaperId;
    }

    public void setForcefulSubmit(Boolean forcefulSubmit) {
        this.mIsForcefulSubmit = forcefulSubmit;
    }

    public void setAttemptedDate(String attemptedDate) {
        mAttemptedDate = attemptedDate;
    }

    public void setTestSubmitted(boolean testSubmitted) {
        mIsTestSubmitted = testSubmitted;
    }

    public int getTestPaperId() {
        return mTestPaperId;
    }

    public void setAttemptNumber(int attemptNumber) {
        mAttemptNumber = attemptNumber;
    }

    public void setShowQuestionInSinglePage(Boolean showQuestionInSinglePage) {
        this.mIsShowQuestionInSinglePage = showQuestionInSinglePage;
    }

    public void setCompletedDate(String completedDate) {
        mCompletedDate = completedDate;
    }

    /**
     * Setting synced changes no other field, and it is not cleared when marks or counts change
     * later.
     */
    public void setSynced(boolean synced) {
        mIsSynced = synced;
    }

    public int getAttemptNumber() {
        return mAttemptNumber;
    }

    public void setTotalQuestion(int totalQuestion) {
        mTotalQuestion = totalQuestion;
    }

    public void setOnlineStudentAssignmentPaperID(String onlineStudentAssignmentPaperID) {
        mOnlineStudentAssignmentPaperID = onlineStudentAssignmentPaperID;
    }

    public void setStartedByUser(boolean startedByUser) {
        mIsStartedByUser = startedByUser;
    }

    public float getTotalMarks() {
        return mTotalMarks;
    }

    public void setSkipQuestionCount(int skipQuestionCount) {
        mSkipQuestionCount = skipQuestionCount;
    }

    public void setRandomSequence(String randomSequence) {
        mRandomSequence = randomSequence;
    }

    public float getMarksObtained() {
        return mMarksObtained;
    }

    public void setRightAnswerCount(int rightAnswerCount) {
        mRightAnswerCount = rightAnswerCount;
    }

    public int getTotalQuestion() {
        return mTotalQuestion;
    }

    public void setWrongAnswerCount(int wrongAnswerCount) {
        mWrongAnswerCount = wrongAnswerCount;
    }

    public int getSkipQuestionCount() {
        return mSkipQuestionCount;
    }

    public void setTestTime(int testTime) {
        mTestTime = testTime;
    }

    public int getRightAnswerCount() {
        return mRightAnswerCount;
    }

    public void setTotalTimeConsume(int totalTimeConsume) {
        mTotalTimeConsume = totalTimeConsume;
    }

    public int getWrongAnswerCount() {
        return mWrongAnswerCount;
    }

    public String getAttemptedDate() {
        return mAttemptedDate;
    }

    public String getCompletedDate() {
        return mCompletedDate;
    }

    public boolean isSolutionViewed() {
        return mIsSolutionViewed;
    }

    public boolean isTestSubmitted() {
        return mIsTestSubmitted;
    }

    public int getTestTime() {
        return mTestTime;
    }

    public int getTotalTimeConsume() {
        return mTotalTimeConsume;
    }

    public boolean isSynced() {
        return mIsSynced;
    }

    public String getOnlineStudentAssignmentPaperID() {
        return mOnlineStudentAssignmentPaperID;
    }

    public Boolean getAutoSubmitted() {
        return mIsAutoSubmitted;
    }

    public Boolean getForcefulSubmit() {
        return mIsForcefulSubmit;
    }

    public Boolean getShowQuestionInSinglePage() {
        return mIsShowQuestionInSinglePage;
    }

    public String getRandomSequence() {
        return mRandomSequence;
    }
}
