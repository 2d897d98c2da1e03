package com.quanenia.robomateplus.learning.subjectiveanswer;

/**
 * Colour strings for an icon. AnnotationView passes the background to Color.parseColor.
 */
public class IconColor {

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    private String background;

    private String foreground;
}
