package com.quanenia.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the information of a question and the student's attempt at it.
 */
public class QuestionAttempt {

    private int mQuestionId;// id of each question
    /**
     * Distinct from mQuestionId. Both default to 0 and have separate setters, so one being set
     * says nothing about the other.
     */
    private int mPaperQuestionId;// id of the question within the paper
    /**
     * All mark values are held as strings and never parsed here. Callers must convert them and
     * handle null or non-numeric text.
     */
    private String mSkipMarks;// skip Marks
    private int mQuestionDuration;// time duration of each question
    private String mQuestionCode;// code of each question
    private String mRightAns;// right answer marks
    private String mWrongAns;// wrong answer marks
    private int mSectionId;// id of each section
    private String mSectionName;// name of each section
    private String mParagraphText;// paragraph text
    private String mInstructions;// question Instructions
    private String mQuestionText;// question text
    private String mParagraphCode;// paragraph code
    private String mQuestionType;// type of question
    private String mOption1;//option1 value of question
    private String mOption2;//option2 value of question
    private String mOption3;//option3 value of question
    private String mOption4;//option4 value of question
    private String mOption5;//option5 value of question
    private String mOption6;//option6 value of question
    /**
     * Starts at 4 and stays there until setOptionCount is called. Setting option 5 or 6 does not
     * raise it, so callers must update the count themselves.
     */
    private int mOptionCount = 4;//number of options, 4 by default
    /**
     * Null until a list is set, so callers must check before iterating.
     */
    private ArrayList<String> mMultipleSelectedOption;//multiple selected answers
    private String mAttemptedAns;// attempted answer
    /**
     * Full marks and obtained marks are separate strings. Nothing here checks that the obtained
     * marks stay within the question's marks.
     */
    private String mQuestionmarks;// marks of question
    private String mQuestionMarksObtained;// marks obtained in question
    private boolean mIsFIBInteger;// for checking FIB question type
    /**
     * The viewed flags are independent of the availability flags mIsTextualExpl, mIsAVExpl and
     * mIsTATExpl. A solution can be recorded as viewed even when its availability flag is false.
     */
    private boolean IsTATSolnViewed;//check if TAT Solution viewed or not
    private boolean IsTextualSolnViewed;//check if Textual Solution viewed or not
    private boolean IsAVSolnViewed;//check if Animated Videos Solution viewed or not
    private String mQuestionTagId;//question level tag id
    private String mStudentTestomaniaPropertyId;
    private String mTestomaniaQuestionDetailsId;
    private String mProductContentCodeAV;//product content code of AV link
    private String mProductContentCodeTAT;//product content code of Textual solution
    private String mUserSelectedOption;//e.g user selected answer in multiple choice question
    private String mQuestionActivityID;//activity id of question row
    private boolean mIsTextualExpl;//to check if textual explanation is available
    private boolean mIsAVExpl;// to check if animated video solution is available
    private boolean mIsTATExpl;// to check if Textual solution is available
    /**
     * Set on its own through setIsAnswerCorrect. Nothing ties it to mQuestionMarksObtained, so
     * callers must keep the two consistent.
     */
    private boolean mIsAnswerCorrect;// whether the answer is correct
    private HashMap<Integer, ArrayList<String>> mHashMapMatchColumnValues;//students multiple answer attempted in match column
    /**
     * Keys and values are boxed Integers. HashMap accepts null keys and values, and nothing here
     * screens them out.
     */
    private HashMap<Integer, Integer> mHashMapFIBValues;//store students multiple answer attempted in FIB
    private int mPaperId;//attempted paper id
    /**
     * Question number and section sequence are plain ints with no range check, so zero may mean
     * either unset or a real zero.
     */
    private int mQuestionNo;// question number
    private int mSectionSequence;// question section sequence number
    /**
     * Times are plain strings with no format or order check. An end time earlier than the start
     * time is accepted.
     */
    private String mStartTime;// start time of Question
    private String mEndTime;// End time of Question
    private boolean mIsSync;// check sync status of student answer
    private boolean mIsMarkForReview;// check the question mark for review or not
    /**
     * Skip, mark-for-review and submit are separate flags. Nothing here keeps them exclusive, so a
     * question can be both skipped and marked for review.
     */
    private boolean mIsSkip;// check skip the question or not
    /**
     * Stored as given. Nothing here checks that it lists the same number of options as
     * getOptionCount.
     */
    private String mUserAnswerOptionOrder;//option order which presented to student
    private String mQuestionLevel;// question level
    /**
     * Column texts may be null while the counts still report 5, so a reader must not assume text
     * exists for each counted statement.
     */
    private String mMatchA;// Column A text
    /**
     * Each column count starts at 5 and is independent of the Column A, B and C text. The count
     * setters accept any int, including zero or negatives.
     */
    private int mColumnACount = 5;// total statement in Column A
    private String mMatchB;// Column B text
    private int mColumnBCount = 5;// total statement in Column B
    private String mMatchC;// Column C text
    private int mColumnCCount = 5;// total statement in Column C
    private ArrayList<String> mQuestionImageList;//list of image name of each question in Paragraph and question statement
    private String mExplanation;//explanation of each question
    private String mAnswerText;//answer of each question
    private boolean mIsEncrypted;// check if question text and option is encrypted or not


