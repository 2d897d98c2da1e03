package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds the added, updated and deleted content structures of a product
 * together with its version and last update time.
 */

public class ContentUpdate{

	@Expose
	@SerializedName("CourseVersion")
    private String mDatabaseVersion;
    @Expose
    @SerializedName("ludt")
    private String mLastUpdatedTime;
	@Expose
	@SerializedName("upd")
	private ContentData mUpdateContentStruture;
	@Expose
	@SerializedName("add")
	private ContentData mAddContentStructure;
	@Expose
	@SerializedName("del")
	private ContentIndex mDeleteContentStruture;

	@Expose
	private TestDetailBundle mTestDetailVo;

	/**
	 * @return the mAddContentStructure
	 */
	public ContentData getAddContentStructure() {
		return mAddContentStructure;
	}

	/**
	 * @return the Update Content Structure
	 */
	public ContentData getUpdateContentStructure() {
		return mUpdateContentStruture;
	}

	/**
	 * @return the Delete Content Structure
	 */
	public ContentIndex getDeleteContentStructure() {
		return mDeleteContentStruture;
	}

	/**
	 * @return the mLastUpdatedTime
	 */
	public String getLastUpdatedTime() {
		return mLastUpdatedTime;
	}

	/**
	 * @return the mDatabaseVersion
	 */
	public String getDatabaseVersion() {
		return mDatabaseVersion;
	}
}
