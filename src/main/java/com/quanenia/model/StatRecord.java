/*
 * Holds one statistic: a header and two labelled integer values, each label paired with its value
 * by number, with one getter and setter per field.
 */
package com.quanenia.model;

public class StatRecord {
    private String mStatHeader;
    private String mParameter1;
    /**
     * Values are ints that read 0 until set, so an unset value cannot be told apart from a real
     * zero.
     */
    private int mValue1;
    private String mParameter2;
    private int mValue2;

    public String getStatHeader() {
        return mStatHeader;
    }

    public void setValue1(int mValue1) {
        this.mValue1 = mValue1;
    }

    public void setStatHeader(String mStatHeader) {
        this.mStatHeader = mStatHeader;
    }

    public String getParameter1() {
        return mParameter1;
    }

    public void setValue2(int mValue2) {
        this.mValue2 = mValue2;
    }




    public void setParameter1(String mParameter1) {
        this.mParameter1 = mParameter1;
    }

    public int getValue1() {
        return mValue1;
    }



    public void setParameter2(String mParameter2) {
        this.mParameter2 = mParameter2;
    }

    public String getParameter2() {
        return mParameter2;
    }

    public int getValue2() {
        return mValue2;
    }
}
