package com.quanenia.roboassessment.callback;

/** Answers the online-test list's rows: start or resume, the row's menu, an error, a message. */
public interface ResultCallback {

    void onResult(Object result);

    void onResultPair(Object anchor, Object result);

    void onError(Object result);

    void onResultText(Object result, String message);
}
