/*
 * Value object for three exif ints whose equals compares all three fields and requires the very
 * same class, and whose hashCode folds them with the factor 31.
 */
package com.yalantis.ucrop.b;

/**
 * Holds three exif ints; two instances are equal only when all three match.
 */
public class ExifInfo {

    private int mExifOrientation;
    private int mExifDegrees;
    private int mExifTranslation;

    public ExifInfo(int exifOrientation, int exifDegrees, int exifTranslation) {
        mExifOrientation = exifOrientation;
        mExifDegrees = exifDegrees;
        mExifTranslation = exifTranslation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass is never equal to
        // a plain ExifInfo.
        if (o == null || getClass() != o.getClass()) return false;
        ExifInfo that = (ExifInfo) o;
        if (mExifOrientation != that.mExifOrientation) return false;
        if (mExifDegrees != that.mExifDegrees) return false;
        if (mExifTranslation != that.mExifTranslation) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // For orientation 1, degrees 2, translation 3: 1*31+2 = 33, then 33*31+3 = 1026.
        int result = mExifOrientation;
        result = 31 * result + mExifDegrees;
        // Large values wrap around silently in int arithmetic, which still keeps hash codes
        // consistent with equals.
        result = 31 * result + mExifTranslation;
        return result;
    }

}
