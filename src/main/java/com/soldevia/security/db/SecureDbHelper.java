/*
 * Store of migrated content in the content table of scms.db, one row per content id: saveContent
 * writes or replaces an entry, findContent turns it back into a FileRequest, getLicenseDetails
 * lists ids with expiries, and updateExpiry changes an expiry in place. The content key is kept as
 * CodecUtil-encoded text and decoded on read. Schema work goes to DatabaseSession.
 */
package com.soldevia.security.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldevia.security.dao.LicenseDetails;
import com.soldevia.security.request.FileRequest;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.LicenseType;

import java.util.ArrayList;
import java.util.List;

/**
 * The index of migrated content: for each content file, the content key wrapped for this device,
 * its licence type and, for a limited licence, when it expires. Content without an entry has not
 * been migrated to this device.
 */
public class SecureDbHelper extends SQLiteOpenHelper {

    private static SecureDbHelper instance;
    private final Context context;

    private SecureDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public static synchronized SecureDbHelper getInstance(Context context, String name,
                                                          SQLiteDatabase.CursorFactory factory, int version) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SecureDbHelper(context.getApplicationContext(), name, factory, version);
        }
        return instance;
    }

    public void saveContent(String contentId, byte[] contentKey, LicenseType licenseType, long expiry) {
        ContentValues values = new ContentValues();
        values.put("contentId", contentId);
        // The key is stored as text; findContent decodes it with CodecUtil.decode.
        values.put("contentKey", CodecUtil.encode(contentKey));
        // Stored by enum constant name, so renaming a LicenseType constant makes
        // LicenseType.valueOf throw IllegalArgumentException for rows saved under the old name.
        values.put("licenseType", licenseType.name());
        values.put("expiry", expiry);
        // A second save for the same contentId replaces the whole row, key and licence type
        // included.
        getWritableDatabase().insertWithOnConflict(DatabaseSession.CONTENT_TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The migrated entry of the content, or null when it was not migrated. */
    public FileRequest findContent(String contentId, boolean isReadOnly) {
        Cursor cursor = getReadableDatabase().query(DatabaseSession.CONTENT_TABLE,
                new String[]{"contentKey", "licenseType", "expiry"}, "contentId = ?", new String[]{contentId},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // isReadOnly is not stored; the caller's value goes straight into the FileRequest.
            return new FileRequest(contentId, CodecUtil.decode(cursor.getString(0)),
                    LicenseType.valueOf(cursor.getString(1)), cursor.getLong(2), isReadOnly);
        } finally {
            cursor.close();
        }
    }

    public List<LicenseDetails> getLicenseDetails() {
        List<LicenseDetails> licences = new ArrayList<LicenseDetails>();
        Cursor cursor = getReadableDatabase().query(DatabaseSession.CONTENT_TABLE,
                new String[]{"contentId", "expiry"}, null, null, null, null, "contentId");
        try {
            while (cursor.moveToNext()) {
                LicenseDetails licence = new LicenseDetails();
                licence.setLicenseKey(cursor.getString(0));
                licence.setExpiryTimeStamp(cursor.getLong(1));
                licences.add(licence);
            }
        } finally {
            cursor.close();
        }
        return licences;
    }

    public void updateExpiry(String contentId, long expiry) {
        ContentValues values = new ContentValues();
        values.put("expiry", expiry);
        // Touches at most one row since contentId is the primary key; an unknown id changes
        // nothing and raises no error.
        getWritableDatabase().update(DatabaseSession.CONTENT_TABLE, values, "contentId = ?", new String[]{contentId});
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
