/*
 * Turns the book_toc rows of one local book id into TocEntry objects. Each entry gets a start and
 * an end PageLabel, each holding a page number and its display text. Rows come in _id order, which
 * is the order in which they were stored.
 */
package com.quanenia.mtbookshelf.dao;

import android.content.Context;
import android.database.Cursor;

import com.quanenia.mtbookshelf.model.TocEntry;
import com.quanenia.mtbookshelf.provider.BookContract;

import java.util.ArrayList;

/**
 * Reads a book's stored table of contents, in stored order.
 */
public class TocDao {

    /** The entries of the book with the given local id (the code names the caller's course or book). */
    public static ArrayList<TocEntry> getTocEntries(Context context, int bookId, String code) {
        ArrayList<TocEntry> entries = new ArrayList<>();
        // The int id is passed as text because selection arguments are strings; a book with no
        // rows gives an empty list.
        try (Cursor c = context.getContentResolver().query(BookContract.BookTocContract.CONTENT_URI, null,
                "book_id = ?", new String[]{String.valueOf(bookId)}, "_id")) {
            while (c != null && c.moveToNext()) {
                TocEntry entry = new TocEntry();
                entry.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                // Set from the argument instead of read from the row, since the selection makes
                // the two equal.
                entry.setBookId(bookId);
                entry.setPdf(c.getString(c.getColumnIndexOrThrow("pdf")));
                entry.setTocId(c.getString(c.getColumnIndexOrThrow("toc_id")));
                entry.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                // A fresh PageLabel is built for each side, so start and end never share one
                // object.
                TocEntry.PageLabel start = new TocEntry.PageLabel();
                start.setPageNo(c.getInt(c.getColumnIndexOrThrow("start_page_no")));
                start.setDisplay(c.getString(c.getColumnIndexOrThrow("start_page_display")));
                TocEntry.PageLabel end = new TocEntry.PageLabel();
                end.setPageNo(c.getInt(c.getColumnIndexOrThrow("end_page_no")));
                end.setDisplay(c.getString(c.getColumnIndexOrThrow("end_page_display")));
                entry.setStartPage(start);
                entry.setEndPage(end);
                entries.add(entry);
            }
        }
        return entries;
    }
}
