package com.quanenia.robomateplus.learning.subjectiveanswer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pages through the corrected answer sheets, each with the teacher's annotations laid over it.
 */
public class TeacherAnnotationPager extends ViewPager {

    public TeacherAnnotationPager(Context context) {
        super(context);
    }

    public TeacherAnnotationPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
