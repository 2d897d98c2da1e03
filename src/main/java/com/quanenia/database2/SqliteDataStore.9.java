package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.model.ContentItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.UserActivity;

import java.util.ArrayList;

import lorritra.model.VNote;
import lorritra.lorritra.CommonUtils;

/**
 * SQLite-backed DataStore. Every method opens the database through getDatabase and calls
 * closeDatabase in its finally block, so no handle is held between calls. Writes use
 * getDatabase(1) and reads use getDatabase(2).
 */
public class SqliteDataStore implements DataStore {
    final boolean configFlag;
    Context context;

    // ── DataStore interface ──────────────────────────────────────────

    @Override
    public void saveQuestions(ArrayList<QuestionAttempt> questions) {

        SQLiteDatabase db = getDatabase(1);
        try {
            for (QuestionAttempt question : questions) {
                ContentValues values = new ContentValues();
                values.put("QuestionCode", question.getQuestionCode());
                values.put("QuestionType", question.getQuestionType());
                values.put("QuestionText", question.getQuestionText());
                values.put("Option1", question.getOption1());
                values.put("Option2", question.getOption2());
                values.put("Option3", question.getOption3());
                values.put("Option4", question.getOption4());
                values.put("Option5", question.getOption5());
                values.put("Option6", question.getOption6());
                values.put("RightAns", question.getRightAns());
                values.put("WrongAns", question.getWrongAns());
                values.put("SkipMarks", question.getSkipMarks());
                values.put("IsTextualExpl", question.isTextualExpl());
                values.put("IsAVExpl", question.isAVExpl());
                values.put("AnswerText", question.getAnswerText());
                values.put("Explanation", question.getExplanation());
                values.put("ProductContentCodeAV", question.getProductContentCodeAV());
                values.put("ProductContentCodeTAT", question.getProductContentCodeTAT());
                values.put("StartTime", question.getStartTime());
                values.put("EndTime", question.getEndTime());
                values.put("ParagraphText", question.getParagraphText());
                values.put("Instructions", question.getInstructions());
                values.put("MatchA", question.getMatchA());
                values.put("MatchB", question.getMatchB());
                values.put("MatchC", question.getMatchC());

                // isRecordExists takes a raw where clause, so the code is quoted with
                // sqlEscapeString here, while the update below binds it as an argument instead.
                // String.valueOf turns a null code into the text "null", which is then matched as
                // that literal.
                if (!isRecordExists("Question", "QuestionCode",
                        "QuestionCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(question.getQuestionCode())))) {
                    // With CONFLICT_IGNORE, a constraint clash skips the row and r is -1 instead
                    // of a row id; no exception is raised.
                    long r = db.insertWithOnConflict("Question", null, values,
                            SQLiteDatabase.CONFLICT_IGNORE);
                    Log.d("san", "questiontdate --" + String.valueOf(r));
                } else {
                    // A conflicting update is likewise ignored and leaves the stored row
                    // unchanged.
                    db.updateWithOnConflict("Question", values,
                            "QuestionCode = ?", new String[]{String.valueOf(question.getQuestionCode())},
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

        } catch (Exception e) {
            // There is no transaction around the loop. A failure partway through keeps the
            // questions already written and skips the rest.
            e.printStackTrace();
        } finally {
            closeDatabase();
        }


    }

    @Override
    public ArrayList<UserActivity> getUnsyncedActivities(String profileId, String refId) {

        Cursor cur = null;
        ArrayList<UserActivity> userActivityArrayList = new ArrayList<>();
        String query = "";
        String[] args;
        // The left outer join can return one row per matching summary row, so an individual record
        // may appear more than once. The cast drops rows whose duration is 10000 or more.
        query = "select i.*, s.StudentContentActivitySummaryId from " +
                "StudentContentActivityIndividualDetails i left outer join StudentContentActivitySummaryDetails s " +
                " on i.ProductContentCode = s.ProductContentCode where i.IsSync = 0 and i.StudentUserCode = ?" +
                " and i.ProductContentCode = ? and cast(i.Accessduration  as number)<10000;";
        // String.valueOf stops a null id from becoming a null bind argument, which rawQuery
        // rejects. A null id is matched as the text "null".
        args = new String[]{String.valueOf(profileId), String.valueOf(refId)};

        // With no refId (null or empty), activities for all content are read. The correlated
        // subquery yields at most one summary id per row.
        if (TextUtils.isEmpty(refId)) {
            query = "select i.*,(select StudentContentActivitySummaryId FROM StudentContentActivitySummaryDetails where StudentContentActivitySummaryDetails.productContentCode = i.productContentCode) " +
                    "from StudentContentActivityIndividualDetails i where i.IsSync = 0 and i.StudentUserCode = ? and cast(i.Accessduration  as number)<10000;";
            args = new String[]{String.valueOf(profileId)};
        }
        Log.d("shree", query);

        try {
            cur = getDatabase(2).rawQuery(query, args);
            if (cur.moveToFirst()) {
                do {
                    UserActivity userActivity = new UserActivity();
                    userActivity.setUserActivityIndividualID(cur.getString(cur.getColumnIndex("StudentContentActivityIndividualId")));
                    userActivity.setUserCode(cur.getString(cur.getColumnIndex("StudentUserCode")));
                    userActivity.setCenterCode(cur.getString(cur.getColumnIndex("CenterCode")));
                    userActivity.setBatchCode(cur.getString(cur.getColumnIndex("BatchCode")));
                    userActivity.setProductCode(cur.getString(cur.getColumnIndex("ProductCode")));
                    userActivity.setProductContentCode(cur.getString(cur.getColumnIndex("ProductContentCode")));
                    userActivity.setAccessDate(cur.getString(cur.getColumnIndex("AccessDateTime")));
                    String accessDuration = cur.getString(cur.getColumnIndex("AccessDuration"));
                    userActivity.setAccessDuration(cur.getString(cur.getColumnIndex("AccessDuration")));
                    // The summary id is read by position because the subquery column has no alias.
                    // This depends on the individual table having exactly nine columns, at indices
                    // 0 to 8.
                    userActivity.setUSerActivitySummeryID(cur.getString(9));
                    // Rows with an empty or "0" duration are mapped but not returned.
                    if (!TextUtils.isEmpty(accessDuration) && !accessDuration.equals("0")) {
                        userActivityArrayList.add(userActivity);
                    }
                }
                while (cur.moveToNext());
            }

        } catch (Exception e) {
            // On error, the activities collected before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            closeDatabase();
        }
        return userActivityArrayList;
    }

    @Override
    public ArrayList<ContentItem> getModuleContents(String moduleCode, String contentTypeCode, String studentUserCode) {

        // The bind order is fixed: the student code for each of the two grouped subqueries, then
        // the module code, then the content type code. Each subquery groups by ProductContentCode,
        // giving at most one row per content. Its non-summed columns (Rating, VNotesData,
        // TestStatus, SolutionStatus) come from one row of that group.
        String query = " SELECT distinct c.*, s.ContentAccessCount,s.Rating,s.VNotesData, t.TestStatus," +
                "t.SolutionStatus, te.PaperTotalMarks,t.TestAttemptedCount, te.IsTextSolution," +
                " te.IsAVSolution ,te.TestUpdateStatus, m.ModuleDisplayName " +
                " FROM ContentStructure c " +
                " inner join Module m on c.ModuleCode = m.ModuleCode " +
                " left outer join ( select ProductContentCode, sum(ContentAccessCount) 'ContentAccessCount', Rating, VNotesData from StudentContentActivitySummaryDetails where StudentuserCode = ? group by ProductContentCode) s on c.ProductContentCode = s.ProductContentCode" +
                " left outer join (select  ProductContentCode,TestStatus, SolutionStatus, sum(TestAttemptedCount)  'TestAttemptedCount'  from TestScoreSummaryDetails  where  StudentuserCode = ? group by ProductContentCode  ) t on c.ProductContentCode =  t.ProductContentCode " +
                " left outer join Test te on te.TestCode = c.TestCode " +
                "  WHERE c.ModuleCode=? and c.ContentTypeCode=? and c.IsDeleted ='0'";


        Log.d("Shree", query);

        Log.d("SAN", "ContentTypeCOde-->" + contentTypeCode);
        ArrayList<ContentItem> contents = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = getDatabase(2).rawQuery(query, new String[]{String.valueOf(studentUserCode),
                    String.valueOf(studentUserCode), String.valueOf(moduleCode), String.valueOf(contentTypeCode)});


            if (cur.moveToFirst()) {
                do {
                    ContentItem item = new ContentItem();
                    item.setModuleCode(cur.getString(cur.getColumnIndex("ModuleCode")));
                    item.setIsAssessment(cur.getString(cur.getColumnIndex("IsAssessment")));
                    item.setProductContentDisplayName(cur.getString(cur.getColumnIndex("ModuleDisplayName")));
                    item.setTestCode(cur.getString(cur.getColumnIndex("TestCode")));
                    item.setContentTypeCode(cur.getString(cur.getColumnIndex("ContentTypeCode")));
                    item.setChapterCode(cur.getString(cur.getColumnIndex("ChapterCode")));
                    item.setProductContentFileUrl(cur.getString(cur.getColumnIndex("ProductContentFileUrl")));
                    item.setProductContentCode(cur.getString(cur.getColumnIndex("ProductContentCode")));
                    item.setDimension2(cur.getString(cur.getColumnIndex("Dimension2")));
                    item.setDimension2Value(cur.getString(cur.getColumnIndex("Dimension2Value")));
                    item.setDimension2Unit(cur.getString(cur.getColumnIndex("Dimension2Unit")));
                    item.setDimension3(cur.getString(cur.getColumnIndex("Dimension3")));
                    item.setDimension3Value(cur.getString(cur.getColumnIndex("Dimension3Value")));
                    item.setDimension3Unit(cur.getString(cur.getColumnIndex("Dimension3Unit")));
                    item.setContentStatus(cur.getString(cur.getColumnIndex("TestStatus")));
                    item.setSolutionStatus(cur.getString(cur.getColumnIndex("SolutionStatus")));
                    item.setTestCategoryName(cur.getString(cur.getColumnIndex("TestCategoryName")));
                    item.setAccessCount(cur.getString(cur.getColumnIndex("ContentAccessCount")));
                    item.setTotalMarks(cur.getString(cur.getColumnIndex("PaperTotalMarks")));
                    item.setTestAttemptCount(cur.getString(cur.getColumnIndex("TestAttemptedCount")));
                    item.setTotalRating(cur.getString(cur.getColumnIndex("ProductContentTotalRating")));
                    item.setRating(cur.getString(cur.getColumnIndex("Rating")));
                    item.setSecondaryFlag(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("IsTextSolution"))));
                    item.setPrimaryFlag(Boolean.parseBoolean(cur.getString(cur.getColumnIndex("IsAVSolution"))));
                    // getInt on a NULL column gives 0. Content with no test row therefore reads as
                    // 0 here.
                    item.setQuestionUpdated(isTimeTableMode(cur.getInt(cur.getColumnIndex("TestUpdateStatus"))));
                    item.setAvChanged(isTimeTableMode(cur.getInt(cur.getColumnIndex("ProductContentAVChanged"))));
                    item.setVidDownloadStatus(CommonUtils.parseIntSafe("" + cur.getInt(cur.getColumnIndex("ProductContentDownloadState"))));

                    // ── Set the values for video seek position and window size ──
                    if (cur.isNull(cur.getColumnIndex("ProductContentVidPlayResumePos"))) {
                        item.setVideoPlayedResumePosition(0L);
                    } else {
                        item.setVideoPlayedResumePosition(Long.parseLong(cur.getString(cur.getColumnIndex("ProductContentVidPlayResumePos"))));
                    }
                    item.setVideoPlayedResumeWindow(CommonUtils.parseIntSafe("" + cur.getInt(cur.getColumnIndex("ProductContentVidPlayResumeWindow"))));

                    //----------------------------SetVNotes-------------------------------------------
                    ArrayList<VNote> notes = loadNotes(item.getProductContentCode(),
                            studentUserCode);
                    item.setVNotesList(notes);

                    item.setRevisionAdded(checkRevisionExists(item.getProductContentCode(),
                            false));
                    contents.add(item);
                }
                while (cur.moveToNext());
            }
        } catch (Exception e) {
            // The list is returned with the items read before any failure.
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            closeDatabase();
        }

        return contents;
    }

    /**
     * Only docid is bound. tableName, idField and columnName are placed into the statement as
     * written, so they must be valid identifiers. If no row matches, nothing changes and no error
     * is raised.
     */
    @Override
    public void updateContentField(String tableName, String idField, String docid, String columnName, String columnValue) {
        SQLiteDatabase db = getDatabase(1);
        try {

            ContentValues values = new ContentValues();
            values.put(columnName, columnValue);
            db.updateWithOnConflict(tableName, values, idField + " = ?", new String[]{String.valueOf(docid)},
                    SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true even when no row matched the code. It returns false only when an exception is
     * thrown, including one from getDatabase, because that call is inside the try.
     */
    @Override
    public boolean updateDownloadState(String productContentCode, int downloadState) {
        try {
            SQLiteDatabase db = getDatabase(1);
            ContentValues values = new ContentValues();
            values.put("ProductContentDownloadState", Integer.valueOf(downloadState));
            db.updateWithOnConflict("ContentStructure", values, "ProductContentCode = ?",
                    new String[]{String.valueOf(productContentCode)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    @Override
    public String getDbDelimiter() {
        Cursor cursor = null;
        // "$$" is returned when the table is empty or the query fails.
        String delimeter = "$$";

        try {
            cursor = getDatabase(2).rawQuery("select * From DatabaseVersion;", null);
            if (cursor.moveToFirst()) {
                // Every row is visited, so the value from the last row wins. A NULL column value
                // makes the result null.
                do {
                    delimeter = cursor.getString(cursor
                            .getColumnIndex("DBDelimeter"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return delimeter;

    }

    @Override
    public ArrayList<ContentItem> getSubjectContents(String subjectCode) {
        Cursor cur = null;
        // Only content with ContentTypeCode '08' that is not deleted is listed. No match gives an
        // empty list.
        String query = "SELECT * FROM ContentStructure WHERE SubjectCode=? and ContentTypeCode='08' and IsDeleted ='0'";
        ArrayList<ContentItem> contentItemArrayList = new ArrayList<>();
        try {
            cur = getDatabase(2).rawQuery(query, new String[]{String.valueOf(subjectCode)});
            if (cur.moveToFirst()) {
                do {
                    ContentItem contentItem = new ContentItem();
                    contentItem.setProductContentDisplayName(cur.getString(cur.getColumnIndex("ProductContentDisplayName")));
                    contentItem.setProductContentFileUrl(cur.getString(cur.getColumnIndex("ProductContentFileUrl")));
                    contentItem.setProductContentCode(cur.getString(cur.getColumnIndex("ProductContentCode")));
                    contentItemArrayList.add(contentItem);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            closeDatabase();
        }
        return contentItemArrayList;
    }

    @Override
    public int getContentAccessCount(String productContentCode, String studentUserCode, String batchCode, String centerCode) {
        int tatCount = 0;
        Cursor cursor = null;
        String query = "select ContentAccessCount from StudentContentActivitySummaryDetails where ProductContentCode = ? and StudentUserCode = ?  " +
                "and BatchCode = ?  and CenterCode = ? ;";
        try {
            cursor = getDatabase(2).rawQuery(query, new String[]{String.valueOf(productContentCode),
                    String.valueOf(studentUserCode), String.valueOf(batchCode), String.valueOf(centerCode)});
            // Only the first matching row is read. The count stays 0 when there is no row or the
            // query fails.
            if (cursor.moveToFirst()) {
                tatCount = CommonUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("ContentAccessCount")));
                Log.d("shree", "isExistSummaryDetails -- " + tatCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return tatCount;
    }

}
