/*
 * Creates the SQLite schema of five tables on first open. The DAOs' selections and
 * getColumnIndexOrThrow calls use these column names verbatim. Every table has an autoincrement
 * _id, which the DAOs use as their sort key.
 */
package com.quanenia.mtbookshelf.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The e-book shelf's own database, served by {@link MTEBookProvider}: subjects (category), books,
 * their authors, tables of contents and the time spent on pages. The columns are those the
 * provider's callers write and read.
 */
public class BookDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mtebook.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file and calls
     * onUpgrade when it is raised.
     */
    private static final int DATABASE_VERSION = 1;

    public BookDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet, so edits to these
        // statements reach existing installs only through a version change.
        db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code TEXT,"
                + " books_count INTEGER, CategoryUserId TEXT, CategoryCourseID TEXT)");
        // dlstatus is TEXT that the reader takes as "true" or "1". toc_last_update_time defaults
        // to 0, so rows inserted without it read back as 0.
        db.execSQL("CREATE TABLE book (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, book_web_id TEXT,"
                + " book_name TEXT, author_count INTEGER, metadata TEXT, total_pages INTEGER, base_url TEXT,"
                + " thumbnail TEXT, dburl TEXT, dlstatus TEXT, isbn TEXT, type TEXT, userid TEXT, courseID TEXT,"
                + " displayname TEXT, toc_last_update_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE book_author (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, name TEXT,"
                + " description TEXT)");
        db.execSQL("CREATE TABLE book_toc (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, pdf TEXT,"
                + " toc_id TEXT, title TEXT, start_page_no INTEGER, start_page_display TEXT, end_page_no INTEGER,"
                + " end_page_display TEXT)");
        // book_id here is TEXT holding the book's web id, which the time-spent queries match on,
        // unlike the INTEGER local book_id in book_author and book_toc.
        db.execSQL("CREATE TABLE book_analytics (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_page_id TEXT,"
                + " book_time_spent INTEGER, book_id TEXT, book_toc_id INTEGER, book_userid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
