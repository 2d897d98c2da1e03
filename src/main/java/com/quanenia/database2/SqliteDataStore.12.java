package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;

import java.util.ArrayList;

import lorritra.model.VNote;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DataStore on SQLite. Most methods open through getDatabase and call closeDatabase in finally,
 * and they catch errors and return a default instead of throwing.
 */
public class SqliteDataStore implements DataStore {

    final boolean debugEnabled;
    Context context;

    /**
     * Test type "04" updates the EOL table and "05"/"06" the EOC table. Any other code writes
     * nothing. The given server id is returned whether or not a row changed or an error occurred.
     */
    @Override
    public String updateAnswersheetServerId(String paperId, String answersheetId, String answersheetServerId, String testTypeCode) {

        String tableName = null;
        String columnName = null;
        SQLiteDatabase db = this.getDatabase(1);
        try {

            ContentValues values = new ContentValues();
            values.put("SubjAnswersheetServerId", answersheetServerId);
            // The row is flagged synced in the same update that stores the server id, so
            // getUnsyncedAnswersheets no longer returns it.
            values.put("IsSynced", 1);

            if (testTypeCode.equalsIgnoreCase("04")) {
                tableName = "EOLSubjAnswersheetDetails";
                columnName = "EOLSubjPaperCorrectionAnswersheetId";
            } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
                tableName = "EOCSubAnswersheetDetails";
                columnName = "EOCSubjPaperCorrectionAnswersheetId";
            }


            // tableName stays null for any test type other than "04", "05" or "06".
            if (!TextUtils.isEmpty(tableName)) {
                // Both the answersheet id and the summary id must match. l is the number of rows
                // changed, 0 when none match.
                long l = db.updateWithOnConflict(tableName, values, columnName + " = ? and SubjPaperCorrectionSummaryId = ?", new String[]{answersheetId, paperId}, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("alex", "update Answersheet Server Id --" + String.valueOf(l));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return answersheetServerId;


    }

    /**
     * A null or empty productContentCode widens the search to all of the student's unsynced rows.
     * An exception returns whatever rows were read before it.
     */
    @Override
    public ArrayList<AnswerSheetBatch> getUnsyncedSubjectiveScores(String studentUserCode, String productContentCode) {

        ArrayList<AnswerSheetBatch> answersheetSubjectiveSummaryList = new ArrayList<>();

        String query = "select * from SubjectiveTestScoreSummaryDetails where StudentUserCode = ? and IsSynced = 0 ";
        String[] queryArgs = new String[]{studentUserCode};

        if (!TextUtils.isEmpty(productContentCode)) {
            query = "select * from SubjectiveTestScoreSummaryDetails where StudentUserCode = ? and ProductContentCode = ? and IsSynced = 0 ";
            queryArgs = new String[]{studentUserCode, productContentCode};
        }

        Log.d("alex", query);

        Cursor mCursor = null;
        try {
            mCursor = getDatabase(2).rawQuery(query, queryArgs);
            if (mCursor.moveToFirst()) {
                do {
                    AnswerSheetBatch answerSheetBatch = new AnswerSheetBatch();

                    answerSheetBatch.setSubjPaperCorrectionSummaryId(mCursor.getString(mCursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    answerSheetBatch.setTotalMarksScored(mCursor.getString(mCursor.getColumnIndex("TotalMarksScored")));
                    answerSheetBatch.setCenterCode(mCursor.getString(mCursor.getColumnIndex("CenterCode")));
                    answerSheetBatch.setBatchCode(mCursor.getString(mCursor.getColumnIndex("BatchCode")));
                    answerSheetBatch.setProductCode(mCursor.getString(mCursor.getColumnIndex("ProductCode")));
                    answerSheetBatch.setProductContentCode(mCursor.getString(mCursor.getColumnIndex("ProductContentCode")));
                    answerSheetBatch.setTestCode(mCursor.getString(mCursor.getColumnIndex("TestCode")));
                    answerSheetBatch.setTestTypeCode(mCursor.getString(mCursor.getColumnIndex("TestTypeCode")));
                    answerSheetBatch.setStudentUserCode(mCursor.getString(mCursor.getColumnIndex("StudentUserCode")));
                    answerSheetBatch.setSubmissionDate(mCursor.getString(mCursor.getColumnIndex("SubmissionDate")));
                    answerSheetBatch.setCorrectionDate(mCursor.getString(mCursor.getColumnIndex("CorrectionStartup")));
                    answerSheetBatch.setTotalPaperMark(mCursor.getString(mCursor.getColumnIndex("TotalPaperMark")));
                    answerSheetBatch.setCorrectBy(mCursor.getString(mCursor.getColumnIndex("CorrectBy")));
                    answerSheetBatch.setCorrectionDate(mCursor.getString(mCursor.getColumnIndex("CorrectionDate")));
                    answerSheetBatch.setCreatedOn(mCursor.getString(mCursor.getColumnIndex("CreatedOn")));
                    answerSheetBatch.setCreatedBy(mCursor.getString(mCursor.getColumnIndex("CreatedBy")));
                    answerSheetBatch.setModifiedOn(mCursor.getString(mCursor.getColumnIndex("ModifiedOn")));
                    answerSheetBatch.setModifiedBy(mCursor.getString(mCursor.getColumnIndex("ModifiedBy")));
                    answerSheetBatch.setIsDeleted(mCursor.getInt(mCursor.getColumnIndex("IsDeleted")));

                    answersheetSubjectiveSummaryList.add(answerSheetBatch);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            closeDatabase();
        }
        return answersheetSubjectiveSummaryList;
    }

    /**
     * The column is probed with a plain SELECT. Any failure, including a missing table, leads to
     * the ALTER. Names and type are pasted into the SQL unquoted, so they must be fixed
     * identifiers. For example ("T", "C", "TEXT") gives "ALTER TABLE T ADD COLUMN C TEXT;".
     */
    @Override
    public void addColumnIfMissing(String tableName, String columnName, String columnDataType) {

        SQLiteDatabase mydb = this.getDatabase(1);
        try {

            String query = "SELECT " + columnName + " FROM " + tableName + ";";


            mydb.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            // The select failed, so the column is missing and gets added

            String query1 = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnDataType + ";";
            // This runs inside the catch, so an ALTER failure is not caught here and reaches the
            // caller.
            mydb.execSQL(query1);
        }
    }

    @Override
    public float readFloatValue(String productContentTypeCode, String studentCode, String coursePlannerCode) {
        return queryFloatValue(productContentTypeCode, studentCode, coursePlannerCode);
    }

    /**
     * Returns "" when no row matches or on error. If codes repeat, only the first row's URL is
     * used.
     */
    @Override
    public String getContentFileUrl(String productContentCode) {

        String contentUrl = "";

        String query = "SELECT ProductContentFileUrl FROM ContentStructure WHERE ProductContentCode = ?";

        Cursor mCursor = null;

        try {
            mCursor = getDatabase(2).rawQuery(query, new String[]{productContentCode});
            if (mCursor.moveToFirst()) {
                contentUrl = mCursor.getString(mCursor.getColumnIndex("ProductContentFileUrl"));
                Log.d("alex", "isExistSummaryDetails -- " + contentUrl);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            closeDatabase();
        }

        return contentUrl;
    }

    /**
     * Test type "04" reads the EOL table and "05"/"06" the EOC table. Any other code builds
     * "select * from null ...", which fails and yields an empty list. A null testTypeCode throws
     * to the caller, because the check runs before the try.
     */
    @Override
    public ArrayList<AnswerSheet> getUnsyncedAnswersheets(String testTypeCode, String subjPaperCorrectionSummaryId) {
        String query;
        String tableName = null;
        String columnName = null;
        ArrayList<AnswerSheet> answerSheetList = new ArrayList<>();
        if (testTypeCode.equalsIgnoreCase("04")) {
            tableName = "EOLSubjAnswersheetDetails";
            columnName = "EOLSubjPaperCorrectionAnswersheetId";
        } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
            tableName = "EOCSubAnswersheetDetails";
            columnName = "EOCSubjPaperCorrectionAnswersheetId";
        }

        query = "select * from " + tableName + " where SubjPaperCorrectionSummaryId = ? and IsSynced = 0";

        Cursor mCursor = null;
        try {
            mCursor = getDatabase(2).rawQuery(query, new String[]{subjPaperCorrectionSummaryId});
            if (mCursor.moveToFirst()) {
                do {
                    AnswerSheet answerSheet = new AnswerSheet();
                    // The id is read as an int and turned back into a string, for example 42
                    // becomes "42". This is the same form updateAnswersheetServerId later matches
                    // against columnName.
                    answerSheet.setAnswersheetId(String.valueOf(mCursor.getInt(mCursor.getColumnIndex(columnName))));
                    answerSheet.setSubjPaperCorrectionSummaryId(mCursor.getString(mCursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    answerSheet.setAnswersheetImagePath(mCursor.getString(mCursor.getColumnIndex("AnswersheetImagePath")));
                    answerSheet.setAnswersheetImageName(mCursor.getString(mCursor.getColumnIndex("AnswersheetImageName")));
                    answerSheet.setCorrectionDetails(mCursor.getString(mCursor.getColumnIndex("CorrectionDetails")));
                    // parseInt throws on a null or non-numeric value. The outer catch then returns
                    // only the rows read so far.
                    answerSheet.setSheetSequenceNo(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("SheetSequenceNo"))));
                    answerSheet.setSheetSequenceName(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("SheetSequenceName"))));
                    answerSheet.setCreatedOn(mCursor.getString(mCursor.getColumnIndex("CreatedOn")));
                    answerSheet.setCreatedBy(mCursor.getString(mCursor.getColumnIndex("CreatedBy")));
                    answerSheet.setModifiedOn(mCursor.getString(mCursor.getColumnIndex("ModifiedOn")));
                    answerSheet.setModifiedBy(mCursor.getString(mCursor.getColumnIndex("ModifiedBy")));
                    answerSheet.setIsDeleted(mCursor.getInt(mCursor.getColumnIndex("IsDeleted")));
                    answerSheet.setIsSynced(mCursor.getInt(mCursor.getColumnIndex("IsSynced")));
                    answerSheet.setTestCode(mCursor.getString(mCursor.getColumnIndex("TestCode")));
                    answerSheet.setTestTypeCode(mCursor.getString(mCursor.getColumnIndex("TestTypeCode")));
                    answerSheetList.add(answerSheet);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            closeDatabase();
        }
        return answerSheetList;

    }

    /**
     * Table and column names are concatenated into the SQL, and only rowId is bound. If no row
     * matches, nothing changes.
     */
    @Override
    public void markSynced(String table, String rowIdColumn, String rowId, String isSyncedColumn) {
        SQLiteDatabase db = this.getDatabase(1);
        try {

            ContentValues values = new ContentValues();
            values.put(isSyncedColumn, 1);
            db.updateWithOnConflict(table, values, rowIdColumn + " = ?", new String[]{rowId}, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true only if every matching row has a non-empty server id. It also returns true when
     * there are no rows, when the query fails, or when the test type is unknown (the query then
     * names table "null" and fails). A null testTypeCode throws to the caller, because the check
     * runs before the try.
     */
    @Override
    public Boolean hasAnswersheetServerId(String subjPaperCorrectionSummaryId, String testTypeCode) {
        boolean hasServerId = true;
        String tableName = null;
        if (testTypeCode.equalsIgnoreCase("04")) {
            tableName = "EOLSubjAnswersheetDetails";
        } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
            tableName = "EOCSubAnswersheetDetails";
        }
        Cursor cursor = null;

        String query = "Select SubjAnswersheetServerId from " + tableName
                + " where SubjPaperCorrectionSummaryId = ?";
        try {
            cursor = getDatabase(2).rawQuery(query, new String[]{subjPaperCorrectionSummaryId});
            if (cursor.moveToFirst()) {
                do {
                    if (TextUtils.isEmpty(cursor.getString(0))) {
                        hasServerId = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return hasServerId;
    }

    @Override
    public ArrayList<VNote> getContentNotes(String studentUserCode) {
        String query = "select * FROM StudentContentActivitySummaryDetails where StudentUserCode = ? ;";
        Cursor cursor = null;
        ArrayList<VNote> noteList = new ArrayList<>();
        Log.d("alex", query);
        try {
            cursor = getDatabase(2).rawQuery(query, new String[]{studentUserCode});
            if (cursor.moveToFirst()) {
                do {
                    String notesArray = cursor.getString(cursor.getColumnIndex("VNotesData"));
                    if (!TextUtils.isEmpty(notesArray)) {
                        // This parse sits outside the inner try, so a malformed VNotesData array
                        // jumps to the outer catch and stops reading every remaining row, not just
                        // this one.
                        JSONArray note = new JSONArray(notesArray);
                        // A bad note skips the rest of this row's notes
                        try {
                            for (int i = 0; i < note.length(); i++) {
                                JSONObject jsonObject = (JSONObject) note.get(i);
                                VNote vNote = new VNote();
                                vNote.setText(jsonObject.getString("vNoteText"));
                                vNote.setDate(jsonObject.getString("vNoteDate"));
                                vNote.setImportant(jsonObject.getBoolean("vNoteImp"));
                                vNote.setPosition(jsonObject.getDouble("vNotePosition"));
                                vNote.setId(jsonObject.getString("id"));
                                vNote.setSeekBarProgress(jsonObject.getInt("seekBarProgress"));
                                vNote.setAction("add");
                                vNote.setTime(vNote.getPosition() * vNote.getDuration());
                                vNote.setEdited(false);
                                // Every note parsed from one row takes that row's
                                // ProductContentCode.
                                vNote.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                                noteList.add(vNote);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return noteList;
    }

    /**
     * whereClause is inserted verbatim with no bound arguments, so callers must quote their own
     * values. Unlike most methods here, it does not call closeDatabase.
     */
    public boolean isRecordExists(String tableName, String columnName, String whereClause) {

        String query = "";
        query = "SELECT COUNT(" + columnName + ") FROM " + tableName + " WHERE " + whereClause + ";";
        Log.d("SAN", "isRecordExists-->" + query);
        Cursor mCursor = null;
        try {
            mCursor = getDatabase(2).rawQuery(query, null);
            if (mCursor.moveToFirst()) {
                do {
                    try {
                        // COUNT returns exactly one row, so the loop body runs once. A value that
                        // cannot be parsed gives false.
                        int recordCount = Integer.parseInt(mCursor.getString(0));
                        if (recordCount > 0) {
                            return true;
                        } else {
                            // In a do-while, continue jumps to the moveToNext condition, which
                            // ends the loop after the single count row.
                            continue;
                        }
                    } catch (Exception ex) {

                        return false;
                    }

                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return false;
    }

    /**
     * Returns null when no row matches or the query fails. Otherwise it returns three strings,
     * attempts, best score and total marks, with SQL NULL turned into "". Unlike most methods
     * here, it does not call closeDatabase.
     */
    public String[] getTestScoreSummary(String productContentCode, String studentUserCode, String batchCode, String centerCode) {

        String query = "select TestAttemptedCount,TestBestScoreObtained,TotalMarksObtained from TestScoreSummaryDetails "

                + " where ProductContentCode = ? "

                + " and StudentUserCode = ? "
                + " and CenterCode = ? "

                + " and BatchCode = ?;";

        Cursor mCursor = null;
        String[] userSummaryArray = null;
        try {
            // The bind order follows the placeholders, so centerCode goes before batchCode even
            // though the parameters list batchCode first.
            mCursor = getDatabase(2).rawQuery(query, new String[]{productContentCode, studentUserCode, centerCode, batchCode});
            if (mCursor.moveToFirst()) {
                userSummaryArray = new String[3];
                userSummaryArray[0] = mCursor.getString(0) == null ? "" : mCursor.getString(0);
                userSummaryArray[1] = mCursor.getString(1) == null ? "" : mCursor.getString(1);
                userSummaryArray[2] = mCursor.getString(2) == null ? "" : mCursor.getString(2);

                Log.d("Alex", query);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return userSummaryArray;
    }
}
