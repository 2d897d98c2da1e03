/*
 * Maps rows of the provider's book table into Book objects and marks books as downloaded. Each
 * public reader passes a selection with ? placeholders to query. query walks the cursor in _id
 * order and, for each row, calls timeSpent to sum that book's recorded seconds for its user.
 * saveBook writes the same "true" text that query later reads back as downloaded.
 */
package com.quanenia.mtbookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quanenia.mtbookshelf.model.Book;
import com.quanenia.mtbookshelf.provider.BookContract;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads and marks the books stored through the provider.
 */
public class BookDao {

    public static CopyOnWriteArrayList<Book> getBooks(Context context, String courseCode, String userCode) {
        // Matches every book of the course for the user, whatever its category, and returns an
        // empty list rather than null when nothing matches.
        return query(context, "courseID = ? AND userid = ?", new String[]{courseCode, userCode});
    }

    /** The books of one subject (category) of a course. */
    public static CopyOnWriteArrayList<Book> getBooks(Context context, int categoryId, String userCode, String courseCode) {
        // This overload takes userCode before courseCode, the reverse of the other overload, so
        // swapped arguments compile but are compared against the wrong columns.
        return query(context, "category_id = ? AND userid = ? AND courseID = ?",
                new String[]{String.valueOf(categoryId), userCode, courseCode});
    }

    public static Book getBook(Context context, int bookId, String userCode) {
        CopyOnWriteArrayList<Book> books = query(context, "_id = ? AND userid = ?", new String[]{String.valueOf(bookId), userCode});
        // Gives null when no row matches; when several rows match, the lowest _id is taken because
        // query sorts by it.
        return books.isEmpty() ? null : books.get(0);
    }

    /** Marks a book downloaded; true when a stored row was changed. */
    public static boolean saveBook(Context context, String userCode, String bookWebId, String courseCode) {
        ContentValues values = new ContentValues();
        values.put("dlstatus", "true");
        // update returns the number of rows changed, so false means no row matched that user, book
        // web id and course.
        return context.getContentResolver().update(BookContract.BookTable.CONTENT_URI, values,
                "userid = ? AND book_web_id = ? AND courseID = ?", new String[]{userCode, bookWebId, courseCode}) > 0;
    }

    private static CopyOnWriteArrayList<Book> query(Context context, String selection, String[] args) {
        CopyOnWriteArrayList<Book> books = new CopyOnWriteArrayList<>();
        // Sorted by _id ascending. A null cursor skips the loop and gives an empty list, and
        // try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor c = context.getContentResolver().query(BookContract.BookTable.CONTENT_URI, null, selection, args, "_id")) {
            while (c != null && c.moveToNext()) {
                Book book = new Book();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
                // so each name here must match the book table.
                book.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                book.setCategoryId(c.getInt(c.getColumnIndexOrThrow("category_id")));
                book.setBookWebId(c.getString(c.getColumnIndexOrThrow("book_web_id")));
                book.setName(c.getString(c.getColumnIndexOrThrow("book_name")));
                book.setAuthorsCount(c.getInt(c.getColumnIndexOrThrow("author_count")));
                book.setMetaData(c.getString(c.getColumnIndexOrThrow("metadata")));
                book.setTotalPages(c.getInt(c.getColumnIndexOrThrow("total_pages")));
                book.setBaseUrl(c.getString(c.getColumnIndexOrThrow("base_url")));
                book.setThumbnail(c.getString(c.getColumnIndexOrThrow("thumbnail")));
                book.setDbUrl(c.getString(c.getColumnIndexOrThrow("dburl")));
                // Either "true" in any case or "1" counts as downloaded; null or any other text is
                // false.
                book.setDownloaded("true".equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("dlstatus")))
                        || "1".equals(c.getString(c.getColumnIndexOrThrow("dlstatus"))));
                book.setIsbn(c.getString(c.getColumnIndexOrThrow("isbn")));
                book.setOnline("true".equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("type"))));
                book.setUserId(c.getString(c.getColumnIndexOrThrow("userid")));
                book.setCourseId(c.getString(c.getColumnIndexOrThrow("courseID")));
                book.setBookDisplayName(c.getString(c.getColumnIndexOrThrow("displayname")));
                book.setTocLastUpdateTime(c.getLong(c.getColumnIndexOrThrow("toc_last_update_time")));
                // Runs one analytics query per book row, keyed by the web id and user just read
                // rather than by the local _id.
                book.setTotalTimeSpent(timeSpent(context, book.getBookWebId(), book.getUserId()));
                books.add(book);
            }
        }
        return books;
    }

    /** The seconds the user has spent in the book, from the reader's page records. */
    private static int timeSpent(Context context, String bookWebId, String userCode) {
        int total = 0;
        // Sums book_time_spent over all page rows of the book, so rows of 30 and 45 give 75; with
        // no rows the total stays 0.
        try (Cursor c = context.getContentResolver().query(BookContract.BookAnalyticsContract.CONTENT_URI,
                new String[]{"book_time_spent"}, "book_id = ? AND book_userid = ?", new String[]{bookWebId, userCode}, null)) {
            while (c != null && c.moveToNext()) total += c.getInt(0);
        }
        return total;
    }
}
