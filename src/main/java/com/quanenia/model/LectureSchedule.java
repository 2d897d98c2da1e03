package com.quanenia.model;

import java.io.Serializable;
import lorritra.lorritra.enums.LectureMode;

/**
 * Serializable, so a linked LessonPlan must serialize too; LessonPlan implements Serializable, so
 * it is carried with the schedule. Dates and times are plain strings with no parsing or format
 * check.
 */
public class LectureSchedule implements Serializable {

    private String mSubjectCode;

    private String mSubjectName;

    private String mChapterCode;

    private String mTopicCode;

    private String mSubTopicCode;

    public String getLectureCode() {
        return mLectureCode;
    }

    /**
     * Keeps the caller's LessonPlan reference, not a copy, so later edits to that plan show
     * through getLessonPlanVo.
     */
    public void setLessonPlanVo(LessonPlan mLessonPlanVo) {
        this.mLessonPlanVo = mLessonPlanVo;
    }

    public void setLectureCode(String mLectureCode) {
        this.mLectureCode = mLectureCode;
    }

    public void setMode(LectureMode mMode) {
        this.mMode = mMode;
    }

    public void setReschedule(boolean mIsReschedule) {
        this.mIsReschedule = mIsReschedule;
    }

    public String getStartTime() {
        return mStartTime;
    }

    /**
     * No format check and no ordering against the stop time; a stop earlier than the start is
     * stored as given.
     */
    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setCancelled(boolean mIsCancelled) {
        this.mIsCancelled = mIsCancelled;
    }

    public String getStopTime() {
        return mStopTime;
    }

    public void setStopTime(String mStopTime) {
        this.mStopTime = mStopTime;
    }

    public void setDeleted(boolean mIsDeleted) {
        this.mIsDeleted = mIsDeleted;
    }

    public String getSubjectCode() {
        return mSubjectCode;
    }

    public void setSubjectCode(String mSubjectCode) {
        this.mSubjectCode = mSubjectCode;
    }

    public String getSubjectName() {
        return mSubjectName;
    }

    public void setSubjectName(String mSubjectName) {
        this.mSubjectName = mSubjectName;
    }

    public String getChapterCode() {
        return mChapterCode;
    }

    public void setChapterCode(String mChapterCode) {
        this.mChapterCode = mChapterCode;
    }

    public String getTopicCode() {
        return mTopicCode;
    }

    public void setTopicCode(String mTopicCode) {
        this.mTopicCode = mTopicCode;
    }

    public String getSubTopicCode() {
        return mSubTopicCode;
    }

    public void setSubTopicCode(String mSubTopicCode) {
        this.mSubTopicCode = mSubTopicCode;
    }

    public String getTeacherCode() {
        return mTeacherCode;
    }

    public void setTeacherCode(String mTeacherCode) {
        this.mTeacherCode = mTeacherCode;
    }

    public String getTeacherName() {
        return mTeacherName;
    }

    public void setTeacherName(String mTeacherName) {
        this.mTeacherName = mTeacherName;
    }


    /**
     * Null until setLessonPlanVo is called; getLessonPlanVo returns null in that state.
     */
    private LessonPlan mLessonPlanVo;

    private String mLectureCode;

    private String mScheduleId;

    private String mAcademicYear;

    private String mBatchCode;

    private String mCenterCode;

    private String mInTime;

    private String mOutTime;

    private String mScheduleDate;

    private String mTeacherName;

    private String mTeacherCode;

    private String mFeedback;

    private String mRescheduleDate;

    private String mCancelledDate;

    private String mStatusCode;

    private String mStartTime;

    private String mStopTime;

    private String mAttendanceStatus;

    private String mReason;

    private String mScheduleStatus;

    private LectureMode mMode;
    /**
     * The three flags default to false, so a new schedule reads as not rescheduled, not cancelled
     * and not deleted until a setter runs.
     */
    private boolean mIsReschedule;

    private boolean mIsCancelled;
    private boolean mIsDeleted;
    private String mCreatedOn;
    private String mDuration;

    public LessonPlan getLessonPlanVo() {
        return mLessonPlanVo;
    }

    /**
     * In and out times are separate from start and stop times; setting one pair leaves the other
     * unchanged.
     */
    public void setInTime(String mInTime) {
        this.mInTime = mInTime;
    }

    public void setOutTime(String mOutTime) {
        this.mOutTime = mOutTime;
    }

    /**
     * Reflects only setCancelled; mCancelledDate is held separately and is not consulted here.
     */
    public boolean isCancelled() {
        return mIsCancelled;
    }

    public String getInTime() {
        return mInTime;
    }

    public void setFeedback(String mFeedback) {
        this.mFeedback = mFeedback;
    }

    public String getOutTime() {
        return mOutTime;
    }

    public void setCreatedOn(String mCreatedOn) {
        this.mCreatedOn = mCreatedOn;
    }

    public String getFeedback() {
        return mFeedback;
    }

    public void setChapterName(String mChapterName) {
        this.mChapterName = mChapterName;
    }

    public String getChapterName() {
        return mChapterName;
    }

    private String mChapterName;

    /**
     * Display name is independent of mSubjectName; setting one never changes the other.
     */
    public void setSubjectDisplayName(String mSubjectDisplayName) {
        this.mSubjectDisplayName = mSubjectDisplayName;
    }

    public String getSubjectDisplayName() {
        return mSubjectDisplayName;
    }

    public void setReason(String mReason) {
        this.mReason = mReason;
    }

    private String mSubjectDisplayName;

    private boolean mIsTest;

    private String mTestName;

    private String mTestCategory;


    private String mTestID;

    private String mModuleCode;

    private String mOnlineAssignTestId;
    private String mOnlineStudentAssignmentId;


    private String mSlotNo;

    private String mTimeTableId;

    private String mClassRoomNo;

    private String mMaxMarks;


    private boolean selected;



}
