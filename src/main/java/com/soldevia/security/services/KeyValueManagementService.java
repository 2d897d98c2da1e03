/*
 * Reads and writes key-value rows in the keyValues table. Each call asks DatabaseSession for the
 * database again rather than holding it.
 */
package com.soldevia.security.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldevia.security.db.DatabaseSession;

/**
 * Named settings of the SDK kept in scms.db (SDK version, event monitor window and the like).
 */
public class KeyValueManagementService {

    private static final String TABLE = "keyValues";
    private final Context context;

    public KeyValueManagementService(Context context) {
        this.context = context;
    }

    private SQLiteDatabase database() {
        return DatabaseSession.getSession(context).open();
    }

    /** The stored value, or null when there is none. */
    public String getValue(String key) {
        // Only the first matching row is read; when no row matches, null is returned.
        Cursor cursor = database().query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void insertValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_IGNORE skips a row that would break a uniqueness constraint, so an existing
        // value is kept.
        database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE deletes the conflicting row before inserting, so this method also
        // creates a key that is missing.
        database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
