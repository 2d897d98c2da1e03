/*
 * Audit log in the audit table of scms.db: record, insert and insertRecord all write the same kind
 * of row, and getAuditLog reads every entry back in the order written. Schema work goes to
 * DatabaseSession.
 */
package com.soldevia.security.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldevia.security.db.model.AuditLogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The audit log of the SDK's exchanges with the SCMS server.
 */
public class ScmsDatabase extends SQLiteOpenHelper {

    private static ScmsDatabase instance;
    private final Context context;

    private ScmsDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public static synchronized ScmsDatabase getInstance(Context context, String name,
                                                        SQLiteDatabase.CursorFactory factory, int version) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ScmsDatabase(context.getApplicationContext(), name, factory, version);
        }
        return instance;
    }

    public void record(AuditLogEntry entry) {
        ContentValues values = new ContentValues();
        values.put("message", entry.getMessage());
        values.put("firstId", entry.getFirstId());
        values.put("secondId", entry.getSecondId());
        values.put("serverUrl", entry.getServerUrl());
        // The time is taken when the row is written, not from the entry, and getAuditLog does not
        // read it back.
        values.put("createdOn", System.currentTimeMillis());
        getWritableDatabase().insert(DatabaseSession.AUDIT_TABLE, null, values);
    }

    /**
     * Same as record, as is insertRecord below.
     */
    public void insert(AuditLogEntry entry) {
        record(entry);
    }

    public void insertRecord(AuditLogEntry entry) {
        record(entry);
    }

    public List<AuditLogEntry> getAuditLog() {
        List<AuditLogEntry> entries = new ArrayList<AuditLogEntry>();
        Cursor cursor = getReadableDatabase().query(DatabaseSession.AUDIT_TABLE,
                new String[]{"message", "firstId", "secondId", "serverUrl"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                entries.add(new AuditLogEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSession.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseSession.upgradeTables(db, oldVersion, newVersion);
    }
}
