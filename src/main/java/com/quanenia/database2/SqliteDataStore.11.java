package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.model.TestPaper;
import com.quanenia.model.LectureAttendance;
import com.quanenia.model.Chapter;
import com.quanenia.model.MarkRange;
import com.quanenia.model.LectureSchedule;
import com.quanenia.model.QuestionImage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import lorritra.lorritra.CommonUtils;

public class SqliteDataStore implements DataStore {

    private SQLiteDatabase mDatabase;
    private AtomicInteger mOpenCounter;
    Context context;
    final boolean debugEnabled;

    /**
     * Closes the shared handle only when the open counter drops to exactly zero; any other count
     * leaves mDatabase open.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }

    /**
     * Returns the chapters of a subject in which the student has AV activity, objective test scores
     * or subjective test scores, each with its AV and test percentage.
     * When a date range is given, only activity inside that range counts.
     */
    @Override
    public ArrayList<Chapter> getChapters(String subjectcode, String studentcode, String fromDate, String toDate) {

        String qry = "";
        String[] args;

        if (TextUtils.isEmpty(fromDate) && TextUtils.isEmpty(toDate)) {
            // The union also drops duplicates, so a chapter reached through several of the three
            // sources is listed only once.
            qry = "select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "  inner join ContentStructure cs on cs.ChapterCode"
                    + " = c.ChapterCode"
                    + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"
                    + "  inner join StudentContentActivityIndividualDetails sca on sca.ProductContentCode = cs.ProductContentCode " + " and sca.studentusercode = ? " + "  and cs.ContentTypeCode = '01'"
                    + "  where " + " cs.SubjectCode = ? "

                    // Assessment
                    + "  union "
                    + "  select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "   inner join ContentStructure cs on cs.ChapterCode = c.ChapterCode"
                    + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"

                    + "  inner join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode " + "  and tsc.studentusercode = ? " + " inner join TestScoreIndividualDetails tsi on " + "  tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId   "

                    + "  and cs.ContentTypeCode in ( '02' ,'04', '06', '05')" + "   where  cs.SubjectCode =  ? "

                    // evaluation
                    + "  union " + "  select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "   inner join ContentStructure cs on cs.ChapterCode = c.ChapterCode" + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"
                    + "  inner JOIN  SubjectiveTestScoreSummaryDetails sts on cs.ProductContentCode = sts.ProductContentCode "
                    + " and cs.ContentTypeCode in ('04', '06', '05') " + "  and sts.studentusercode = ? " + "  where  cs.SubjectCode = ? ";
            // Each subquery takes the student code and then the subject code, so the same pair
            // appears three times in that order.
            args = new String[]{studentcode, subjectcode, studentcode, subjectcode, studentcode, subjectcode};
        } else {

            qry = "select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "  inner join ContentStructure cs on cs.ChapterCode"
                    + " = c.ChapterCode"
                    + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"
                    + "  inner join StudentContentActivityIndividualDetails sca on sca.ProductContentCode = cs.ProductContentCode "
                    + " and sca.studentusercode = ? " + "  and cs.ContentTypeCode = '01'"
                    + " and sca.AccessDateTime between ? and ? "
                    + "  where " + " cs.SubjectCode = ? "

                    // Assessment
                    + "  union "
                    + "  select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "   inner join ContentStructure cs on cs.ChapterCode = c.ChapterCode"
                    + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"

                    + "  inner join TestScoreSummaryDetails tsc on tsc.ProductContentCode = cs.ProductContentCode " + "and tsc.studentusercode = ? " + " inner join TestScoreIndividualDetails tsi on " + "tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId "

                    + " and tsi.AttemptedTestDate between  ? and ? " + " and cs.ContentTypeCode in ( '02' ,'04', '06', '05')" + "   where  cs.SubjectCode =  ? "

                    // evaluation
                    + "  union " + "  select distinct c.ChapterCode, c.ChapterDisplayName from Chapter c "
                    + "   inner join ContentStructure cs on cs.ChapterCode = c.ChapterCode" + "  inner join Subject s on s.SubjectCode = cs.SubjectCode"
                    + "  inner JOIN  SubjectiveTestScoreSummaryDetails sts on cs.ProductContentCode = sts.ProductContentCode "
                    + "and cs.ContentTypeCode in ('04', '06', '05') " + "and sts.CreatedOn between   ? and ? " + "and sts.studentusercode = ? " + "  where  cs.SubjectCode = ? ";
            // The order must follow the placeholders in the query text. In the third subquery the
            // date range comes before the student code because "CreatedOn between ? and ?" is
            // written ahead of "studentusercode = ?".
            args = new String[]{studentcode, fromDate, toDate, subjectcode,
                    studentcode, fromDate, toDate, subjectcode,
                    fromDate, toDate, studentcode, subjectcode};
        }
        Cursor c = null;
        ArrayList<Chapter> chapterlist = new ArrayList<Chapter>();
        try {

            c = getDatabase(2).rawQuery(qry, args);
            if (c.moveToFirst()) {
                do {
                    Chapter chap = new Chapter();
                    chap.setChapterCode(c.getString(0));
                    chap.setChapterDisplayName(c.getString(1));
                    // Both percentages start at 0, so a chapter with no score rows still reports
                    // zero instead of an unset value.
                    chap.setAvPercentage(0);
                    chap.setTestPercentage(0);
                    // Scores use the same date range as the chapter list, so an empty range counts
                    // all activity.
                    ArrayList<MarkRange> scoreranges = getChapterScores(subjectcode, chap.getChapterCode(), studentcode, fromDate, toDate);
                    if (scoreranges != null && scoreranges.size() > 0) {
                        for (int i = 0; i < scoreranges.size(); i++) {
                            // Only the row labelled "av" sets the AV percentage. Any other label,
                            // which here is the 'test' row, sets the test percentage.
                            if (scoreranges.get(i).getLabel().equalsIgnoreCase("av")) {
                                // The percentage is performed divided by total, times 100. For
                                // example, 3 performed out of 4 gives 0.75 * 100 = 75. Both values
                                // are floats, so 0 out of 0 is NaN and Math.round turns it into 0.
                                chap.setAvPercentage(Math.round((scoreranges.get(i).getMaximumMarks() / scoreranges.get(i).getMinimumMarks()) * 100));
                            } else {
                                chap.setTestPercentage(Math.round((scoreranges.get(i).getMaximumMarks() / scoreranges.get(i).getMinimumMarks()) * 100));
                            }
                        }
                    }

                    chapterlist.add(chap);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }

        return chapterlist;
    }

    /**
     * Counts, for one chapter, the AV contents and the tests against how many of them the student performed.
     */
    public ArrayList<MarkRange> getChapterScores(String subjectcode, String chaptercode, String studentcode, String fromdate, String todate) {
        String qry = "";
        String[] args;
        ArrayList<MarkRange> scores = new ArrayList<MarkRange>();
        if (TextUtils.isEmpty(fromdate) && TextUtils.isEmpty(todate)) {
            // Each half is an aggregate, so the query always returns one 'av' row and one 'test'
            // row. The two never merge in the union because their labels differ. count() on the
            // left-joined column skips the NULLs from unmatched contents, so "performed" counts
            // only contents the student has a row for.
            qry = "select " + " 'av' as type , count(c.ProductContentCode) as totalCount , count(s.ProductContentCode) as performed "
                    + " from ContentStructure c left join StudentContentActivitySummaryDetails s on s.ProductContentCode = c.ProductContentCode and s.StudentUserCode = ? "
                    + "where c.ContentTypeCode = '01' and c.SubjectCode = ? "

                    + " and c.ChapterCode = ? "

                    // exam and assessment
                    + " union "
                    + "select 'test' as type ," + "count(c.ProductContentCode) as totalCount , " + " count(s.ProductContentCode) as performed "
                    + "from ContentStructure c left join TestScoreSummaryDetails s on s.ProductContentCode = c.ProductContentCode and s.StudentUserCode = ? "
                    + "where c.ContentTypeCode in ('02','04','05','06') and c.SubjectCode = ? " + "  and c.ChapterCode = ? ";
            // Placeholders run student, subject, chapter, once for each half of the union.
            args = new String[]{studentcode, subjectcode, chaptercode, studentcode, subjectcode, chaptercode};

        } else {

            qry = "select " + " 'av' as type , count(c.ProductContentCode) as totalCount , count(sca.ProductContentCode) as performed "
                    + " from ContentStructure c left join StudentContentActivityIndividualDetails sca on sca.ProductContentCode = c.ProductContentCode and sca.studentusercode = ? "
                    + " and sca.AccessDateTime between ? and ? "
                    + "where c.ContentTypeCode = '01' and c.SubjectCode = ? " + " and c.ChapterCode = ? "

                    // exam and assessment
                    + " union "
                    + "select 'test' as type ," + "count(c.ProductContentCode) as totalCount , " + " count(tsc.ProductContentCode) as performed "
                    + "from ContentStructure c left join TestScoreSummaryDetails tsc on tsc.ProductContentCode = c.ProductContentCode and tsc.studentusercode = ? left join TestScoreIndividualDetails tsi on tsi.TestScoreIndividualDetailsId = tsc.FirstTestScoreIndividualDetailsId "

                    + " and tsi.AttemptedTestDate between  ? and ? " + "where c.ContentTypeCode in ('02','04','05','06') and c.SubjectCode = ? " + " and c.ChapterCode = ? ";
            // For each half, the student code comes first, then the date range, then the subject
            // code and the chapter code.
            args = new String[]{studentcode, fromdate, todate, subjectcode, chaptercode,
                    studentcode, fromdate, todate, subjectcode, chaptercode};

        }
        Cursor c = null;
        try {
            c = getDatabase(2).rawQuery(qry, args);
            if (c.moveToFirst()) {
                do {
                    MarkRange mark = new MarkRange();
                    mark.setLabel(c.getString(0));
                    // The total is stored in the minimum field and the performed count in the
                    // maximum field. getChapters divides maximum by minimum to get the percentage.
                    // Reading them as floats keeps that ratio from being integer division.
                    mark.setMinimumMarks(Float.valueOf(c.getString(1)));
                    mark.setMaximumMarks(Float.valueOf(c.getString(2)));
                    scores.add(mark);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }
        return scores;
    }

    @Override
    public void saveQuestionImages(ArrayList<QuestionImage> img) {
        SQLiteDatabase db = getDatabase(1);
        try {
            // A null list throws inside the try. The exception is logged and nothing is written.
            for (QuestionImage item : img) {
                ContentValues value = new ContentValues();
                value.put("QuestionCode", item.getQuestionCode());
                value.put("ImageName", item.getImageName());
                value.put("DataUri", item.getImageDataUri());
                // A row that already exists for this question code and image name is updated in
                // place, and any other row is inserted. The existence check embeds its values as
                // escaped literals, while the update binds them as arguments.
                if (!isRecordExists("QuestionImageTable", "QuestionCode", "QuestionCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getQuestionCode())) + " AND ImageName = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getImageName()))))
                    Log.d("san", "questiontdate --" + String.valueOf(db.insertWithOnConflict("QuestionImageTable", null, value, SQLiteDatabase.CONFLICT_IGNORE)));
                else
                    db.updateWithOnConflict("QuestionImageTable", value, "QuestionCode = ? AND ImageName = ?", new String[]{item.getQuestionCode(), item.getImageName()}, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }


    }

    @Override
    public LectureSchedule getLectureAttendance(String lectureCode) {
        String qry = "";
        qry = "select a.InTime, a.OutTime, a.Reason, a.CreatedOn, a.Status "
                + " from StudentLectureAttendanceDetails a" + " where LectureDetailsCode = ? ;";

        Log.d("shree", qry);
        Cursor c = null;

        LectureSchedule lecAttendance = new LectureSchedule();
        try {

            c = getDatabase(2).rawQuery(qry, new String[]{lectureCode});
            if (c.moveToFirst()) {
                // When several rows match, each one overwrites the previous values, so the last
                // row wins. With no rows the method returns an empty LectureSchedule, never null.
                do {

                    lecAttendance.setInTime(c.getString(c.getColumnIndex("InTime")));
                    lecAttendance.setOutTime(c.getString(c.getColumnIndex("OutTime")));
                    lecAttendance.setFeedback(c.getString(c.getColumnIndex("Reason")));
                    lecAttendance.setCreatedOn(c.getString(c.getColumnIndex("CreatedOn")));

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }

        return lecAttendance;
    }


    @Override
    public String updateSummaryId(String serverSummaryId, String moduleCode, String contentTypeCode, String studentUsercode) {

        SQLiteDatabase db = getDatabase(1);
        ContentValues cv = new ContentValues();
        try {
            cv = new ContentValues();
            cv.put("SubjPaperCorrectionSummaryId", serverSummaryId);
            String tableName = "";

            // Only content types 04, 05 and 06 map to an answer-sheet table. Any other code leaves
            // tableName empty and nothing is updated.
            if(contentTypeCode.equalsIgnoreCase("04"))
                tableName = "EOLSubjAnswersheetDetails";
            else if(contentTypeCode.equalsIgnoreCase("06")||contentTypeCode.equalsIgnoreCase("05") )
                tableName = "EOCSubAnswersheetDetails";

            if(!TextUtils.isEmpty(tableName)){

                long resutlPaper = db.updateWithOnConflict(tableName, cv, "TestCode = ? AND CreatedBy = ?", new String[]{moduleCode, studentUsercode}, SQLiteDatabase.CONFLICT_IGNORE);
                long resultSummaryTable = db.updateWithOnConflict("SubjectiveTestScoreSummaryDetails", cv, "TestCode = ? AND StudentUserCode = ?", new String[]{moduleCode, studentUsercode}, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("shree", "update server summaryid in paper image--" + String.valueOf(resutlPaper));
                Log.d("shree", "update server summaryid in summay table--" + String.valueOf(resultSummaryTable));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        // The given id is returned unchanged, whether or not any row was updated and even when an
        // exception was caught.
        return serverSummaryId;
    }

    /**
     * This method is to get attendance which was not synced to server yet,
     * optionally only for one lecture.
     */
    @Override
    public ArrayList<LectureAttendance> getUnsyncedAttendance(String userCode, String lectureCode) {
        String qry = "select * from StudentLectureAttendanceDetails where "
                + "StudentUserCode = ?" + " and " + "IsSync = 0";
        String[] args = new String[]{userCode};

        // An empty or null lecture code returns every unsynced row for the user. Otherwise only
        // that lecture's rows are returned.
        if (!TextUtils.isEmpty(lectureCode)) {
            qry = "select * from StudentLectureAttendanceDetails where "
                    + "StudentUserCode = ?" + " and " + "IsSync = 0"
                    + " and " + "LectureDetailsCode = ?;";
            args = new String[]{userCode, lectureCode};
        }

        Cursor c = null;
        ArrayList<LectureAttendance> lectures = new ArrayList<LectureAttendance>();
        try {
            c = getDatabase(2).rawQuery(qry, args);
            if (c.moveToFirst()) {
                do {
                    LectureAttendance lecAttendance = new LectureAttendance();
                    lecAttendance.setLectureID(c.getString(c.getColumnIndex("StudentLectureAttendanceDetailsId")));
                    lecAttendance.setUserCode(c.getString(c.getColumnIndex("StudentUserCode")));
                    lecAttendance.setCenterCode(c.getString(c.getColumnIndex("CenterCode")));
                    lecAttendance.setBatchCode(c.getString(c.getColumnIndex("BatchCode")));
                    lecAttendance.setLectureDetailsCode(c.getString(c.getColumnIndex("LectureDetailsCode")));
                    lecAttendance.setStatus(c.getString(c.getColumnIndex("Status")));
                    lecAttendance.setInTime(c.getString(c.getColumnIndex("InTime")));
                    lecAttendance.setOutTime(c.getString(c.getColumnIndex("OutTime")));
                    lecAttendance.setReason(c.getString(c.getColumnIndex("Reason")));
                    lecAttendance.setReasonCode(c.getString(c.getColumnIndex("ReasonCode")));
                    lectures.add(lecAttendance);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }
        return lectures;
    }

    /**
     * This method is to increase the solution viewed count by one.
     */
    @Override
    public void markSolutionViewed(String studentCode, String productcontentCode, String contentType) {

        // An empty content type does nothing. Any value other than "Objective", compared without
        // regard to case, is treated as subjective.
        if (!TextUtils.isEmpty(contentType)) {
            String getCount = "";
            if (contentType.equalsIgnoreCase("Objective")) {
                getCount = "select IsSolutionViewed from TestScoreSummaryDetails  where "
                        + "ProductContentCode = ? and "
                        + "StudentUserCode =  ? ;";
            } else {
                getCount = "select CorrectionDate from SubjectiveTestScoreSummaryDetails  where "
                        + "TestCode = ? and "
                        + "StudentUserCode =  ? ;";
            }


            try {
                SQLiteDatabase db = getDatabase(2);

                // This stays null when no row matches, and it is still passed to parseIntSafe.
                String count = null;

                Cursor c = db.rawQuery(getCount, new String[]{productcontentCode, studentCode});
                if (c.moveToFirst()) {
                    if (contentType.equalsIgnoreCase("Objective")) {
                        if (c.getString(0) != null)
                            count = c.getString(0);
                        else
                            count = "";
                    } else {
                        // For subjective tests the stored column is a date, not a count. A date
                        // that is present yields "0", so the written value becomes 1.
                        if (c.getString(0) != null)
                            count = "0";
                        else
                            count = "";
                    }


                }

                // The new value is the old count plus one. A stored count of 2 becomes 3.
                int countValue = CommonUtils.parseIntSafe(count);
                countValue++;
                String whereclause = "";
                db = getDatabase(1);


                ContentValues cv = new ContentValues();
                cv.put("IsSolutionViewed", countValue);
                if (contentType.equalsIgnoreCase("Objective"))
                    whereclause =  " ProductContentCode = ? and StudentUserCode = ? ";
                else
                    whereclause = " TestCode = ? and StudentUserCode = ? ";
                db.updateWithOnConflict("TestScoreSummaryDetails", cv, whereclause, new String[]{productcontentCode, studentCode}, SQLiteDatabase.CONFLICT_IGNORE);

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                closeDatabase();
            }

        }

    }

    /**
     * This method is to get test details based on test code.
     */
    @Override
    public TestPaper getTest(String testcode) {
        // Only tests whose IsDeleted equals '0' are returned. Returns null when no row matches or
        // when the query fails before any row is read.
        String qry = "select * from Test where TestCode = ? and IsDeleted = '0'";

        Cursor c = null;
        TestPaper testdetail = null;
        try {
            c = getDatabase(2).rawQuery(qry, new String[]{testcode});
            if (c.moveToFirst()) {
                do {

                    // With several matching rows, a new TestPaper is built for each one and only
                    // the last is returned.
                    testdetail = new TestPaper();
                    testdetail.setSubjectiveTestHtml(c.getString(c.getColumnIndex("SubjectiveTestHtml")));
                    testdetail.setTestCode(c.getString(c.getColumnIndex("TestCode")));
                    testdetail.setPaperQuestionCode(c.getString(c.getColumnIndex("PaperQuestionCode")));
                    testdetail.setPaperTotalMarks(c.getString(c.getColumnIndex("PaperTotalMarks")));
                    // Boolean.parseBoolean is true only for "true", ignoring case. A stored "1"
                    // reads as false.
                    testdetail.setTextSolution(Boolean.parseBoolean(c.getString(c.getColumnIndex("IsTextSolution"))));
                    testdetail.setAVSolution(Boolean.parseBoolean(c.getString(c.getColumnIndex("IsAVSolution"))));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            closeDatabase();
        }
        return testdetail;
    }

}
