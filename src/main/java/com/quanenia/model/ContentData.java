/*
 * Holds one content payload that Gson reads from JSON: separate flat lists of content items,
 * subjects, chapters, topics, sub-topics, modules and lesson plans, plus a list of test codes and
 * a fail status. Each field is bound to its JSON key by SerializedName. The class offers getters
 * only, so values arrive through Gson reflection rather than through setters.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * This class defines Items For Product Content
 * </p>
 */
public class ContentData {
    @Expose
    @SerializedName("contentstructure")
    private List<ContentItem> mProductContentDetailVo;

    @Expose
    @SerializedName("subjects")
    private List<Subject> mSubjectVo;

    @Expose
    @SerializedName("chapters")
    private List<Chapter> mChapterVo;

    @Expose
    @SerializedName("topics")
    private List<Topic> mTopicVo;

    @Expose
    @SerializedName("subTopics")
    private List<SubTopic> mSubTopicVo;

    @Expose
    @SerializedName("modules")
    private List<ModuleContent> mModuleVo;

    @Expose
    @SerializedName("lessonplan")
    private List<LessonPlan> mLessonPlanVo;

    /**
     * The key is "Test" with a capital T, unlike the lower-case list keys above, and Gson matches
     * keys by exact case.
     */
    @Expose
    @SerializedName("Test")
    private List<String> mTestCodes;

    @Expose
    @SerializedName("FailStatus")
    private String mFailStatus;


    public List<ContentItem> getProductContentDetailVo() {
        return mProductContentDetailVo;
    }

    public List<Subject> getSubjectVo() {
        return mSubjectVo;
    }

    public List<Chapter> getChapterVo() {
        return mChapterVo;
    }

    public List<Topic> getTopicVo() {
        return mTopicVo;
    }

    public List<SubTopic> getSubTopicVo() {
        return mSubTopicVo;
    }

    public List<ModuleContent> getModuleVo() {
        return mModuleVo;
    }

    public List<LessonPlan> getLessonPlanVo() {
        return mLessonPlanVo;
    }

    public List<String> getTestCodes() {
        return mTestCodes;
    }

    public String getFailStatus() {
        return mFailStatus;
    }
}
