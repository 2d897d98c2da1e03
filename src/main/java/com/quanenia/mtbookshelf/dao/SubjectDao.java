/*
 * Loads the category rows for one user and course into BookShelf objects, sorted by _id; a null
 * cursor gives an empty list.
 */
package com.quanenia.mtbookshelf.dao;

import android.content.Context;
import android.database.Cursor;

import com.quanenia.mtbookshelf.model.BookShelf;
import com.quanenia.mtbookshelf.provider.BookContract;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the subjects (shelf categories) stored for a user's course.
 */
public class SubjectDao {

    public static CopyOnWriteArrayList<BookShelf> getSubjects(Context context, String userCode, String courseCode) {
        CopyOnWriteArrayList<BookShelf> subjects = new CopyOnWriteArrayList<>();
        // These column names, CategoryUserId and CategoryCourseID, differ from the book table's
        // userid and courseID, so selections written for one table don't fit the other.
        try (Cursor c = context.getContentResolver().query(BookContract.CategoryContract.CONTENT_URI, null,
                "CategoryUserId = ? AND CategoryCourseID = ?", new String[]{userCode, courseCode}, "_id")) {
            while (c != null && c.moveToNext()) {
                BookShelf subject = new BookShelf();
                subject.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                subject.setName(c.getString(c.getColumnIndexOrThrow("name")));
                subject.setCode(c.getString(c.getColumnIndexOrThrow("code")));
                // Takes the stored books_count value as it is, without counting book rows here.
                subject.setBooksCount(c.getInt(c.getColumnIndexOrThrow("books_count")));
                subjects.add(subject);
            }
        }
        return subjects;
    }
}
