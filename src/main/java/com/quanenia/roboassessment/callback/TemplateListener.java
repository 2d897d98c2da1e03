package com.quanenia.roboassessment.callback;

/** The test template's drawer: a step completed, or the drawer is to close. */
public interface TemplateListener {

    void onComplete(Object result);

    void closeDrawer(Object parameter);
}
