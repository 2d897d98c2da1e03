/*
 * Holds one annotation's data: a type string that decides how AnnotationView styles and handles
 * it, a media URL, an icon, a bounding box, an alpha and a comment. AnnotationView reads the type,
 * icon, URL, alpha and comment when it is bound and when it is tapped.
 */
package com.quanenia.robomateplus.learning.subjectiveanswer;

public class Annotation {
    private String type;
    private String url;
    private AnnotationIcon icon;
    private AnnotationDimension dimension;
    private String isinline;
    /**
     * Read as a fraction. AnnotationView multiplies it by 255 and truncates, so 0.5 gives 127 and
     * 1.0 gives 255.
     */
    private float alpha;

    private String mComment;

    private int pageSequence;

    private long id;

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    public void setDimension(AnnotationDimension dimension) {
        this.dimension = dimension;
    }

    public void setIcon(AnnotationIcon icon) {
        this.icon = icon;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    public AnnotationDimension getDimension() {
        return dimension;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public AnnotationIcon getIcon() {
        return icon;
    }

    /**
     * @return The alpha
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }

    public String getComment() {
        return mComment;
    }
}
