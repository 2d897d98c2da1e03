/*
 * Holds the data for one content entry. Annotated fields are filled from JSON by Gson, which maps
 * short keys such as "phc", "pcc" and "dim1val" onto fields. Unannotated fields hold local state,
 * such as video download status, resume point, notes, attempt counts, ratings and selection flags.
 * Every getter and setter only reads or writes a field and nothing is validated or derived, so any
 * string never set or missing from the JSON comes back null. Under Gson's
 * excludeFieldsWithoutExposeAnnotation only the @Expose fields are read or written, while Java
 * serialization through Serializable writes every non-transient field, local state included.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import lorritra.model.VNote;

public class ContentItem implements Serializable {


	/**
	 * Read from the "phc" key. The class offers no setter for it, so its value arrives through
	 * Gson's field mapping.
	 */
	@Expose
	@SerializedName("phc")
	private String mProductCode;

	/**
	 * Dimensions 1 to 5 each have three string fields: a base field plus Unit and Value, read from
	 * dimN, dimNunit and dimNval. The getters return them unparsed, so a numeric value such as
	 * "12.5" stays text until a caller parses it.
	 */
	public String getDimension2() {
		return mDimension2;
	}

	public String getDimension2Unit() {
		return mDimension2Unit;
	}

	public String getDimension2Value() {
		return mDimension2Value;
	}

	public String getDimension3() {
		return mDimension3;
	}

	public String getDimension3Unit() {
		return mDimension3Unit;
	}

	public String getDimension3Value() {
		return mDimension3Value;
	}

	public String getDimension4() {
		return mDimension4;
	}

	public String getDimension4Unit() {
		return mDimension4Unit;
	}

	public String getDimension4Value() {
		return mDimension4Value;
	}

	public String getDimension5() {
		return mDimension5;
	}

	public String getDimension5Unit() {
		return mDimension5Unit;
	}

	public String getDimension5Value() {
		return mDimension5Value;
	}

	public String getContentStatus() {
		return mContentStatus;
	}

	public String getSolutionStatus() {
		return mSolutionStatus;
	}

	/**
	 * Returns the raw string from "isstdt", not a boolean, so callers must compare its text
	 * themselves.
	 */
	public String getStandardTest() {
		return mIsStantdardTest;
	}

	/**
	 * Like getStandardTest, this hands back the "isdel" string as received rather than a true or
	 * false value.
	 */
	public String getDeletedFlag() {
		return mIsDeleted;
	}

	/**
	 * Access count, total rating and rating carry no annotation, so Gson with Expose-only
	 * filtering never fills them. They hold whatever the matching setters last stored, or null.
	 */
	public String getAccessCount() {
		return mAccessCount;
	}

	public String getTotalRating() {
		return mTotalRating;
	}

	public String getRating() {
		return mRating;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this item's notes.
	 */
	public ArrayList<VNote> getVNotesList() {
		return mVNotesList;
	}


	/**
	 * Not annotated, so it stays null until setVNotesList is called.
	 */
	private ArrayList<VNote> mVNotesList;

	public String getQuestionPaperCode() {
		return mQuestionPaperCode;
	}

	/**
	 * A primitive fed from "isavchanged", so it reads false whenever the key is absent and the
	 * setter was never called.
	 */
	public boolean isAvChanged() {
		return mIsAvChanged;
	}

	/**
	 * Uses the Boolean wrapper, so the result is null until setQuestionUpdated runs. Assigning it
	 * straight to a boolean would then throw NullPointerException on unboxing.
	 */
	public Boolean getQuestionUpdated() {
		return mIsQuestionUpdated;
	}

	public boolean isRevisionAdded() {
		return mIsRevisionAdded;
	}

	public String getTestAttemptCount() {
		return mTestAttemptCount;
	}

	public void setTestAttemptCount(String mTestAttemptCount) {
		this.mTestAttemptCount = mTestAttemptCount;
	}

	public void setVNotesList(ArrayList<VNote> mVNotesList) {
		this.mVNotesList = mVNotesList;
	}

	public void setAvChanged(boolean mIsAvChanged) {
		this.mIsAvChanged = mIsAvChanged;
	}

	/**
	 * Stores whatever int the caller passes; no range of states is checked here.
	 */
	public void setVidDownloadStatus(int mVidDownloadStatus) {
		this.mVidDownloadStatus = mVidDownloadStatus;
	}

	/**
	 * Resume position (long) and resume window (int) are separate fields with separate setters, so
	 * setting one leaves the other unchanged.
	 */
	public void setVideoPlayedResumePosition(long mVideoPlayedResumeposition) {
		this.mVideoPlayedResumeposition = mVideoPlayedResumeposition;
	}

	/**
	 * secondaryFlag and primaryFlag are public Boolean fields, so code can read or write them
	 * directly as well as through these accessors, and either may be null.
	 */
	public Boolean getSecondaryFlag() {
		return secondaryFlag;
	}

	public void setSecondaryFlag(Boolean secondaryFlag) {
		this.secondaryFlag = secondaryFlag;
	}

public Boolean getPrimaryFlag() {
		return primaryFlag;
	}

	/**
	 * These three video fields have no annotation, so they start at 0 and change only through
	 * their setters.
	 */
	private int mVidDownloadStatus;

	private long mVideoPlayedResumeposition;

	private int mVideoPlayedResumeWindow;

	public int getVidDownloadStatus() {
		return mVidDownloadStatus;
	}

	public long getVideoPlayedResumePosition() {
		return mVideoPlayedResumeposition;
	}

	public int getVideoPlayedResumeWindow() {
		return mVideoPlayedResumeWindow;
	}

	/**
	 * Code fields read from chpc, tpcc, stpc, lpcc and mdlc. Each has a getter, but only the
	 * chapter and module codes also have setters.
	 */
	@Expose
	@SerializedName("chpc")
	private String ChapterCode;

	@Expose
	@SerializedName("tpcc")
	private String TopicCode;

	@Expose
	@SerializedName("stpc")
	private String SubTopicCode;

	/**
	 * Returned by getLessonPlanCode.
	 */
	@Expose
	@SerializedName("lpcc")
	private String lpcc;

	@Expose
	@SerializedName("mdlc")
	private String ModuleCode;

	@Expose
	@SerializedName("verid")
	private String mVersionId;

	public String getTotalMarks() {
		return mTotalMarks;
	}

	public void setVideoPlayedResumeWindow(int mVideoPlayedResumeWindow) {
		this.mVideoPlayedResumeWindow = mVideoPlayedResumeWindow;
	}

	public void setPrimaryFlag(Boolean primaryFlag) {
		this.primaryFlag = primaryFlag;
	}

	public void setTotalMarks(String mTotalMarks) {
		this.mTotalMarks = mTotalMarks;
	}


	public void setRevisionAdded(boolean mIsRevisionAdded) {
		this.mIsRevisionAdded = mIsRevisionAdded;
	}


	/**
	 * Returns mProductConentCode, which is filled from the "pcc" key or by setProductContentCode.
	 */
	public String getProductContentCode() {
		return mProductConentCode;
	}


	public void setQuestionUpdated(Boolean mIsQuestionUpdated) {
		this.mIsQuestionUpdated = mIsQuestionUpdated;
	}

	public void setProductContentCode(String mProductConentCode) {
		this.mProductConentCode = mProductConentCode;
	}

	public String getProductContentName() {
		return mProductContentName;
	}

	public void setProductContentDisplayName(String mProductContentDisplayName) {
		this.mProductContentDisplayName = mProductContentDisplayName;
	}

	public String getProductContentDisplayName() {
		return mProductContentDisplayName;
	}

	public void setProductContentFileUrl(String mProductContentFileUrl) {
		this.mProductContentFileUrl = mProductContentFileUrl;
	}


	public String getProductContentDescription() {
		return mProductContentDescription;
	}

	public void setContentLocationCode(String mContentLocationCode) {
		this.mContentLocationCode = mContentLocationCode;
	}

	public String getProductCode() {
		return mProductCode;
	}

	public void setSubjectCode(String mSubjectCode) {
		this.mSubjectCode = mSubjectCode;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setChapterCode(String ChapterCode) {
		this.ChapterCode = ChapterCode;
	}

	public String getProductContentFileUrl() {
		return mProductContentFileUrl;
	}

	public void setModuleCode(String ModuleCode) {
		this.ModuleCode = ModuleCode;
	}

	public String getContentLocationCode() {
		return mContentLocationCode;
	}

	public void setContentTypeCode(String mContentTypeCode) {
		this.mContentTypeCode = mContentTypeCode;
	}

	public String getContentLocationName() {
		return mContentLocationName;
	}

	public void setIsAssessment(String mIsAssessment) {
		this.mIsAssessment = mIsAssessment;
	}

	public String getCourseCode() {
		return mCourseCode;
	}

	public void setTestCode(String mTestCode) {
		this.mTestCode = mTestCode;
	}

	public String getSubjectCode() {
		return mSubjectCode;
	}

	public void setTestCategoryName(String TestCategoryName) {
		this.TestCategoryName = TestCategoryName;
	}

	public String getChapterCode() {
		return ChapterCode;
	}

	public void setDimension2(String mDimension2) {
		this.mDimension2 = mDimension2;
	}

	public String getTopicCode() {
		return TopicCode;
	}

	public void setDimension2Unit(String mDimension2Unit) {
		this.mDimension2Unit = mDimension2Unit;
	}

	public String getSubTopicCode() {
		return SubTopicCode;
	}

	public void setDimension2Value(String mDimension2Value) {
		this.mDimension2Value = mDimension2Value;
	}

	public String getModuleCode() {
		return ModuleCode;
	}

	public void setDimension3(String mDimension3) {
		this.mDimension3 = mDimension3;
	}

	public String getLessonPlanCode() {
		return lpcc;
	}

	public void setDimension3Unit(String mDimension3Unit) {
		this.mDimension3Unit = mDimension3Unit;
	}

	public String getContentTypeCode() {
		return mContentTypeCode;
	}

	public void setDimension3Value(String mDimension3Value) {
		this.mDimension3Value = mDimension3Value;
	}

	public String getContentTypeName() {
		return mContentTypeName;
	}

	public void setContentStatus(String mContentStatus) {
		this.mContentStatus = mContentStatus;
	}

	public String getIsAssessment() {
		return mIsAssessment;
	}

	public void setSolutionStatus(String mSolutionStatus) {
		this.mSolutionStatus = mSolutionStatus;
	}

	public String getTestCode() {
		return mTestCode;
	}

	public void setAccessCount(String mAccessCount) {
		this.mAccessCount = mAccessCount;
	}

	public String getTestCategoryName() {
		return TestCategoryName;
	}

	public void setTotalRating(String mTotalRating) {
		this.mTotalRating = mTotalRating;
	}

	public String getDimension1() {
		return mDimension1;
	}

	public void setRating(String mRating) {
		this.mRating = mRating;
	}

	public String getDimension1Unit() {
		return mDimension1Unit;
	}

	public void setQuestionPaperCode(String mQuestionPaperCode) {
		this.mQuestionPaperCode = mQuestionPaperCode;
	}

	public String getDimension1Value() {
		return mDimension1Value;
	}

	@Expose
	@SerializedName("phn")
	private String mProductName;

	@Expose
	@SerializedName("pcc")
	private String mProductConentCode;

	@Expose
	@SerializedName("pcn")
	private String mProductContentName;

	@Expose
	@SerializedName("pcdn")
	private String mProductContentDisplayName;

	@Expose
	@SerializedName("pcfileurl")
	private String mProductContentFileUrl;

	@Expose
	@SerializedName("pcdesc")
	private String mProductContentDescription;

	@Expose
	@SerializedName("clocc")
	private String mContentLocationCode;

	@Expose
	@SerializedName("clocn")
	private String mContentLocationName;

	@Expose
	@SerializedName("ctypec")
	private String mContentTypeCode;

	@Expose
	@SerializedName("ctypen")
	private String mContentTypeName;

	@Expose
	@SerializedName("coc")
	private String mCourseCode;

	@Expose
	@SerializedName("con")
	private String mCourseName;

	@Expose
	@SerializedName("subjc")
	private String mSubjectCode;

	@Expose
	@SerializedName("isass")
	private String mIsAssessment;

	@Expose
	@SerializedName("tstmc")
	private String mTestCode;

	@Expose
	@SerializedName("tstcn")
	private String TestCategoryName;

	/**
	 * The first of the fifteen dimension fields. Each triple shares its index in the key, for
	 * example dim3, dim3unit and dim3val.
	 */
	@Expose
	@SerializedName("dim1")
	private String mDimension1;

	@Expose
	@SerializedName("dim1unit")
	private String mDimension1Unit;

	@Expose
	@SerializedName("dim1val")
	private String mDimension1Value;

	@Expose
	@SerializedName("dim2")
	private String mDimension2;

	@Expose
	@SerializedName("dim2unit")
	private String mDimension2Unit;

	@Expose
	@SerializedName("dim2val")
	private String mDimension2Value;

	@Expose
	@SerializedName("dim3")
	private String mDimension3;

	@Expose
	@SerializedName("dim3unit")
	private String mDimension3Unit;

	@Expose
	@SerializedName("dim3val")
	private String mDimension3Value;

	@Expose
	@SerializedName("dim4")
	private String mDimension4;

	@Expose
	@SerializedName("dim4unit")
	private String mDimension4Unit;

	@Expose
	@SerializedName("dim4val")
	private String mDimension4Value;

	@Expose
	@SerializedName("dim5")
	private String mDimension5;

	@Expose
	@SerializedName("dim5unit")
	private String mDimension5Unit;

	@Expose
	@SerializedName("dim5val")
	private String mDimension5Value;

	@Expose
	@SerializedName("contst")
	private String mContentStatus;

	@Expose
	@SerializedName("solst")
	private String mSolutionStatus;

	@Expose
	@SerializedName("isstdt")
	private String mIsStantdardTest;

	@Expose
	@SerializedName("isdel")
	private String mIsDeleted;

	@Expose
	@SerializedName("tstcc")
	private String TestCategoryCode;
	@Expose
	@SerializedName("isavchanged")
	private boolean mIsAvChanged;

	/**
	 * From here on no field is annotated, so Gson with Expose-only filtering skips them all. Their
	 * values come only from setters or defaults: null for String and Boolean, false for boolean.
	 */
	private String mAccessCount;

	private String mTotalRating;

	private String mRating;

	private String mQuestionPaperCode;

	private boolean mIsRevisionAdded;

	private String mTestAttemptCount;

	/**
	 * Wrapper type, so null means never set, unlike the primitive flags beside it that default to
	 * false.
	 */
	private Boolean mIsQuestionUpdated;

	private String mLastAttempt;

	private String mFirstAttempt;

	private String mBestAttempt;

	private String mObtainedMarks;

	private String mTotalMarks;

	private boolean selected;


	public Boolean primaryFlag;


	public Boolean secondaryFlag;

}
