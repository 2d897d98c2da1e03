/*
 * Carries one subject's code, names, sequence, icon text and icon color, read by Gson from the
 * keys named in @SerializedName, plus a progress percentage and a new marker. Fields without
 * annotations, such as the percentage and the new marker, are not bound to named keys and are
 * filled through their setters. It implements Serializable so a Subject can be passed where Java
 * serialization is required. Every accessor reads or writes one field with no conversion.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Subject implements Serializable {

    @SerializedName("SubjectId")
    @Expose
    private String mSubjectID;
    @SerializedName("SubjectCode")
    @Expose
    private String mSubjectCode;
    @SerializedName("SubjectName")
    @Expose
    private String mSubjectName;
    @SerializedName("SubjectDisplayName")

    @Expose
    private String mSubjectDisplayName;
    /**
     * Sequence number is text; sorting by it as a string puts "10" before "2".
     */
    @SerializedName("SubjectSequenceNo")

    @Expose
    private String mSubjectSeqNumber;

    /**
     * Float that reads 0.0 until set; no range is enforced, so a value outside 0 to 100 is kept as
     * given.
     */
    private float mPercentage;
    /**
     * Icon text and its color come from separate JSON keys; the color stays a string and is not
     * parsed or checked here.
     */
    @SerializedName("SubjectIcon")
    @Expose
    private String mSubjectIconText;
    @SerializedName("SubjectIconColor")

    @Expose
    private String mSubjectTextColor;
    /**
     * New marker is a String, not a boolean, holding whatever text the caller stores; null until
     * set.
     */
    private String mIsNew;

    private ArrayList<Chapter> mChapterVo;

    public String getSubjectCode() {
        return mSubjectCode;
    }

    public void setPercentage(float percentage) {
        this.mPercentage = percentage;
    }

    public void setSubjectCode(String subjectCode) {
        this.mSubjectCode = subjectCode;
    }

    public String getSubjectName() {
        return mSubjectName;
    }

    public void setSubjectName(String subjectName) {
        this.mSubjectName = subjectName;
    }

    public String getSubjectDisplayName() {
        return mSubjectDisplayName;
    }

    public void setSubjectDisplayName(String display_name) {
        this.mSubjectDisplayName = display_name;
    }


    public float getPercentage() {
        return mPercentage;
    }

    public void setSubjectSeqNumber(String seqNumber) {
        this.mSubjectSeqNumber = seqNumber;
    }


    public String getSubjectIconText() {
        return mSubjectIconText;
    }

    public void setSubjectIconText(String iconText) {
        mSubjectIconText = iconText;
    }

    public String getSubjectTextColor() {
        return mSubjectTextColor;
    }

    public void setSubjectTextColor(String textColor) {
        mSubjectTextColor = textColor;
    }

    public String getIsNew() {
        return mIsNew;
    }

    public void setIsNew(String isNew) {
        mIsNew = isNew;
    }


}
