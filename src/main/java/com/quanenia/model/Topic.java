package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Topic {
	@Expose
	@SerializedName("TopicCode")
	private String mTopicCode;
	@Expose
	@SerializedName("TopicDisplayName")
	private String mTopicDisplayName;
	@Expose
	@SerializedName("TopicName")
	private String mTopicName;
	private ArrayList<SubTopic> mSubTopicVoCol;
	private ArrayList<ModuleContent> mModuleVoCol;

	/**
	 * Kept as text, so sorting by it puts "10" before "2" unless it is parsed first.
	 */
	@Expose
	@SerializedName("TopicSequenceNo")
	private String mTopicSeqNum;
	private boolean mIsClicked =false;
	/**
	 * @return the TopicCode
	 */
	public String getTopicCode() {
		return mTopicCode;
	}

	/**
	 * @param TopicCode
	 *            the TopicCode to set
	 */
	public void setTopicCode(String TopicCode) {
		this.mTopicCode = TopicCode;
	}

	/**
	 * @param SubTopicVoCol
	 *            the SubTopicVoCol to set
	 */
	public void setSubTopics(ArrayList<SubTopic> SubTopicVoCol) {
		this.mSubTopicVoCol = SubTopicVoCol;
	}

	/**
	 * @return the TopicName
	 */
	public String getTopicName() {
		return mTopicName;
	}

	/**
	 * @param TopicDisplayName
	 *            the TopicDisplayName to set
	 */
	public void setTopicDisplayName(String TopicDisplayName) {
		this.mTopicDisplayName = TopicDisplayName;
	}

	/**
	 * @param ModuleVoCol
	 *            the ModuleVoCol to set
	 */
	public void setModules(ArrayList<ModuleContent> ModuleVoCol) {
		this.mModuleVoCol = ModuleVoCol;
	}

	/**
	 * @return the TopicDisplayName
	 */
	public String getTopicDisplayName() {
		return mTopicDisplayName;
	}

	/**
	 * @return the SubTopicVoCol
	 */
	public ArrayList<SubTopic> getSubTopics() {
		return mSubTopicVoCol;
	}

	/**
	 * @return the ModuleVoCol
	 */
	public ArrayList<ModuleContent> getModules() {
		return mModuleVoCol;
	}
	public String getTopicSeqNum() {
		return mTopicSeqNum;
	}


}
