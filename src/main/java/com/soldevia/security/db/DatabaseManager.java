/*
 * Single-value store over the items table of scms.db: each value is a row keyed by its type, read
 * back as a TrackedItem and removed by type. The public getters and clearers only choose the type
 * constant, and getItem and clearItems do the work. Schema creation and upgrade go to
 * DatabaseSession, so this helper builds the same tables as the other helpers in the package.
 */
package com.soldevia.security.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.db.model.TrackedItem;

/**
 * The single values the SDK keeps in scms.db, each under its type: the retailer key, the server
 * date, the client challenge code, the software file key and the root flag.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String AUTH_TOKEN_KEY = "auth_token";
    /**
     * One shared helper, replaced by a new one when getInstance is called with a different
     * application context.
     */
    private static DatabaseManager instance;
    private final Context context;

    private DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context, String name,
                                                           SQLiteDatabase.CursorFactory factory, int version) {
        // Stores the application context rather than the one passed and compares by reference, so
        // calls from different activities of one app share an instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseManager(context.getApplicationContext(), name, factory, version);
        }
        return instance;
    }

    private TrackedItem getItem(String type) {
        // Type is the table's primary key, so at most one row matches; null is returned when none
        // does.
        Cursor cursor = getReadableDatabase().query(DatabaseSession.ITEMS_TABLE, new String[]{"name"},
                "type = ?", new String[]{type}, null, null, null);
        try {
            return cursor.moveToFirst() ? new TrackedItem(cursor.getString(0), type) : null;
        } finally {
            cursor.close();
        }
    }

    private void clearItems(String... types) {
        SQLiteDatabase db = getWritableDatabase();
        for (String type : types) {
            // One delete per type; a type with no row deletes nothing and is not an error.
            db.delete(DatabaseSession.ITEMS_TABLE, "type = ?", new String[]{type});
        }
    }

    /** Stores the item, replacing a value stored under the same type. */
    public void saveItem(TrackedItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("name", item.getName());
        // The conflict is on the type primary key, so the old row for that type is deleted and the
        // new one inserted; saving a new server date overwrites the old one.
        getWritableDatabase().insertWithOnConflict(DatabaseSession.ITEMS_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the item unless a value is already stored under its type. */
    public void insertItem(TrackedItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("name", item.getName());
        // CONFLICT_IGNORE keeps the first value: a second insertItem for the same type leaves the
        // row as it was and throws nothing.
        getWritableDatabase().insertWithOnConflict(DatabaseSession.ITEMS_TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public TrackedItem getRetailerKey() {
        return getItem(SecurityConstants.RETAILER_KEY_NAME);
    }

    public TrackedItem getServerDate() {
        return getItem(SecurityConstants.SERVER_DATE_KEY);
    }

    public TrackedItem getClientCode() {
        return getItem(SecurityConstants.CLIENT_CODE_KEY);
    }

    public TrackedItem getKeyItem() {
        return getItem(SecurityConstants.SW_FILE_KEY_NAME);
    }

    public TrackedItem getRootFlag() {
        return getItem(SecurityConstants.IS_DEVICE_ROOTED_KEY);
    }

    public DatabaseSession getSession() {
        return DatabaseSession.getSession(context);
    }

    public void clearRetailerKey() {
        clearItems(SecurityConstants.RETAILER_KEY_NAME);
    }

    public void clearServerDate() {
        clearItems(SecurityConstants.SERVER_DATE_KEY);
    }

    public void clearClientCode() {
        clearItems(SecurityConstants.CLIENT_CODE_KEY);
    }

    public void clearAuthData() {
        clearItems(AUTH_TOKEN_KEY);
    }

    public void clearChallengeData() {
        // Removes the client code and the random number in one call, so the two challenge values
        // are cleared together.
        clearItems(SecurityConstants.CLIENT_CODE_KEY, SecurityConstants.RANDOM_NUMBER_KEY);
    }

    /** Empties the audit log of the earlier exchanges with the server. */
    public void clearEventData() {
        getWritableDatabase().delete(DatabaseSession.AUDIT_TABLE, null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Delegating here means every helper opening the database creates identical tables.
        DatabaseSession.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseSession.upgradeTables(db, oldVersion, newVersion);
    }
}
