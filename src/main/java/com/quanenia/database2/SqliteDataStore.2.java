package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.database.CourseDatabaseHelper;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.Chapter;
import com.quanenia.model.ContentItem;
import com.quanenia.model.LectureSchedule;
import com.quanenia.model.LessonPlan;
import com.quanenia.model.ProductGroup;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import lorritra.model.VNote;
import lorritra.lorritra.CommonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataStore backed by the SQLite database from CourseDatabaseHelper. All methods share one
 * connection, counted by mOpenCounter.
 */
public class SqliteDataStore implements DataStore {

    /**
     * Number of getDatabase calls not yet matched by closeDatabase.
     */
    private AtomicInteger mOpenCounter;
    private SQLiteDatabase mDatabase;
    final boolean debugEnabled;
    private CourseDatabaseHelper mCourseDBHandler;
    Context context;


    /**
     * Returns one user's notes for one content item. On any error it returns the notes read so
     * far.
     */
    private ArrayList<VNote> loadNotes(String ProductContentCodes, String UserCode) {
        String selectQuery;
        ArrayList<VNote> notesList = new ArrayList<VNote>();
        // Notes in 'del' mode stay in the table but are never returned.
        selectQuery = "SELECT * FROM VNote WHERE VnoteProductContentCode = ? AND VnoteUserCode = ? AND VnoteMode <> 'del' ;";
        Log.d("DbTrace", selectQuery);

        Cursor noteCursor = null;
        try {
            SQLiteDatabase db = getDatabase(2);
            noteCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ProductContentCodes), String.valueOf(UserCode)});
            if (noteCursor.moveToFirst()) {
                do {
                    VNote note = new VNote();
                    note.setNoteId(noteCursor.getString(noteCursor.getColumnIndex("VNoteID")));
                    note.setText(noteCursor.getString(noteCursor.getColumnIndex("VNoteText")));
                    note.setDateTime(noteCursor.getString(noteCursor.getColumnIndex("VnoteDatetime")));
                    // Seek position, position and duration are stored as text and parsed here. A
                    // null or non-numeric value throws, and the notes read before it are returned.
                    note.setSeekBarProgress(Double.parseDouble(noteCursor.getString(noteCursor.getColumnIndex("VnoteSeekBarProgress"))));
                    note.setProductContentCode(noteCursor.getString(noteCursor.getColumnIndex("VnoteProductContentCode")));
                    note.setImportant(noteCursor.getInt(noteCursor.getColumnIndex("VnoteImportant")) == 1);
                    note.setPosition(Double.parseDouble(noteCursor.getString(noteCursor.getColumnIndex("VnotePosition"))));
                    note.setTotalDuration(Double.parseDouble(noteCursor.getString(noteCursor.getColumnIndex("VNoteTotalDuraton"))));
                    note.setMode(noteCursor.getString(noteCursor.getColumnIndex("VnoteMode")));
                    note.setSynced(noteCursor.getInt(noteCursor.getColumnIndex("VnoteIsSynced")) == 1);
                    notesList.add(note);
                } while (noteCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (noteCursor != null && !noteCursor.isClosed())
                noteCursor.close();
        }
        return notesList;
    }

    private ArrayList<ContentItem> loadModules(String ChapterCode, String langCode) {
        ArrayList<ContentItem> moduleList = new ArrayList<>();
        try {
            // ChapterCode is parsed as a JSON array of module objects. Malformed text yields the
            // modules read before the error, or an empty list.
            JSONArray ChapterModules = new JSONArray(ChapterCode);

                for (int y = 0; y < ChapterModules.length(); y++) {
                    ContentItem modules = new ContentItem();
                    JSONObject hobits = ChapterModules.getJSONObject(y);
                    if (lorritra.lorritra.CommonUtils.hasValue(hobits, "ModuleCode")) {
                        modules.setModuleCode(hobits.getString("ModuleCode"));
                    }
                    if (lorritra.lorritra.CommonUtils.hasValue(hobits, "ProductContentCode")) {
                        modules.setProductContentCode(hobits.getString("ProductContentCode"));
                    }
                    if (lorritra.lorritra.CommonUtils.hasValue(hobits, "LocationCode")) {
                        modules.setLocationCode(hobits.getString("LocationCode"));
                    }
                    if (lorritra.lorritra.CommonUtils.hasValue(hobits, "ContentTypeCode")) {
                        modules.setContentTypeCode(hobits.getString("ContentTypeCode"));
                    }
                    // Keeps only modules whose content type equals langCode and whose status code
                    // is not "02". Only JSONException is caught below, so a module with no
                    // ContentTypeCode raises from here to the caller.
                    if(modules.getContentTypeCode().equals(langCode) && !modules.getStatusCode().equals("02")){
                        moduleList.add(modules);
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moduleList;
    }
    @Override
    public long saveSubjectiveAnswer(AnswerSheet answerSheet) {
        SQLiteDatabase database = getDatabase(1);
        ContentValues insertQuery;
        long inserted = -1;
        try {
            insertQuery = new ContentValues();
            insertQuery.put("SubjPaperCorrectionSummaryId", answerSheet.getSummaryId());
            insertQuery.put("AnswersheetImagePath", answerSheet.getImagePath());
            insertQuery.put("AnswersheetImageName", answerSheet.getImageName());
            insertQuery.put("CorrectionDetails", answerSheet.getCorrectionDetails());
            // Single-digit sequence numbers are padded to two characters, so 7 is stored as "07",
            // while 12 and 123 are stored unchanged.
            insertQuery.put("SheetSequenceNo", (String.valueOf(answerSheet.getSequenceNo()).length() == 1) ? "0" + String.valueOf(answerSheet.getSequenceNo()) : String.valueOf(answerSheet.getSequenceNo()));
            insertQuery.put("SheetSequenceName", answerSheet.getSequenceName());
            insertQuery.put("SubjPaperCorrectionSummaryId", answerSheet.getSummaryId());
            insertQuery.put("CreatedOn", answerSheet.getCreatedOn());
            insertQuery.put("CreatedBy", answerSheet.getCreatedBy());
            insertQuery.put("ModifiedOn", answerSheet.getModifiedOn());
            insertQuery.put("ModifiedBy", answerSheet.getModifiedBy());
            insertQuery.put("IsDeleted", answerSheet.getIsDeleted());
            insertQuery.put("TestCode", answerSheet.getTestCode());
            insertQuery.put("TestTypeCode", answerSheet.getTestTypeCode());

            String tablename = null;
            String primarykey = null;

            // Type "04" writes to the EOL table and types "05" and "06" write to the EOC table.
            // Any other type writes nothing and returns -1. A null type code throws, is caught,
            // and also returns -1.
            if (answerSheet.getTestTypeCode().equalsIgnoreCase("04")) {
                tablename = "EOLSubjAnswersheetDetails";
                primarykey = "EOLSubjPaperCorrectionAnswersheetId";

            } else if (answerSheet.getTestTypeCode().equalsIgnoreCase("06") || answerSheet.getTestTypeCode().equalsIgnoreCase("05")) {
                tablename = "EOCSubAnswersheetDetails";
                primarykey = "EOCSubjPaperCorrectionAnswersheetId";
            }

            if (!TextUtils.isEmpty(tablename)) {
                String[] whereArgs = new String[]{String.valueOf(answerSheet.getAnswerSheetId())};
                // A sheet flagged as deleted is removed by its id instead of stored, and -1 is
                // returned.
                if (answerSheet.getIsDeleted() == 1) {
                    database.delete(tablename, primarykey + " = ?", whereArgs);
                } else {
                    String where = primarykey + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(answerSheet.getAnswerSheetId()));
                    if (!isRecordExists(tablename, primarykey, where)) {
                        // Only this path sets the return value, and CONFLICT_IGNORE makes it -1 if
                        // the row collides with an existing one. An update leaves the result at
                        // -1.
                        inserted = database.insertWithOnConflict(tablename, null, insertQuery, SQLiteDatabase.CONFLICT_IGNORE);
                        Log.d("DbTrace", "insertSubjectivepaper --" + String.valueOf(inserted));
                    } else {
                        database.updateWithOnConflict(tablename, insertQuery, primarykey + " = ?", whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
                        Log.d("DbTrace", "updateSubjectivepaper --" + String.valueOf(inserted));
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {

            // Releases the reference taken by getDatabase(1) above, on every exit path including
            // exceptions.
            closeDatabase();
        }
        return inserted;
    }
    /**
     * Returns the shared connection. Mode 1 asks the helper for a writable database and mode 2 for
     * a readable one. Any other mode opens nothing and leaves mDatabase as it was.
     */
    public synchronized SQLiteDatabase getDatabase(int mode) {
        // Only the call that raises the counter from 0 to 1 opens the connection, so the mode
        // matters only then. A later getDatabase(1) made while a readable handle is held gets that
        // same handle. Each call must be matched by one closeDatabase, or the counter never falls
        // back to 0.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            switch (mode) {
                case 1:
                    mDatabase = mCourseDBHandler.getWritableDatabase();
                    break;
                case 2:
                    mDatabase = mCourseDBHandler.getReadableDatabase();
                    break;
            }
        }
        // This runs on every call, not only on open, so every caller gets the handle with
        // write-ahead logging turned off.
        mDatabase.disableWriteAheadLogging();
        return mDatabase;
    }

    @Override
    public String saveSubjectiveSummary(AnswerSheetBatch batchDetails) {
        // The empty string is returned if any step throws before an id is set.
        String id = "";
        SQLiteDatabase database = getDatabase(1);
        ContentValues insertQuery = new ContentValues();

        try {
            insertQuery.put("TestCode", batchDetails.getTestCode());
            insertQuery.put("TestTypeCode", batchDetails.getTestTypeCode());
            insertQuery.put("StudentUserCode", batchDetails.getStudentUserCode());
            insertQuery.put("CenterCode", batchDetails.getCenterCode());
            insertQuery.put("BatchCode", batchDetails.getBatchCode());
            insertQuery.put("ProductCode", batchDetails.getProductCode());
            insertQuery.put("ProductContentCode", batchDetails.getProductContentCode());
            insertQuery.put("SubmissionDate", batchDetails.getSubmissionDate());
            insertQuery.put("CorrectionStartup", batchDetails.getCorrectionStartup());
            insertQuery.put("TotalPaperMark", batchDetails.getTotalPaperMark());
            insertQuery.put("TotalMarksScored", batchDetails.getTotalMarksScored());
            insertQuery.put("CorrectBy", batchDetails.getCorrectBy());
            insertQuery.put("CorrectionDate", batchDetails.getCorrectionDate());
            insertQuery.put("CreatedOn", batchDetails.getCreatedOn());
            insertQuery.put("CreatedBy", batchDetails.getCreatedBy());
            insertQuery.put("ModifiedOn", batchDetails.getModifiedOn());
            insertQuery.put("ModifiedBy", batchDetails.getModifiedBy());
            insertQuery.put("IsDeleted", batchDetails.getIsDeleted());

            String where = "ProductContentCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(batchDetails.getProductContentCode()))
                    + " AND StudentUserCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(batchDetails.getStudentUserCode()));
            // A summary is identified by ProductContentCode plus StudentUserCode, and a new id is
            // generated only when no such row exists.
            if (!isRecordExists("SubjectiveTestScoreSummaryDetails", "ProductContentCode", where)) {
                id = CommonUtils.generateId(batchDetails.getStudentUserCode(), "ACT-SUBJ-SUMMERY-ID");
                insertQuery.put("SubjPaperCorrectionSummaryId", id);
                database.insertWithOnConflict("SubjectiveTestScoreSummaryDetails", null, insertQuery, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // On update the id is not regenerated. It is read back by TestCode and
                // StudentUserCode, which is a different key from the one used to find the row.
                database.updateWithOnConflict("SubjectiveTestScoreSummaryDetails", insertQuery,
                        "ProductContentCode = ? AND StudentUserCode = ?",
                        new String[]{String.valueOf(batchDetails.getProductContentCode()), String.valueOf(batchDetails.getStudentUserCode())},
                        SQLiteDatabase.CONFLICT_IGNORE);

                // get the id here
                id = getTestScoreSummary2(batchDetails.getTestCode(), batchDetails.getStudentUserCode()).getSummaryId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return id;
    }

    @Override
    public ArrayList<LectureSchedule> getTimetable(String date, int dayType) {
        String seldate = date;
        // StartTime matches if it contains the date text anywhere. An empty date gives "%%", which
        // matches every row with a non-null StartTime.
        String likeDate = "%" + seldate + "%";
        String selectQuery;
        String[] queryArgs;
        if (dayType == 1) {
             selectQuery = " select distinct t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.TimeTableId,t.IsCancelled, " +
                            "s.SubjectDisplayName,s.SubjectName, s.SubjectCode, l.LessonPlanCode ,l.LessonPlanName, l.LessonPlanDisplayName , l.LessonPlanDesc, " +
                            "l.IsEOC , l.IsDeleted ,c.ChapterDisplayName " +
                            "from TimeTable t " +
                            " inner join Subject  s on t.SubjectCode = s.SubjectCode inner join Chapter  c on t.ChapterCode = c.ChapterCode inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode " +
                            "where StartTime LIKE ? " + "and t.IsDeleted= '0' " + " order by StartTime";
             queryArgs = new String[]{likeDate};
        }else if(dayType!= 2){
            selectQuery = "select TeacherName,TeacherCode,StartTime,StopTime,TimeTableId,IsCancelled,SubjectDisplayName,SubjectName,SubjectCode,LessonPlanCode,LessonPlanName,LessonPlanDisplayName,LessonPlanDesc,IsEOC,IsDeleted,ChapterDisplayName from" +
                    " (select distinct t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.TimeTableId,t.IsCancelled," +
                    " s.SubjectDisplayName,s.SubjectName, s.SubjectCode, l.LessonPlanCode ,l.LessonPlanName, l.LessonPlanDisplayName , l.LessonPlanDesc, " +
                    "l.IsEOC , l.IsDeleted ,c.ChapterDisplayName " +
                    "from TimeTable t " +
                    " inner join Subject  s on t.SubjectCode = s.SubjectCode inner join Chapter  c on t.ChapterCode = c.ChapterCode inner join LESSONPLAN l on t.LessonPlanCode = l.LessonPlanCode " +
                    "where StartTime LIKE ? " + "and t.IsDeleted= '0' " +
                    "union " +
                    "select distinct t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.TimeTableId,t.IsCancelled," +
                    " s.SubjectDisplayName,s.SubjectName,s.SubjectCode, clp.LPCode , clp.LPName, clp.LPDisplayName , clp.LPDescription, clp.ModuleJSON , null as IsDeleted,c.ChapterDisplayName " +
                    "from TimeTable t " +
                    " inner join Subject  s on t.SubjectCode = s.SubjectCode inner join Chapter  c on t.ChapterCode = c.ChapterCode inner join CustomLessonPlan clp on t.LessonPlanCode = clp.LPCode " +
                    "where StartTime LIKE ? " + "and t.IsDeleted= '0'  )" + " order by StartTime";
            // The union has two LIKE placeholders, so the same pattern is bound twice.
            queryArgs = new String[]{likeDate, likeDate};
        }else{
            selectQuery = "select distinct t.TeacherName, t.TeacherCode,t.StartTime, t.StopTime,t.TimeTableId,t.IsCancelled," +
                    " s.SubjectDisplayName,s.SubjectName,s.SubjectCode, clp.LPCode as LessonPlanCode , clp.LPName as LessonPlanName, clp.LPDisplayName as LessonPlanDisplayName , clp.LPDescription as LessonPlanDesc , clp.ModuleJSON as IsEOC, null as IsDeleted,c.ChapterDisplayName " +
                    "from TimeTable t " +
                    " inner join Subject  s on t.SubjectCode = s.SubjectCode inner join Chapter  c on t.ChapterCode = c.ChapterCode inner join CustomLessonPlan clp on t.LessonPlanCode = clp.LPCode " +
                    "where StartTime LIKE ? " + "and t.IsDeleted= '0' " + " order by StartTime";
            queryArgs = new String[]{likeDate};
        }

        Log.d("DbTrace", selectQuery);

        ArrayList<LectureSchedule> lectureSchedules = new ArrayList<>();
        Cursor lectureCursor = null;
        try {
            SQLiteDatabase db = getDatabase(2);
            lectureCursor = db.rawQuery(selectQuery, queryArgs);
            if (lectureCursor.moveToFirst()) {
                do {
                    LectureSchedule ls = new LectureSchedule();
                    ls.setTeacherCode(lectureCursor.getString(lectureCursor.getColumnIndex("TeacherCode")));
                    ls.setTeacherName(lectureCursor.getString(lectureCursor.getColumnIndex("TeacherName")));
                    ls.setSubjectCode(lectureCursor.getString(lectureCursor.getColumnIndex("SubjectCode")));
                    ls.setSubjectDisplayName(lectureCursor.getString(lectureCursor.getColumnIndex("SubjectDisplayName")));
                    ls.setSubjectName(lectureCursor.getString(lectureCursor.getColumnIndex("SubjectName")));
                    ls.setStartTime(lectureCursor.getString(lectureCursor.getColumnIndex("StartTime")));
                    ls.setStopTime(lectureCursor.getString(lectureCursor.getColumnIndex("StopTime")));
                    ls.setTimeTableId((lectureCursor.getString(lectureCursor.getColumnIndex("TimeTableId"))));
                    String isCancel = lectureCursor.getString(lectureCursor.getColumnIndex("IsCancelled"));
                    // Only the text "true", in any case, counts as cancelled. A null IsCancelled
                    // throws, which ends the loop and returns the rows read so far.
                    ls.setCancelled(isCancel.equalsIgnoreCase("true")); //Convert String to Boolean value

                    ls.setChapterDisplayName(lectureCursor.getString(lectureCursor.getColumnIndex("ChapterDisplayName")));

                    LessonPlan lp = new LessonPlan();
                    lp.setCode(lectureCursor.getString(lectureCursor.getColumnIndex("LessonPlanCode")));
                    lp.setName(lectureCursor.getString(lectureCursor.getColumnIndex("LessonPlanName")));
                    lp.setDisplayName(lectureCursor.getString(lectureCursor.getColumnIndex("LessonPlanDisplayName")));
                    lp.setDescription(lectureCursor.getString(lectureCursor.getColumnIndex("LessonPlanDesc")));

                    // For custom lesson plans the IsEOC column carries the module JSON
                    if (lectureCursor.getString(lectureCursor.getColumnIndex("IsEOC")).length() > 1) {
                        lp.setModuleJson(lectureCursor.getString(lectureCursor.getColumnIndex("IsEOC")));
                        // The same module JSON is filtered twice: CLOC01 entries become primary
                        // modules and CLOC02 entries become secondary ones.
                        lp.setPrimaryModules(loadModules(lp.getModuleJson(), "CLOC01"));
                        lp.setSecondaryModules(loadModules(lp.getModuleJson(), "CLOC02"));
                    } else {
                        boolean isEoc = Boolean.parseBoolean(lectureCursor.getString(lectureCursor.getColumnIndex("IsEOC")));
                        lp.setEoc(isEoc);
                    }
                    ls.setLessonPlan(lp);
                    lectureSchedules.add(ls);
                } while (lectureCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lectureCursor != null && !lectureCursor.isClosed())
                lectureCursor.close();
            closeDatabase();
        }
        return lectureSchedules;
    }
    @Override
    public ArrayList<Chapter> getChapters(String examType, String ProductCode) {
        String selectQuery;
        selectQuery = "SELECT distinct c.ChapterCode, c.ChapterDisplayName, ca.Status " +
                " from ContentStructure cs inner join Chapter c  on cs.ChapterCode = c.ChapterCode " +
                " left join ChapterActivation ca on ca.ChapterCode = c.ChapterCode " +
                " and ca.UserCode = ? " +
                " WHERE (cs.ChapterCode != null or cs.ChapterCode !='') and cs.SubjectCode=? and c.IsDeleted ='0' order by c.ChapterSequenceNo ;";

        ArrayList<Chapter> chapterArrayList = new ArrayList<>();
        Cursor chapterCursor = null;
        try {
            SQLiteDatabase db = getDatabase(2);
            // examType is bound to ca.UserCode and ProductCode to cs.SubjectCode, following the
            // order of the placeholders.
            chapterCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(examType), String.valueOf(ProductCode)});
            if (chapterCursor.moveToFirst()) {
                do {
                    Chapter chapter = new Chapter();
                    chapter.setChapterCode(chapterCursor.getString(0));
                    chapter.setChapterDisplayName(chapterCursor.getString(1));
                    // The LEFT JOIN gives a null Status to chapters with no activation row for
                    // this user, and those chapters are marked inactive.
                    if (TextUtils.isEmpty(chapterCursor.getString(2))) {
                        chapter.setActive(false);
                    } else {
                        chapter.setActive(isTimeTableMode(chapterCursor.getInt(2)));
                    }
                    // Each chapter row runs further lookups while this cursor is still open.
                    chapter.setModuleContents(getModuleContents(chapter.getChapterCode(), "", "", "chapter", examType));
                    chapter.setCompletion(getChapterCompletion(ProductCode, chapterCursor.getString(0), examType));
                    chapterArrayList.add(chapter);
                } while (chapterCursor.moveToNext());
            }
        } catch (Exception e) {
            // the partial list is returned on failure
        } finally {
            if (chapterCursor != null && !chapterCursor.isClosed())
                chapterCursor.close();
            closeDatabase();
        }
        return chapterArrayList;
    }

    @Override
    public ArrayList<ProductGroup> getTests(String userCode, String dateFrom, String dateTo, int courseMode) {
        ArrayList<ProductGroup> productGroupArrayList = new ArrayList<>();

        // -- if date parameter not null -- get lectures by date
        if (!TextUtils.isEmpty(dateFrom) && !TextUtils.isEmpty(dateTo)) {
            List<String> dates = CommonUtils.getDatesBetween(dateFrom, dateTo);
            if (dates != null && dates.size() > 0) {
                for (int i = 0; i < dates.size(); i++) {
                    ProductGroup lectureSchedule = getLecturesForDate(dates.get(i), courseMode, userCode);
                    // Dates with no lectures produce a null group and are skipped, so the list can
                    // be shorter than the range.
                    if (lectureSchedule != null)
                        productGroupArrayList.add(lectureSchedule);
                }
            }
        } else {
            productGroupArrayList = getLectureDates(courseMode, userCode);
        }
        return productGroupArrayList;
    }

}
