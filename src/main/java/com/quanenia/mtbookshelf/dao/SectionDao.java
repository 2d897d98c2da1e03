/*
 * Loads every row of the provider's author table, in _id order, into BookAuthor objects, without
 * filtering by book or user.
 */
package com.quanenia.mtbookshelf.dao;

import android.content.Context;
import android.database.Cursor;

import com.quanenia.mtbookshelf.model.BookAuthor;
import com.quanenia.mtbookshelf.provider.BookContract;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the stored book authors.
 */
public class SectionDao {

    public static CopyOnWriteArrayList<BookAuthor> getAuthors(Context context) {
        CopyOnWriteArrayList<BookAuthor> authors = new CopyOnWriteArrayList<>();
        // The null selection returns all rows. A null cursor skips the loop and yields an empty
        // list, and try-with-resources closes the cursor on every exit.
        try (Cursor c = context.getContentResolver().query(BookContract.BookAuthorContract.CONTENT_URI, null, null, null, "_id")) {
            while (c != null && c.moveToNext()) {
                BookAuthor author = new BookAuthor();
                author.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                author.setBookId(c.getInt(c.getColumnIndexOrThrow("book_id")));
                author.setName(c.getString(c.getColumnIndexOrThrow("name")));
                author.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                authors.add(author);
            }
        }
        return authors;
    }
}
