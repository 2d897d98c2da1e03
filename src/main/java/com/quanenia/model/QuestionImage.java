package com.quanenia.model;

/**
 * Holds the image information of a question.
 */
public class QuestionImage {

    /**
     * All three fields stay null until their setters run, and the setters accept any string,
     * including null or empty, without checks.
     */
    private String mQuestionCode;//Question code
    private String mImagename;//store image name
    private String mImageDataUri;//image data uri

    public String getQuestionCode() {
        return mQuestionCode;
    }

    public void setQuestionCode(String mQuestionCode) {
        this.mQuestionCode = mQuestionCode;
    }

    public String getImageName() {
        return mImagename;
    }

    public void setImageName(String mImagename) {
        this.mImagename = mImagename;
    }

    public String getImageDataUri() {
        return mImageDataUri;
    }

    public void setImageDataUri(String mImageDataUri) {
        this.mImageDataUri = mImageDataUri;
    }
}
