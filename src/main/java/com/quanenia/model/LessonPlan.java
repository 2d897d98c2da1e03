/*
 * Holds one lesson plan. Code, name, display name, description and the "EOC" flag are read from
 * matching JSON keys, beside two lists of ContentItem, a parent code and a raw module JSON string
 * set by code. Each accessor only reads or writes a field. The lists are stored and returned by
 * reference, so any edit a caller makes to a returned list changes the plan.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class LessonPlan implements Serializable {

    /**
     * JSON keys use the full names, such as "LessonPlanCode", rather than short codes.
     */
    @Expose
    @SerializedName("LessonPlanCode")
    private String mLessonPlanCode;

    @Expose
    @SerializedName("LessonPlanName")
    private String mLessonPlanName;

    @Expose
    @SerializedName("LessonPlanDisplayName")
    private String mLessonPlanDisplayName;

    @Expose
    @SerializedName("LessonPlanDescription")
    private String mLessonPlanDesc;

    /**
     * Package-private and unannotated, so Gson with Expose-only filtering skips it. It stays null
     * until setContentList stores a list.
     */
    ArrayList<ContentItem> contentList;

    public String getLessonPlanCode() {
        return mLessonPlanCode;
    }

    public void setLessonPlanCode(String mLessonPlanCode) {
        this.mLessonPlanCode = mLessonPlanCode;
    }

    public void setContentList(ArrayList<ContentItem> contentList) {
        this.contentList = contentList;
    }

    public void setEoc(boolean eoc) {
        mIsEoc = eoc;
    }

    public String getLessonPlanName() {
        return mLessonPlanName;
    }

    public void setLessonPlanName(String mLessonPlanName) {
        this.mLessonPlanName = mLessonPlanName;
    }

    public void setExtraContentList(ArrayList<ContentItem> extraContentList) {
        this.extraContentList = extraContentList;
    }

    public String getLessonPlanDisplayName() {
        return mLessonPlanDisplayName;
    }

    public void setLessonPlanDisplayName(String mLessonPlanDisplayName) {
        this.mLessonPlanDisplayName = mLessonPlanDisplayName;
    }

    public String getLessonPlanDesc() {
        return mLessonPlanDesc;
    }

    public void setLessonPlanDesc(String mLessonPlanDesc) {
        this.mLessonPlanDesc = mLessonPlanDesc;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    /**
     * Package-private, so classes in the same package can also write it directly.
     */
    String parentCode;

    /**
     * Filled from "EOC"; a primitive, so it is false when the key is missing.
     */
    @Expose
    @SerializedName("EOC")
    private boolean mIsEoc;

    /**
     * Separate from contentList; setting one list leaves the other as it was.
     */
    ArrayList<ContentItem> extraContentList;

    public boolean isEoc() {
        return mIsEoc;
    }

    public ArrayList<ContentItem> getContentList() {
        return contentList;
    }

    public ArrayList<ContentItem> getExtraContentList() {
        return extraContentList;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getModuleJson() {
        return mModuleJson;
    }

    public void setModuleJson(String moduleJson) {
        this.mModuleJson = moduleJson;
    }

    /**
     * Kept as an unparsed JSON string; nothing in this class decodes it.
     */
    private String mModuleJson;
}
