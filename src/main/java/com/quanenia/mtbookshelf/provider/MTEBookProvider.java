/*
 * Serves the category, book, book_author, book_toc and book_analytics SQLite tables through the
 * content provider interface. onCreate opens one writable database and builds the URI matcher.
 * Every other method maps the incoming URI to a route code with that matcher, picks the table from
 * the code and calls the matching SQLiteDatabase method. Collection routes pass the caller's
 * selection straight through, while item routes, whose path ends in a number, add an _id condition
 * taken from the last path segment. Query and insert accept only collection routes; update, delete
 * and getType handle both kinds.
 */
package com.quanenia.mtbookshelf.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quanenia.mtbookshelf.AppResources;

public class MTEBookProvider extends ContentProvider {
    /**
     * Other Class variable Declaration
     */
    private BookDatabaseHelper mOpenHelper;
    /**
     * Opened once in onCreate and shared by every operation for the provider's lifetime.
     */
    private SQLiteDatabase mDatabase;

    /**
     * variable declaration for uri creation
     */
    private static final int ROUTE_CATEGORY = 9001;
    /**
     * Each collection route is paired with an item route one higher; the values only need to
     * differ from each other and from UriMatcher.NO_MATCH, which is -1.
     */
    private static final int ROUTE_CATEGORY_ID = 9002;
    private static final int ROUTE_BOOK = 9003;
    private static final int ROUTE_BOOK_ID = 9004;
	private static final int ROUTE_BOOK_AUTHOR = 9005;
    private static final int ROUTE_BOOK_AUTHOR_ID = 9006;
    private static final int ROUTE_BOOK_TOC = 9007;
    private static final int ROUTE_BOOK_TOC_ID = 9008;
    private static final int ROUTE_BOOK_ANALYTICS = 9009;
    private static final int ROUTE_BOOK_ANALYTICS_ID = 9010;


    /**
     * UriMatcher, used decode incoming URIs.
     */
    private static UriMatcher sUriMatcher;

    /**
     * Build and returns a UriMatcher that maps
     * {@link Uri}.
     * @param context passed Context
     * @return Returns UriMatcher
     */
    private UriMatcher buildUriMatcher(Context context) {
        // NO_MATCH is the code returned for the root URI and for any URI that no pattern below
        // covers.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The authority comes from a string resource, so URIs built from BookContract match only
        // if that resource equals BookContract.AUTHORITY.
        String authority = context.getResources()
                .getString(AppResources.AppStrings.app_ebook_content_authority);
        Log.d("SAN", "authority-->" + authority);
        //store all URIs to decode incoming requests
        matcher.addURI(authority, "category", ROUTE_CATEGORY);
        // The # wildcard matches one segment of digits only, so category/12 routes here but
        // category/abc matches nothing.
        matcher.addURI(authority, "category/#", ROUTE_CATEGORY_ID);

        matcher.addURI(authority, "book", ROUTE_BOOK);
        matcher.addURI(authority, "book/#", ROUTE_BOOK_ID);
     

        matcher.addURI(authority, "book_author", ROUTE_BOOK_AUTHOR);
        matcher.addURI(authority, "book_author/#", ROUTE_BOOK_AUTHOR_ID);


        matcher.addURI(authority, "book_toc", ROUTE_BOOK_TOC);
        matcher.addURI(authority, "book_toc/#", ROUTE_BOOK_TOC_ID);

        matcher.addURI(authority, "book_analytics", ROUTE_BOOK_ANALYTICS);
        matcher.addURI(authority, "book_analytics/#", ROUTE_BOOK_ANALYTICS_ID);
        return matcher;
    }

