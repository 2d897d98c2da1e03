package com.quanenia.roboassessment.callback;

import com.quanenia.model.AnswerSheetItem;

/** An answer-sheet row was loaded or its check changed. */
public interface ModelCallback {

    void onModelLoaded(AnswerSheetItem item);
}
