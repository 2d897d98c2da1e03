/*
 * Holds one module's details. Code, name, display name and sequence number are read from JSON keys
 * such as "ModuleCode" and "ModuleSequenceNo". Description, content code, new and completed flags
 * and video playback state are set in code. Every method only reads or writes a single field.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class ModuleContent implements Serializable {

	/**
	 * Not annotated, so it is set only through setContentCode.
	 */
	private String mContentCode;

	 private boolean mIsNew;

	 @Expose
	 @SerializedName("ModuleCode")
	 private String mModuleCode;
	 
	 @Expose
	 @SerializedName("ModuleName")
	 private String mModuleName;

	 @Expose
	 @SerializedName("ModuleDisplayName")
	 private String mModuleDisplayName;

	 private String mModuleDesc;
	 
	 private ArrayList<ContentItem> mArrContentVO;

	/**
	 * Video state fields carry no annotation and start at 0 until their setters are called.
	 */
	private int mVideoDownloadState;
	private long mVideoPlayedResumeposition;
	private int mVideoPlayedResumeWindow;
	 
	 /**
	  * The sequence number is kept as a string. Ordering modules by this text would put "10"
	  * before "2", so it must be parsed to sort numerically.
	  */
	 @Expose
	 @SerializedName("ModuleSequenceNo")
	 private String mModuleSeqNum;
	 
	 private boolean mIsCompleted;

	private boolean mIsClicked = false;


	 public String getModuleCode() {
		return mModuleCode;
	}
	public int getVideoDownloadState() {
		return mVideoDownloadState;
	}

	 public void setVideoDownloadState(int mVideoDownloadState) {
		this.mVideoDownloadState = mVideoDownloadState;
	}

	public void setVideoPlayedResumePosition(long mVideoPlayedResumeposition) {
		this.mVideoPlayedResumeposition = mVideoPlayedResumeposition;
	}

	public void setVideoPlayedResumeWindow(int mVideoPlayedResumeWindow) {
		this.mVideoPlayedResumeWindow = mVideoPlayedResumeWindow;
	}

	public void setModuleCode(String mModuleCode) {
		this.mModuleCode = mModuleCode;
	}

	public void setCompleted(boolean mIsCompleted) {
		this.mIsCompleted = mIsCompleted;
	}

	public String getModuleName() {
		return mModuleName;
	}

	 public void setModuleDisplayName(String mModuleDisplayName) {
		this.mModuleDisplayName = mModuleDisplayName;
	}

	/**
	 * New and completed flags start false and are set independently of each other.
	 */
	public void setNew(boolean mIsNew) {
		this.mIsNew = mIsNew;
	}

	public String getModuleSeqNum() {
		return mModuleSeqNum;
	}

	public void setContentCode(String mContentCode) {
		this.mContentCode = mContentCode;
	}

	public String getModuleDesc() {
		return mModuleDesc;
	}

	 public String getModuleDisplayName() {
		return mModuleDisplayName;
	}

	public boolean isCompleted() {
		return mIsCompleted;
	}

	public boolean isNew() {
		return mIsNew;
	}
	public String getContentCode() {
		return mContentCode;
	}
 }
