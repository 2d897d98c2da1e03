package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.model.ContentUpdate;
import com.quanenia.model.LectureSchedule;
import com.quanenia.model.LessonPlan;
import com.quanenia.model.ModuleContent;
import com.quanenia.model.ContentItem;
import com.quanenia.model.Subject;
import com.quanenia.model.Topic;
import com.quanenia.model.SubTopic;
import com.quanenia.model.Chapter;

import java.util.ArrayList;

/**
 * Stores course structure, video resume positions, revisions, timetables and custom lesson plans
 * in SQLite. Each write keys rows by their code column and inserts when the code is absent,
 * otherwise updates in place.
 */
public class SqliteDataStore implements DataStore {
    Context context;
    final boolean debugEnabled;

    @Override
    public boolean saveCourseStructure(ContentUpdate contentUpdate) {
        SQLiteDatabase db = getDatabase(1);
        try {
            for (ContentItem ci : contentUpdate.getAddContentStructure().getContentItems()) {
                ContentValues values = new ContentValues();
                values.put("ProductContentCode", ci.getProductContentCode());
                values.put("ProductContentName", ci.getProductContentName());
                values.put("ProductContentDisplayName", ci.getProductContentDisplayName());
                values.put("ProductContentDescription", ci.getProductContentDescription());
                values.put("CourseCode", ci.getCourseCode());
                values.put("SubjectCode", ci.getSubjectCode());
                values.put("ChapterCode", ci.getChapterCode());
                values.put("TopicCode", ci.getTopicCode());
                values.put("SubTopicCode", ci.getSubTopicCode());
                values.put("ModuleCode", ci.getModuleCode());
                values.put("LessonPlanCode", ci.getLessonPlanCode());
                values.put("ContentLocationCode", ci.getContentLocationCode());
                values.put("ContentLocationName", ci.getContentLocationName());
                values.put("ContentTypeCode", ci.getContentTypeCode());
                values.put("ContentTypeName", ci.getContentTypeName());
                values.put("ProductContentFileUrl", ci.getProductContentFileUrl());
                values.put("IsAssessment", ci.getIsAssessment());
                values.put("TestCode", ci.getTestCode());
                values.put("Dimension1", ci.getDimension1());
                values.put("Dimension1Unit", ci.getDimension1Unit());
                values.put("Dimension1Value", ci.getDimension1Value());
                values.put("Dimension2", ci.getDimension2());
                values.put("Dimension2Unit", ci.getDimension2Unit());
                values.put("Dimension2Value", ci.getDimension2Value());
                values.put("Dimension3", ci.getDimension3());
                values.put("Dimension3Unit", ci.getDimension3Unit());
                values.put("Dimension3Value", ci.getDimension3Value());
                values.put("Dimension4", ci.getDimension4());
                values.put("Dimension4Unit", ci.getDimension4Unit());
                values.put("Dimension4Value", ci.getDimension4Value());
                values.put("Dimension5", ci.getDimension5());
                values.put("Dimension5Unit", ci.getDimension5Unit());
                values.put("Dimension5Value", ci.getDimension5Value());
                values.put("ModuleNo", ci.getProductContentDescription());
                values.put("ProductCode", ci.getProductCode());
                values.put("ProductName", ci.getProductName());
                values.put("TestCategoryName", ci.getTestCategoryName());
                values.put("IsStantdardTest", ci.getIsStandardTest());
                values.put("ProductContentFileUrl", ci.getProductContentFileUrl());
                values.put("ProductContentAVChanged", ci.isProductContentAVChanged() ? 1 : 0);
                String IsDeletedVal = "0";
                // TextUtils.isEmpty is checked first so that equalsIgnoreCase is never called on a
                // null flag. Null, "" and "false" in any case map to "0", and "true" in any case
                // maps to "1". Any other text, for example "yes", keeps the default "0".
                if (TextUtils.isEmpty(ci.getIsDeleted()) || ci.getIsDeleted().equalsIgnoreCase("false")) {
                    IsDeletedVal = "0";
                } else if (ci.getIsDeleted().equalsIgnoreCase("true")) {
                    IsDeletedVal = "1";
                }
                values.put("IsDeleted", IsDeletedVal);

                // The existence check and the write are separate statements. CONFLICT_IGNORE on
                // the insert keeps a row that already holds the key from raising an error when the
                // two disagree.
                if (!isRecordExists("ContentStructure", "ProductContentCode", "ProductContentCode = " + sqlLiteral(ci.getProductContentCode()))) {
                    // IsNew is "1" only when this call created the row. Every later add or update
                    // of the same code sets it back to "0".
                    values.put("IsNew", "1");
                    db.insertWithOnConflict("ContentStructure", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    values.put("IsNew", "0");
                    db.updateWithOnConflict("ContentStructure", values, "ProductContentCode = ?", new String[]{String.valueOf(ci.getProductContentCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

            // The update list goes through the same insert-or-update path as the add list. An
            // update for a code not yet stored therefore creates the row, with IsNew "1".
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (ContentItem ci : contentUpdate.getUpdateContentStructure().getContentItems()) {
                    ContentValues values = new ContentValues();
                    values.put("ProductContentCode", ci.getProductContentCode());
                    values.put("ProductContentName", ci.getProductContentName());
                    values.put("ProductContentDisplayName", ci.getProductContentDisplayName());
                    values.put("ProductContentDescription", ci.getProductContentDescription());
                    values.put("CourseCode", ci.getCourseCode());
                    values.put("SubjectCode", ci.getSubjectCode());
                    values.put("ChapterCode", ci.getChapterCode());
                    values.put("TopicCode", ci.getTopicCode());
                    values.put("SubTopicCode", ci.getSubTopicCode());
                    values.put("ModuleCode", ci.getModuleCode());
                    values.put("LessonPlanCode", ci.getLessonPlanCode());
                    values.put("ContentLocationCode", ci.getContentLocationCode());
                    values.put("ContentLocationName", ci.getContentLocationName());
                    values.put("ContentTypeCode", ci.getContentTypeCode());
                    values.put("ContentTypeName", ci.getContentTypeName());
                    values.put("ProductContentFileUrl", ci.getProductContentFileUrl());
                    values.put("IsAssessment", ci.getIsAssessment());
                    values.put("TestCode", ci.getTestCode());
                    values.put("Dimension1", ci.getDimension1());
                    values.put("Dimension1Unit", ci.getDimension1Unit());
                    values.put("Dimension1Value", ci.getDimension1Value());
                    values.put("Dimension2", ci.getDimension2());
                    values.put("Dimension2Unit", ci.getDimension2Unit());
                    values.put("Dimension2Value", ci.getDimension2Value());
                    values.put("Dimension3", ci.getDimension3());
                    values.put("Dimension3Unit", ci.getDimension3Unit());
                    values.put("Dimension3Value", ci.getDimension3Value());
                    values.put("Dimension4", ci.getDimension4());
                    values.put("Dimension4Unit", ci.getDimension4Unit());
                    values.put("Dimension4Value", ci.getDimension4Value());
                    values.put("Dimension5", ci.getDimension5());
                    values.put("Dimension5Unit", ci.getDimension5Unit());
                    values.put("Dimension5Value", ci.getDimension5Value());
                    values.put("ModuleNo", ci.getProductContentDescription());
                    values.put("ProductCode", ci.getProductCode());
                    values.put("ProductName", ci.getProductName());
                    values.put("TestCategoryName", ci.getTestCategoryName());
                    values.put("IsStantdardTest", ci.getIsStandardTest());
                    values.put("ProductContentFileUrl", ci.getProductContentFileUrl());
                    values.put("ProductContentAVChanged", ci.isProductContentAVChanged() ? 1 : 0);
                    String IsDeletedVal = "0";
                    if (TextUtils.isEmpty(ci.getIsDeleted()) || ci.getIsDeleted().equalsIgnoreCase("false")) {
                        IsDeletedVal = "0";
                    } else if (ci.getIsDeleted().equalsIgnoreCase("true")) {
                        IsDeletedVal = "1";
                    }
                    values.put("IsDeleted", IsDeletedVal);

                    if (!isRecordExists("ContentStructure", "ProductContentCode", "ProductContentCode = " + sqlLiteral(ci.getProductContentCode()))) {
                        values.put("IsNew", "1");
                        db.insertWithOnConflict("ContentStructure", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        values.put("IsNew", "0");
                        db.updateWithOnConflict("ContentStructure", values, "ProductContentCode = ?", new String[]{String.valueOf(ci.getProductContentCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            // A code that is not stored is skipped, so deleting the same code twice is harmless.
            for(String strProductContentCode : contentUpdate.getDeleteContentStructure().getContentCodes()){
                if (isRecordExists("ContentStructure", "ProductContentCode", "ProductContentCode = " + sqlLiteral(strProductContentCode))){
                    db.delete("ContentStructure","ProductContentCode = ?", new String[]{String.valueOf(strProductContentCode)});
                }
            }



            for (Subject subject : contentUpdate.getAddContentStructure().getSubjects()) {
                ContentValues values = new ContentValues();
                values.put("SubjectCode", subject.getSubjectCode());
                values.put("SubjectName", subject.getSubjectName());
                values.put("SubjectDisplayName", subject.getSubjectDisplayName());
                values.put("SubjectIconText", subject.getSubjectIconText());
                values.put("SubjectbgColor", subject.getSubjectBgColor());
                // IsDeleted is always written as "0" here. Re-adding or updating a subject whose
                // row was flagged deleted clears the flag.
                values.put("IsDeleted", "0");
                if (!isRecordExists("Subject", "SubjectCode", "SubjectCode= " + sqlLiteral(subject.getSubjectCode()))) {
                    values.put("IsNew", "1");
                    db.insertWithOnConflict("Subject", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    values.put("IsNew", "0");
                    db.updateWithOnConflict("Subject", values, "SubjectCode = ?", new String[]{String.valueOf(subject.getSubjectCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (Subject subject : contentUpdate.getUpdateContentStructure().getSubjects()) {
                    ContentValues values = new ContentValues();
                    values.put("SubjectCode", subject.getSubjectCode());
                    values.put("SubjectName", subject.getSubjectName());
                    values.put("SubjectDisplayName", subject.getSubjectDisplayName());
                    values.put("SubjectIconText", subject.getSubjectIconText());
                    values.put("SubjectbgColor", subject.getSubjectBgColor());
                    values.put("IsDeleted", "0");
                    if (!isRecordExists("Subject", "SubjectCode", "SubjectCode= " + sqlLiteral(subject.getSubjectCode()))) {
                        values.put("IsNew", "1");
                        db.insertWithOnConflict("Subject", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        values.put("IsNew", "0");
                        db.updateWithOnConflict("Subject", values, "SubjectCode = ?", new String[]{String.valueOf(subject.getSubjectCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strSubjectCode : contentUpdate.getDeleteContentStructure().getSubjectCodes()){
                if (isRecordExists("Subject", "SubjectCode", "SubjectCode= " + sqlLiteral(strSubjectCode))){
                    db.delete("Subject","SubjectCode = ?", new String[]{String.valueOf(strSubjectCode)});
                }
            }



            // Unlike ContentStructure and Subject rows, chapter rows get no IsNew column. The same
            // holds for topic, subtopic, module and lesson plan rows below.
            for (Chapter chapter : contentUpdate.getAddContentStructure().getChapters()) {
                ContentValues values = new ContentValues();
                values.put("ChapterCode", chapter.getChapterCode());
                values.put("ChapterName", chapter.getChapterName());
                values.put("ChapterDisplayName", chapter.getChapterDisplayName());
                values.put("ChapterSequenceNo", chapter.getChapterSequenceNo());
                values.put("IsDeleted", "0");

                if (!isRecordExists("Chapter", "ChapterCode", "ChapterCode= " + sqlLiteral(chapter.getChapterCode()))) {
                    db.insertWithOnConflict("Chapter", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("Chapter", values, "ChapterCode = ?", new String[]{String.valueOf(chapter.getChapterCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (Chapter chapter : contentUpdate.getUpdateContentStructure().getChapters()) {
                    ContentValues values = new ContentValues();
                    values.put("ChapterCode", chapter.getChapterCode());
                    values.put("ChapterName", chapter.getChapterName());
                    values.put("ChapterDisplayName", chapter.getChapterDisplayName());
                    values.put("ChapterSequenceNo", chapter.getChapterSequenceNo());
                    values.put("IsDeleted", "0");

                    if (!isRecordExists("Chapter", "ChapterCode", "ChapterCode= " + sqlLiteral(chapter.getChapterCode()))) {
                        db.insertWithOnConflict("Chapter", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("Chapter", values, "ChapterCode = ?", new String[]{String.valueOf(chapter.getChapterCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strChapterCode : contentUpdate.getDeleteContentStructure().getChapterCodes()){
                if (isRecordExists("Chapter", "ChapterCode", "ChapterCode= " + sqlLiteral(strChapterCode))){
                    db.delete("Chapter","ChapterCode = ?", new String[]{String.valueOf(strChapterCode)});
                }
            }



            for (Topic topic : contentUpdate.getAddContentStructure().getTopics()) {
                ContentValues values = new ContentValues();
                values.put("TopicCode", topic.getTopicCode());
                values.put("TopicName", topic.getTopicName());
                values.put("TopicDisplayName", topic.getTopicDisplayName());
                values.put("TopicSequenceNo", topic.getTopicSequenceNo());
                values.put("IsDeleted", "0");
                if (!isRecordExists("Topic", "TopicCode", "TopicCode= " + sqlLiteral(topic.getTopicCode()))) {
                    db.insertWithOnConflict("Topic", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("Topic", values, "TopicCode = ?", new String[]{String.valueOf(topic.getTopicCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (Topic topic : contentUpdate.getUpdateContentStructure().getTopics()) {
                    ContentValues values = new ContentValues();
                    values.put("TopicCode", topic.getTopicCode());
                    values.put("TopicName", topic.getTopicName());
                    values.put("TopicDisplayName", topic.getTopicDisplayName());
                    values.put("TopicSequenceNo", topic.getTopicSequenceNo());
                    values.put("IsDeleted", "0");
                    if (!isRecordExists("Topic", "TopicCode", "TopicCode= " + sqlLiteral(topic.getTopicCode()))) {
                        db.insertWithOnConflict("Topic", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("Topic", values, "TopicCode = ?", new String[]{String.valueOf(topic.getTopicCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strTopicCode : contentUpdate.getDeleteContentStructure().getTopicCodes()){
                if (isRecordExists("Topic", "TopicCode", "TopicCode= " + sqlLiteral(strTopicCode))){
                    db.delete("Topic","TopicCode = ?", new String[]{String.valueOf(strTopicCode)});
                }
            }



            for (SubTopic stpc : contentUpdate.getAddContentStructure().getSubTopics()) {
                ContentValues values = new ContentValues();
                values.put("SubTopicCode", stpc.getSubTopicCode());
                values.put("SubTopicName", stpc.getSubTopicName());
                values.put("SubTopicDisplayName", stpc.getSubTopicDisplayName());
                values.put("SubTopicSequenceNo", stpc.getSubTopicSequenceNo());
                values.put("IsDeleted", "0");
                if (!isRecordExists("SubTopic", "SubTopicCode", "SubTopicCode= " + sqlLiteral(stpc.getSubTopicCode()))) {
                    db.insertWithOnConflict("SubTopic", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("SubTopic", values, "SubTopicCode = ?", new String[]{String.valueOf(stpc.getSubTopicCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (SubTopic stpc : contentUpdate.getUpdateContentStructure().getSubTopics()) {
                    ContentValues values = new ContentValues();
                    values.put("SubTopicCode", stpc.getSubTopicCode());
                    values.put("SubTopicName", stpc.getSubTopicName());
                    values.put("SubTopicDisplayName", stpc.getSubTopicDisplayName());
                    values.put("SubTopicSequenceNo", stpc.getSubTopicSequenceNo());
                    values.put("IsDeleted", "0");
                    if (!isRecordExists("SubTopic", "SubTopicCode", "SubTopicCode= " + sqlLiteral(stpc.getSubTopicCode()))) {
                        db.insertWithOnConflict("SubTopic", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("SubTopic", values, "SubTopicCode = ?", new String[]{String.valueOf(stpc.getSubTopicCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strSubTopicCode : contentUpdate.getDeleteContentStructure().getSubTopicCodes()){
                if (isRecordExists("SubTopic", "SubTopicCode", "SubTopicCode= " + sqlLiteral(strSubTopicCode))){
                    db.delete("SubTopic","SubTopicCode = ?", new String[]{String.valueOf(strSubTopicCode)});
                }
            }




            for (ModuleContent module : contentUpdate.getAddContentStructure().getModules()) {
                ContentValues values = new ContentValues();
                values.put("ModuleCode", module.getModuleCode());
                values.put("ModuleName", module.getModuleName());
                values.put("ModuleDisplayName", module.getModuleDisplayName());
                values.put("ModuleDesc", module.getModuleDesc());
                values.put("ModuleSequenceNo", module.getModuleSequenceNo());
                values.put("IsDeleted", "0");

                if (!isRecordExists("Module", "ModuleCode", "ModuleCode= " + sqlLiteral(module.getModuleCode()))) {
                    db.insertWithOnConflict("Module", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("Module", values, "ModuleCode = ?", new String[]{String.valueOf(module.getModuleCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (ModuleContent module : contentUpdate.getUpdateContentStructure().getModules()) {
                    ContentValues values = new ContentValues();
                    values.put("ModuleCode", module.getModuleCode());
                    values.put("ModuleName", module.getModuleName());
                    values.put("ModuleDisplayName", module.getModuleDisplayName());
                    values.put("ModuleDesc", module.getModuleDesc());
                    values.put("ModuleSequenceNo", module.getModuleSequenceNo());
                    values.put("IsDeleted", "0");

                    if (!isRecordExists("Module", "ModuleCode", "ModuleCode= " + sqlLiteral(module.getModuleCode()))) {
                        db.insertWithOnConflict("Module", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("Module", values, "ModuleCode = ?", new String[]{String.valueOf(module.getModuleCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strModuleCode : contentUpdate.getDeleteContentStructure().getModuleCodes()){
                if (isRecordExists("Module", "ModuleCode", "ModuleCode= " + sqlLiteral(strModuleCode))){
                    db.delete("Module","ModuleCode = ?", new String[]{String.valueOf(strModuleCode)});
                }
            }




            for (LessonPlan lessonPlan : contentUpdate.getAddContentStructure().getLessonPlans()) {
                ContentValues values = new ContentValues();
                values.put("LessonPlanCode", lessonPlan.getLessonPlanCode());
                values.put("LessonPlanName", lessonPlan.getLessonPlanName());
                values.put("LessonPlanDisplayName", lessonPlan.getLessonPlanDisplayName());
                values.put("LessonPlanDesc", lessonPlan.getLessonPlanDesc());
                // IsEOC is stored as the string form of whatever getIsEOC returns.
                values.put("IsEOC", String.valueOf(lessonPlan.getIsEOC()));
                values.put("IsDeleted", "0");


                // Lesson plans from the course structure go to LESSONPLAN keyed by LessonPlanCode.
                // Lesson plans passed to saveTimeTablesAndLessonPlans go to CustomLessonPlan keyed
                // by LPCode instead.
                if (!isRecordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= " + sqlLiteral(lessonPlan.getLessonPlanCode()))) {
                    db.insertWithOnConflict("LESSONPLAN", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.updateWithOnConflict("LESSONPLAN", values, "LessonPlanCode = ?", new String[]{String.valueOf(lessonPlan.getLessonPlanCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (contentUpdate.getUpdateContentStructure() != null) {
                for (LessonPlan lessonPlan : contentUpdate.getUpdateContentStructure().getLessonPlans()) {
                    ContentValues values = new ContentValues();
                    values.put("LessonPlanCode", lessonPlan.getLessonPlanCode());
                    values.put("LessonPlanName", lessonPlan.getLessonPlanName());
                    values.put("LessonPlanDisplayName", lessonPlan.getLessonPlanDisplayName());
                    values.put("LessonPlanDesc", lessonPlan.getLessonPlanDesc());
                    values.put("IsEOC", String.valueOf(lessonPlan.getIsEOC()));
                    values.put("IsDeleted", "0");


                    if (!isRecordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= " + sqlLiteral(lessonPlan.getLessonPlanCode()))) {
                        db.insertWithOnConflict("LESSONPLAN", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.updateWithOnConflict("LESSONPLAN", values, "LessonPlanCode = ?", new String[]{String.valueOf(lessonPlan.getLessonPlanCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            for(String strLessonPlanCode : contentUpdate.getDeleteContentStructure().getLessonPlanCodes()){
                if (isRecordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= " + sqlLiteral(strLessonPlanCode))){
                    db.delete("LESSONPLAN","LessonPlanCode = ?", new String[]{String.valueOf(strLessonPlanCode)});
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success path and the failure path, so the handle from getDatabase
            // is not used after this method returns.
            closeDatabase();
        }
        return true;
    }


    /**
     * @return <code>true</code> if Contentstructure is stored else <code>false</code>.
     */
    @Override
    public boolean hasContentStructure(String strProductCode) {
        // True when at least one ContentStructure row has a SubjectCode other than ''. A NULL
        // SubjectCode does not count, because NULL != '' is not true in SQL. The check looks at
        // all stored rows, whatever strProductCode holds.
        return isRecordExists("ContentStructure", "SubjectCode", "SubjectCode !=''");
    }

    @Override
    public boolean saveVideoResumePosition(String productContentCode, long position, int window) {

        try {
            SQLiteDatabase db = getDatabase(1);

            ContentValues values = new ContentValues();
            // The position is stored as its decimal text, for example 125000 becomes "125000".
            // Readers must parse it back to a long.
            values.put("ProductContentVidPlayResumePos", position + "");
            values.put("ProductContentVidPlayResumeWindow", window);

            // Only an existing content row is updated. If no row has this code, nothing is written
            // and the method still returns true.
            db.updateWithOnConflict("ContentStructure", values, "ProductContentCode = ?", new String[]{String.valueOf(productContentCode)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;

    }

    /**
     * Returns true when the Revision table holds at least one row for the code. A parse failure or
     * a query failure gives false. Pass false for isAutoCloseDB to keep the database open for
     * further queries by the caller. The cursor is closed either way.
     */
    public boolean checkRevisionExists(String productContentCode, boolean isAutoCloseDB) {
        String query = "SELECT COUNT(ProductContentCode) FROM Revision WHERE ProductContentCode = ?;";
        Log.d("SAN", "isRevisionExists-->" + query);
        Cursor c = null;
        try {
            c = getDatabase(2).rawQuery(query, new String[]{String.valueOf(productContentCode)});
            // COUNT always yields exactly one row, so the loop body runs once.
            if (c.moveToFirst()) {
                do {
                    int countVal = 0;
                    try {
                        // The count is read as text and parsed. If it cannot be parsed, the method
                        // answers false rather than throwing.
                        countVal = Integer.parseInt(c.getString(0));
                    } catch (Exception e) {
                        // This return still passes through the finally block, so the cursor is
                        // closed and the database is closed when asked.
                        return false;
                    }

                    if (countVal > 0) {
                        return true;
                    }
                } while (c.moveToNext());
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null && !c.isClosed()) c.close();
            if (isAutoCloseDB) closeDatabase();
        }

        return false;
    }

    @Override
    public boolean saveTimeTablesAndLessonPlans(ArrayList<LectureSchedule> lectureSchedules, ArrayList<LessonPlan> lessonPlans) {

        SQLiteDatabase db = getDatabase(1);
        try {
            for (LectureSchedule schedule : lectureSchedules) {
                ContentValues values = new ContentValues();
                values.put("TimeTableId", schedule.getTimeTableId());
                values.put("ChapterCode", schedule.getChapterCode());
                values.put("StartTime", schedule.getStartTime());
                values.put("StopTime", schedule.getStopTime());
                values.put("SubjectCode", schedule.getSubjectCode());
                values.put("TopicCode", schedule.getTopicCode());
                values.put("TeacherCode", schedule.getTeacherCode());
                values.put("TeacherName", schedule.getTeacherName());
                // Every schedule must carry a lesson plan. A null one throws here and ends the
                // save for this and all later schedules.
                values.put("LessonPlanCode", schedule.getLessonPlan().getLessonPlanCode());
                values.put("SubTopicCode", schedule.getSubTopicCode());
                // IsCancelled is stored as the text "true" or "false". IsDeleted is stored as "0".
                // Queries on these two columns must compare against these different forms.
                values.put("IsCancelled", schedule.isCancelled() ? "true" : "false");
                values.put("IsDeleted", "0");

                // TimeTableId is the key. A schedule seen again overwrites its stored start time,
                // stop time, teacher and cancel state.
                if (!isRecordExists("TimeTable", "TimeTableId", "TimeTableId = " + sqlLiteral(schedule.getTimeTableId()))) {
                    long val = db.insertWithOnConflict("TimeTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    val = val < 0 ? -1 : val == 0 ? 0 : 1;
                } else {
                    db.updateWithOnConflict("TimeTable", values, "TimeTableId = ?", new String[]{String.valueOf(schedule.getTimeTableId())}, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

            if (lessonPlans.size() > 0) {
                for (LessonPlan plan : lessonPlans) {
                    ContentValues values = new ContentValues();
                    values.put("LPCode", plan.getLessonPlanCode());
                    values.put("LPName", plan.getLessonPlanName());
                    values.put("LPDisplayName", plan.getLessonPlanDisplayName());
                    values.put("LPDescription", plan.getLessonPlanDesc());
                    values.put("ModuleJSON", plan.getModuleJson());

                    // Custom lesson plans are keyed by LPCode. ModuleJSON is stored as given and
                    // replaced whole on update.
                    if (!isRecordExists("CustomLessonPlan", "LPCode", "LPCode = " + sqlLiteral(plan.getLessonPlanCode()))) {
                        long val = db.insertWithOnConflict("CustomLessonPlan", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                        val = val < 0 ? -1 : val == 0 ? 0 : 1;
                    } else {
                        db.updateWithOnConflict("CustomLessonPlan", values, "LPCode = ?", new String[]{String.valueOf(plan.getLessonPlanCode())}, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so a code such as O'Neil
     * becomes 'O''Neil' in the hand-built where clauses. A null value goes through String.valueOf
     * first and becomes the text 'null'. It then matches only a row whose code is literally
     * "null".
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
