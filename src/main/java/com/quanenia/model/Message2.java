package com.quanenia.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One message with its attachments. It is Serializable, so every field type must be too. The
 * attachment list relies on Attachment implementing Serializable, since the ArrayList serializes
 * its elements.
 */
public class Message2 implements Serializable {
	private String mMessageId;
	private String mTitle;
	private String mSubTitle;
	private String mContent;
	/**
	 * mAttachmentCount is stored on its own and is not derived from this list. A message can
	 * report a count of 2 while the list is null or empty, so code that needs the real number
	 * should check the list.
	 */
	private ArrayList<Attachment> mAttachmentList;
	private String mDate;
	/**
	 * The boolean flags all start false. A freshly built message reads as unread, not deleted, not
	 * a reply and not synced until the setters say otherwise.
	 */
	private boolean mIsRead;
	private boolean mIsDeleted;
	private String mUserID;
	/**
	 * Set independently of mIsReply. Nothing here makes a reply carry a parent id, or the other
	 * way round.
	 */
	private String mParentMessageId;
	private String mRoleName;
	private String mSendStatus;
	private String mAttachmentUrl;
	private String mMessageUserId;
	/**
	 * Dates are plain strings stored as given; nothing here parses or compares them.
	 */
	private String mModifiedDate;
	private String mMessageTypeCode;
	private String mUserIconpath;
	private String mUserEmailId;
	private boolean mIsReply;

	private int mAttachmentCount;
	private boolean mIsSync;


	/**
	 * @return the mMessageId
	 */
	public String getMessageId() {
		return mMessageId;
	}

	/**
	 * @param mAttachmentCount the mAttachmentCount to set
	 */
	public void setAttachmentCount(int mAttachmentCount) {
		this.mAttachmentCount = mAttachmentCount;
	}

	/**
	 * @param mMessageId the mMessageId to set
	 */
	public void setMessageId(String mMessageId) {
		this.mMessageId = mMessageId;
	}

	/**
	 * @param mAttachmentList the mAttachmentList to set
	 */
	public void setAttachmentList(
			ArrayList<Attachment> mAttachmentList) {
		this.mAttachmentList = mAttachmentList;
	}

	/**
	 * @param mIsReply the IsReply to set
	 */
	public void setReply(boolean mIsReply) {
		this.mIsReply = mIsReply;
	}

	/**
	 * @return the mTitle
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @param mTitle the mTitle to set
	 */
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * @param mIsDeleted the IsDeleted to set
	 */
	public void setDeleted(boolean mIsDeleted) {
		this.mIsDeleted = mIsDeleted;
	}

	/**
	 * @return the mSubTitle
	 */
	public String getSubTitle() {
		return mSubTitle;
	}

	/**
	 * @param mSubTitle the mSubTitle to set
	 */
	public void setSubTitle(String mSubTitle) {
		this.mSubTitle = mSubTitle;
	}

	/**
	 * @param IsSync the IsSync to set
	 */
	public void setSync(boolean IsSync) {
		this.mIsSync = IsSync;
	}

	/**
	 * @return the mContent
	 */
	public String getContent() {
		return mContent;
	}

	/**
	 * @param mContent the mContent to set
	 */
	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	/**
	 * @param mIsRead the IsRead to set
	 */
	public void setRead(boolean mIsRead) {
		this.mIsRead = mIsRead;
	}

	/**
	 * @return the AttachmentList
	 */
	public ArrayList<Attachment> getAttachmentList() {
		return mAttachmentList;
	}

	/**
	 * @param mDate the mDate to set
	 */
	public void setDate(String mDate) {
		this.mDate = mDate;
	}

	/**
	 * @return the mDate
	 */
	public String getDate() {
		return mDate;
	}

	/**
	 * @param mUserID the mUserID to set
	 */
	public void setUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	/**
	 * @return the mUserID
	 */
	public String getUserID() {
		return mUserID;
	}
	/**
	 * @param mParentMessageId the mParentMessageId to set
	 */
	public void setParentMessageId(String mParentMessageId) {
		this.mParentMessageId = mParentMessageId;
	}
	/**
	 * @return the mParentMessageId
	 */
	public String getParentMessageId() {
		return mParentMessageId;
	}

	/**
	 * @param mRoleName the mRoleName to set
	 */
	public void setRoleName(String mRoleName) {
		this.mRoleName = mRoleName;
	}

	/**
	 * @return the mRoleName
	 */
	public String getRoleName() {
		return mRoleName;
	}

	/**
	 * @param mAttachmentUrl the mAttachmentUrl to set
	 */
	public void setAttachmentUrl(String mAttachmentUrl) {
		this.mAttachmentUrl = mAttachmentUrl;
	}

	/**
	 * @param mSendStatus the mSendStatus to set
	 */
	public void setSendStatus(String mSendStatus) {
		this.mSendStatus = mSendStatus;
	}

	/**
	 * @return the mIsReply
	 */
	public boolean isReply() {
		return mIsReply;
	}

	/**
	 * @return the mAttachmentUrl
	 */
	public String getAttachmentUrl() {
		return mAttachmentUrl;
	}

	/**
	 * @param mMessageUserId the mMessageUserId to set
	 */
	public void setMessageUserId(String mMessageUserId) {
		this.mMessageUserId = mMessageUserId;
	}

	/**
	 * @param mModifiedDate the ModifiedDate to set
	 */
	public void setModifiedDate(String mModifiedDate) {
		this.mModifiedDate = mModifiedDate;
	}

	/**
	 * @return the mIsDeleted
	 */
	public boolean isDeleted() {
		return mIsDeleted;
	}

	/**
	 * @param mMessageTypeCode the mMessageTypeCode to set
	 */
	public void setMessageTypeCode(String mMessageTypeCode) {
		this.mMessageTypeCode = mMessageTypeCode;
	}

	/**
	 * @return the mIsSync
	 */
	public boolean isSync() {
		return mIsSync;
	}

	/**
	 * @return the mSendStatus
	 */
	public String getSendStatus() {
		return mSendStatus;
	}

	/**
	 * @return the mAttachmentCount
	 */
	public int getAttachmentCount() {
		return mAttachmentCount;
	}

	/**
	 * @return the mMessageUserId
	 */
	public String getMessageUserId() {
		return mMessageUserId;
	}

	/**
	 * @return the mIsRead
	 */
	public boolean isRead() {
		return mIsRead;
	}

	/**
	 * @return the ModifiedDate
	 */
	public String getModifiedDate() {
		return mModifiedDate;
	}

	/**
	 * @return the MessageTypeCode
	 */
	public String getMessageTypeCode() {
		return mMessageTypeCode;
	}

}
