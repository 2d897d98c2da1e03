package com.quanenia.database2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.quanenia.callback.DataStore;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.AnswerSheetItem;
import com.quanenia.model.SubTopic;

import java.util.ArrayList;

/**
 * DataStore backed by the local SQLite database opened through getDatabase(2). Reads never throw:
 * errors are printed and the method returns whatever it had built, or its default. Each read
 * closes its cursor in finally, and all but getSubTopics also call closeDatabase there.
 */
public class SqliteDataStore implements DataStore {

    Context context;
    final boolean debugEnabled;

    @Override
    public Boolean hasSyncedPaperCorrection(String testCode, String studentUserCode) {
        Boolean flagCorrectionDetails = false;
        String selectQuery = "Select SubjPaperCorrectionSummaryId from SubjectiveTestScoreSummaryDetails where TestCode = " +
                "? AND StudentUserCode = ? AND IsSynced = 1";
        Cursor db = null;

        try {
            db = getDatabase(2).rawQuery(selectQuery, new String[]{testCode, studentUserCode});

            // Every row is scanned, but one non-empty id is enough to make the result true.
            if (db.moveToFirst()) {
                do {
                    String SubjPaperCorrectionSummaryId = db.getString(0);
                    if (!TextUtils.isEmpty(SubjPaperCorrectionSummaryId)) {
                        flagCorrectionDetails = true;
                    }

                } while (db.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null && !db.isClosed()) {
                db.close();
            }
            closeDatabase();
        }
        return flagCorrectionDetails;
    }

    @Override
    public String getSubjectiveTestHtml(String testCode) {
        String html = "";
        String selectQuery = "select SubjectiveTestHtml from Test where TestCode = ? and IsDeleted = '0'";
        Cursor db = null;
        try {
            db = getDatabase(2).rawQuery(selectQuery, new String[]{testCode});
            if (db.moveToFirst()) {

                // If several rows match, the last one's HTML is kept.
                do {
                    html = (db.getString(0) == null) ? "" : db.getString(0);

                } while (db.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null && !db.isClosed()) {
                db.close();
            }
            closeDatabase();
        }
        return html;
    }

    /**
     * Returns the sub topics in SubTopicSequenceNo order, each with its module contents loaded. An
     * empty list means no match or an error on the first row.
     */
    public ArrayList<SubTopic> getSubTopics(String topicCode, String chapterCode, String subjectCode, String productContentCode) {


        String selectQuery = "SELECT distinct c.SubTopicCode, c.SubTopicDisplayName  from SubTopic c " +
                " inner join ContentStructure cs on cs.SubTopicCode = c.SubTopicCode WHERE (cs.SubTopicCode != " +
                "null or cs.SubTopicCode !='') and cs.SubjectCode=? and cs.ChapterCode=" +
                "? and cs.TopicCode=? and c.IsDeleted ='0' order by c.SubTopicSequenceNo ;";
        ArrayList<SubTopic> subTopicsList = new ArrayList<SubTopic>();

        Cursor db = null;
        try {
            // The bind order is subject, chapter, topic, matching the placeholders in the query,
            // not the parameter order of this method.
            db = getDatabase(2).rawQuery(selectQuery, new String[]{subjectCode, chapterCode, topicCode});

            if (db.moveToFirst()) {
                do {
                    SubTopic subTopic = new SubTopic();
                    subTopic.setSubTopicCode(db.getString(0));
                    subTopic.setSubTopicDisplayName(db.getString(1));
                    // Each sub topic costs one more getModuleContents call, at the "subtopic"
                    // level.
                    subTopic.setModuleVoCol(getModuleContents(chapterCode, topicCode, subTopic.getSubTopicCode(), "subtopic", productContentCode));
                    subTopicsList.add(subTopic);

                } while (db.moveToNext());
            }
        } catch (Exception e) {
            // Failures are ignored; the sub topics read so far are returned.
        } finally {
            if (db != null && !db.isClosed()) {
                db.close();
            }
        }


        return subTopicsList;
    }

    @Override
    public AnswerSheetBatch getTestScoreSummary2(String testCode, String studentUserCode) {

        AnswerSheetBatch batch = new AnswerSheetBatch();
        String selectQuery = "select * from SubjectiveTestScoreSummaryDetails where TestCode =? and StudentUserCode =?;";

        Cursor db = null;
        try {
            db = getDatabase(2).rawQuery(selectQuery, new String[]{testCode, studentUserCode});
            if (db.moveToFirst()) {

                do {
                    // getColumnIndex returns -1 for a column the row lacks. The read then stops in
                    // the catch, and the batch is returned with only the fields set so far.
                    batch.setSubjPaperCorrectionSummaryId(db.getString(db.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    batch.setTotalMarksScored(db.getString(db.getColumnIndex("TotalMarksScored")));
                    batch.setCenterCode(db.getString(db.getColumnIndex("CenterCode")));
                    batch.setBatchCode(db.getString(db.getColumnIndex("BatchCode")));
                    batch.setProductCode(db.getString(db.getColumnIndex("ProductCode")));
                    batch.setProductContentCode(db.getString(db.getColumnIndex("ProductContentCode")));
                    batch.setTestCode(db.getString(db.getColumnIndex("TestCode")));
                    batch.setTestTypeCode(db.getString(db.getColumnIndex("TestTypeCode")));
                    batch.setStudentUserCode(db.getString(db.getColumnIndex("StudentUserCode")));
                    batch.setSubmissionDate(db.getString(db.getColumnIndex("SubmissionDate")));
                    batch.setCorrectionDate(db.getString(db.getColumnIndex("CorrectionStartup")));
                    batch.setTotalPaperMark(db.getString(db.getColumnIndex("TotalPaperMark")));
                    batch.setCorrectBy(db.getString(db.getColumnIndex("CorrectBy")));
                    batch.setCorrectionDate(db.getString(db.getColumnIndex("CorrectionDate")));
                    batch.setCreatedOn(db.getString(db.getColumnIndex("CreatedOn")));
                    batch.setCreatedBy(db.getString(db.getColumnIndex("CreatedBy")));
                    batch.setModifiedOn(db.getString(db.getColumnIndex("ModifiedOn")));
                    batch.setModifiedBy(db.getString(db.getColumnIndex("ModifiedBy")));
                    batch.setIsDeleted(db.getInt(db.getColumnIndex("IsDeleted")));
                } while (db.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null && !db.isClosed()) {
                db.close();
            }
            closeDatabase();
        }

        return batch;
    }

    @Override
    public ArrayList<AnswerSheetItem> getSyncedScoreSummaries(String studentUserCode) {
        ArrayList<AnswerSheetItem> batches = new ArrayList<>();
        String selectQuery = "SELECT s.*,t.TestName FROM SubjectiveTestScoreSummaryDetails s INNER JOIN Test t " +
                "ON s.TestCode = t.TestCode WHERE StudentUserCode = ? AND IsSynced = 1";
        Log.d("scorequery", selectQuery);
        Cursor db = null;
        try {
            db = getDatabase(2).rawQuery(selectQuery, new String[]{studentUserCode});
            if (db.moveToFirst()) {

                do {
                    // A new item is built for each row, unlike the single reused batch in
                    // getTestScoreSummary2.
                    AnswerSheetItem batch = new AnswerSheetItem();
                    batch.setSubjPaperCorrectionSummaryId(db.getString(db.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    batch.setTotalMarksScored(db.getString(db.getColumnIndex("TotalMarksScored")));
                    batch.setCenterCode(db.getString(db.getColumnIndex("CenterCode")));
                    batch.setBatchCode(db.getString(db.getColumnIndex("BatchCode")));
                    batch.setProductCode(db.getString(db.getColumnIndex("ProductCode")));
                    batch.setProductContentCode(db.getString(db.getColumnIndex("ProductContentCode")));
                    batch.setTestCode(db.getString(db.getColumnIndex("TestCode")));
                    batch.setTestTypeCode(db.getString(db.getColumnIndex("TestTypeCode")));
                    batch.setStudentUserCode(db.getString(db.getColumnIndex("StudentUserCode")));
                    batch.setSubmissionDate(db.getString(db.getColumnIndex("SubmissionDate")));
                    batch.setCorrectionDate(db.getString(db.getColumnIndex("CorrectionStartup")));
                    batch.setTotalPaperMark(db.getString(db.getColumnIndex("TotalPaperMark")));
                    batch.setCorrectBy(db.getString(db.getColumnIndex("CorrectBy")));
                    batch.setCorrectionDate(db.getString(db.getColumnIndex("CorrectionDate")));
                    batch.setCreatedOn(db.getString(db.getColumnIndex("CreatedOn")));
                    batch.setCreatedBy(db.getString(db.getColumnIndex("CreatedBy")));
                    batch.setModifiedOn(db.getString(db.getColumnIndex("ModifiedOn")));
                    batch.setModifiedBy(db.getString(db.getColumnIndex("ModifiedBy")));
                    batch.setIsDeleted(db.getInt(db.getColumnIndex("IsDeleted")));
                    batch.setTestName(db.getString(db.getColumnIndex("TestName")));
                    batches.add(batch);

                } while (db.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null && !db.isClosed()) {
                db.close();
            }
            closeDatabase();
        }

        return batches;
    }

    @Override
    public AnswerSheetBatch getScoreSummaryById(String summaryId) {
        AnswerSheetBatch batch = new AnswerSheetBatch();
        String selectQuery = "select * from SubjectiveTestScoreSummaryDetails where SubjPaperCorrectionSummaryId = ?";
        Log.d("scorequery", selectQuery);
        Cursor db = null;
        try {
            db = getDatabase(2).rawQuery(selectQuery, new String[]{summaryId});
            if (db.moveToFirst()) {

                do {
                    batch.setSubjPaperCorrectionSummaryId(db.getString(db.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    batch.setTotalMarksScored(db.getString(db.getColumnIndex("TotalMarksScored")));
                    batch.setCenterCode(db.getString(db.getColumnIndex("CenterCode")));
                    batch.setBatchCode(db.getString(db.getColumnIndex("BatchCode")));
                    batch.setProductCode(db.getString(db.getColumnIndex("ProductCode")));
                    batch.setProductContentCode(db.getString(db.getColumnIndex("ProductContentCode")));
                    batch.setTestCode(db.getString(db.getColumnIndex("TestCode")));
                    batch.setTestTypeCode(db.getString(db.getColumnIndex("TestTypeCode")));
                    batch.setStudentUserCode(db.getString(db.getColumnIndex("StudentUserCode")));
                    batch.setSubmissionDate(db.getString(db.getColumnIndex("SubmissionDate")));
                    batch.setCorrectionDate(db.getString(db.getColumnIndex("CorrectionStartup")));
                    batch.setTotalPaperMark(db.getString(db.getColumnIndex("TotalPaperMark")));
                    batch.setCorrectBy(db.getString(db.getColumnIndex("CorrectBy")));
                    batch.setCorrectionDate(db.getString(db.getColumnIndex("CorrectionDate")));
                    batch.setCreatedOn(db.getString(db.getColumnIndex("CreatedOn")));
                    batch.setCreatedBy(db.getString(db.getColumnIndex("CreatedBy")));
                    batch.setModifiedOn(db.getString(db.getColumnIndex("ModifiedOn")));
                    batch.setModifiedBy(db.getString(db.getColumnIndex("ModifiedBy")));
                    batch.setIsDeleted(db.getInt(db.getColumnIndex("IsDeleted")));
                } while (db.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null && !db.isClosed()) {
                db.close();
            }
            closeDatabase();
        }

        return batch;
    }

    // One flag per table (content activity, test scores, attendance, notes) telling whether
    // unsynced rows exist; four false flags when nothing could be read.
    @Override
    public ArrayList<Boolean> getUnsyncedRecordFlags(String studentUserCode, String batchCode) {
        String selectQuery = "select count(1) from StudentContentActivityIndividualDetails where IsSync = 0 and StudentUserCode = ?" +
                ";";
        String selectQuery2 = "select count(1) from TestScoreIndividualDetails where IsSync = 0 and StudentUserCode = ?" +
                ";";
        String selectQuery3 = "select count(1) from StudentLectureAttendanceDetails where StudentUserCode = ?" +
                " and IsSync = 0;";
        String selectQuery4 = "select count(1) from VNote where VNoteUserCode = ?" +
                " and VNoteIsSynced = 0;";
        // Callers read flags by position: 0 content activity, 1 test scores, 2 attendance, 3
        // notes. count(1) always returns one row, so a full run adds exactly four entries.
        ArrayList<Boolean> unsyncedCounts = new ArrayList<>();
        Cursor db = null;
        try {
            db = getDatabase(2).rawQuery(selectQuery, new String[]{studentUserCode});

            if (db.moveToFirst()) {
                boolean unsyncedVideoActivity = db.getInt(0) > 0 ? true : false;
                unsyncedCounts.add(unsyncedVideoActivity);
            }
            // The cursor variable is reused for each query, so only the last cursor is closed in
            // finally.
            db = getDatabase(2).rawQuery(selectQuery2, new String[]{studentUserCode});

            if (db.moveToFirst()) {
                boolean unsyncedQuizActivity = db.getInt(0) > 0 ? true : false;
                unsyncedCounts.add(unsyncedQuizActivity);
            }
            db = getDatabase(2).rawQuery(selectQuery3, new String[]{studentUserCode});

            if (db.moveToFirst()) {
                boolean unsyncedAttendanceActivity = db.getInt(0) > 0 ? true : false;
                unsyncedCounts.add(unsyncedAttendanceActivity);
            }
            // The notes table uses its own column names, VNoteUserCode and VNoteIsSynced, instead
            // of StudentUserCode and IsSync.
            db = getDatabase(2).rawQuery(selectQuery4, new String[]{studentUserCode});

            if (db.moveToFirst()) {
                boolean unsyncedNoteActivity = db.getInt(0) > 0 ? true : false;
                unsyncedCounts.add(unsyncedNoteActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null && !db.isClosed()) {
                db.close();
            }
            closeDatabase();
        }
        // The padding applies only when nothing was read. A failure partway through leaves a
        // shorter list. For example, an error on the third query returns two flags, not four.
        if (unsyncedCounts.size() == 0) {
            unsyncedCounts.add(false);
            unsyncedCounts.add(false);
            unsyncedCounts.add(false);
            unsyncedCounts.add(false);
        }
        return unsyncedCounts;
    }
}
