package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * Chapter entity
 * </p>
 */
public class Chapter implements Serializable {
    @Expose
    @SerializedName("ChapterCode")
    private String mChapterCode;
    @Expose
    @SerializedName("ChapterName")
    private String mChapterName;
    @Expose
    @SerializedName("ChapterDisplayName")
    private String mChapterDisplayName;
    /**
     * The sequence number arrives as a string, so sorting on it compares text: "10" sorts before
     * "2" unless it is parsed to a number first.
     */
    @Expose
    @SerializedName("ChapterSequenceNo")
    private String mChapterSequmber;

    /**
     * Flags start false, numbers start at 0 and the lists start null. A new chapter therefore has
     * no modules, topics or lessons until they are set, and callers must null-check the lists.
     */
    private boolean mIsClicked = false;
    /**
     * Because Chapter is Serializable, the element types held in these lists must also be
     * Serializable, or Java serialization of a chapter throws NotSerializableException.
     */
    private ArrayList<ModuleContent> mModuleVoCol;
    private ArrayList<Topic> mTopicVoCol;
    /**
     * The percentage is a float while the average and test percentages are ints. A computed value
     * must be cast for those two, which drops the fraction: (int) 66.7 gives 66.
     */
    private float mPercentage;
    private int mAvPercentage;
    private String mSubjectDisplayName;
    private int mTestPercentage;
    private boolean mIsDataLoaded = false;
    /**
     * This field is public as well as reachable through getLessons and setLessons, so it can be
     * replaced without going through the setter.
     */
    public ArrayList<TestResultVo> lessons;
    private boolean mIsLock = false;

    /**
     * Gson uses this no-arg constructor, so the field initialisers above also apply to chapters
     * parsed from JSON.
     */
    public Chapter() {

    }

    /**
     * set Percentage To Show in ProgressBar
     *
     * @param mPercentage
     */
    public void setPercentage(float mPercentage) {
        this.mPercentage = mPercentage;
    }

    /**
     * Set Avg Percentage
     *
     * @param avgPercentage
     */
    public void setAvPercentage(int avgPercentage) {
        this.mAvPercentage = avgPercentage;
    }

    /**
     * Set Topic List in Chapter class
     *
     * @param topics
     */
    public void setTopics(ArrayList<Topic> topics) {
        this.mTopicVoCol = topics;
    }

    /**
     * setIsClicked
     *
     * @param isClicked
     */
    public void setClicked(boolean isClicked) {
        this.mIsClicked = isClicked;
    }

    /**
     * Set Test Percentage Count
     *
     * @param testPercentage
     */
    public void setTestPercentage(int testPercentage) {
        this.mTestPercentage = testPercentage;
    }

    /**
     * Set ModuleVoArrayList
     *
     * @param modules ModuleVoCol
     */
    public void setModules(ArrayList<ModuleContent> modules) {
        mModuleVoCol = modules;
    }

    /**
     * Set DataLoaded Value
     *
     * @param isDataLoaded
     */
    public void setDataLoaded(boolean isDataLoaded) {
        this.mIsDataLoaded = isDataLoaded;
    }

    /**
     * lessons for ResultList
     *
     * @param lessons lessonArrayList
     */
    public void setLessons(ArrayList<TestResultVo> lessons) {
        this.lessons = lessons;
    }

    /**
     * Set Value for Is Chapter Locked
     *
     * @param isLock
     */
    public void setLock(boolean isLock) {
        this.mIsLock = isLock;
    }

    /**
     * @return mChapterCode
     */
    public String getChapterCode() {
        return mChapterCode;
    }

    /**
     * @return mChapterName
     */
    public String getChapterName() {
        return mChapterName;
    }

    /**
     * set mChapterCode
     *
     * @param chapterCode
     */
    public void setChapterCode(String chapterCode) {
        this.mChapterCode = chapterCode;
    }

    /**
     * @return
     */
    public String getChapterDisplayName() {
        return mChapterDisplayName;
    }

    /**
     * set mChapterDisplayName
     *
     * @param chapterDisplayName
     */
    public void setChapterDisplayName(String chapterDisplayName) {
        this.mChapterDisplayName = chapterDisplayName;
    }

    /**
     * Get TopicList
     *
     * @return mTopicVoCol
     */
    public ArrayList<Topic> getTopics() {
        return mTopicVoCol;
    }

    /**
     * SetSubjectDisplayName
     *
     * @param subjectDisplayName
     */
    public void setSubjectDisplayName(String subjectDisplayName) {
        this.mSubjectDisplayName = subjectDisplayName;
    }

    /**
     * Get Module Value
     *
     * @return mModuleVoCol
     */
    public ArrayList<ModuleContent> getModules() {
        return mModuleVoCol;
    }

    /**
     * get Chapter Sequence Number
     *
     * @return
     */
    public String getChapterSequenceNo() {
        return mChapterSequmber;
    }

    /**
     * get is Clicked Value
     *
     * @return
     */
    public boolean isClicked() {
        return mIsClicked;
    }

    /**
     * get DataLoaded Value
     *
     * @return
     */
    public boolean isDataLoaded() {
        return mIsDataLoaded;
    }

    /**
     * Get LessonList
     *
     * @return
     */
    public ArrayList<TestResultVo> getLessons() {
        return lessons;
    }

    /**
     * Get Percentage Value
     *
     * @return
     */
    public float getPercentage() {
        return mPercentage;
    }

    /**
     * Get IsLock Value
     *
     * @return
     */
    public boolean isLock() {
        return mIsLock;
    }

    /**
     * Get SubjectDisplayName
     *
     * @return
     */
    public String getSubjectDisplayName() {
        return mSubjectDisplayName;
    }

    /**
     * Get Avg Percentage
     *
     * @return
     */
    public int getAvPercentage() {
        return mAvPercentage;
    }

    /**
     * Get Test Percentage
     *
     * @return
     */
    public int getTestPercentage() {
        return mTestPercentage;
    }

}
