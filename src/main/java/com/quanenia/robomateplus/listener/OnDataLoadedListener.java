/*
 * Callback that receives a loaded LectureSchedule.
 */
package com.quanenia.robomateplus.listener;

import com.quanenia.model.LectureSchedule;

public interface OnDataLoadedListener {
    void onDataLoaded(LectureSchedule gameScores);
}
