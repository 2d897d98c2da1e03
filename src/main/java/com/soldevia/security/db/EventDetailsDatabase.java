/*
 * Queue of security events in the event table of scms.db: insertRecord appends a TaskRecord,
 * fetchEvents reads a page in insertion order, and deleteEvents or deleteOldest remove rows. Order
 * comes from the autoincrement event id, which grows with each insert, so the lowest ids are the
 * oldest events. Schema work goes to DatabaseSession.
 */
package com.soldevia.security.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldevia.security.db.helper.DbColumnConstants;
import com.soldevia.security.db.model.TaskRecord;
import com.soldevia.security.exceptions.PersistenceException;

import java.util.ArrayList;
import java.util.List;

/**
 * The security events waiting to be sent to the SCMS server, oldest first.
 */
public class EventDetailsDatabase extends SQLiteOpenHelper {

    private static EventDetailsDatabase instance;
    private final Context context;

    private EventDetailsDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public static synchronized EventDetailsDatabase getInstance(Context context, String name,
                                                                SQLiteDatabase.CursorFactory factory, int version) {
        // Rebuilt for a different application context; contexts are compared by reference.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventDetailsDatabase(context.getApplicationContext(), name, factory, version);
        }
        return instance;
    }

    public void insertRecord(TaskRecord record) throws PersistenceException {
        ContentValues values = new ContentValues();
        // TaskRecord fields map to columns as: name to type, label to data, count to priority,
        // status to update status, start and end times to created and updated.
        values.put(DbColumnConstants.EVENT_TYPE, record.getName());
        values.put(DbColumnConstants.EVENT_DATA, record.getLabel());
        values.put(DbColumnConstants.EVENT_PRIORITY, record.getCount());
        values.put(DbColumnConstants.SERVER_UPDATE_STATUS, record.getStatus());
        values.put(DbColumnConstants.EVENT_CREATED_ON, record.getStartTime());
        values.put(DbColumnConstants.EVENT_UPDATED_ON, record.getEndTime());
        // insert reports failure by returning -1 rather than throwing, so that value is turned
        // into a PersistenceException.
        if (getWritableDatabase().insert(DbColumnConstants.EVENT_DETAILS, null, values) == -1) {
            throw new PersistenceException("Event not persisted");
        }
    }

    public int getCount() {
        // queryNumEntries returns a long, narrowed here to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), DbColumnConstants.EVENT_DETAILS);
    }

    public void deleteOldest(int count) {
        // The subquery picks the count lowest ids; with ids 3 to 7 and count 2, events 3 and 4 are
        // removed. A count above the number of rows removes every event.
        getWritableDatabase().delete(DbColumnConstants.EVENT_DETAILS, DbColumnConstants.EVENT_ID + " IN (SELECT "
                + DbColumnConstants.EVENT_ID + " FROM " + DbColumnConstants.EVENT_DETAILS + " ORDER BY "
                + DbColumnConstants.EVENT_ID + " LIMIT ?)", new String[]{String.valueOf(count)});
    }

    public List<TaskRecord> fetchEvents(int offset, long count) {
        List<TaskRecord> records = new ArrayList<TaskRecord>();
        Cursor cursor = getReadableDatabase().query(DbColumnConstants.EVENT_DETAILS, null, null, null, null, null,
                DbColumnConstants.EVENT_ID, offset + "," + count);
        try {
            while (cursor.moveToNext()) {
                TaskRecord record = new TaskRecord();
                // Columns are looked up by name, so getColumnIndexOrThrow throws
                // IllegalArgumentException if the table lacks one.
                record.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DbColumnConstants.EVENT_ID)));
                record.setName(cursor.getString(cursor.getColumnIndexOrThrow(DbColumnConstants.EVENT_TYPE)));
                record.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(DbColumnConstants.EVENT_DATA)));
                record.setCount(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumnConstants.EVENT_PRIORITY)));
                record.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumnConstants.SERVER_UPDATE_STATUS)));
                record.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow(DbColumnConstants.EVENT_CREATED_ON)));
                record.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow(DbColumnConstants.EVENT_UPDATED_ON)));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public void deleteEvents(List<TaskRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        for (TaskRecord record : records) {
            // Deletes by id, one statement per record; a record whose id is no longer stored
            // removes nothing.
            db.delete(DbColumnConstants.EVENT_DETAILS, DbColumnConstants.EVENT_ID + " = ?",
                    new String[]{String.valueOf(record.getId())});
        }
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
