/*
 * Holds an annotation's box as float origin x, y and width, height, each with a plain getter and
 * setter; y works like the other fields even though it is declared after the accessors.
 */
package com.quanenia.robomateplus.learning.subjectiveanswer;

public class AnnotationDimension {


    private float width;
    private float height;
    private float x;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    private float y;


}
