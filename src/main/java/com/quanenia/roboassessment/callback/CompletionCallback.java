package com.quanenia.roboassessment.callback;

/** A choice is made (a course product tapped) and hands its object on. */
public interface CompletionCallback {

    void onComplete(Object result);

    /** The screen that made the choice is to close. */
    void closeActivity(Object o);
}
