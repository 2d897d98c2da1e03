/*
 * Uses the same list keys as ContentData, but Gson reads every entry as a plain string instead of
 * a typed object, and there is no Test or FailStatus key. Only Gson fills these fields, since the
 * class offers getters alone.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 *     This class defines Index Items For Product Content
 * </p>
 */
public class ContentIndex {
    @Expose
    @SerializedName("contentstructure")
    private List<String> mProductContentDetailVo;

    @Expose
    @SerializedName("subjects")
    private List<String> mSubjectVo;

    @Expose
    @SerializedName("chapters")
    private List<String> mChapterVo;

    @Expose
    @SerializedName("topics")
    private List<String> mTopicVo;

    @Expose
    @SerializedName("subTopics")
    private List<String> mSubTopicVo;

    @Expose
    @SerializedName("modules")
    private List<String> mModuleVo;

    @Expose
    @SerializedName("lessonplan")
    private List<String> mLessonPlanVo;

    /**
     * Each getter returns the field itself, which stays null when its key was absent from the
     * JSON, so callers should check before iterating.
     */
    public List<String> getProductContentDetailVo() {
        return mProductContentDetailVo;
    }

    public List<String> getSubjectVo() {
        return mSubjectVo;
    }

    public List<String> getChapterVo() {
        return mChapterVo;
    }

    public List<String> getTopicVo() {
        return mTopicVo;
    }

    public List<String> getSubTopicVo() {
        return mSubTopicVo;
    }

    public List<String> getModuleVo() {
        return mModuleVo;
    }

    public List<String> getLessonPlanVo() {
        return mLessonPlanVo;
    }
}
