package com.quanenia.model;

import java.io.Serializable;

/**
 * Must stay Serializable because Message2 is Serializable and holds a list of these; one
 * non-serializable element makes writing the message fail. With no serialVersionUID declared,
 * changing the fields also changes the derived one.
 */
public class Attachment implements Serializable {
	/**
	 * Zero until setAttachmentId is called, and mIsDownloaded likewise starts false.
	 */
	private int mAttachmentId;
	private String mMessageId;
	private String mServerUrl;
	private String mSize;
	private String mLocalPath;
	private boolean mIsDownloaded;

	/**
	 * @return the mServerUrl
	 */
	public String getServerUrl() {
		return mServerUrl;
	}

	/**
	 * @param mAttachmentId the AttachmentId to set
	 */
	public void setAttachmentId(int mAttachmentId) {
		this.mAttachmentId = mAttachmentId;
	}

	/**
	 * @param mServerUrl the mServerUrl to set
	 */
	public void setServerUrl(String mServerUrl) {
		this.mServerUrl = mServerUrl;
	}

	/**
	 * @param mIsDownloaded the IsDownloaded to set
	 */
	public void setDownloaded(boolean mIsDownloaded) {
		this.mIsDownloaded = mIsDownloaded;
	}

	/**
	 * @return the LocalPath
	 */
	public String getLocalPath() {
		return mLocalPath;
	}

	/**
	 * @param LocalPath the LocalPath to set
	 */
	public void setLocalPath(String LocalPath) {
		this.mLocalPath = LocalPath;
	}

	/**
	 * @return the Size
	 */
	public String getSize() {
		return mSize;
	}

	/**
	 * @param mSize the mSize to set
	 */
	public void setSize(String mSize) {
		this.mSize = mSize;
	}

	/**
	 * @param mMessageId the mMessageId to set
	 */
	public void setMessageId(String mMessageId) {
		this.mMessageId = mMessageId;
	}

	/**
	 * @return the IsDownloaded
	 */
	public boolean isDownloaded() {
		return mIsDownloaded;
	}

	/**
	 * @return the mAttachmentId
	 */
	public int getAttachmentId() {
		return mAttachmentId;
	}

	/**
	 * @return the mMessageId
	 */
	public String getMessageId() {
		return mMessageId;
	}
}
