/*
 * Pairs the text an annotation marker shows with its IconColor; for Review annotations
 * AnnotationView sets this text on the view and parses the color's background.
 */
package com.quanenia.robomateplus.learning.subjectiveanswer;

public class AnnotationIcon {

    public String getIconText() {
        return icontext;
    }

    public void setIconColor(IconColor iconcolor) {
        this.iconcolor = iconcolor;
    }

    public void setIconText(String icontext) {
        this.icontext = icontext;
    }

    public IconColor getIconColor() {
        return iconcolor;
    }

    private IconColor iconcolor;

    private String icontext;
    private String isresizable;
}