    /**
     * Leaves every field at its Java default (null, 0 or false), except the option count of 4 and
     * the column counts of 5. An id of 0 cannot be told apart from one never set.
     */
    public QuestionAttempt() {

    }

    public String getAnswerText() {
        return mAnswerText;
    }

    public void setUserSelectedOption(String mUserSelectedOption) {
        this.mUserSelectedOption = mUserSelectedOption;
    }

    public String getExplanation() {
        return mExplanation;
    }

    public void setUserAnswerOptionOrder(String mUserAnswerOptionOrder) {
        this.mUserAnswerOptionOrder = mUserAnswerOptionOrder;
    }

    public String getProductContentCodeAV() {
        return mProductContentCodeAV;
    }

    public void setQuestionActivityID(String mQuestionActivityID) {
        this.mQuestionActivityID = mQuestionActivityID;
    }

    public String getProductContentCodeTAT() {
        return mProductContentCodeTAT;
    }

    public void setAttemptedAns(String mAttemptedAns) {
        this.mAttemptedAns = mAttemptedAns;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setQuestionmarks(String mQuestionmarks) {
        this.mQuestionmarks = mQuestionmarks;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setQuestionMarksObtained(String mQuestionMarksObtained) {
        this.mQuestionMarksObtained = mQuestionMarksObtained;
    }

    public void setSectionName(String mSectionName) {
        this.mSectionName = mSectionName;
    }

    public boolean isSkip() {
        return mIsSkip;
    }

    public void setQuestionTagId(String mQuestionTagId) {
        this.mQuestionTagId = mQuestionTagId;
    }

    public boolean isSubmit() {
        return mIsSubmit;
    }

    public String getUserSelectedOption() {
        return mUserSelectedOption;
    }

    public String getUserAnswerOptionOrder() {
        return mUserAnswerOptionOrder;
    }

    public String getQuestionActivityID() {
        return mQuestionActivityID;
    }

    public boolean isAnswerCorrect() {
        return mIsAnswerCorrect;
    }

    public String getAttemptedAns() {
        return mAttemptedAns;
    }

    public int getQuestionDuration() {
        return mQuestionDuration;
    }

    public String getQuestionmarks() {
        return mQuestionmarks;
    }

    public String getQuestionMarksObtained() {
        return mQuestionMarksObtained;
    }

    public boolean isAVSolnViewed() {
        return IsAVSolnViewed;
    }

    public boolean isTATSolnViewed() {
        return IsTATSolnViewed;
    }

    public void setIsTATSolnViewed(boolean tatSolnViewed) {
        IsTATSolnViewed = tatSolnViewed;
    }

    public boolean isTextualSolnViewed() {
        return IsTextualSolnViewed;
    }

    public ArrayList<String> getMultipleSelectedOption() {
        return mMultipleSelectedOption;
    }

    public int getPaperId() {
        return mPaperId;
    }

    public int getQuestionNo() {
        return mQuestionNo;
    }

    public int getSectionSequence() {
        return mSectionSequence;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public int getSectionId() {
        return mSectionId;
    }

    public boolean isFIBInteger() {
        return mIsFIBInteger;
    }

    public String getTestomaniaQuestionDetailsId() {
        return mTestomaniaQuestionDetailsId;
    }

    public void setColumnACount(int mColumnACount) {
        this.mColumnACount = mColumnACount;
    }

    public void setTestomaniaQuestionDetailsId(String mTestomaniaQuestionDetailsId) {
        this.mTestomaniaQuestionDetailsId = mTestomaniaQuestionDetailsId;
    }

    /**
     * This setter and the two map setters store the passed object itself, and the getters return
     * that same object, so later edits by the caller show up here.
     */
    public void setMultipleSelectedOption(ArrayList<String> mMultipleSelectedOption) {
        this.mMultipleSelectedOption = mMultipleSelectedOption;
    }

    public void setHashMapMatchColumnValues(HashMap<Integer, ArrayList<String>> mHashMapMatchColumnValues) {
        this.mHashMapMatchColumnValues = mHashMapMatchColumnValues;
    }

    public void setIsEncrypted(boolean mIsEncrypted) {
        this.mIsEncrypted = mIsEncrypted;
    }

    public boolean isMarkForReview() {
        return mIsMarkForReview;
    }

    public int getQuestionId() {
        return mQuestionId;
    }

    public int getPaperQuestionId() {
        return mPaperQuestionId;
    }

    public HashMap<Integer, ArrayList<String>> getHashMapMatchColumnValues() {
        return mHashMapMatchColumnValues;
    }

    public HashMap<Integer, Integer> getHashMapFIBValues() {
        return mHashMapFIBValues;
    }

    public String getQuestionTagId() {
        return mQuestionTagId;
    }

    public String getStudentTestomaniaPropertyId() {
        return mStudentTestomaniaPropertyId;
    }

    public void setColumnBCount(int mColumnBCount) {
        this.mColumnBCount = mColumnBCount;
    }

    public void setStudentTestomaniaPropertyId(String mStudentTestomaniaPropertyId) {
        this.mStudentTestomaniaPropertyId = mStudentTestomaniaPropertyId;
    }

    public void setHashMapFIBValues(HashMap<Integer, Integer> mHashMapFIBValues) {
        this.mHashMapFIBValues = mHashMapFIBValues;
    }

    public void setIsTextualExpl(boolean mIsTextualExpl) {
        this.mIsTextualExpl = mIsTextualExpl;
    }

    public int getColumnACount() {
        return mColumnACount;
    }

    public void setColumnCCount(int mColumnCCount) {
        this.mColumnCCount = mColumnCCount;
    }

    public void setInstructions(String mInstructions) {
        this.mInstructions = mInstructions;
    }

    public void setIsAVExpl(boolean mIsAVExpl) {
        this.mIsAVExpl = mIsAVExpl;
    }

    public int getColumnBCount() {
        return mColumnBCount;
    }

    public void setOptionCount(int mOptionCount) {
        this.mOptionCount = mOptionCount;
    }

    public void setMatchA(String mMatchA) {
        this.mMatchA = mMatchA;
    }

    public void setIsTATExpl(boolean mIsTATExpl) {
        this.mIsTATExpl = mIsTATExpl;
    }

    public int getColumnCCount() {
        return mColumnCCount;
    }

    public void setQuestionDuration(int mQuestionDuration) {
        this.mQuestionDuration = mQuestionDuration;
    }

    public void setMatchB(String mMatchB) {
        this.mMatchB = mMatchB;
    }

    public void setIsSkip(boolean mIsSkip) {
        this.mIsSkip = mIsSkip;
    }

    public int getOptionCount() {
        return mOptionCount;
    }

    public void setPaperId(int mPaperId) {
        this.mPaperId = mPaperId;
    }

    public void setMatchC(String mMatchC) {
        this.mMatchC = mMatchC;
    }

    public void setIsSubmit(boolean mIsSubmit) {
        this.mIsSubmit = mIsSubmit;
    }

    public String getInstructions() {
        return mInstructions;
    }

    public void setQuestionNo(int mQuestionNo) {
        this.mQuestionNo = mQuestionNo;
    }

    public void setQuestionCode(String mQuestionCode) {
        this.mQuestionCode = mQuestionCode;
    }

    public void setIsAnswerCorrect(boolean mIsAnswerCorrect) {
        this.mIsAnswerCorrect = mIsAnswerCorrect;
    }

    public String getMatchA() {
        return mMatchA;
    }

    public void setSectionSequence(int mSectionSequence) {
        this.mSectionSequence = mSectionSequence;
    }

    public void setQuestionText(String mQuestionText) {
        this.mQuestionText = mQuestionText;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this. prefix.
     */
    public void setIsAVSolnViewed(boolean avSolnViewed) {
        IsAVSolnViewed = avSolnViewed;
    }

    public String getMatchB() {
        return mMatchB;
    }

    public void setSectionId(int mSectionId) {
        this.mSectionId = mSectionId;
    }

    public void setQuestionType(String mQuestionType) {
        this.mQuestionType = mQuestionType;
    }

    public void setIsTextualSolnViewed(boolean textualSolnViewed) {
        IsTextualSolnViewed = textualSolnViewed;
    }

    public String getMatchC() {
        return mMatchC;
    }

    public void setQuestionId(int mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    public void setOption1(String mOption1) {
        this.mOption1 = mOption1;
    }

    public void setIsFIBInteger(boolean mIsFIBInteger) {
        this.mIsFIBInteger = mIsFIBInteger;
    }

    public String getQuestionCode() {
        return mQuestionCode;
    }

    public void setPaperQuestionId(int mPaperQuestionId) {
        this.mPaperQuestionId = mPaperQuestionId;
    }

    public void setOption2(String mOption2) {
        this.mOption2 = mOption2;
    }

    public void setIsMarkForReview(boolean mIsMarkForReview) {
        this.mIsMarkForReview = mIsMarkForReview;
    }

    public String getQuestionText() {
        return mQuestionText;
    }

    public void setOption3(String mOption3) {
        this.mOption3 = mOption3;
    }

    public String getQuestionType() {
        return mQuestionType;
    }

    public void setOption4(String mOption4) {
        this.mOption4 = mOption4;
    }

    public String getOption1() {
        return mOption1;
    }

    public void setOption5(String mOption5) {
        this.mOption5 = mOption5;
    }

    public String getOption2() {
        return mOption2;
    }

    public void setOption6(String mOption6) {
        this.mOption6 = mOption6;
    }

    public String getOption3() {
        return mOption3;
    }

    public void setRightAns(String mRightAns) {
        this.mRightAns = mRightAns;
    }

    public String getOption4() {
        return mOption4;
    }

    public void setWrongAns(String mWrongAns) {
        this.mWrongAns = mWrongAns;
    }

    public String getOption5() {
        return mOption5;
    }

    public void setSkipMarks(String mSkipMarks) {
        this.mSkipMarks = mSkipMarks;
    }

    public String getOption6() {
        return mOption6;
    }

    public void setParagraphCode(String mParagraphCode) {
        this.mParagraphCode = mParagraphCode;
    }
    public String getRightAns() {
        return mRightAns;
    }

    public void setParagraphText(String mParagraphText) {
        this.mParagraphText = mParagraphText;
    }
    public String getWrongAns() {
        return mWrongAns;
    }

    public void setAnswerText(String mAnswerText) {
        this.mAnswerText = mAnswerText;
    }
    public String getSkipMarks() {
        return mSkipMarks;
    }

    public void setExplanation(String mExplanation) {
        this.mExplanation = mExplanation;
    }
    public String getParagraphCode() {
        return mParagraphCode;
    }

    public void setProductContentCodeAV(String mProductContentCodeAV) {
        this.mProductContentCodeAV = mProductContentCodeAV;
    }
    public String getParagraphText() {
        return mParagraphText;
    }

    public void setProductContentCodeTAT(String mProductContentCodeTAT) {
        this.mProductContentCodeTAT = mProductContentCodeTAT;
    }
    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }
    public boolean isTextualExpl() {
        return mIsTextualExpl;
    }
    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }
    public boolean isAVExpl() {
        return mIsAVExpl;
    }

    /**
     * Declared after its accessors. Java lets methods use a field declared later, so isSubmit and
     * setIsSubmit work wherever this line sits. It starts false.
     */
    private boolean mIsSubmit;	/*to check its submitted or not*/
}
