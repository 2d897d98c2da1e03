package com.yalantis.ucrop.b;

import android.graphics.Bitmap;

/**
 * Holds the settings for saving a result image as passed, with no range checks. The getters a to g
 * return them in constructor order: max x, max y, format, quality, input path, output path, exif
 * data.
 */
public class b_2 {

    private int mMaxResultImageSizeX, mMaxResultImageSizeY;

    private Bitmap.CompressFormat mCompressFormat;
    private int mCompressQuality;

    private String mImageInputPath, mImageOutputPath;
    private c_2 mExifInfo;

    public b_2(int maxResultImageSizeX, int maxResultImageSizeY,
               Bitmap.CompressFormat compressFormat, int compressQuality,
               String imageInputPath, String imageOutputPath, c_2 exifInfo) {
        mMaxResultImageSizeX = maxResultImageSizeX;
        mMaxResultImageSizeY = maxResultImageSizeY;
        mCompressFormat = compressFormat;
        mCompressQuality = compressQuality;
        mImageInputPath = imageInputPath;
        mImageOutputPath = imageOutputPath;
        mExifInfo = exifInfo;
    }

    public int a() {
        return mMaxResultImageSizeX;
    }

    public int b() {
        return mMaxResultImageSizeY;
    }

    public Bitmap.CompressFormat c() {
        return mCompressFormat;
    }

    public int d() {
        return mCompressQuality;
    }

    public String e() {
        return mImageInputPath;
    }

    public String f() {
        return mImageOutputPath;
    }

    public c_2 g() {
        return mExifInfo;
    }

}
