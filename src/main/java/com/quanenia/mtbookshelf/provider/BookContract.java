/*
 * Builds the content URIs that clients use to address the book provider's tables. A base URI comes
 * from the authority, each table gets a collection URI, and item URIs append a numeric id. Their
 * path segments have to match the patterns that the provider's URI matcher registers, or requests
 * to them match no route.
 */
package com.quanenia.mtbookshelf.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import lorritra.RoboApplication;

/**
 * Contract class holding the content URIs served by the book Content Provider
 */
public class BookContract {
    public static final String AUTHORITY = RoboApplication.ebookContentAuthority;
    /**
     * The base URI has no path, so the provider's matcher maps it to no route.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY);

    public static class CategoryContract implements BaseColumns {
        public static final Uri CONTENT_URI =
                BookContract.CONTENT_URI.buildUpon().appendPath("category").build();

        public static Uri withId(int id) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build();
        }
    }

    public static class BookTable implements BaseColumns {
        public static final Uri CONTENT_URI =
                BookContract.CONTENT_URI.buildUpon().appendPath("book").build();

        public static Uri withId(int id) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build();
        }
    }

    public static class BookAuthorContract implements BaseColumns {
        public static final Uri CONTENT_URI =
                BookContract.CONTENT_URI.buildUpon().appendPath("book_author").build();

        public static Uri withId(int id) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build();
        }
    }

    public static class BookTocContract implements BaseColumns {
        public static final Uri CONTENT_URI =
                BookContract.CONTENT_URI.buildUpon().appendPath("book_toc").build();

        public static Uri withId(int id) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build();
        }
    }

    /**
     * This table has no withId helper; the provider builds item URIs for it with
     * ContentUris.withAppendedId instead.
     */
    public static class BookAnalyticsContract implements BaseColumns {
        public static final Uri CONTENT_URI =
                BookContract.CONTENT_URI.buildUpon().appendPath("book_analytics").build();

    }

}
