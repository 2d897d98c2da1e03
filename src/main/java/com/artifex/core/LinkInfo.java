package com.artifex.core;

import com.google.gson.annotations.SerializedName;

/**
 * One item placed on a book page (a link, media or a markup annotation), read with Gson from the
 * page's assets in the book's page database.
 */
public class LinkInfo {

    @SerializedName("type")
    private String type;
    @SerializedName("linkvalue")
    private String linkValue;
    @SerializedName("comment")
    private String comment;
    @SerializedName("alpha")
    private double alpha;
    @SerializedName("inline")
    private boolean inline;
    @SerializedName("annotation")
    private Annotation annotation = new Annotation();

    public String getType() {
        return type;
    }

    public String getLinkValue() {
        return linkValue;
    }

    public String getComment() {
        return comment;
    }

    public double getAlpha() {
        return alpha;
    }

    /** True for an image or video shown in place on the page rather than behind a link icon. */
    public boolean isInline() {
        return inline;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public static class Annotation {
        @SerializedName("text")
        private String text;
        @SerializedName("resizable")
        private boolean resizable;
        @SerializedName("style")
        private Style style = new Style();

        public String getText() {
            return text;
        }

        public boolean isResizable() {
            return resizable;
        }

        public Style getStyle() {
            return style;
        }
    }

    public static class Style {
        @SerializedName("color")
        private String color;

        public String getColor() {
            return color;
        }
    }
}
