package com.quanenia.mtbookshelf.helper;

import android.content.Context;
import android.database.Cursor;

import com.quanenia.mtbookshelf.provider.BookContract;

/**
 * The reader's records of time spent on book pages.
 */
public class BookAnalyticsHelper {

    /**
     * True when the seconds already recorded for the user on this page of the book reach the
     * given total, so that there is nothing new to record.
     */
    public static boolean isPageRecorded(Context context, String userCode, String bookWebId, String pageId, int totalTimeSpent) {
        int recorded = 0;
        try (Cursor c = context.getContentResolver().query(BookContract.BookAnalyticsContract.CONTENT_URI,
                new String[]{"book_time_spent"}, "book_userid = ? AND book_id = ? AND book_page_id = ?", new String[]{userCode, bookWebId, pageId}, null)) {
            while (c != null && c.moveToNext()) recorded += c.getInt(0);
        }
        return recorded >= totalTimeSpent;
    }
}
