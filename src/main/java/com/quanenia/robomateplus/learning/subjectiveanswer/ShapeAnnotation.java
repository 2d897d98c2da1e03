/*
 * Extends Annotation with the geometry and stroke settings of a drawn shape: a float start point,
 * end, middle and offset values as doubles, a line width, style strings, an android Path and a
 * list of Points. Most of its fields have setters. Of its own fields, only the point list, stroke
 * style, line width, path and start coordinates can be read back through this class.
 */
package com.quanenia.robomateplus.learning.subjectiveanswer;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class ShapeAnnotation extends Annotation {
    private int mFlag;
    private float mLineWidth;
    private float mStartX;
    private float mStartY;
    private double mXend;
    private double mYend;
    private double mXmiddle;
    private double mYmiddle;
    private double mVerticalOffset;
    private double mHorizontalOffset;
    private String mStrokeStyle;
    private String mTextFont;
    private String mContainerFillStyle;
    private String mLineJoin;
    private String mLineCape;
    private String mTFillStyle;
    /**
     * The setters store the Path and point list references as given, so later changes the caller
     * makes to those objects show through the getters.
     */
    private Path mPath;
    private ArrayList<Point> mPointList;


    public void setHorizontalOffset(double mHorizontalOffset) {
        this.mHorizontalOffset = mHorizontalOffset;
    }

    public void setLineWidth(float mLineWidth) {
        this.mLineWidth = mLineWidth;
    }

    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public void setPath(Path mPath) {
        this.mPath = mPath;
    }

    public void setPointList(ArrayList<Point> mPointList) {
        this.mPointList = mPointList;
    }

    public void setVerticalOffset(double mVerticalOffset) {
        this.mVerticalOffset = mVerticalOffset;
    }

    public void setStartX(float mStartX) {
        this.mStartX = mStartX;
    }

    public void setXend(double mXend) {
        this.mXend = mXend;
    }

    public void setStartY(float mStartY) {
        this.mStartY = mStartY;
    }

    public void setLineCape(String mLineCape) {
        this.mLineCape = mLineCape;
    }

    public void setYend(double mYend) {
        this.mYend = mYend;
    }

    public void setLineJoin(String mLineJoin) {
        this.mLineJoin = mLineJoin;
    }

    public void setXmiddle(double mXmiddle) {
        this.mXmiddle = mXmiddle;
    }

    public void setStrokeStyle(String mStrokeStyle) {
        this.mStrokeStyle = mStrokeStyle;
    }

    public void setYmiddle(double mYmiddle) {
        this.mYmiddle = mYmiddle;
    }

    public ArrayList<Point> getPointList() {
        return mPointList;
    }

    public String getStrokeStyle() {
        return mStrokeStyle;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public Path getPath() {
        return mPath;
    }

    public float getStartX() {
        return mStartX;
    }

    public float getStartY() {
        return mStartY;
    }


}
