/*
 * Reads a book's SQLite file: page rows from Page joined to Book, one page's link items parsed
 * from its PageAssets JSON, and the glossary JSON stored on Book. One shared instance holds one
 * reference-counted connection. Each query opens it through openDatabase and closes it through
 * closeDatabase in a finally block, so the file is really opened only by the first concurrent user
 * and really closed only when the last one leaves. Read failures are printed and swallowed, so
 * callers get an empty list or null instead of an exception.
 */
package bookreader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import bookreader.data.helper.DatabaseHelper;
import bookreader.data.DataSource;
import bookreader.model.GlossaryEntry;
import bookreader.model.PageData;

import com.artifex.core.PageAssets;
import com.artifex.core.LinkInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import lorritra.lorritra.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseManager implements DataSource {

    /**
     * The shared instance; a forced getInstance replaces it, so earlier holders keep the old
     * object with its own connection and counter.
     */
    private static DatabaseManager mStudentManagerInstance;
    private DatabaseHelper mStudentDBHandler;
    private String mDatabasePath;
    /**
     * Count of openDatabase calls not yet matched by closeDatabase; the connection is opened as it
     * goes from 0 to 1 and closed as it returns to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase = null;
    //Flags for database open mode
    private final int DATABASE_OPEN_MODE_WRITABLE = 1;
    private final int DATABASE_OPEN_MODE_READABLE = 2;

    private DatabaseManager(Context ctx, String databasePath) {
        mDatabasePath = databasePath;
        mStudentDBHandler = new DatabaseHelper(ctx, mDatabasePath);
    }

    /**
     * Returns the existing instance unless none exists or isForceCreate is true, in which case a
     * new one for the given context and path is built and kept.
     */
    public static synchronized DatabaseManager getInstance(Context c, String m, boolean isForceCreate) {
        if (isForceCreate) {
            mStudentManagerInstance = new DatabaseManager(c, m);
        } else if (mStudentManagerInstance == null)
            mStudentManagerInstance = new DatabaseManager(c, m);

        return mStudentManagerInstance;
    }

    /**
     * Only the call that raises the count to 1 opens the file, so later calls get the same
     * connection and their mode is not applied. Writable goes through the helper; readable opens
     * the path directly with flag 1, which is SQLiteDatabase.OPEN_READONLY. Each call must be
     * matched by one closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase(int openMode) {
        if (mOpenCounter.incrementAndGet() == 1) {
            switch (openMode) {
                case DATABASE_OPEN_MODE_WRITABLE:
                    mDatabase = mStudentDBHandler.getWritableDatabase();
                    break;
                case DATABASE_OPEN_MODE_READABLE:
                    mDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, 1);
                    break;
            }
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Each call undoes one openDatabase; the shared connection is closed only when the count
        // gets back to 0.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            if (mDatabase != null)
                mDatabase.close();
        }
    }

    @Override
    public ArrayList<PageData> getAllPages() {
        ArrayList<PageData> pageDataArrayList = new ArrayList<>();
        // The left join keeps pages whose BookID matches no Book row; their BookPublishID is then
        // null.
        String Query = "SELECT p.*,b.BookPublishID from Page p left join Book b on p.BookID = b.BookID";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(Query, null);
            // The count check guards an empty result, so the do-while never reads a row that does
            // not exist.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    PageData pageData = new PageData();
                    pageData.setBookID(cursor.getString(cursor.getColumnIndex("BookPublishID")));
                    pageData.setPageID(cursor.getString(cursor.getColumnIndex("PageID")));
                    pageData.setPageAssets(cursor.getString(cursor.getColumnIndex("PageAssets")));
                    pageData.setPageDisplaySequence(cursor.getString(cursor.getColumnIndex("PageDisplaySequence")));
                    pageData.setPageSequence(cursor.getInt(cursor.getColumnIndex("PageSequence")));
                    pageData.setPageText(cursor.getString(cursor.getColumnIndex("PageText")));
                    pageData.setThumbnailPath(cursor.getString(cursor.getColumnIndex("ThumbnailPath")));
                    pageData.setTOCID(cursor.getInt(cursor.getColumnIndex("TOCID")));
                    pageDataArrayList.add(pageData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // Runs even after an exception, so the reference taken by openDatabase above is always
            // given back.
            closeDatabase();
        }
        return pageDataArrayList;
    }

    @Override
    public ArrayList<LinkInfo> getPageItems(int pageNo, String pageID) {
        // The int is matched against PageSequence, not PageID; a missing page or empty PageAssets
        // yields an empty list.
        PageData page = getPage(pageNo);
        ArrayList<LinkInfo> arrayList = new ArrayList<>();
        if (page != null && page.getPageAssets() != null && page.getPageAssets().length() > 0) {
            Gson gson = new Gson();
            // Gson maps the PageAssets JSON onto PageAssets, whose page items carry the link list
            // returned to the caller.
            PageAssets pageItems = gson.fromJson(page.getPageAssets(), PageAssets.class);
            arrayList = (ArrayList<LinkInfo>) pageItems.getPageItems().getLinks();
        }
        return arrayList;
    }

    public PageData getPage(int pageId) {
        // The number is concatenated straight into the SQL as the PageSequence to match.
        String Query = "select p.*,b.BookPublishID from Page p left join Book b on p.BookID = b.BookID where p.PageSequence = " + pageId;
        PageData pageData = null;
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(Query, null);
            // Only the first matching row is read; with no row, or on an error, the method returns
            // null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                pageData = new PageData();
                pageData.setBookID(cursor.getString(cursor.getColumnIndex("BookPublishID")));
                pageData.setPageID(cursor.getString(cursor.getColumnIndex("PageID")));
                pageData.setPageAssets(cursor.getString(cursor.getColumnIndex("PageAssets")));
                pageData.setPageDisplaySequence(cursor.getString(cursor.getColumnIndex("PageDisplaySequence")));
                pageData.setPageSequence(cursor.getInt(cursor.getColumnIndex("PageSequence")));
                pageData.setPageText(cursor.getString(cursor.getColumnIndex("PageText")));
                pageData.setThumbnailPath(cursor.getString(cursor.getColumnIndex("ThumbnailPath")));
                pageData.setTOCID(cursor.getInt(cursor.getColumnIndex("TOCID")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return pageData;
    }

    @Override
    public void close2() {
        // Gives back one reference on the shared connection, like any other closeDatabase call.
        closeDatabase();
    }

    @Override
    public ArrayList<GlossaryEntry> getGlossary() {

        ArrayList<GlossaryEntry> glossaryItems = new ArrayList<>();
        // Only the first Book row's Glossary column is read.
        String Query = "SELECT Glossary FROM Book";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(Query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String glossaryString = cursor.getString(0);
                if (!TextUtils.isEmpty(glossaryString)) {
                    try {
                        // Expected shape: an object whose "glossary" object holds a "glossaryitem"
                        // array, e.g.
                        // {"glossary":{"glossaryitem":[{"id":"1","term":"atom","explanation":"smallest
                        // unit"}]}}. A missing or null "glossary" gives an empty list.
                        JSONObject gloObject = new JSONObject(glossaryString);
                        if (!gloObject.isNull("glossary")) {
                            JSONArray jsonArray = (gloObject.getJSONObject("glossary")).getJSONArray("glossaryitem");

                            for (int count = 0; count < jsonArray.length(); count++) {
                                GlossaryEntry glossaryEntry = new GlossaryEntry();
                                JSONObject jsonObject = jsonArray.getJSONObject(count);
                                // Each key is optional; a missing one leaves that field of the
                                // entry unset, and the entry is still added.
                                if (CommonUtils.hasJsonKey(jsonObject, "id"))
                                    glossaryEntry.setID(jsonObject.getString("id"));
                                if (CommonUtils.hasJsonKey(jsonObject, "term"))
                                    glossaryEntry.setTerm(jsonObject.getString("term"));
                                if (CommonUtils.hasJsonKey(jsonObject, "explanation"))
                                    glossaryEntry.setExplanation(jsonObject.getString("explanation"));
                                glossaryItems.add(glossaryEntry);
                            }
                        }
                    } catch (Exception je) {
                        // Malformed JSON ends the loop, but entries added before the failure are
                        // still returned.
                        je.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return glossaryItems;
    }

}
