package bookreader.data.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A book's page database, at the path the book's download gives: its Book row (publish id,
 * glossary) and one Page row per page (sequence, label, text, assets, chapter).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String databasePath) {
        super(context, databasePath, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Book (BookID INTEGER PRIMARY KEY, BookPublishID TEXT, Glossary TEXT, LastPageID INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Page (PageID TEXT, BookID INTEGER, PageSequence INTEGER,"
                + " PageDisplaySequence TEXT, PageText TEXT, PageAssets TEXT, ThumbnailPath TEXT, TOCID INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
