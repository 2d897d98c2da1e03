/*
 * Owner of the scms.db schema: createTables and upgradeTables are static so each helper in the
 * package calls them from its own onCreate and onUpgrade, and the table names are package-visible
 * for the same reason. getInstance keeps one helper per application context, compared by
 * reference, and open and getDateString read through it.
 */
package com.soldevia.security.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.db.helper.DbColumnConstants;

/**
 * The SDK's database, scms.db: it creates and upgrades the tables every store of the SDK uses,
 * and opens the session the stores work in.
 */
public class DatabaseSession extends SQLiteOpenHelper {

    /**
     * Rows are keyed by type, one value per type, which the replace and ignore inserts of
     * DatabaseManager rely on.
     */
    static final String ITEMS_TABLE = "securityItems";
    static final String AUDIT_TABLE = "auditLog";
    static final String KEY_VALUE_TABLE = "keyValues";
    static final String CONTENT_TABLE = "contentIndex";

    private static DatabaseSession instance;
    private final Context context;

    private DatabaseSession(Context context) {
        super(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseSession getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseSession(context.getApplicationContext());
        }
        return instance;
    }

    public static DatabaseSession getSession(Context context) {
        return getInstance(context);
    }

    /**
     * Opens or creates the database, running onCreate or onUpgrade first when the file is new or
     * its version changed.
     */
    public SQLiteDatabase open() {
        return getWritableDatabase();
    }

    /** The server date stored at enrolment, as dd-MM-yyyy hh:mm:ss; empty when none is stored. */
    public String getDateString() {
        // Reads the same row DatabaseManager.getServerDate reads, but returns only its text.
        Cursor cursor = open().query(ITEMS_TABLE, new String[]{"name"}, "type = ?",
                new String[]{SecurityConstants.SERVER_DATE_KEY}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public static void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS on every table lets createTables run again on a database that already
        // holds some of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ITEMS_TABLE + " (type TEXT PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AUDIT_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "message TEXT, firstId TEXT, secondId TEXT, serverUrl TEXT, createdOn INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + KEY_VALUE_TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DbColumnConstants.EVENT_DETAILS + " ("
                + DbColumnConstants.EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbColumnConstants.EVENT_TYPE + " TEXT, " + DbColumnConstants.EVENT_DATA + " TEXT, "
                + DbColumnConstants.EVENT_PRIORITY + " INTEGER, " + DbColumnConstants.SERVER_UPDATE_STATUS
                + " INTEGER, " + DbColumnConstants.EVENT_CREATED_ON + " INTEGER, "
                + DbColumnConstants.EVENT_UPDATED_ON + " INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DbColumnConstants.SERVER_UPDATE_DETAILS_TABLE + " ("
                + DbColumnConstants.SERVER_UPDATE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbColumnConstants.UPDATE_TYPE + " TEXT, " + DbColumnConstants.UPDATE_DATA + " TEXT, "
                + DbColumnConstants.UPDATE_PRIORITY + " INTEGER, " + DbColumnConstants.UPDATE_STATUS
                + " INTEGER, " + DbColumnConstants.MESSAGE_CREATED_ON + " INTEGER)");
        // contentId is the primary key, so SecureDbHelper.saveContent replaces the earlier entry
        // of the same content.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CONTENT_TABLE + " (contentId TEXT PRIMARY KEY, "
                + "contentKey TEXT, licenseType TEXT, expiry INTEGER)");
    }

    public static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{ITEMS_TABLE, AUDIT_TABLE, KEY_VALUE_TABLE, DbColumnConstants.EVENT_DETAILS,
                DbColumnConstants.SERVER_UPDATE_DETAILS_TABLE, CONTENT_TABLE}) {
            // The version numbers are not consulted: every upgrade drops all six tables with their
            // rows and recreates them empty.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        createTables(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeTables(db, oldVersion, newVersion);
    }
}
