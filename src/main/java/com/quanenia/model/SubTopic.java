/*
 * Describes a sub-topic read from JSON by Gson, which binds the four annotated fields to the keys
 * named in @SerializedName. A list of ModuleContent without annotations is attached in code
 * through setModuleVoCol.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubTopic {

    @SerializedName("SubTopicCode")
    @Expose
    private String mSubTopicCode;
    @SerializedName("SubTopicName")
    @Expose
    private String mSubTopicName;
    @SerializedName("SubTopicDisplayName")
    @Expose
    private String mSubTopicDisplayName;
    /**
     * Sequence number arrives as a string; ordering by it as text puts "10" before "2", so numeric
     * order needs parsing.
     */
    @SerializedName("SubTopicSequenceNo")
    @Expose
    private String mSubTopicSeqNum;

    /**
     * Not tied to a named JSON key; the list reference passed to setModuleVoCol is stored as is.
     */
    private ArrayList<ModuleContent> mModuleVoCol;

    private boolean mIsClicked = false;


    /**
     * No-argument constructor leaves every field at its default, so the annotated fields stay null
     * until Gson or a setter fills them.
     */
    public SubTopic() {

    }

    public String getSubTopicCode() {
        return mSubTopicCode;
    }

    public void setSubTopicCode(String subTopicCode) {
        this.mSubTopicCode = subTopicCode;
    }

    public void setModuleVoCol(ArrayList<ModuleContent> moduleVoCol) {
        this.mModuleVoCol = moduleVoCol;
    }

    public String getSubTopicName() {
        return mSubTopicName;
    }

    public void setSubTopicDisplayName(String display_name) {
        mSubTopicDisplayName = display_name;
    }

    public String getSubTopicDisplayName() {
        return mSubTopicDisplayName;
    }


    public ArrayList<ModuleContent> getModuleVoCol() {
        return mModuleVoCol;
    }

    public String getSubTopicSeqNum() {
        return mSubTopicSeqNum;
    }


}