    /**
     * Deletes rows and returns how many were removed. A URI with no matching route falls through
     * the switch and returns 0 without touching the database.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        // Used by the item routes, each of which reads the trailing number of the URI into it.
        String id;
        switch (sUriMatcher.match(uri)) {
            // Collection routes pass the caller's selection as is; a null selection makes
            // SQLiteDatabase.delete remove every row of the table.
            case ROUTE_CATEGORY:
                //delete all category
                affectedRows = mDatabase.delete("category",
                        selection,
                        selectionArgs);
                break;
            case ROUTE_CATEGORY_ID:
                //delete specific category
                id = uri.getLastPathSegment();
                affectedRows = mDatabase.delete("category",
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;
            case ROUTE_BOOK:
                //delete all book
                affectedRows = mDatabase.delete("book",
                        selection,
                        selectionArgs);
                break;
            case ROUTE_BOOK_ID:
                //delete specific book
                id = uri.getLastPathSegment();
                // The id is written into the where clause and any extra selection is wrapped in
                // parentheses. For example, book/7 with selection "title = ?" becomes "_id = 7 AND
                // (title = ?)", so selectionArgs bind only to placeholders in the caller's
                // selection.
                affectedRows = mDatabase.delete("book",
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;
            case ROUTE_BOOK_AUTHOR:
                //delete all book author records
                affectedRows = mDatabase.delete("book_author",
                        selection,
                        selectionArgs);
                break;
            case ROUTE_BOOK_AUTHOR_ID:
                //delete specific book author
                id = uri.getLastPathSegment();
                affectedRows = mDatabase.delete("book_author",
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;
            case ROUTE_BOOK_TOC:
                //delete all book contents records
                affectedRows = mDatabase.delete("book_toc",
                        selection,
                        selectionArgs);
                break;
            case ROUTE_BOOK_TOC_ID:
                //delete specific book contents
                id = uri.getLastPathSegment();
                affectedRows = mDatabase.delete("book_toc",
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            // Analytics rows follow the same collection and item pattern as the other tables.
            case ROUTE_BOOK_ANALYTICS:
                affectedRows = mDatabase.delete("book_analytics", selection, selectionArgs);
                break;

            case ROUTE_BOOK_ANALYTICS_ID:
                //delete specific book analytics record
                id = uri.getLastPathSegment();
                affectedRows = mDatabase.delete("book_analytics",
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;
        }
        return affectedRows;
    }
    //Content type for each route
    @Override
    public String getType(Uri uri) {
        // Collection routes report a vnd.android.cursor.dir type and item routes a
        // vnd.android.cursor.item type; an unmatched URI throws instead of returning null.
        switch (sUriMatcher.match(uri)) {
            case ROUTE_CATEGORY:
                return "vnd.android.cursor.dir/vnd.ebookshelf.category";
            case ROUTE_CATEGORY_ID:
                return "vnd.android.cursor.item/vnd.ebookshelf.category";
            case ROUTE_BOOK:
                return "vnd.android.cursor.dir/vnd.ebookshelf.book";
            case ROUTE_BOOK_ID:
                return "vnd.android.cursor.item/vnd.ebookshelf.book";
            case ROUTE_BOOK_AUTHOR:
                return "vnd.android.cursor.dir/vnd.ebookshelf.book.author";
            case ROUTE_BOOK_AUTHOR_ID:
                return "vnd.android.cursor.item/vnd.ebookshelf.book.author";
            case ROUTE_BOOK_TOC:
                return "vnd.android.cursor.dir/vnd.ebookshelf.book.toc";
            case ROUTE_BOOK_TOC_ID:
                return "vnd.android.cursor.item/vnd.ebookshelf.book.toc";
            case ROUTE_BOOK_ANALYTICS:
                return "vnd.android.cursor.dir/vnd.ebookshelf.bookanalytics";
            case ROUTE_BOOK_ANALYTICS_ID:
                return "vnd.android.cursor.item/vnd.ebookshelf.bookanalytics";
            default:
                throw new UnsupportedOperationException("Unknown URI : " + uri);
        }
    }

    /**
     * Inserts one row and returns its item URI. Only collection routes are accepted, and an item
     * URI or unknown URI leaves the database untouched and yields null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long _ID;
        Uri returnUri;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_CATEGORY:
                // SQLiteDatabase.insert returns -1 when the row cannot be written, so any id not
                // above 0 is reported as a null URI.
                _ID = mDatabase.insert("category",
                        "", values);
                if (_ID > 0)
                    returnUri = ContentUris.withAppendedId(BookContract.CategoryContract.CONTENT_URI, _ID);
                else
                    returnUri = null;
                break;
            case ROUTE_BOOK:
                _ID = mDatabase.insert("book",
                        "", values);
                if (_ID > 0)
                    returnUri = ContentUris.withAppendedId(BookContract.BookTable.CONTENT_URI, _ID);
                else
                    returnUri = null;
                break;

            case ROUTE_BOOK_AUTHOR:
                _ID = mDatabase.insert("book_author",
                        "", values);
                if (_ID > 0)
                    returnUri = ContentUris.withAppendedId(BookContract.BookAuthorContract.CONTENT_URI, _ID);
                else
                    returnUri = null;
                break;
            case ROUTE_BOOK_TOC:
                _ID = mDatabase.insert("book_toc",
                        "", values);
                if (_ID > 0)
                    returnUri = ContentUris.withAppendedId(BookContract.BookTocContract.CONTENT_URI, _ID);
                else
                    returnUri = null;
                break;
            case ROUTE_BOOK_ANALYTICS:
                _ID = mDatabase.insert("book_analytics",
                        "", values);
                if (_ID > 0)
                    returnUri = ContentUris.withAppendedId(BookContract.BookAnalyticsContract.CONTENT_URI, _ID);
                else
                    returnUri = null;
                break;
            default:
                returnUri = null;
        }
        notifyChange(uri);
        return returnUri;
    }

    /**
     * Triggered when Content Provider is created
     * @return returns true if content provider successfully loaded
     */
    @Override
    public boolean onCreate() {
        // The database is opened once here and kept in mDatabase, so no later call reopens or
        // closes it.
        mOpenHelper = new BookDatabaseHelper(getContext());
        mDatabase = mOpenHelper.getWritableDatabase();
        // The matcher is assigned only here, so delete, getType, insert, query and update all
        // depend on onCreate having run first.
        sUriMatcher = buildUriMatcher(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String table = null;
        // Only the five collection routes choose a table; an item URI or unknown URI leaves table
        // null and the method returns null instead of a cursor.
        switch (sUriMatcher.match(uri)) {
            case ROUTE_CATEGORY:
                table = "category";
                break;
            case ROUTE_BOOK:
                table = "book";
                break;
            case ROUTE_BOOK_AUTHOR:
                table = "book_author";
                break;
            case ROUTE_BOOK_TOC:
                table = "book_toc";
                break;
            case ROUTE_BOOK_ANALYTICS:
                table = "book_analytics";
                break;

        }
        if(table == null) {
            return null;
        }
        queryBuilder.setTables(table);
        // No grouping or having clause is used; projection, selection, arguments and sort order
        // pass through unchanged.
        Cursor cursor = queryBuilder.query(mDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the requested URI, so a ContentResolver.notifyChange on that URI
        // marks the cursor's data as changed for its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private void notifyChange(Uri uri) {

    }

    /**
     * Updates rows and returns how many changed, routing the same way as delete. Collection routes
     * use the caller's selection, item routes prepend an _id condition, and an unmatched URI
     * returns 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int affectedRows = 0;
        String id;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_CATEGORY:
                // With a null selection every row of the table receives the new values.
                affectedRows = mDatabase.update("category",
                        values, selection, selectionArgs);
                break;
            case ROUTE_CATEGORY_ID:
                //update specific category
                id = uri.getLastPathSegment();
                // Example: category/3 with an empty selection updates only where _id = 3, because
                // an empty selection adds no AND clause.
                affectedRows = mDatabase.update("category",
                        values,
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;
            case ROUTE_BOOK:
                //update all book
                affectedRows = mDatabase.update("book",
                        values,
                        selection,
                        selectionArgs);
                break;
            case ROUTE_BOOK_ID:
                //update specific book
                id = uri.getLastPathSegment();
                affectedRows = mDatabase.update("book",
                        values,
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;
            case ROUTE_BOOK_AUTHOR:
                //update all book author records
                affectedRows = mDatabase.update("book_author",
                        values,
                        selection,
                        selectionArgs);
                break;
            case ROUTE_BOOK_AUTHOR_ID:
                //update specific book author
                id = uri.getLastPathSegment();
                affectedRows = mDatabase.update("book_author",
                        values,
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;
            case ROUTE_BOOK_TOC:
                //update all book contents records
                affectedRows = mDatabase.update("book_toc",
                        values,
                        selection,
                        selectionArgs);
                break;
            case ROUTE_BOOK_TOC_ID:
                //update specific book contents
                id = uri.getLastPathSegment();
                affectedRows = mDatabase.update("book_toc",
                        values,
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            case ROUTE_BOOK_ANALYTICS:
                affectedRows = mDatabase.update("book_analytics",
                        values,
                        selection,
                        selectionArgs);
                break;

            case ROUTE_BOOK_ANALYTICS_ID:
                //update specific book analytics record
                id = uri.getLastPathSegment();
                affectedRows = mDatabase.update("book_analytics",
                        values,
                        "_id = " + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;
        }
        // The count comes from SQLiteDatabase.update and stays 0 when no route matched.
        return affectedRows;
    }


}
