package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quanenia.callback.DataStore;
import com.quanenia.model.ContentItem;
import com.quanenia.model.RevisionContent;
import com.quanenia.model.VideoContent;

import java.util.ArrayList;

import lorritra.model.VNote;

/**
 * Each method opens its own database handle via getDatabase and, in most methods, calls
 * closeDatabase in finally. Exceptions are printed and swallowed, so callers get an empty or
 * partly filled result instead of an error.
 */
public class SqliteDataStore implements DataStore{
    Context context;
    final boolean debugEnabled;

    @Override
    public ContentItem getTestDetails(String testCode, String userCode) {

        ContentItem content = new ContentItem();
        // Placeholders bind in text order: the StudentUserCode join comes before the TestCode
        // filter, so the arguments are user code then test code.
        String testDetails = " SELECT c.*, t.TestStatus,t.SolutionStatus, te.PaperTotalMarks,t.TestAttemptedCount, te.IsTextSolution, te.IsAVSolution ,te.PaperQuestionCode,te.TestUpdateStatus " +
                " FROM ContentStructure c  left outer join TestScoreSummaryDetails t on c.ProductContentCode =  t.ProductContentCode " +
                "and t.StudentUserCode = ?  left outer join Test te on te.TestCode = c.TestCode  WHERE c.TestCode=?  and c.IsDeleted ='0'";
        Log.d("Shree", testDetails);

        Cursor cursor = null;
        try {
            // String.valueOf lets a null code still be bound, matched as the text 'null'
            cursor = getDatabase(2).rawQuery(testDetails, new String[]{String.valueOf(userCode), String.valueOf(testCode)});
            // Every row is written into the same ContentItem, so the last matching row wins. With
            // no rows, an empty ContentItem is returned, never null.
            if (cursor.moveToFirst()) {
                do {
                    content.setModuleCode( cursor.getString( cursor.getColumnIndex("ModuleCode")));
                    content.setIsAssessment(cursor.getString( cursor.getColumnIndex( "IsAssessment")));
                    content.setContentDisplayName(cursor.getString( cursor.getColumnIndex("ProductContentDisplayName")));
                    content.setTestCode(cursor.getString( cursor.getColumnIndex( "TestCode")));
                    content.setContentTypeCode(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                    content.setChapterCode(cursor.getString( cursor.getColumnIndex("ChapterCode")));
                    content.setContentFileUrl(cursor.getString( cursor.getColumnIndex("ProductContentFileUrl")));
                    content.setContentCode(cursor.getString(cursor.getColumnIndex( "ProductContentCode")));
                    content.setDimension2(cursor.getString( cursor.getColumnIndex("Dimension2")) );
                    content.setDimension2Value(cursor.getString(cursor.getColumnIndex("Dimension2Value")));
                    content.setDimension2Unit(cursor.getString(cursor.getColumnIndex("Dimension2Unit")));
                    content.setDimension3(cursor.getString( cursor.getColumnIndex("Dimension3")) );
                    content.setDimension3Value(cursor.getString(cursor.getColumnIndex("Dimension3Value")));
                    content.setDimension3Unit(cursor.getString(cursor.getColumnIndex("Dimension3Unit")));
                    content.setTestStatus(cursor.getString(cursor.getColumnIndex("TestStatus")));
                    content.setSolutionStatus(cursor.getString(cursor.getColumnIndex("SolutionStatus")));
                    content.setTestCategoryName(cursor.getString(cursor.getColumnIndex("TestCategoryName")));
                    content.setPaperTotalMarks(cursor.getString(cursor.getColumnIndex("PaperTotalMarks")));
                    content.setTestAttemptedCount(cursor.getString(cursor.getColumnIndex("TestAttemptedCount")));
                    content.setTotalRating(cursor.getString(cursor.getColumnIndex("ProductContentTotalRating")));
                    // Boolean.parseBoolean yields true only for the text "true" in any case. Null,
                    // "1" or "0" all give false.
                    content.setTextSolution(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsTextSolution"))));
                    content.setAVSolution(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsAVSolution"))));
                    content.setTestUpdated(isTimeTableMode(cursor.getInt(cursor.getColumnIndex("TestUpdateStatus"))));
                    content.setPaperQuestionCode(cursor.getString(cursor.getColumnIndex("PaperQuestionCode")));
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The cursor is null when getDatabase or rawQuery threw, so it is checked before
            // closing.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return content;
    }

    @Override
    public void deleteTimeTable(String timeTableId) {

        String deleteQuery = "Delete from TimeTable where TimeTableId = ?";

        try {
            // Arguments bind as objects. A null timeTableId binds as SQL NULL, which matches no
            // row.
            getDatabase(1).execSQL(deleteQuery, new Object[]{timeTableId});
            Log.d("shree", deleteQuery);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteTest(String testCode) {
        String deleteQuery = "Delete from Test where TestCode = ?";

        try {
            getDatabase(1).execSQL(deleteQuery, new Object[]{testCode});
            Log.d("shree", deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }


    @Override
    public String getTimeTableId(String contentCode) {
        String timeTableId = "";
        Cursor cursor = null;
        // The inner join with Test means content whose TestCode has no Test row gives no match. An
        // empty string is then returned.
        String getTimeTableId = "select distinct t.TimeTableId from TimeTable t inner join ContentStructure c on c.LessonPlanCode = t.LessonPlanCode inner join Test te on te.TestCode= c.TestCode  where c.ProductContentCode = ?;";

        try {
            cursor = getDatabase(2).rawQuery(getTimeTableId, new String[]{String.valueOf(contentCode)});
            // If several distinct ids match, the last one read is returned.
            if (cursor.moveToFirst()) {
                do {
                    timeTableId = cursor.getString(0);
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
        return timeTableId;
    }
    @Override
    public ArrayList<RevisionContent> getRevisions(String studentID, String subjectCode) {
        ArrayList<RevisionContent> content = new ArrayList<>();

        // Bind order is ca.UserCode, the inner StudentuserCode, r.UserCode and then SubjectCode.
        // That is why studentID is passed three times before subjectCode.
        String revision = "Select r.*, c.*,s.ContentAccessCount,s.VNotesData ,ca.status from Revision r left join ContentStructure c "+
                "on c.ProductContentCode = r.ProductContentCode   left join ChapterActivation ca on ca.ChapterCode = c.ChapterCode " +
                " and ca.UserCode = ?" +
                " left outer join ( select ProductContentCode, sum(ContentAccessCount) 'ContentAccessCount', " +
                "Rating, VNotesData from StudentContentActivitySummaryDetails where StudentuserCode =" +
                " ? group by ProductContentCode) s on c.ProductContentCode = s.ProductContentCode  where r.UserCode = ?"
                + " and r.SubjectCode = ?"
                + " order by r.Sequence";
        Cursor cursor = null;
        try {
            cursor = getDatabase(2).rawQuery(revision, new String[]{String.valueOf(studentID), String.valueOf(studentID),
                    String.valueOf(studentID), String.valueOf(subjectCode)});
            if (cursor.moveToFirst()) {
                do {
                    RevisionContent item = new RevisionContent();
                    item.setDisplayName(cursor.getString(cursor.getColumnIndex("RevisionName")));
                    item.setContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    item.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    item.setContentAccessCount(cursor.getString(cursor.getColumnIndex("ContentAccessCount")));
                    item.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    item.setContentFileUrl(cursor.getString(cursor.getColumnIndex("ProductContentFileUrl")));
                    item.setThumbPath(cursor.getString(cursor.getColumnIndex("ThumbPath")));
                    item.setContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    item.setDimension2(cursor.getString(cursor.getColumnIndex("Dimension2")));
                    item.setDimension2Value(cursor.getString(cursor.getColumnIndex("Dimension2Value")));
                    item.setDimension2Unit(cursor.getString(cursor.getColumnIndex("Dimension2Unit")));
                    item.setDimension3(cursor.getString(cursor.getColumnIndex("Dimension3")));
                    item.setDimension3Value(cursor.getString(cursor.getColumnIndex("Dimension3Value")));
                    item.setDimension3Unit(cursor.getString(cursor.getColumnIndex("Dimension3Unit")));
                    item.setAVChanged(isTimeTableMode(cursor.getInt(cursor.getColumnIndex("ProductContentAVChanged"))));
                    item.setDownloadState(cursor.getInt(cursor.getColumnIndex("ProductContentDownloadState")));
                    // A null or non-numeric resume position throws here. The outer catch then ends
                    // the loop, so only the rows added so far are returned.
                    item.setVideoResumePosition(Long.parseLong(cursor.getString(cursor.getColumnIndex("ProductContentVidPlayResumePos"))));
                    item.setVideoResumeWindow(cursor.getInt(cursor.getColumnIndex("ProductContentVidPlayResumeWindow")));
                    // These helper calls run once per row while the cursor is still open.
                    item.setVNotes(loadNotes(item.getContentCode(), studentID));
                    item.setRevisionExists(checkRevisionExists(item.getContentCode(),false));
                    // Column index 2 is read by position. Changing the select list or the Revision
                    // columns shifts which value this tests.
                    if (TextUtils.isEmpty(cursor.getString(2))) {
                        item.setChapterActivated(false);
                    } else {
                        item.setChapterActivated(isTimeTableMode(cursor.getInt(cursor.getColumnIndex("Status"))));
                    }
                    content.add(item);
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
        return content;
    }

    @Override
    public void deleteRevision(String contentCode, String userCode) {
        // Only the revision for this content and user pair is removed.
        String deleteQuery = "Delete from Revision where  ProductContentCode = ?"
                + " and  UserCode = ? ";

        try {
            getDatabase(1).execSQL(deleteQuery, new Object[]{contentCode, userCode});
            Log.d("shree", deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public ArrayList<VideoContent> getModuleContents(String userCode, String subjectCode) {
        ArrayList<VideoContent> content = new ArrayList<>();
        String moduleContents = "Select c.*,s.ContentAccessCount,s.VNotesData ,ca.status,m.ModuleDisplayName " +
                "from ContentStructure c " +
                " inner join Module m on m.ModuleCode = c.ModuleCode    left join ChapterActivation ca on ca.ChapterCode = c.ChapterCode " +
                " and ca.UserCode = ?" +
                " left outer join ( select ProductContentCode, sum(ContentAccessCount) 'ContentAccessCount', "
                + " Rating, VNotesData,StudentUserCode from StudentContentActivitySummaryDetails where StudentuserCode = ?"
                + " group by ProductContentCode) s on c.ProductContentCode = s.ProductContentCode "
                + " where c.SubjectCode = ? and c.ProductContentDownloadState in(1,2)";
        Cursor cursor = null;
        try {
            cursor = getDatabase(2).rawQuery(moduleContents, new String[]{String.valueOf(userCode), String.valueOf(userCode),
                    String.valueOf(subjectCode)});
            if (cursor.moveToFirst()) {
                do {
                    VideoContent item = new VideoContent();
                    // The display name here is the module's name, not the content's.
                    item.setDisplayName(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));
                    item.setContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    item.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    item.setContentAccessCount(cursor.getString(cursor.getColumnIndex("ContentAccessCount")));
                    item.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    item.setContentFileUrl(cursor.getString(cursor.getColumnIndex("ProductContentFileUrl")));
                    item.setDimension2(cursor.getString(cursor.getColumnIndex("Dimension2")));
                    item.setDimension2Value(cursor.getString(cursor.getColumnIndex("Dimension2Value")));
                    item.setDimension2Unit(cursor.getString(cursor.getColumnIndex("Dimension2Unit")));
                    item.setDimension3(cursor.getString(cursor.getColumnIndex("Dimension3")));
                    item.setDimension3Value(cursor.getString(cursor.getColumnIndex("Dimension3Value")));
                    item.setDimension3Unit(cursor.getString(cursor.getColumnIndex("Dimension3Unit")));
                    item.setAVChanged(isTimeTableMode(cursor.getInt(cursor.getColumnIndex("ProductContentAVChanged"))));
                    item.setDownloadState(cursor.getInt(cursor.getColumnIndex("ProductContentDownloadState")));
                    // A null or non-numeric resume position throws, which ends the loop and
                    // returns only the rows collected so far.
                    item.setVideoResumePosition(Long.parseLong(cursor.getString(cursor.getColumnIndex("ProductContentVidPlayResumePos"))));
                    item.setVideoResumeWindow(cursor.getInt(cursor.getColumnIndex("ProductContentVidPlayResumeWindow")));
                    item.setVNotes(loadNotes(item.getContentCode(), userCode));
                    item.setRevisionExists(checkRevisionExists(item.getContentCode(),false));
                    // Column index 2 is read by position, so reordering the select list changes
                    // which value this tests.
                    if (TextUtils.isEmpty(cursor.getString(2))) {
                        item.setChapterActivated(false);
                    } else {
                        item.setChapterActivated(isTimeTableMode(cursor.getInt(cursor.getColumnIndex("Status"))));
                    }
                    content.add(item);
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
        return content;
    }

    @Override
    public boolean cleanStaleActivity(String appCurrentDate) {
        try {
            // Individual activity rows whose duration, cast to a number, exceeds 10000 are removed
            // before the summary clean-up. Each statement fetches the database through its own
            // getDatabase(1) call.
            getDatabase(1).execSQL(" Delete from StudentContentActivityIndividualDetails where cast(Accessduration  as number)>10000;");
            // ContentAccessCount is compared with the text '0'.
            getDatabase(1).execSQL(" Delete from StudentContentActivitySummaryDetails  where ContentAccessCount ='0'");
        } catch (Throwable e) {
            // failures are ignored; the clean-up always reports success
        } finally {
            closeDatabase();
        }
        return true;
    }

    @Override
    public ArrayList<VNote> getUnsyncedVNotes(String productContentCode, String studentCode) {
        ArrayList<VNote> notes = new ArrayList<>();
        String query;
        String[] queryArgs;
        // An empty or null content code widens the query to every unsynced note of the student.
        if (!TextUtils.isEmpty(productContentCode)) {
            query = "SELECT * FROM VNote WHERE VnoteProductContentCode = ?"
                    + " AND VnoteUserCode =? AND VnoteIsSynced = 0 ;";
            queryArgs = new String[]{productContentCode, String.valueOf(studentCode)};
        } else {
            query = "SELECT * FROM VNote WHERE VnoteUserCode =? AND "
                    + "VnoteIsSynced = 0 ;";
            queryArgs = new String[]{String.valueOf(studentCode)};
        }
        Log.d("shree", query);
        Cursor cursor = null;
        try {
            cursor = getDatabase(2).rawQuery(query, queryArgs);
            if (cursor.moveToFirst()) {
                do {
                    VNote noteItem = new VNote();
                    noteItem.setNoteId(cursor.getString(cursor.getColumnIndex("VNoteID")));
                    noteItem.setText(cursor.getString(cursor.getColumnIndex("VNoteText")));
                    noteItem.setDateTime(cursor.getString(cursor.getColumnIndex("VnoteDatetime")));
                    // Seek progress, position and total duration are stored as text and parsed. A
                    // null or non-numeric value throws and cuts the list short.
                    noteItem.setSeekBarProgress(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VnoteSeekBarProgress"))));
                    noteItem.setContentCode(cursor.getString(cursor.getColumnIndex("VnoteProductContentCode")));
                    noteItem.setImportant(cursor.getInt(cursor.getColumnIndex("VnoteImportant")) == 1);
                    noteItem.setPosition(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VnotePosition"))));
                    noteItem.setTotalDuration(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VNoteTotalDuraton"))));
                    noteItem.setMode(cursor.getString(cursor.getColumnIndex("VnoteMode")));
                    noteItem.setSynced(cursor.getInt(cursor.getColumnIndex("VnoteIsSynced")) == 1);
                    notes.add(noteItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return notes;
    }

    @Override
    public void deleteCustomLessonPlan(String timeTableId) {
        // The subquery reads TimeTable, so this must run before deleteTimeTable removes that row.
        // If no TimeTable row matches, LPCode = NULL matches nothing and nothing is deleted. If
        // several match, SQLite uses the first.
        String deleteQuery = "Delete from CustomLessonPlan where  LPCode =           (select LessonPlanCode from TimeTable where TimeTableId = ?)";

        try {
            getDatabase(1).execSQL(deleteQuery, new Object[]{timeTableId});
            Log.d("shree", deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void saveDatabaseVersion(String value) {
        // Unlike the other writers, this method never calls closeDatabase.
        try {
            SQLiteDatabase database = getDatabase(1);
            ContentValues contentValue = new ContentValues();
            contentValue.put("DBVersion", value);

            // The row counts as present only when a non-empty DBVersion exists. A table holding
            // only an empty version row therefore gets a second row inserted.
            if (!isRecordExists("DatabaseVersion", "DBVersion", "DBVersion != '';")) {
                // With CONFLICT_IGNORE, a conflicting insert is skipped without an exception.
                database.insertWithOnConflict("DatabaseVersion", null, contentValue,
                        SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // A null where clause updates every row of DatabaseVersion.
                database.updateWithOnConflict("DatabaseVersion", contentValue, null, null,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getChapterAndSubjectNames(String chapterCode) {
        Cursor cursor = null;
        String chapterName = "", subjectName = "";
        // The array starts as two empty strings, which are returned unchanged when no row matches.
        String[] result = {chapterName, subjectName};
        String query = "select distinct c.ChapterDisplayName,s.SubjectDisplayName from ContentStructure cs inner join Chapter c on cs.ChapterCode = c.ChapterCode"
                + " inner join Subject s on cs.SubjectCode = s.SubjectCode where c.ChapterCode = ?";
        try {
            cursor = getDatabase(2).rawQuery(query, new String[]{String.valueOf(chapterCode)});
            // With several rows, the last pair read wins. A null display name is stored as null,
            // not as an empty string.
            if (cursor.moveToFirst()) {
                do {
                    chapterName = cursor.getString(0);
                    subjectName = cursor.getString(1);
                    result[0] = chapterName;
                    result[1] = subjectName;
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
        return result;
    }


}
