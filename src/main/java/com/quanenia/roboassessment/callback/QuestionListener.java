package com.quanenia.roboassessment.callback;

/** The question palette: a list callback that also confirms a palette input. */
public interface QuestionListener extends LayoutCallback {

    void onConfirm(Object input);
}
