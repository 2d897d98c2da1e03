/*
 * Extends AnswerSheetBatch with a test name, a size string and a checked flag holding selection
 * state, keeping every batch field and accessor.
 */
package com.quanenia.model;

public class AnswerSheetItem extends AnswerSheetBatch{
    private String mTestName;
    private String mSize;
    /**
     * Selection flag, false until setChecked is called.
     */
    private boolean mIsChecked;

    public void setSize(String size)
    {
        mSize=size;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked=isChecked;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public String getSize()
    {
        return mSize;
    }

    public void setTestName(String testName)
    {
        mTestName=testName;
    }

    public String getTestName() {
        return mTestName;
    }
}
