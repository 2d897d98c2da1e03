/*
 * Process-wide holder reached through getInstance. It keeps a Bundle and a list of question
 * attempts so code that stores them and code that reads them later share the same references.
 */
package com.quanenia.session;

import android.os.Bundle;

import com.quanenia.model.PurchaseTracking;
import com.quanenia.model.QuestionAttempt;

import java.util.ArrayList;

public class SessionHolder {

    private static SessionHolder mInstance;

    private Bundle mBundle;
    private ArrayList<QuestionAttempt> mQuestionList;
    private PurchaseTracking mNativeEventVo;

    /**
     * Created lazily on the first call; later calls return the same instance. Each getter returns
     * null until its matching setter has run.
     */
    public static SessionHolder getInstance()
    {
        if(mInstance == null)
            mInstance = new SessionHolder();

        return mInstance;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public void setQuestionList(ArrayList<QuestionAttempt> questionAttemptList) {
        mQuestionList = questionAttemptList;
    }

    public ArrayList<QuestionAttempt> getQuestionList() {
        return mQuestionList;
    }

    public Bundle getBundle() {
        return mBundle;
    }

}
