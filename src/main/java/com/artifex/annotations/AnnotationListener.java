/*
 * Declares callbacks that report a selected link URI and the adding, updating or removing of a
 * typed annotation by its bounds.
 */
package com.artifex.annotations;

public interface AnnotationListener
{
    public abstract void selectLink(String uri);

    public abstract void addAnnotation(int type, float left, float top, float right, float bottom);

    public abstract void updateAnnotation(int type, float left, float top, float right, float bottom);

    public abstract void removeAnnotation(int type, float left, float top, float right, float bottom);
}
