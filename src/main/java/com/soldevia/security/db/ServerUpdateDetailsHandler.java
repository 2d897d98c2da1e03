/*
 * Reads and writes rows of the serverUpdateDetails table through one shared SQLiteOpenHelper
 * returned by getInstance. Each data method opens the database, builds its values or where clause
 * from DbColumnConstants names, runs one insert, update, query or delete, and closes the database
 * in a finally block. Only the insert reports failure to its caller, as a PersistenceException;
 * the other methods log exceptions and return normally. Table creation and upgrades are passed to
 * DatabaseSession.
 */
package com.soldevia.security.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldevia.security.db.helper.DbColumnConstants;
import com.soldevia.security.db.model.ServerUpdateDetail;
import com.soldevia.security.exceptions.PersistenceException;

import java.util.ArrayList;
import java.util.List;

public class ServerUpdateDetailsHandler extends SQLiteOpenHelper {

    /**
     * Shared helper, set by the first getInstance call and never reset.
     */
    private static ServerUpdateDetailsHandler instance = null;
    private static final String TAG = "com.soldevia.security.db.dbhandler.UpdateServerDetailsHandler";

    private ServerUpdateDetailsHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates the helper on first use; on later calls the context, name, factory and version
     * arguments are ignored, so the first database name and version stay in effect.
     */
    public static ServerUpdateDetailsHandler getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (instance == null) {
            instance = new ServerUpdateDetailsHandler(context, name, factory, version);
        }

        return instance;
    }

    /**
     * The id is not put into the values, so the new row's id comes from the database.
     */
    public void insertUpdateDetail(ServerUpdateDetail serverUpdate) throws PersistenceException {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.acquireReference();

            ContentValues values = new ContentValues();
            values.put(DbColumnConstants.UPDATE_TYPE, serverUpdate.getLabel());
            values.put(DbColumnConstants.UPDATE_DATA, serverUpdate.getDescription());
            // The detail's rank goes into the priority column and its priority into the status
            // column; getUpdateDetailsByStatus reads them back with the same pairing, so both
            // places must change together.
            values.put(DbColumnConstants.UPDATE_PRIORITY, serverUpdate.getRank());
            values.put(DbColumnConstants.UPDATE_STATUS, serverUpdate.getPriority());
            values.put(DbColumnConstants.MESSAGE_CREATED_ON, serverUpdate.getStartTime());
            long successID = db.insert(DbColumnConstants.SERVER_UPDATE_DETAILS_TABLE, null, values);
            // SQLiteDatabase.insert returns -1 when the row could not be inserted, and that case
            // becomes an exception here.
            if (successID != -1) {
                Log.i(TAG, "ServerUpdateDetail is inserted successfully with id : " + successID);
            } else {
                throw new PersistenceException("Entry not persisted");
            }
        } catch (PersistenceException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            throw ex;
        } catch (Throwable th) {
            Log.e(TAG, th.getMessage(), th);
            // Any other failure, errors included, is wrapped so callers handle only
            // PersistenceException.
            throw new PersistenceException(th);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Overwrites all five data columns of the row whose id equals the detail's id; failures are
     * only logged.
     */
    public void updateUpdateDetail(ServerUpdateDetail serverUpdate) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.acquireReference();

            ContentValues newValues = new ContentValues();
            newValues.put(DbColumnConstants.UPDATE_TYPE, serverUpdate.getLabel());
            newValues.put(DbColumnConstants.UPDATE_DATA, serverUpdate.getDescription());
            newValues.put(DbColumnConstants.UPDATE_PRIORITY, serverUpdate.getRank());
            newValues.put(DbColumnConstants.UPDATE_STATUS, serverUpdate.getPriority());
            newValues.put(DbColumnConstants.MESSAGE_CREATED_ON, serverUpdate.getStartTime());

            db.update(DbColumnConstants.SERVER_UPDATE_DETAILS_TABLE, newValues, DbColumnConstants.SERVER_UPDATE_ID + "= " + serverUpdate.getId(), null);
            Log.i(TAG, "Value updated successfully for id : " + serverUpdate.getId());
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns up to count details whose status column equals status, in ascending priority-column
     * order. For status 2 and count 5 the query is WHERE updateStatus= 2 ORDER BY updatePriority
     * LIMIT 5. The list is empty when nothing matches or an exception is thrown before the first
     * row.
     */
    public List getUpdateDetailsByStatus(int status, long count) {
        List updateDetailsList = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();
            db.acquireReference();
            String[] colFields =
                    new String[]{DbColumnConstants.SERVER_UPDATE_ID, DbColumnConstants.UPDATE_TYPE, DbColumnConstants.UPDATE_DATA, DbColumnConstants.UPDATE_PRIORITY, DbColumnConstants.UPDATE_STATUS, DbColumnConstants.MESSAGE_CREATED_ON};

            String conString = DbColumnConstants.UPDATE_STATUS + "= " + status;

            cursor = db.query(DbColumnConstants.SERVER_UPDATE_DETAILS_TABLE, colFields, conString, null, null, null, DbColumnConstants.UPDATE_PRIORITY, String.valueOf(count));

            // moveToFirst is false for an empty result, so no row is read and nothing is logged.
            if (cursor.moveToFirst()) {
                do {
                    ServerUpdateDetail getData = new ServerUpdateDetail();

                    getData.setId(cursor.getLong(cursor.getColumnIndex(DbColumnConstants.SERVER_UPDATE_ID)));
                    getData.setLabel(cursor.getString(cursor.getColumnIndex(DbColumnConstants.UPDATE_TYPE)));
                    getData.setDescription(cursor.getString(cursor.getColumnIndex(DbColumnConstants.UPDATE_DATA)));
                    getData.setRank(cursor.getInt(cursor.getColumnIndex(DbColumnConstants.UPDATE_PRIORITY)));
                    getData.setPriority(cursor.getInt(cursor.getColumnIndex(DbColumnConstants.UPDATE_STATUS)));
                    getData.setStartTime(cursor.getLong(cursor.getColumnIndex(DbColumnConstants.MESSAGE_CREATED_ON)));

                    updateDetailsList.add(getData);
                } while (cursor.moveToNext());

                Log.i(TAG, "Data found for ServerUpdateDetail count : " + updateDetailsList.size());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return updateDetailsList;
    }

    /**
     * Changes only the status column of the row with this id; failures are logged, not rethrown.
     */
    public void updateStatusById(long id, int status) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.acquireReference();

            ContentValues newValues = new ContentValues();
            newValues.put(DbColumnConstants.UPDATE_STATUS, status);

            db.update(DbColumnConstants.SERVER_UPDATE_DETAILS_TABLE, newValues, DbColumnConstants.SERVER_UPDATE_ID + "= " + id, null);
            Log.i(TAG, "Value updated successfully for id : " + id);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Removes the row with this id; failures are logged, not rethrown.
     */
    public void deleteById(long id) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.acquireReference();

            String conString = DbColumnConstants.SERVER_UPDATE_ID + "= " + id;
            db.delete(DbColumnConstants.SERVER_UPDATE_DETAILS_TABLE, conString, null);
            Log.i(TAG, "Server update details deleted successfully for id : " + id);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Runs when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSession.createTables(db);
    }

    /**
     * Runs when the version passed to the constructor is higher than the stored one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseSession.upgradeTables(db, oldVersion, newVersion);
    }
}
