package com.quanenia.database2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.data.model.Question;
import com.quanenia.model.StudyEvent;

import java.util.ArrayList;

import lorritra.model.VNote;
import lorritra.lorritra.CommonUtils;

/**
 * DataStore backed by SQLite. Every failure is printed and swallowed, so each method returns its
 * default value instead of throwing.
 */
public class SqliteDataStore implements DataStore {

    final boolean debugEnabled;

    Context context;

    @Override
    public String[] getProductContentTitles(String productContentCode) {
        // Both slots start as "" so callers get an empty title rather than null when no row
        // matches. Because of the inner join on Subject, no row comes back when the subject is
        // missing.
        String[] titles = new String[]{"", ""};
        String query = "select distinct m.ModuleDisplayName,cs.ProductContentDisplayName,s.SubjectDisplayName from ContentStructure cs left join Module m on cs.ModuleCode = m.ModuleCode inner join Subject s on cs.SubjectCode = s.SubjectCode where cs.ProductContentCode = ?";
        String moduleLabel = null;
        String subjectLabel = null;
        Cursor c = null;
        try {
            c = getDatabase(2).rawQuery(
                    query, new String[]{String.valueOf(productContentCode)});
            if (c.moveToFirst()) {
                // Each row overwrites both slots, so when several rows match, the last one wins.
                do {
                    // The left join leaves ModuleDisplayName null when there is no module. The
                    // product content's own display name is then used as the first title.
                    if (TextUtils.isEmpty(c.getString(c.getColumnIndex("ModuleDisplayName")))) {
                        moduleLabel = c.getString(c.getColumnIndex("ProductContentDisplayName"));
                        titles[0] = moduleLabel;
                    } else {
                        moduleLabel = c.getString(c.getColumnIndex("ModuleDisplayName"));
                        titles[0] = moduleLabel;

                    }

                    subjectLabel = c.getString(c.getColumnIndex("SubjectDisplayName"));
                    titles[1] = subjectLabel;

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
        return titles;
    }

    @Override
    public void markVNoteSynced(String vnoteCode) {
        // The id is bound as a parameter. An id with no matching row changes nothing and raises no
        // error.
        String query = "Update VNote set VnoteIsSynced = 1" +
                " WHERE VNoteID = ?";
        try {
            getDatabase(1).execSQL(query, new Object[]{String.valueOf(vnoteCode)});
            Log.d("dbtrace",query);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /*Returns, for the given chapterCode, whether content of type 02, of type 04
    *and of types 05/06 exists (in that order), ignoring deleted content*/
    @Override
    public ArrayList<Boolean> getChapterContentTypeFlags(String chapterCode) {
        // Index order 0, 1, 2 is the contract described above, so callers read the flags by
        // position.
        ArrayList<Boolean> visibilityFlags = new ArrayList<>();
        String videoQuery = "ChapterCode='"+chapterCode+"' and ContentTypeCode = '02' and IsDeleted ='0'";
        String audioQuery = "ChapterCode='"+chapterCode+"' and ContentTypeCode = '04' and IsDeleted ='0'";
        String flipCardQuery = "ChapterCode='"+chapterCode+"' and ContentTypeCode in('05','06') and IsDeleted ='0'";
        boolean vidCount = isRecordExists("ContentStructure","ProductContentCode",videoQuery);
        boolean audCount = isRecordExists("ContentStructure","ProductContentCode",audioQuery);
        boolean flipCount = isRecordExists("ContentStructure","ProductContentCode",flipCardQuery);
        visibilityFlags.add(vidCount);
        visibilityFlags.add(audCount);
        visibilityFlags.add(flipCount);
        return visibilityFlags;
    }

    @Override
    public ArrayList<StudyEvent> getUnsyncedGamifications(String userName) {
        Cursor cursor=null;
        // Only rows still marked unsynced for this user are selected. An empty list means nothing
        // is pending or the query failed.
        String selectQuery = "SELECT * FROM Gamification" +
                " WHERE GamificationUserCode" +
                " =?" +
                " AND GamificationIsSynced = "
                + "0" + " ;";
        ArrayList<StudyEvent> studyEvents = new ArrayList<>();
        StudyEvent studyEvent;
        Log.d("dbtrace", selectQuery);
        try {
            cursor = getDatabase(2).
                    rawQuery(selectQuery, new String[]{String.valueOf(userName)});
            if (cursor.moveToFirst()) {
                do {
                    studyEvent = new StudyEvent();
                    studyEvent.setChapterCode(cursor.getString(cursor
                            .getColumnIndex("GamificationChapterCode")));
                    studyEvent.setCreatedDateTime(cursor.getString(cursor
                            .getColumnIndex("GamificationCreatedDateTime")));
                    studyEvent.setEventName(cursor.getString(cursor
                            .getColumnIndex("GamificationEventName")));
                    studyEvent.setEventSeq(cursor.getInt(cursor
                            .getColumnIndex("GamificationEventSeq")));
                    // The raw GamificationIsSynced int goes through isTimeTableMode before
                    // setSynced.
                    studyEvent.setSynced(isTimeTableMode(cursor.getInt(cursor
                            .getColumnIndex("GamificationIsSynced"))));
                    studyEvent.setModuleCode(cursor.getString(cursor
                            .getColumnIndex("GamificationModuleCode")));
                    studyEvent.setProductCode(cursor.getString(cursor
                            .getColumnIndex("GamificationProductCode")));
                    studyEvent.setEventTimeSpent(cursor.getInt(cursor
                            .getColumnIndex("GamificationEventTimespent")));
                    studyEvent.setEventTotalTime(cursor.getInt(cursor
                            .getColumnIndex("GamificationEventTotalTime")));
                    studyEvent.setProductContentCode(cursor.getString(cursor
                            .getColumnIndex("GamificationProductContentCode")));
                    studyEvent.setRating(cursor.getInt(cursor
                            .getColumnIndex("GamificationRating")));
                    studyEvent.setSessionId(cursor.getString(cursor
                            .getColumnIndex("GamificationSessionID")));
                    studyEvent.setSessionTimeSpent(cursor.getInt(cursor
                            .getColumnIndex("GamificationSessionTimespent")));
                    studyEvent.setSubjectCode(cursor.getString(cursor
                            .getColumnIndex("GamificationSubjectCode")));
                    studyEvent.setTestScore(cursor.getString(cursor
                            .getColumnIndex("GamificationTestScore")));
                    studyEvent.setUserCode(cursor.getString(cursor
                            .getColumnIndex("GamificationUserCode")));
                    studyEvents.add(studyEvent);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return studyEvents;
    }

    /*This method is used to get the ContentTypeCodes
    *param moduleCode this is the moduleCode for which user wants the ContentTypeCodes*/
    @Override
    public String[] getContentTypeCodes(String moduleCode) {
        Cursor cursor = null;
        String[] codes = new String[0];
        // DISTINCT keeps each content type code once, however many content items share it.
        String query = "SELECT DISTINCT ContentTypeCode FROM ContentStructure"
                +" WHERE ModuleCode = ? ;";
        Log.d("dbtrace",query);
        try{
            cursor = getDatabase(2).rawQuery(query,new String[]{String.valueOf(moduleCode)});
            // The array is sized from the row count before iterating, so index never runs past its
            // end. If reading fails midway, the remaining slots stay null. On an early failure the
            // empty array from above is returned.
            codes = new String[cursor.getCount()];
            int index = 0;
            if(cursor.moveToFirst()){
                do{
                    codes[index] = cursor.getString(0);
                    index++;
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return codes;
    }

    @Override
    public String getHtmlContent(String productContentCode) {
        Cursor cursor = null;
        // Returns "" when no row matches. When several rows share the code, the last row's
        // HtmlContent is kept.
        String html = "";
        String query = "SELECT * FROM HtmlContents" +
                " WHERE ProductContentCode = ? ;";
        Log.d("dbtrace", query);
        try{
            cursor = getDatabase(2).rawQuery(
                    query,new String[]{String.valueOf(productContentCode)});
            if (cursor.moveToFirst()) {
                do{
                    html = cursor.getString(cursor.getColumnIndex("HtmlContent"));
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return html;
    }

    /**
     * Runs the given SQL as-is and maps each row to a Question. Returns null, not an empty list,
     * when the query yields no rows or fails before the first row is read, so callers must check
     * for null. If an exception is thrown partway through, the questions built so far are
     * returned.
     */
    ArrayList<Question> getQuestions(String query) {
        Cursor cursor = null;
        ArrayList<Question> questions = null;
        try {
            cursor = getDatabase(2).rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                questions = new ArrayList<>();
            }
            if (cursor.moveToFirst()) {
                do {
                    Question question = new Question();
                    question.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    question.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));
                    question.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    question.setOption1(orEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    question.setOption2(orEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    question.setOption3(orEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    question.setOption4(orEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    question.setOption5(orEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    question.setOption6(orEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    question.setAnswerText(cursor.getString(cursor.getColumnIndex("AnswerText")));
                    question.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAns")));
                    question.setAttemptedAnswer(orEmpty(cursor.getString(cursor.getColumnIndex("AttemptedAnswer"))));
                    question.setQuestionDuration(CommonUtils.parseDuration(cursor.getString(cursor.getColumnIndex("QuestionDuration"))));
                    question.setAnswerOrderSeq(cursor.getString(cursor.getColumnIndex("AnswerOrderSeq")));
                    // Boolean.parseBoolean is true only for "true" in any letter case. Values such
                    // as "1" read as false.
                    question.setQuestionSkipped(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsQuestionSkipped"))));
                    question.setProductContentCodeAV(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    question.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    question.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    question.setExplanation(orEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    question.setParagraphText(orEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    question.setInstructions(orEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    question.setMatchA(orEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    question.setMatchB(orEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    question.setMatchC(orEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));
                    // AttemptedAnswer has already passed through orEmpty, so isEmpty covers a null
                    // column too. With no attempted answer the question is forced to skipped,
                    // overriding the IsQuestionSkipped value read above.
                    if (!TextUtils.isEmpty(question.getAttemptedAnswer())) {
                        question.setQuestionAttempted(true);
                    } else {
                        question.setQuestionSkipped(true);
                    }

                    // Replace image names in the question's texts with the data URI of each image
                    String imageQuery = "select ImageName,DataUri from QuestionImageTable where QuestionCode = ? ";
                    Cursor imageCursor = getDatabase(2).rawQuery(imageQuery,
                            new String[]{String.valueOf(question.getQuestionCode())});
                    // The image cursor is closed in its own finally so it is released even when a
                    // replacement throws. The outer cursor stays open and keeps iterating.
                    try {
                        if (imageCursor.moveToFirst()) {
                            do {
                                String imageName = imageCursor.getString(imageCursor.getColumnIndex("ImageName"));
                                String dataUri = imageCursor.getString(imageCursor.getColumnIndex("DataUri"));
                                if (question.getParagraphText() != null && question.getParagraphText().contains(imageName)) {
                                    // Each DataUri must contain a double-quoted segment. parts[1]
                                    // is the text between the first two quotes, e.g.
                                    // src="data:image/png;base64,AB" gives
                                    // data:image/png;base64,AB. With no quote the index throws,
                                    // and the outer catch ends the whole load.
                                    String[] parts = dataUri.split("\"");
                                    question.setParagraphText(question.getParagraphText().replace(imageName, parts[1]));
                                }
                                if (question.getQuestionText() != null && question.getQuestionText().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setQuestionText(question.getQuestionText().replace(imageName, parts[1]));
                                }
                                if (question.getOption1() != null && question.getOption1().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption1(question.getOption1().replace(imageName, parts[1]));
                                }
                                if (question.getOption2() != null && question.getOption2().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption2(question.getOption2().replace(imageName, parts[1]));
                                }
                                if (question.getOption3() != null && question.getOption3().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption3(question.getOption3().replace(imageName, parts[1]));
                                }
                                if (question.getOption4() != null && question.getOption4().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption4(question.getOption4().replace(imageName, parts[1]));
                                }
                                if (question.getOption5() != null && question.getOption5().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption5(question.getOption5().replace(imageName, parts[1]));
                                }
                                if (question.getOption6() != null && question.getOption6().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setOption6(question.getOption6().replace(imageName, parts[1]));
                                }
                                if (question.getExplanation() != null && question.getExplanation().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setExplanation(question.getExplanation().replace(imageName, parts[1]));
                                }
                                if (question.getMatchA() != null && question.getMatchA().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setMatchA(question.getMatchA().replace(imageName, parts[1]));
                                }
                                if (question.getMatchB() != null && question.getMatchB().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setMatchB(question.getMatchB().replace(imageName, parts[1]));
                                }
                                if (question.getMatchC() != null && question.getMatchC().contains(imageName)) {
                                    String[] parts = dataUri.split("\"");
                                    question.setMatchC(question.getMatchC().replace(imageName, parts[1]));
                                }
                            } while (imageCursor.moveToNext());
                        }
                    } finally {
                        imageCursor.close();
                    }
                    questions.add(question);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The database is closed only after the outer cursor, because every per-question image
            // lookup above reused it.
            closeDatabase();
        }
        return questions;
    }

    /**
     * Always returns a VNote, never null. When no row matches, or the read fails, its fields keep
     * their defaults, or whatever was set before the failure.
     */
    public VNote getVNote(String vnoteCode) {
        VNote vNote = new VNote();
        String query = "SELECT * FROM VNote" +
                " WHERE VNoteID =? ;";
        Log.d("dbtrace",query);
        Cursor c = null;
        try{
            c = getDatabase(2).rawQuery(
                   query,new String[]{String.valueOf(vnoteCode)});
            if (c.moveToFirst()) {
                do{
                    vNote.setVNoteId(c.getString(c.getColumnIndex("VNoteID")));
                    vNote.setText(c.getString(c.getColumnIndex("VNoteText")));
                    vNote.setDateTime(c.getString(c.getColumnIndex("VnoteDatetime")));
                    // Double.parseDouble throws on a null or non-numeric column. The catch below
                    // then leaves the remaining fields unset.
                    vNote.setSeekBarProgress(Double.parseDouble(c.getString(c.getColumnIndex("VnoteSeekBarProgress"))));
                    vNote.setProductContentCode(c.getString(c.getColumnIndex("VnoteProductContentCode")));
                    // Only the stored value 1 counts as important; any other number reads as
                    // false.
                    vNote.setImportant(c.getInt(c.getColumnIndex("VnoteImportant")) == 1);
                    vNote.setPosition(Double.parseDouble(c.getString(c.getColumnIndex("VnotePosition"))));
                    vNote.setTotalDuration(Double.parseDouble(c.getString(c.getColumnIndex("VNoteTotalDuraton"))));
                    vNote.setMode(c.getString(c.getColumnIndex("VnoteMode")));
                    // As with VnoteImportant, only 1 means synced. markVNoteSynced writes exactly
                    // that value.
                    vNote.setSynced(c.getInt(c.getColumnIndex("VnoteIsSynced")) == 1);
                }while (c.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return vNote;
    }



}
