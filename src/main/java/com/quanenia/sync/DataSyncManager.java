/*
 * Turns JSON payloads from the server into model objects, writes them to the app's local databases
 * and preferences, and reads unsynced rows back out for upload. Most save methods follow one path:
 * parse the root object, walk "add", "upd" and "del" arrays (or one named list) into model lists,
 * store the payload's "ludt" value under a per-user, per-product preference key when anything
 * arrived, and then pass the lists to DataManager after the try block. A JSONException is caught
 * and printed, so whatever was collected before the failure is still saved. Several of those
 * stored dates are read back by checkDownloadDiffs, which compares them with server dates to set
 * download-diff flags.
 */
package com.quanenia.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanenia.session.AppResources;
import com.quanenia.core.session.DataManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.Board;
import com.quanenia.model.Category;
import com.quanenia.model.Chapter;
import com.quanenia.model.ContentUpdate;
import com.quanenia.model.LectureAttendance;
import com.quanenia.model.LectureSchedule;
import com.quanenia.model.LessonPlan;
import com.quanenia.model.Product;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionImage;
import com.quanenia.model.StudentProfile;
import com.quanenia.model.TestPaper;
import com.quanenia.model.TestResult;
import com.quanenia.model.UserActivity;
import com.quanenia.model.UserBatch;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.enums.LectureMode;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so it keeps no state between calls; every method gets the Context it needs as an
 * argument and resolves the user code, product code and database names from it on each call.
 */
public class DataSyncManager {

    //region Private Method

    /*
     * @method: stripQuotes
     *
     * @description: private method to strip double quotes
	 *               from result w.r.t subject codes
	 *
     * */
    private String stripQuotes(String csv) {
        // Drops the first and last character without checking what they are, so "\"PHY,CHE\""
        // becomes "PHY,CHE". A string shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException, which the JSONException handler in saveCourseProducts
        // does not catch.
        return csv.substring(1, csv.length() - 1);
    }

    /*
     * @method: toMarkerCode
     *
     * @description: private method to generate marker code
     * based on description
	 *
     * */
    private String toMarkerCode(String code) {
        // Starts empty, so any code other than the three below maps to the empty string rather
        // than to null.
        String markerCode = "";
        // The comparison is exact and case-sensitive: "EOM" gives "02", "EOL" gives "04", "EOC"
        // gives "05", while "eom" or any other text gives "". A null code throws
        // NullPointerException here.
        if (code.equals("EOM"))
            markerCode = "02";
        else if (code.equals("EOL"))
            markerCode = "04";
        else if (code.equals("EOC"))
            markerCode = "05";
        return markerCode;
    }

    /*
     * @method: normalizeMatchAnswer
     *
     * @description: private method to sort match answer string
	 *               in ascending order
	 *
     * */
    private String normalizeMatchAnswer(String answer) {
        // Each comma-separated pair is handled on its own; "3:1,4:2" splits into "3:1" and "4:2",
        // and the pairs keep their original order.
        String[] pairs = answer.split(",");
        for (int i = 0; i < pairs.length; i++) {
            // The colon parts of one pair, for "3:1" the values "3" and "1"; a pair with three
            // parts, as in "3:1:2", is sorted the same way.
            String[] values = pairs[i].split(":");
            // Sorts numerically rather than as text, so "10:9" becomes "9:10", where a text sort
            // would leave "10" first. A part that is not a plain integer, including one with a
            // leading space such as " 2", makes Integer.valueOf throw NumberFormatException before
            // the trim below runs.
            Arrays.sort(values, new Comparator<String>() {
                public int compare(String a, String b) {
                    return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                }
            });
            // Rebuilds the pair with ':' between parts and no trailing separator; sorted {"1","3"}
            // gives "1:3".
            String newValue = "";
            for (int e = 0; e < values.length; e++) {
                newValue += (e == values.length - 1) ? values[e] : values[e] + ":";
            }
            // Writes the sorted pair back into the same array slot, so the second loop joins the
            // sorted pairs.
            pairs[i] = newValue.trim();
        }
        // Joins pairs with ',' and no trailing comma; "3:1,4:2" comes back as "1:3,2:4", and
        // "4:2,3:1" as "2:4,1:3" since only the inside of each pair is reordered.
        String newAnswer = "";
        for (int j = 0; j < pairs.length; j++) {
            newAnswer += (j == pairs.length - 1) ? pairs[j] : pairs[j] + ",";
        }
        return newAnswer;
    }

    /**
     * Looks up the DataManager singleton on every call instead of caching it in a field, which
     * fits a class with no state.
     */
    private DataManager getDbHelper(Context context) {
        return DataManager.getInstance(context);
    }
    //endregion Private Method

    //region Public Method

    /*
     * Parses the subjective paper correction summary into the given batch
     * and saves it when it holds answer sheets
     * */
    public AnswerSheetBatch parseSubjectivePaperSummary(AnswerSheetBatch sheetBatch, String jsonData, boolean isUploadPending, Context appContext) {
        try {
            // SubjectivePaperCorrectionSummaryId and TotalMarksScored are read without key checks;
            // if either is missing, the JSONException skips the sheet list below and the batch
            // keeps whatever answer sheet list it already had.
            JSONObject accountRoot = new JSONObject(jsonData);
            sheetBatch.setSubjPaperCorrectionSummaryId(accountRoot.getString("SubjectivePaperCorrectionSummaryId"));
            sheetBatch.setTotalMarksScored(accountRoot.getString("TotalMarksScored"));
            // Built locally and handed to the batch only after every entry has parsed, so a
            // failure part-way leaves the batch's earlier list in place instead of a partial one.
            ArrayList<AnswerSheet> answerSheets = new ArrayList<>();
            JSONArray answerSheetArray = accountRoot.getJSONArray("PaperData");
            for (int i = 0; i < answerSheetArray.length(); i++) {
                JSONObject answerSheetObj = answerSheetArray.getJSONObject(i);
                AnswerSheet answerSheet = new AnswerSheet();
                // The local answer sheet id is filled from the same server key as the server id on
                // the next line, so both hold the same value after parsing.
                answerSheet.setAnswersheetId(answerSheetObj.getString("SubjectivePaperCorrectionAnswerSheetId"));
                // the id the server gave the sheet, by which updateCorrectionDetails finds it
                answerSheet.setSubjAnswerSheetServerID(answerSheetObj.getString("SubjectivePaperCorrectionAnswerSheetId"));

                // CorrectionDetails is optional; a sheet without it is still added, with its
                // correction details left unset.
                if (CommonUtils.hasJsonKey(answerSheetObj, "CorrectionDetails")) {
                    answerSheet.setCorrectionDetails(answerSheetObj.getString("CorrectionDetails"));
                }
                answerSheets.add(answerSheet);
            }
            sheetBatch.setAnswersheetList(answerSheets);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The database write happens only when the batch ends up holding at least one sheet; an
        // empty PaperData array, or a batch whose list was never set, skips it.
        if ((sheetBatch.getAnswersheetList() != null) && (sheetBatch.getAnswersheetList().size() > 0)) {
            String dbName = CommonUtils.getProductDbName(appContext);
            // isUploadPending goes straight to updateCorrectionDetails; this method reads nothing
            // from it.
            getDbHelper(appContext).openDatabase(dbName, false).updateCorrectionDetails(sheetBatch, isUploadPending);
        }
        // Returns the same instance it was given, now carrying the summary id, marks and sheets,
        // even when parsing failed.
        return sheetBatch;
    }

    /*
     * Stores the id the server gave an uploaded answer sheet batch on the batch and its sheets,
     * and returns it; the batch is found by its local summary id.
     * */
    public String saveSubjectiveTestResponse(String serverSummaryId, String summaryId, String testTypeCode, Context appContext) {
        // Both database calls below use the product database named for the current context.
        String dbName = CommonUtils.getProductDbName(appContext);
        // The batch must already be stored under summaryId, because its test code and student user
        // code are read from the returned object without a check.
        AnswerSheetBatch batch = getDbHelper(appContext).openDatabase(dbName, false).getAnswerSheetBatch(summaryId);
        // Whatever updateSummaryId returns is passed back to the caller unchanged.
        return getDbHelper(appContext).openDatabase(dbName, false).updateSummaryId(serverSummaryId, batch.getTestCode(), testTypeCode, batch.getStudentUserCode());
    }

    /*
     * Stores the id the server gave an uploaded answer sheet image, and returns the id of the
     * paper the sheet belongs to.
     * */
    public String savePaperImageResponse(String serverAnswersheetId, String summaryId, String testTypeCode, String answersheetId, Context appContext) {
        // Argument order here is summaryId, local answersheetId, server id, then test type code,
        // which differs from this method's own parameter order.
        getDbHelper(appContext).openDatabase(CommonUtils.getProductDbName(appContext), false).updateAnswersheetServerId(summaryId, answersheetId, serverAnswersheetId, testTypeCode);
        // Returns the summaryId it was passed, whatever the update did, so callers can chain to
        // the next upload for the same paper.
        return summaryId;
    }

    /*
     * Parses the OMR sheet data (questions and their images) and saves it;
     * returns the test paper URL if present
     * */
    public String parseOmrSheet(String jsonData, String userCode, int isSync, AppScreen.RequestType requestType
            , boolean isTestPartially, Context appContext) {
        // When the is_read_offline_json boolean resource is set, the jsonData argument is
        // discarded and the bundled asset appjs/omr_sheet.json is parsed instead.
        if (appContext.getResources().getBoolean(AppResources.BoolResourceIds.is_read_offline_json)) {
            jsonData = CommonUtils.readAssetFile(appContext, "appjs/omr_sheet.json");
        }

        // Questions from both the qadd and qupd arrays go into this one list, and images from
        // qimgadd and qimgupd into the next, so each kind is saved by a single call after parsing.
        ArrayList<QuestionAttempt> listQuestionAttempt = new ArrayList<>();
        ArrayList<QuestionImage> listQuestionImage = new ArrayList<>();
        JSONObject accountRoot, optionAttemptObj, optionAttemptArray;
        // Stays null when the payload has no TestPaperURL or the root fails to parse; the method
        // then returns null.
        String testPaperURL = null;
        try {
            accountRoot = new JSONObject(jsonData);


            if (CommonUtils.hasJsonKey(accountRoot, "TestPaperURL")) {
                testPaperURL = accountRoot.getString("TestPaperURL");
            }

            //region qadd Tag
            if (!accountRoot.isNull("qadd")) {
                // isNull is true both for a missing key and for a JSON null, so either skips this
                // block; each entry is a question object whose fields are copied one by one.
                JSONArray questionAttemptArray = accountRoot.getJSONArray("qadd");

                for (int i = 0; i < questionAttemptArray.length(); i++) {
                    JSONObject questionAttemptObj = questionAttemptArray.getJSONObject(i);
                    QuestionAttempt questionAttempt = new QuestionAttempt();

                    // Each field is set only when hasJsonKey finds it, so a missing key leaves
                    // that field at whatever the new QuestionAttempt holds.
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionCode")) {
                        questionAttempt.setQuestionCode(questionAttemptObj.getString("QuestionCode"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionID")) {
                        // Read with getInt, so a non-numeric QuestionID throws JSONException,
                        // which ends the whole parse: later questions and the qupd, qdel and image
                        // arrays are not read, though questions already collected are still saved.
                        questionAttempt.setQuestionId(questionAttemptObj.getInt("QuestionID"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "PaperQuestionID")) {
                        questionAttempt.setPaperQuestionId(questionAttemptObj.getInt("PaperQuestionID"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "IncorrectMark")) {
                        // The marks for a wrong and a right answer are stored as the strings the
                        // server sent, without conversion.
                        questionAttempt.setWrongAns(questionAttemptObj.getString("IncorrectMark"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "CorrectMark")) {
                        questionAttempt.setRightAns(questionAttemptObj.getString("CorrectMark"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionTypeCode")) {
                        questionAttempt.setQuestionType(questionAttemptObj.getString("QuestionTypeCode"));
                    }

                    // Uses has rather than hasJsonKey, and then getJSONObject, so Options must be
                    // a JSON object; the OptionItems array inside it carries the option texts.
                    if (questionAttemptObj.has("Options")) {
                        optionAttemptArray = questionAttemptObj.getJSONObject("Options");
                        // This inner try keeps a bad option from losing the question: the
                        // remaining options of this question are skipped, but the fields after it
                        // are still read and the question is still added.
                        try {
                            if (CommonUtils.hasJsonKey(optionAttemptArray, "OptionItems")) {
                                JSONArray optionAttemptItemsArray = optionAttemptArray.getJSONArray("OptionItems");
                                for (int j = 0; j < optionAttemptItemsArray.length(); j++) {
                                    optionAttemptObj = optionAttemptItemsArray.getJSONObject(j);

                                    // Id arrives as a string and is parsed to an int; a
                                    // non-numeric or missing Id throws, and the inner handler
                                    // catches it.
                                    int optionId = Integer.parseInt(optionAttemptObj.getString("Id"));

                                    // Only ids 1 through 6 have option slots; any other id matches
                                    // no case and is skipped without a message.
                                    switch (optionId) {
                                        case 1: {
                                            // An option with no Value leaves its slot unset even
                                            // though its id is known.
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption1(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 2: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption2(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 3: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption3(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 4: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption4(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 5: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption5(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 6: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption6(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    if (CommonUtils.hasJsonKey(questionAttemptObj, "SkipMark")) {
                        questionAttempt.setSkipMarks(questionAttemptObj.getString("SkipMark"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionText")) {
                        questionAttempt.setQuestionText(questionAttemptObj.getString("QuestionText"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "Explanation")) {
                        questionAttempt.setExplanation(questionAttemptObj.getString("Explanation"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "IsAVSolution")) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case; "1",
                        // "yes" or an empty string all give false.
                        questionAttempt.setIsAVExpl(Boolean.parseBoolean(questionAttemptObj.getString("IsAVSolution")));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "IsTextSolution")) {
                        // Same rule as the AV flag above: only the text "true" in any case sets
                        // it.
                        questionAttempt.setIsTextualExpl(Boolean.parseBoolean(questionAttemptObj.getString("IsTextSolution")));
                    }

                    // For match-the-column questions the answer is normalised so each pair lists
                    // its numbers in ascending order, and an empty answer leaves the answer text
                    // unset; getQuestionType is called here, so an entry with Answer but no
                    // QuestionTypeCode throws NullPointerException, which the JSONException
                    // handler does not catch.
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "Answer")) {

                        if (questionAttempt.getQuestionType().equals(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
                            String answer = questionAttemptObj.getString("Answer");

                            if (!TextUtils.isEmpty(answer)) {
                                // For example an Answer of "3:1,4:2" is stored as "1:3,2:4".
                                answer = normalizeMatchAnswer(answer);
                                questionAttempt.setAnswerText(answer);
                            }
                        } else {
                            String answer = questionAttemptObj.getString("Answer");
                            // Every other question type keeps the answer exactly as sent, empty
                            // strings included.
                            questionAttempt.setAnswerText(answer);
                        }
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ProductContentCodeAV")) {
                        questionAttempt.setProductContentCodeAV(questionAttemptObj.getString("ProductContentCodeAV"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ProductContentCodeTAT")) {
                        questionAttempt.setProductContentCodeTAT(questionAttemptObj.getString("ProductContentCodeTAT"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "StartTime")) {
                        questionAttempt.setStartTime(questionAttemptObj.getString("StartTime"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "EndTime")) {
                        questionAttempt.setEndTime(questionAttemptObj.getString("EndTime"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ParagraphText")) {
                        questionAttempt.setParagraphText(questionAttemptObj.getString("ParagraphText"));
                    }

                    // ParagraphCode is always set on the question: the empty string when the key
                    // is absent, never left null.
                    String questionPatternCode = (CommonUtils.hasJsonKey(questionAttemptObj, "ParagraphCode")) ? questionAttemptObj.getString("ParagraphCode") : "";
                    questionAttempt.setParagraphCode(questionPatternCode);

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "Direction")) {
                        questionAttempt.setInstructions(questionAttemptObj.getString("Direction"));
                    }

                    // ColumnA, ColumnB and ColumnC hold the column texts for match-the-column
                    // questions.
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ColumnA")) {
                        questionAttempt.setMatchA(questionAttemptObj.getString("ColumnA"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ColumnB")) {
                        questionAttempt.setMatchB(questionAttemptObj.getString("ColumnB"));
                    }

                    // ColumnB and MatchB both feed setMatchB; when an entry has both, MatchB wins
                    // because it is read second.
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "MatchB")) {
                        questionAttempt.setMatchB(questionAttemptObj.getString("MatchB"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ColumnC")) {
                        questionAttempt.setMatchC(questionAttemptObj.getString("ColumnC"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "PaperSectionID")) {
                        // The section, sequence, question number and paper id are read with
                        // getInt, so non-numeric values end the parse in the same way as
                        // QuestionID.
                        questionAttempt.setSectionId(questionAttemptObj.getInt("PaperSectionID"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "SectionName")) {
                        questionAttempt.setSectionName(questionAttemptObj.getString("SectionName"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "SectionSequence")) {
                        questionAttempt.setSectionSequence(questionAttemptObj.getInt("SectionSequence"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionNo")) {
                        questionAttempt.setQuestionNo(questionAttemptObj.getInt("QuestionNo"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "PaperID")) {
                        questionAttempt.setPaperId(questionAttemptObj.getInt("PaperID"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "IsIntegerType")) {
                        // getBoolean accepts a JSON boolean or the strings "true" and "false" in
                        // any case; anything else throws JSONException.
                        questionAttempt.setIsFIBInteger(questionAttemptObj.getBoolean("IsIntegerType"));
                    }

                    // The option count and the three column counts are read only for qadd entries;
                    // the qupd branch below does not read them.
                    if(CommonUtils.hasJsonKey(questionAttemptObj, "OptionCount"))
                    {
                        questionAttempt.setOptionCount(questionAttemptObj.getInt("OptionCount"));
                    }

                    if(CommonUtils.hasJsonKey(questionAttemptObj, "ColumnACount"))
                    {
                        questionAttempt.setColumnACount(questionAttemptObj.getInt("ColumnACount"));
                    }

                    if(CommonUtils.hasJsonKey(questionAttemptObj, "ColumnBCount"))
                    {
                        questionAttempt.setColumnBCount(questionAttemptObj.getInt("ColumnBCount"));
                    }

                    if(CommonUtils.hasJsonKey(questionAttemptObj, "ColumnCCount"))
                    {
                        questionAttempt.setColumnCCount(questionAttemptObj.getInt("ColumnCCount"));
                    }
                    // Added whether or not QuestionCode was present; nothing here checks that the
                    // entry identifies a question.
                    listQuestionAttempt.add(questionAttempt);
                }
            }
            //endregion qadd Tag

            //region qupd Tag
            if (!accountRoot.isNull("qupd")) {
                // qupd entries are parsed like qadd entries except that QuestionID,
                // PaperQuestionID and the four count fields are not read and the Answer is not
                // normalised for match-the-column questions.
                JSONArray questionAttemptArray = accountRoot.getJSONArray("qupd");

                for (int i = 0; i < questionAttemptArray.length(); i++) {


                    JSONObject questionAttemptObj = questionAttemptArray.getJSONObject(i);
                    // A fresh object per entry, so fields an update omits stay at their defaults
                    // on the object handed to the save call.
                    QuestionAttempt questionAttempt = new QuestionAttempt();

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionCode")) {
                        questionAttempt.setQuestionCode(questionAttemptObj.getString("QuestionCode"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "IncorrectMark")) {
                        questionAttempt.setWrongAns(questionAttemptObj.getString("IncorrectMark"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "CorrectMark")) {
                        questionAttempt.setRightAns(questionAttemptObj.getString("CorrectMark"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionTypeCode")) {
                        questionAttempt.setQuestionType(questionAttemptObj.getString("QuestionTypeCode"));
                    }

                    if (questionAttemptObj.has("Options")) {
                        // Options handling matches the qadd branch: ids 1 to 6 only, and a bad
                        // item stops the remaining options of this question only.
                        optionAttemptArray = questionAttemptObj.getJSONObject("Options");
                        try {
                            if (CommonUtils.hasJsonKey(optionAttemptArray, "OptionItems")) {
                                JSONArray optionAttemptItemsArray = optionAttemptArray.getJSONArray("OptionItems");
                                for (int j = 0; j < optionAttemptItemsArray.length(); j++) {
                                    optionAttemptObj = optionAttemptItemsArray.getJSONObject(j);

                                    int optionId = Integer.parseInt(optionAttemptObj.getString("Id"));

                                    switch (optionId) {
                                        case 1: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption1(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 2: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption2(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 3: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption3(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 4: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption4(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 5: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption5(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                        case 6: {
                                            if (CommonUtils.hasJsonKey(optionAttemptObj, "Value"))
                                                questionAttempt.setOption6(optionAttemptObj.getString("Value"));
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    if (CommonUtils.hasJsonKey(questionAttemptObj, "SkipMark")) {
                        questionAttempt.setSkipMarks(questionAttemptObj.getString("SkipMark"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionText")) {
                        questionAttempt.setQuestionText(questionAttemptObj.getString("QuestionText"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "Explanation")) {
                        questionAttempt.setExplanation(questionAttemptObj.getString("Explanation"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "IsAVSolution")) {
                        questionAttempt.setIsAVExpl(Boolean.parseBoolean(questionAttemptObj.getString("IsAVSolution")));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "IsTextSolution")) {
                        questionAttempt.setIsTextualExpl(Boolean.parseBoolean(questionAttemptObj.getString("IsTextSolution")));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "Answer")) {
                        // Stored as sent; unlike the qadd branch, a match-the-column answer such
                        // as "3:1" is not reordered here.
                        questionAttempt.setAnswerText(questionAttemptObj.getString("Answer"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ProductContentCodeAV")) {
                        questionAttempt.setProductContentCodeAV(questionAttemptObj.getString("ProductContentCodeAV"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ProductContentCodeTAT")) {
                        questionAttempt.setProductContentCodeTAT(questionAttemptObj.getString("ProductContentCodeTAT"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "StartTime")) {
                        questionAttempt.setStartTime(questionAttemptObj.getString("StartTime"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "EndTime")) {
                        questionAttempt.setEndTime(questionAttemptObj.getString("EndTime"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ParagraphText")) {
                        questionAttempt.setParagraphText(questionAttemptObj.getString("ParagraphText"));
                    }

                    String questionPatternCode = (CommonUtils.hasJsonKey(questionAttemptObj, "ParagraphCode")) ? questionAttemptObj.getString("ParagraphCode") : "";
                    questionAttempt.setParagraphCode(questionPatternCode);

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "Direction")) {
                        questionAttempt.setInstructions(questionAttemptObj.getString("Direction"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ColumnA")) {
                        questionAttempt.setMatchA(questionAttemptObj.getString("ColumnA"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ColumnB")) {
                        // As in qadd, a MatchB value read next replaces the ColumnB value.
                        questionAttempt.setMatchB(questionAttemptObj.getString("ColumnB"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "MatchB")) {
                        questionAttempt.setMatchB(questionAttemptObj.getString("MatchB"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "ColumnC")) {
                        questionAttempt.setMatchC(questionAttemptObj.getString("ColumnC"));
                    }

                    if (CommonUtils.hasJsonKey(questionAttemptObj, "PaperSectionID")) {
                        questionAttempt.setSectionId(questionAttemptObj.getInt("PaperSectionID"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "SectionName")) {
                        questionAttempt.setSectionName(questionAttemptObj.getString("SectionName"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "SectionSequence")) {
                        questionAttempt.setSectionSequence(questionAttemptObj.getInt("SectionSequence"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "QuestionNo")) {
                        questionAttempt.setQuestionNo(questionAttemptObj.getInt("QuestionNo"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "PaperID")) {
                        questionAttempt.setPaperId(questionAttemptObj.getInt("PaperID"));
                    }
                    if (CommonUtils.hasJsonKey(questionAttemptObj, "IsIntegerType")) {
                        questionAttempt.setIsFIBInteger(questionAttemptObj.getBoolean("IsIntegerType"));
                    }
                    // Updated questions join the same list as added ones, so the save call below
                    // cannot tell them apart by list.
                    listQuestionAttempt.add(questionAttempt);
                }
            }
            //endregion qupd Tag

            //region qdel Tag
            if (!accountRoot.isNull("qdel")) {
                // qdel holds bare question code strings, not objects; getString also turns a
                // number into its text form.
                JSONArray questionAttemptArray = accountRoot.getJSONArray("qdel");

                for (int i = 0; i < questionAttemptArray.length(); i++) {
                    String questionCode = questionAttemptArray.getString(i);
                    // For USER_TEST_QUESTION_DETAILS requests deletions are skipped; for every
                    // other request type each code is deleted from the assessment database at
                    // once, during parsing and before the adds and updates below are saved.
                    if (requestType != AppScreen.RequestType.USER_TEST_QUESTION_DETAILS)
                        DataManager.getInstance(appContext).getTestDataManager(appContext.getResources().getString(AppResources.StringResourceIds.roboasses_db_name)).deleteQuestion(questionCode);
                }
            }
            //endregion qdel Tag

            //region qimgadd Tag
            if (!accountRoot.isNull("qimgadd")) {
                // Each group names one QuestionCode and carries an ImageList; every image in the
                // list is tagged with that code.
                JSONArray questionImageAddArray = accountRoot.getJSONArray("qimgadd");

                for (int i = 0; i < questionImageAddArray.length(); i++) {

                    String questionCode = "";
                    JSONObject questionImageAddObj = questionImageAddArray.getJSONObject(i);
                    // A group without QuestionCode tags its images with the empty string.
                    if (CommonUtils.hasJsonKey(questionImageAddObj, "QuestionCode")) {
                        questionCode = questionImageAddObj.getString("QuestionCode");
                    }

                    // ImageList is read without a key check, so a group missing it throws and ends
                    // the parse; images collected so far are still saved.
                    JSONArray questionImageObjs = questionImageAddObj.getJSONArray("ImageList");

                    if (questionImageObjs.length() > 0) {
                        for (int j = 0; j < questionImageObjs.length(); j++) {
                            // The group variable is reused for each image object, which is why the
                            // group's QuestionCode is copied into questionCode before this loop
                            // starts.
                            questionImageAddObj = questionImageObjs.getJSONObject(j);
                            QuestionImage questionImage = new QuestionImage();
                            questionImage.setQuestionCode(questionCode);

                            // ImageName and DataUri are both optional; an image with neither is
                            // still added with only its question code.
                            if (CommonUtils.hasJsonKey(questionImageAddObj, "ImageName")) {
                                questionImage.setImageName(questionImageAddObj.getString("ImageName"));
                            }
                            if (CommonUtils.hasJsonKey(questionImageAddObj, "DataUri")) {
                                questionImage.setImageDataUri(questionImageAddObj.getString("DataUri"));
                            }
                            listQuestionImage.add(questionImage);
                        }
                    }
                }
            }
            //endregion qimgadd Tag

            //region qimgupd Tag
            if (!accountRoot.isNull("qimgupd")) {
                // Handled the same way as qimgadd, and its images go into the same list, so added
                // and updated images are saved together.
                JSONArray questionImageUpdateArray = accountRoot.getJSONArray("qimgupd");

                for (int i = 0; i < questionImageUpdateArray.length(); i++) {

                    String questionCode = "";
                    JSONObject questionImageUpdateObj = questionImageUpdateArray.getJSONObject(i);
                    if (CommonUtils.hasJsonKey(questionImageUpdateObj, "QuestionCode")) {
                        questionCode = questionImageUpdateObj.getString("QuestionCode");
                    }

                    JSONArray questionImageObjs = questionImageUpdateObj.getJSONArray("ImageList");

                    if (questionImageObjs.length() > 0) {
                        for (int j = 0; j < questionImageObjs.length(); j++) {
                            questionImageUpdateObj = questionImageObjs.getJSONObject(j);
                            QuestionImage questionImage = new QuestionImage();
                            questionImage.setQuestionCode(questionCode);

                            if (CommonUtils.hasJsonKey(questionImageUpdateObj, "ImageName")) {
                                questionImage.setImageName(questionImageUpdateObj.getString("ImageName"));
                            }
                            if (CommonUtils.hasJsonKey(questionImageUpdateObj, "DataUri")) {
                                questionImage.setImageDataUri(questionImageUpdateObj.getString("DataUri"));
                            }
                            listQuestionImage.add(questionImage);
                        }
                    }
                }
            }
            //endregion qimgupd Tag
        } catch (JSONException ex) {
            // Only JSON errors land here; questions and images collected before the failure are
            // still saved below.
            ex.printStackTrace();
        }

        // The request type picks the target: USER_TEST_QUESTION_DETAILS writes to the product
        // database, every other type to the database named by roboasses_db_name, which also
        // receives the user code, sync flag, paper URL and partial-test flag.
        if (listQuestionAttempt.size() > 0) {

            if (requestType == AppScreen.RequestType.USER_TEST_QUESTION_DETAILS) {
                String appDBName = CommonUtils.getProductDbName(appContext);
                // The product database save takes only the list; the user code, sync flag and URL
                // are not passed on this branch.
                DataManager.getInstance(appContext).openDatabase(appDBName, false).saveQuestionAttempts(listQuestionAttempt);
            } else {
                String asesDBName = appContext.getResources().getString(AppResources.StringResourceIds.roboasses_db_name);
                DataManager.getInstance(appContext).getTestDataManager(asesDBName).saveQuestionAttempts(listQuestionAttempt, userCode, isSync, testPaperURL, isTestPartially, appContext);
            }
        }

        // Images follow the same routing as questions, with the same request type check.
        if (listQuestionImage.size() > 0) {
            if (requestType == AppScreen.RequestType.USER_TEST_QUESTION_DETAILS) {
                String appDBName = CommonUtils.getProductDbName(appContext);
                DataManager.getInstance(appContext).openDatabase(appDBName, false).saveQuestionImages(listQuestionImage);
            } else {
                String asesDBName = appContext.getResources().getString(AppResources.StringResourceIds.roboasses_db_name);
                DataManager.getInstance(appContext).getTestDataManager(asesDBName).saveQuestionImages(listQuestionImage);

            }
        }

        // Returned whether or not anything was saved, so a caller cannot use it to tell whether
        // the payload held questions.
        return testPaperURL;
    }

    /**
     * Returns the empty string without touching the database when groupId is empty or null.
     */
    public String lookupValue(String groupId, String folderName, String refID, Context appContext) {
        String groupName = "";
        if (!TextUtils.isEmpty(groupId)) {
            String dbName = CommonUtils.getProductDbName(appContext);
            // Otherwise the result of updateAnswersheetServerId is returned, with the current user
            // code added as the fourth argument.
            groupName = getDbHelper(appContext).openDatabase(dbName, false)
                    .updateAnswersheetServerId(groupId, folderName, refID, CommonUtils.getUserCode(appContext));
        }
        return groupName;
    }

    public String updateValue(String groupId, String folderName, String refID, String currentDate, Context appContext) {
        // Writes only when refID is non-empty.
        if (!TextUtils.isEmpty(refID)) {
            String dbName = CommonUtils.getProductDbName(appContext);
            getDbHelper(appContext).openDatabase(dbName, false)
                    .updateSummaryId(groupId, folderName, refID, currentDate);
        }
        // Returns groupId unchanged whether or not the update ran.
        return groupId;
    }

    public ArrayList<UserActivity> getContentActivityList(Context appContext) {
        String userCode = CommonUtils.getUserCode(appContext);
        String dbName = CommonUtils.getProductDbName(appContext);
        // Reads the current user's unsynced activity rows from the product database; the empty
        // second argument is passed as it is.
        return getDbHelper(appContext).openDatabase(dbName, false).getUnsyncedActivities(userCode, "");
    }

    public void saveConfig(String jsonConfig, Context appContext) {
        if (appContext.getResources().getBoolean(AppResources.BoolResourceIds.is_read_offline_json)) {
            jsonConfig = CommonUtils.readAssetFile(appContext, "appjs/config.json");
        }
        JSONObject configObj;
        try {
            JSONObject rootObj = new JSONObject(jsonConfig);
            // getJSONObject throws when "config" is missing or not an object, and then no setting
            // below is written.
            configObj = rootObj.getJSONObject("config");

            if (CommonUtils.hasJsonKey(configObj, "today")) {
                // The server date is parsed and re-formatted with the same pattern; this turns any
                // value the parser accepts into the canonical form. SimpleDateFormat is lenient by
                // default, so out-of-range fields roll over instead of failing.
                SimpleDateFormat dtFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // parse reads from the start of the string and ignores trailing text, so extra
                    // characters after a valid date and time are dropped.
                    Date date = dtFormatter.parse(configObj.getString("today"));
                    SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String appDate = targetFormat.format(date);


                    PrefUtils.saveValue("pref_today_date", appDate, appContext);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A date that does not parse is replaced by the device's current time, so
                    // pref_today_date is still written whenever "today" is present.
                    SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String appDate = targetFormat.format(new Date());
                    PrefUtils.saveValue("pref_today_date", appDate, appContext);
                }
            }

            // Each setting is written only when present; an absent key keeps whatever value the
            // preference already held from an earlier call.
            if (CommonUtils.hasJsonKey(configObj, "apirooturl")) {
                PrefUtils.saveValue("pref_api_root_url", configObj.getString("apirooturl"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "videoencurl")) {
                PrefUtils.saveValue("pref_video_enc_url", configObj.getString("videoencurl"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "is_ebook_enable")) {
                // Boolean settings use getBoolean, which takes a JSON boolean or the strings
                // "true" and "false"; other values throw and stop the settings after it.
                PrefUtils.saveValue("pref_is_ebook_enable", configObj.getBoolean("is_ebook_enable"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "is_dummy_ebook_enable")) {
                PrefUtils.saveValue("pref_is_dummy_ebook_enable", configObj.getBoolean("is_dummy_ebook_enable"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "estore_native")) {
                PrefUtils.saveValue("pref_estore_native", configObj.getBoolean("estore_native"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "store_url")) {
                PrefUtils.saveValue("pref_store_url", configObj.getString("store_url"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "store_url_renew")) {
                PrefUtils.saveValue("pref_store_url_renew", configObj.getString("store_url_renew"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "store_url_dynamic_test")) {
                PrefUtils.saveValue("pref_store_url_dynamic_test", configObj.getString("store_url_dynamic_test"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "group_native")) {
                PrefUtils.saveValue("pref_group_native", configObj.getBoolean("group_native"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "group_url")) {
                PrefUtils.saveValue("pref_group_url", configObj.getString("group_url"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "dynamic_test_url")) {
                PrefUtils.saveValue("pref_dynamic_test_url", configObj.getString("dynamic_test_url"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "no_of_days_attendance_allowed")) {
                // These numeric settings arrive as strings and go through Integer.parseInt; a
                // non-numeric value throws NumberFormatException, which the JSONException handler
                // below does not catch.
                PrefUtils.saveValue("pref_no_of_days_attendance_allowed", Integer.parseInt(configObj.getString("no_of_days_attendance_allowed")), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "vnotes_minimum_position")) {
                PrefUtils.saveValue("pref_vnotes_minimum_position", Integer.parseInt(configObj.getString("vnotes_minimum_position")), appContext);
            }
            if (CommonUtils.hasJsonKey(configObj, "external_test_solution_path")) {
                PrefUtils.saveValue("pref_external_test_solution_path", configObj.getString("external_test_solution_path"), appContext);
            }
            if (CommonUtils.hasJsonKey(configObj, "otp_waiting_time")) {
                PrefUtils.saveValue("pref_otp_waiting_time", Integer.parseInt(configObj.getString("otp_waiting_time")), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "is_referal_show")) {
                PrefUtils.saveValue("pref_config_is_referal_show", configObj.getBoolean("is_referal_show"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "saved_video_played_count")) {
                // Read with getInt, unlike the string-parsed counts above, and stored under
                // pref_config_saved_video_total_count, a key that differs from the JSON name.
                PrefUtils.saveValue("pref_config_saved_video_total_count", configObj.getInt("saved_video_played_count"), appContext);
            }

            if (CommonUtils.hasJsonKey(configObj, "portrait_mode")) {
                // The portrait_mode value is kept as pref_portrait_mode_enabled.
                PrefUtils.saveValue("pref_portrait_mode_enabled", configObj.getBoolean("portrait_mode"), appContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveBatches(String batchData, String phoneNumber, Context appContext) {
        JSONObject batchDataObj, accountRoot;
        JSONArray batchDataArray;
        ArrayList<UserBatch> listBatches = new ArrayList<>();
        // Stays true only while none of add, upd or del has an entry; it decides whether the ludt
        // date is stored.
        boolean finished = true;
        try {
            accountRoot = new JSONObject(batchData);

            if (!accountRoot.isNull("add")) {
                // Added batches; each field is copied only when present.
                batchDataArray = accountRoot.getJSONArray("add");
                for (int i = 0; i < batchDataArray.length(); i++) {
                    UserBatch ue = new UserBatch();
                    batchDataObj = batchDataArray.getJSONObject(i);

                    if (CommonUtils.hasJsonKey(batchDataObj, "BatchCode")) {
                        ue.setUserBatchCode(batchDataObj.getString("BatchCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "ClassRoomProductCode")) {
                        ue.setClassRoomProductCode(batchDataObj.getString("ClassRoomProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "CenterName")) {
                        ue.setCenterName(batchDataObj.getString("CenterName"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "ProductCode")) {
                        ue.setProductCode(batchDataObj.getString("ProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "BatchName")) {
                        ue.setUserBatchName(batchDataObj.getString("BatchName"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "CenterCode")) {
                        ue.setCenterCode(batchDataObj.getString("CenterCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "UserCode")) {
                        ue.setUserCode(batchDataObj.getString("UserCode"));
                    }
                    // The mode tag travels with each batch so saveUserBatches can tell adds,
                    // updates and deletes apart in one list.
                    ue.setMode(AppScreen.Mode.ADD);
                    listBatches.add(ue);
                    // Set inside the loop, so an empty add array leaves finished unchanged.
                    finished = false;
                }
            }

            if (!accountRoot.isNull("upd")) {
                // Updated batches carry the same fields as added ones.
                batchDataArray = accountRoot.getJSONArray("upd");
                for (int i = 0; i < batchDataArray.length(); i++) {
                    UserBatch ue = new UserBatch();
                    batchDataObj = batchDataArray.getJSONObject(i);

                    if (CommonUtils.hasJsonKey(batchDataObj, "BatchCode")) {
                        ue.setUserBatchCode(batchDataObj.getString("BatchCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "ClassRoomProductCode")) {
                        ue.setClassRoomProductCode(batchDataObj.getString("ClassRoomProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "CenterName")) {
                        ue.setCenterName(batchDataObj.getString("CenterName"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "ProductCode")) {
                        ue.setProductCode(batchDataObj.getString("ProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "BatchName")) {
                        ue.setUserBatchName(batchDataObj.getString("BatchName"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "CenterCode")) {
                        ue.setCenterCode(batchDataObj.getString("CenterCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "UserCode")) {
                        ue.setUserCode(batchDataObj.getString("UserCode"));
                    }
                    // Updates share listBatches with adds, told apart only by this mode.
                    ue.setMode(AppScreen.Mode.UPDATE);
                    listBatches.add(ue);
                    finished = false;
                }
            }

            if (!accountRoot.isNull("del")) {
                // Deleted batches are parsed in full and passed to saveUserBatches tagged DELETE,
                // rather than removed here.
                batchDataArray = accountRoot.getJSONArray("del");
                for (int i = 0; i < batchDataArray.length(); i++) {
                    UserBatch ue = new UserBatch();
                    batchDataObj = batchDataArray.getJSONObject(i);

                    if (CommonUtils.hasJsonKey(batchDataObj, "BatchCode")) {
                        ue.setUserBatchCode(batchDataObj.getString("BatchCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "ClassRoomProductCode")) {
                        ue.setClassRoomProductCode(batchDataObj.getString("ClassRoomProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "CenterName")) {
                        ue.setCenterName(batchDataObj.getString("CenterName"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "ProductCode")) {
                        ue.setProductCode(batchDataObj.getString("ProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "BatchName")) {
                        ue.setUserBatchName(batchDataObj.getString("BatchName"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "CenterCode")) {
                        ue.setCenterCode(batchDataObj.getString("CenterCode"));
                    }

                    if (CommonUtils.hasJsonKey(batchDataObj, "UserCode")) {
                        ue.setUserCode(batchDataObj.getString("UserCode"));
                    }
                    ue.setMode(AppScreen.Mode.DELETE);
                    listBatches.add(ue);
                    finished = false;
                }
            }

            // The date is stored per user under "<userCode>_batch_date" only when at least one
            // batch arrived, so an empty response does not move it forward.
            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String userCode = CommonUtils.getUserCode(appContext);
                PrefUtils.saveValue(String.format("%1$s_batch_date", userCode), date, appContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Batches go to the student database, not the product database, together with the phone
        // number.
        if (listBatches.size() > 0) {
            DataManager db = getDbHelper(appContext);
            String databaseName = appContext.getResources().getString(AppResources.StringResourceIds.student_db_name);
            db.getDatabase(databaseName).saveUserBatches(listBatches, phoneNumber);
        }
    }

    public boolean saveTestData(String jsonTestData, AppScreen.RequestType requestType, Context appContext) {

        JSONObject testElementObj, testQuestionElementObj, accountRoot;
        JSONArray testElementsArray, testQuestionArrayElement;
        ArrayList<TestResult> listTestResult = new ArrayList<>();
        // finished turns false as soon as TestData exists, even if the array is empty; the method
        // returns true only when TestData is missing, null, or the root fails to parse.
        boolean finished = true;
        try {
            accountRoot = new JSONObject(jsonTestData);

            if (!accountRoot.isNull("TestData")) {
                finished = false;
                testElementsArray = accountRoot.getJSONArray("TestData");
                for (int i = 0; i < testElementsArray.length(); i++) {
                    TestResult testResult = new TestResult();
                    testElementObj = testElementsArray.getJSONObject(i);
                    //region TestResult

                    if (CommonUtils.hasJsonKey(testElementObj, "TestType")) {
                        // TestType is turned into its marker code, so "EOL" is stored as "04" and
                        // an unknown type as the empty string.
                        testResult.setTestType(toMarkerCode(testElementObj.getString("TestType")));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "ObjTestScoreIndividualDetailsId")) {
                        // Both server ids, for the individual score row and the summary row, are
                        // kept as strings.
                        testResult.setTestScoreIndividualID(testElementObj.getString("ObjTestScoreIndividualDetailsId"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "UserCode")) {
                        testResult.setUserCode(testElementObj.getString("UserCode"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "CenterCode")) {
                        testResult.setCenterCode(testElementObj.getString("CenterCode"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "BatchCode")) {
                        testResult.setBatchCode(testElementObj.getString("BatchCode"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "ProductCode")) {
                        testResult.setProductCode(testElementObj.getString("ProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "ProductContentCode")) {
                        testResult.setProductContentCode(testElementObj.getString("ProductContentCode"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "TestCode")) {
                        testResult.setTestCode(testElementObj.getString("TestCode"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "TestActualDuration")) {
                        testResult.setTestActualDuration(testElementObj.getString("TestActualDuration"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "TestTotalMarks")) {
                        testResult.setTestTotalMarks(testElementObj.getString("TestTotalMarks"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "MarksObtained")) {
                        testResult.setMarksObtained(testElementObj.getString("MarksObtained"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "TotalQuestion")) {
                        testResult.setTotalQuestion(testElementObj.getString("TotalQuestion"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "SkipQuestionCount")) {
                        testResult.setSkipQuestionCount(testElementObj.getString("SkipQuestionCount"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "RightAnswerCount")) {
                        testResult.setRightAnswerCount(testElementObj.getString("RightAnswerCount"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "WrongAnswerCount")) {
                        testResult.setWrongAnswerCount(testElementObj.getString("WrongAnswerCount"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "Percentage")) {
                        testResult.setPercentage(testElementObj.getString("Percentage"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "AttemptedTestDate")) {
                        testResult.setAttemptedTestDate(testElementObj.getString("AttemptedTestDate"));
                    }

                    if (CommonUtils.hasJsonKey(testElementObj, "ObjTestScoreSummaryDetailsId")) {
                        testResult.setTestSummeryDetailID(testElementObj.getString("ObjTestScoreSummaryDetailsId"));
                    }

                    //endregion TestResult

                    //region Question
                    ArrayList<QuestionAttempt> lstQuestionAttempt = new ArrayList<>();
                    // A result whose Question key is missing or null still gets an empty question
                    // list below.
                    if (!testElementObj.isNull("Question")) {

                        testQuestionArrayElement = testElementObj.getJSONArray("Question");
                        for (int j = 0; j < testQuestionArrayElement.length(); j++) {
                            QuestionAttempt questionAttempt = new QuestionAttempt();
                            testQuestionElementObj = testQuestionArrayElement.getJSONObject(j);

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "ObjTestResultDetailsId")) {
                                // The server's result detail id becomes the question's activity
                                // id.
                                questionAttempt.setQuestionActivityID(testQuestionElementObj.getString("ObjTestResultDetailsId"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "QuestionCode")) {
                                questionAttempt.setQuestionCode(testQuestionElementObj.getString("QuestionCode"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "IsQuestionSkipped")) {
                                // These flags compare case-insensitively with "true", so "TRUE"
                                // counts, while "1" or any other string counts as false.
                                questionAttempt.setIsSkip(testQuestionElementObj.getString("IsQuestionSkipped").equalsIgnoreCase("true"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "IsAnsweredCorrect")) {
                                questionAttempt.setIsAnswerCorrect(testQuestionElementObj.getString("IsAnsweredCorrect").equalsIgnoreCase("true"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "AttemptedAnswer")) {
                                questionAttempt.setAttemptedAns(testQuestionElementObj.getString("AttemptedAnswer"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "QuestionMarks")) {
                                // The marks available and the marks obtained for the question both
                                // stay as strings.
                                questionAttempt.setQuestionmarks(testQuestionElementObj.getString("QuestionMarks"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "QuestionMarksObtained")) {
                                questionAttempt.setQuestionMarksObtained(testQuestionElementObj.getString("QuestionMarksObtained"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "IsTextualSolnViewed")) {
                                questionAttempt.setIsTextualSolnViewed(testQuestionElementObj.getString("IsTextualSolnViewed").equalsIgnoreCase("true"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "IsAVSolnViewed")) {
                                questionAttempt.setIsAVSolnViewed(testQuestionElementObj.getString("IsAVSolnViewed").equalsIgnoreCase("true"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "QuestionDuration")) {
                                // Read with getInt, so a non-numeric duration ends the parse;
                                // results already collected are still saved.
                                questionAttempt.setQuestionDuration(testQuestionElementObj.getInt("QuestionDuration"));
                            }

                            if (CommonUtils.hasJsonKey(testQuestionElementObj, "AnswerOrderSeq")) {
                                questionAttempt.setUserAnswerOptionOrder(testQuestionElementObj.getString("AnswerOrderSeq"));
                            }

                            lstQuestionAttempt.add(questionAttempt);
                        }
                    }

                    // Each result carries its own question list, even when it is empty.
                    testResult.setQuestionList(lstQuestionAttempt);
                    //endregion Question

                    listTestResult.add(testResult);
                }
            }

            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String userCode = CommonUtils.getUserCode(appContext);
                // Only the three content-restore request types store the date, each under its own
                // "<user>_<product>_test_..._restore" key; other request types still save results
                // but store no date.
                switch (requestType) {
                    case USER_TEST_EOM_CONTENT_RESTORE:
                        String productCode = CommonUtils.getProductCode(appContext);
                        PrefUtils.saveValue(String.format("%1$s_%2$s_test_eom_restore", userCode, productCode), date, appContext);
                        break;
                    case USER_TEST_EOL_CONTENT_RESTORE:
                        String productCode1 = CommonUtils.getProductCode(appContext);
                        PrefUtils.saveValue(String.format("%1$s_%2$s_test_eol_restore", userCode, productCode1), date, appContext);
                        break;
                    case USER_TEST_EOC_CONTENT_RESTORE:
                        String productCode2 = CommonUtils.getProductCode(appContext);
                        PrefUtils.saveValue(String.format("%1$s_%2$s_test_eoc_restore", userCode, productCode2), date, appContext);
                        break;
                    default:
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listTestResult.size() > 0) {

            String dbName = CommonUtils.getProductDbName(appContext);

            // Results are saved one at a time, each through a fresh openDatabase call on the
            // product database.
            for (TestResult testResult : listTestResult) {
                DataManager.getInstance(appContext).openDatabase(dbName, false).saveTestResult(testResult);
            }
        }
        // The caller can treat true as "nothing more to fetch", since it means no TestData array
        // arrived.
        return finished;
    }

    public ArrayList<Boolean> getContentStatusList(Context appContext) {
        String userCode = CommonUtils.getUserCode(appContext);
        String dbName = CommonUtils.getProductDbName(appContext);
        // Reads the current user's unsynced record flags from the product database; the empty
        // second argument is passed as it is.
        return getDbHelper(appContext).openDatabase(dbName, false).getUnsyncedRecordFlags(userCode, "");
    }

    /*
     * Stores the raw course data and saves the course categories
     * with their boards and courses
     * */
    public void saveUserCourseData(String jsonCourseData, Context appContext) {
        // The raw payload is stored before parsing, so it is kept even when parsing fails
        // part-way.
        PrefUtils.saveValue("pref_key_user_course_data", jsonCourseData, appContext);
        try {
            JSONObject accountRoot = new JSONObject(jsonCourseData);
            // Uses has, so a JSON null "add" passes this check and getJSONArray then throws,
            // caught below.
            if (accountRoot.has("add")) {
                JSONArray categoryArray = accountRoot.getJSONArray("add");
                // ludt is read before any category and without a check; if it is missing the whole
                // add block is abandoned and no category is saved.
                PrefUtils.saveValue("pref_key_user_course_update_time", accountRoot.getString("ludt"), appContext);
                ArrayList<Category> listCategories = new ArrayList<>();
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject categoryObj = categoryArray.getJSONObject(i);
                    Category category = new Category();
                    // courseCategory is fetched without a check, so a category entry missing it
                    // throws; only its id and name are optional.
                    if (categoryObj.getJSONObject("courseCategory").has("id")) {
                        category.setCategoryCode(categoryObj.getJSONObject("courseCategory").getString("id"));
                    }
                    if (categoryObj.getJSONObject("courseCategory").has("name")) {
                        category.setCategoryName(categoryObj.getJSONObject("courseCategory").getString("name"));
                    }
                    // The board array and each board's code and name are required; one missing key
                    // stops the parse and nothing is saved.
                    JSONArray boardArray = categoryObj.getJSONArray("board");
                    ArrayList<Board> listBoards = new ArrayList<>();
                    for (int j = 0; j < boardArray.length(); j++) {
                        JSONObject boardObj = boardArray.getJSONObject(j);
                        Board board = new Board();
                        board.setBoardCode(boardObj.getString("BoardCode"));
                        board.setBoardName(boardObj.getString("BoardName"));
                        JSONArray courseArray = boardObj.getJSONArray("course");
                        ArrayList<Product> listCourses = new ArrayList<>();
                        for (int k = 0; k < courseArray.length(); k++) {
                            JSONObject courseObj = courseArray.getJSONObject(k);
                            Product course = new Product();
                            // Every course gets subscription type "1", and its code and name are
                            // copied into both the product and the course fields.
                            course.setSubscriptionType("1");
                            course.setProductCode(courseObj.getString("CourseCode"));
                            course.setProductName(courseObj.getString("CourseName"));
                            course.setCourseCode(courseObj.getString("CourseCode"));
                            course.setCourseDisplayName(courseObj.getString("CourseName"));
                            listCourses.add(course);
                        }
                        board.setProductList(listCourses);
                        listBoards.add(board);
                    }
                    category.setBoardList(listBoards);
                    listCategories.add(category);
                }
                // saveCategories is called on DataManager itself rather than on an opened
                // database, and only after every category has parsed.
                DataManager.getInstance(appContext).saveCategories(listCategories);
                return;
            }
        } catch (Exception e) {
            // Catches every exception, runtime ones included, so a malformed payload only leaves
            // the raw copy stored at the start.
            e.printStackTrace();
        }
    }

    public ArrayList<TestResult> getTestScores(Context appContext) {
        String userCode = CommonUtils.getUserCode(appContext);
        String dbName = CommonUtils.getProductDbName(appContext);

        // Reads the current user's test results from the product database; the empty second
        // argument is passed as it is.
        return getDbHelper(appContext).openDatabase(dbName, false).getTestResults(userCode, "");
    }

    public String saveVersionUpdate(String jsonData, Context appContext) {
        // With is_read_offline_json set, the bundled appjs/VersionUpdate.json asset replaces the
        // argument.
        if (appContext.getResources().getBoolean(AppResources.BoolResourceIds.is_read_offline_json)) {
            jsonData = CommonUtils.readAssetFile(appContext, "appjs/VersionUpdate.json");
        }

        // This becomes "true" when anything below throws, including a null result from Gson or a
        // missing structure list. An exception therefore reports "true" together with whatever
        // count string had been built before it.
        String isAnyFail = "false";
        String versionUpdation = "";
        try {
            // Gson maps the payload onto ContentUpdate by field name; an empty string makes
            // fromJson return null, which the next steps dereference.
            Gson g = new Gson();
            Type t = new TypeToken<ContentUpdate>() {
            }.getType();

            ContentUpdate contentUpdate = g.fromJson(jsonData, t);
            String dbName = CommonUtils.getProductDbName(appContext);

            // Passes true as openDatabase's second argument, where every other call in this class
            // passes false.
            DataManager.getInstance(appContext).openDatabase(dbName, true).saveContentUpdate(contentUpdate);

            // Stored under "<user>_<product>_content_structure", the key checkDownloadDiffs
            // compares with the server's ContentMaster date.
            if (contentUpdate.getLastUpdatedTime() != null) {
                String userCode = CommonUtils.getUserCode(appContext);
                String productCode = CommonUtils.getProductCode(appContext);
                PrefUtils.saveValue(String.format("%1$s_%2$s_content_structure", userCode, productCode), contentUpdate.getLastUpdatedTime(), appContext);
            }

            // Builds '#' followed by twelve counts, each with a trailing comma: added then deleted
            // modules, subjects, chapters, topics, subtopics and product content details. Three
            // added modules and nothing else give "#3,0,0,0,0,0,0,0,0,0,0,0,". Each of the twelve
            // lists must be non-null or the catch below runs.
            String addDeleteCounts = "#"
                    + contentUpdate.getAddContentStructure().getModuleVo().size() + ","
                    + contentUpdate.getDeleteContentStructure().getModuleVo().size() + ","
                    + contentUpdate.getAddContentStructure().getSubjectVo().size() + ","
                    + contentUpdate.getDeleteContentStructure().getSubjectVo().size() + ","
                    + contentUpdate.getAddContentStructure().getChapterVo().size() + ","
                    + contentUpdate.getDeleteContentStructure().getChapterVo().size() + ","
                    + contentUpdate.getAddContentStructure().getTopicVo().size() + ","
                    + contentUpdate.getDeleteContentStructure().getTopicVo().size() + ","
                    + contentUpdate.getAddContentStructure().getSubTopicVo().size() + ","
                    + contentUpdate.getDeleteContentStructure().getSubTopicVo().size() + ","
                    + contentUpdate.getAddContentStructure().getProductContentDetailVo().size() + ","
                    + contentUpdate.getDeleteContentStructure().getProductContentDetailVo().size() + ",";
            // The database version, when present, follows the last comma, as in
            // "#3,0,0,0,0,0,0,0,0,0,0,0,7".
            if (contentUpdate.getDatabaseVersion() != null) {
                versionUpdation = addDeleteCounts + contentUpdate.getDatabaseVersion();
            } else {
                versionUpdation = addDeleteCounts;
            }
            // The add structure's fail status becomes the prefix, with "true" used when its text
            // is empty. A fail status of "false" and version "7" give a result of
            // "false#3,0,0,0,0,0,0,0,0,0,0,0,7".
            isAnyFail = !TextUtils.isEmpty(contentUpdate.getAddContentStructure().getFailStatus().toString()) ? contentUpdate.getAddContentStructure().getFailStatus().toString() : "true";
        } catch (Exception ex) {
            ex.printStackTrace();
            isAnyFail = "true";
        }
        // An exception thrown before the counts are built gives just "true", because
        // versionUpdation is still empty.
        return isAnyFail + versionUpdation;
    }

    public StudentProfile saveUserDetails(String userDetail, Context appContext) {

        // Created before parsing and returned even when parsing fails, so the caller gets a partly
        // filled or empty profile, never null.
        StudentProfile user = new StudentProfile();

        // With is_read_offline_json set, the bundled appjs/UserDetails.json asset replaces the
        // argument.
        if (appContext.getResources().getBoolean(AppResources.BoolResourceIds.is_read_offline_json)) {
            userDetail = CommonUtils.readAssetFile(appContext, "appjs/UserDetails.json");
        }
        JSONObject accountRoot;
        try {
            accountRoot = new JSONObject(userDetail);

            if (CommonUtils.hasJsonKey(accountRoot, "CountryName")) {
                user.setCountryName(accountRoot.getString("CountryName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "UserCode")) {
                user.setUserCode(accountRoot.getString("UserCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "TotalFees")) {
                user.setTotalFees(accountRoot.getString("TotalFees"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "CityName")) {
                user.setCityName(accountRoot.getString("CityName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "CustomerCode")) {
                user.setCustomerCode(accountRoot.getString("CustomerCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "CityCode")) {
                user.setCityCode(accountRoot.getString("CityCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "LastName")) {
                user.setLName(accountRoot.getString("LastName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "CenterName")) {
                // CenterName is stored as the student's current centre.
                user.setCurrentCenter(accountRoot.getString("CenterName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "StudentCode")) {
                user.setStudentCode(accountRoot.getString("StudentCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "StateCode")) {
                user.setStateCode(accountRoot.getString("StateCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "StateName")) {
                user.setStateName(accountRoot.getString("StateName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PaymentPending")) {
                user.setPaymentPending(accountRoot.getString("PaymentPending"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "MiddleName")) {
                user.setMName(accountRoot.getString("MiddleName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "DateOfAdmission")) {
                user.setDateOfAdmission(accountRoot.getString("DateOfAdmission"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "FirstName")) {
                user.setFName(accountRoot.getString("FirstName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "SBEntryCode")) {
                user.setSBEntryCode(accountRoot.getString("SBEntryCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "CountryCode")) {
                user.setCountryCode(accountRoot.getString("CountryCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PaymentMade")) {
                user.setPaymentMade(accountRoot.getString("PaymentMade"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "CenterCode")) {
                user.setCenterCode(accountRoot.getString("CenterCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "EmailId")) {
                user.setEmailId(accountRoot.getString("EmailId"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "ContactNo1")) {
                user.setContactNo1(accountRoot.getString("ContactNo1"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "ContactNo2")) {
                user.setContactNo2(accountRoot.getString("ContactNo2"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "UserName")) {
                // UserName becomes the login id.
                user.setLoginId(accountRoot.getString("UserName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "InstitutionId")) {
                // InstitutionId goes to preferences rather than the profile, keyed by the user
                // code read above; if UserCode was absent, String.format writes "null" into the
                // key.
                PrefUtils.saveValue(String.format("%1$s_user_institution_id", user.getUserCode()), accountRoot.getInt("InstitutionId"), appContext);
            }

            if (CommonUtils.hasJsonKey(accountRoot, "ProfilePic")) {
                // The profile picture is kept as the URL the server sent.
                user.setProfilePicUrl(accountRoot.getString("ProfilePic"));
            }

            // The profile is saved to the student database only when the whole payload parsed; a
            // JSONException skips the save, but the profile is still returned.
            String databaseName = appContext.getResources().getString(AppResources.StringResourceIds.student_db_name);

            DataManager db = DataManager.getInstance(appContext);
            db.getDatabase(databaseName).saveStudentProfile(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    public void saveCourseProducts(String jsonCourseProducts, Context appContext) {
        JSONObject courseProductObj, accountRoot;
        JSONArray courseProductArray;
        ArrayList<Product> listProducts = new ArrayList<>();
        // Read once here for the database calls; the preference keys below fetch the user code
        // again on each use.
        String userCode = CommonUtils.getUserCode(appContext);
        try {
            accountRoot = new JSONObject(jsonCourseProducts);

            // Only "add" is read; products the server stops sending are handled by the
            // replace-or-delete step after parsing, not by an upd or del array.
            if (!accountRoot.isNull("add")) {
                courseProductArray = accountRoot.getJSONArray("add");
                for (int i = 0; i < courseProductArray.length(); i++) {
                    Product product = new Product();
                    courseProductObj = courseProductArray.getJSONObject(i);

                    if (CommonUtils.hasJsonKey(courseProductObj, "ClassProductName")) {
                        product.setClassProductName(courseProductObj.getString("ClassProductName"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "ValidityStartDate")) {
                        product.setValidityStartDate(courseProductObj.getString("ValidityStartDate"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "UserCode")) {
                        product.setUserCode(courseProductObj.getString("UserCode"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "ProductCode")) {
                        product.setProductCode(courseProductObj.getString("ProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "UserProductCode")) {
                        product.setUserProductCode(courseProductObj.getString("UserProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "CustomerCode")) {
                        product.setCustomerCode(courseProductObj.getString("CustomerCode"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "CourseName")) {
                        product.setCourseName(courseProductObj.getString("CourseName"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "CourseDisplayName")) {
                        product.setCourseDisplayName(courseProductObj.getString("CourseDisplayName"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "IsAssessment")) {
                        // Boolean.parseBoolean and the equalsIgnoreCase checks below give the same
                        // result: true only for "true" in any case.
                        product.setAssessment(Boolean.parseBoolean(courseProductObj.getString("IsAssessment")));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "IsOnline")) {
                        product.setOnline(courseProductObj.getString("IsOnline").equalsIgnoreCase("true"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "IsSubScription")) {
                        product.setMonthlySubscription(courseProductObj.getString("IsSubScription").equalsIgnoreCase("true"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "ClassProductCode")) {
                        product.setClassProductCode(courseProductObj.getString("ClassProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "SubjectCodes")) {
                        String subject = courseProductObj.getString("SubjectCodes");
                        // SubjectCodes arrive wrapped in one character at each end, which
                        // stripQuotes removes; "\"PHY,CHE\"" is stored as "PHY,CHE".
                        product.setSubjectLists(stripQuotes(subject));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "ProductPlatformCode")) {
                        product.setProductPlatformCode(courseProductObj.getString("ProductPlatformCode"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "CourseCode")) {
                        product.setCourseCode(courseProductObj.getString("CourseCode"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "ValidityEndDate")) {
                        product.setValidityEndDate(courseProductObj.getString("ValidityEndDate"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "InstallationMedia")) {
                        product.setInstallationMedia(courseProductObj.getString("InstallationMedia"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "ProductName")) {
                        product.setProductName(courseProductObj.getString("ProductName"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "AssignedProductVersionId")) {
                        product.setAssignedProductVersionId(courseProductObj.getString("AssignedProductVersionId"));
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "ValidityEndDateInitial")) {
                        product.setValidityEndDateInitial(courseProductObj.getString("ValidityEndDateInitial"));
                    }

                    // Subscription type defaults to "1" and is overwritten only when the payload
                    // supplies one.
                    product.setSubscriptionType("1");
                    if (CommonUtils.hasJsonKey(courseProductObj, "SubscriptionType")) {
                        product.setSubscriptionType(courseProductObj.getString("SubscriptionType"));
                    }

                    // Every product from the payload is tagged ADD.
                    product.setMode(AppScreen.Mode.ADD);

                    if (CommonUtils.hasJsonKey(courseProductObj, "CourseVersion")) {
                        // CourseVersion is stored as the product's database version.
                        product.setDatabaseVersion(courseProductObj.getString("CourseVersion"));
                    }


                    // The feature flags below go straight to preferences during parsing, keyed by
                    // user code and product code; if ProductCode was absent the key contains
                    // "null". They are written even if a later product fails to parse.
                    if (CommonUtils.hasJsonKey(courseProductObj, "isStoreEnabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_user_isstore_enabled", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("isStoreEnabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "isGroupEnabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_user_isgroup_enabled", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("isGroupEnabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "lecture_schedule_type")) {
                        String prefKey = String.format("%1$s_%2$s_pref_config_lecture_schedule_type", CommonUtils.getUserCode(appContext), product.getProductCode());
                        // The lecture schedule type is read with getInt and stored as an int.
                        PrefUtils.saveValue(prefKey, courseProductObj.getInt("lecture_schedule_type"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "marketing_analytics_enabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_marketing_analytics_enabled", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("marketing_analytics_enabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "marketing_analytics_appsflyer_enabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_marketing_analytics_appsflyer_enabled", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("marketing_analytics_appsflyer_enabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "is_share_show")) {
                        String prefKey = String.format("%1$s_%2$s_pref_config_is_share_show", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_share_show"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "is_video_slow_loading_show")) {
                        String prefKey = String.format("%1$s_%2$s_pref_config_is_videoslowloading_show", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_video_slow_loading_show"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "isTestNative")) {
                        String prefKey = String.format("%1$s_%2$s_pref_dynamic_test_native", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("isTestNative"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "isDynamicTestEnabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_config_dynamic_test_show", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("isDynamicTestEnabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "isBooksEnabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_config_book_show", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("isBooksEnabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "isPerformanceEnabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_config_performance_show", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("isPerformanceEnabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "isSubjectivePaperUploadEnabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_config_subjective_paper_upload_show", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("isSubjectivePaperUploadEnabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "isMessageEnabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_is_message_enabled", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("isMessageEnabled"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "is_download_contentstructure")) {
                        String prefKey = String.format("%1$s_%2$s_pref_is_download_contentstructure", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_download_contentstructure"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "is_download_test")) {
                        String prefKey = String.format("%1$s_%2$s_pref_is_download_test", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_download_test"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "is_download_lecture")) {
                        String prefKey = String.format("%1$s_%2$s_pref_is_download_lecture", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_download_lecture"),
                                appContext);
                    }

                    // Of the per-product flags, only this one and is_testomania_enabled are reset
                    // when absent: test activation falls back to false and testomania to the
                    // is_testomania_enable boolean resource; the others keep their previous
                    // values.
                    if (CommonUtils.hasJsonKey(courseProductObj, "is_download_test_activation")) {
                        String prefKey = String.format("%1$s_%2$s_pref_is_download_test_activation", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_download_test_activation"),
                                appContext);
                    } else {
                        String prefKey = String.format("%1$s_%2$s_pref_is_download_test_activation", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, false,
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "is_testomania_enabled")) {
                        String prefKey = String.format("%1$s_%2$s_pref_is_testomania_enabled", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_testomania_enabled"),
                                appContext);
                    } else {
                        String prefKey = String.format("%1$s_%2$s_pref_is_testomania_enabled", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, appContext.getResources().getBoolean(AppResources.BoolResourceIds.is_testomania_enable),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "is_referal_show")) {
                        String prefKey = String.format("%1$s_%2$s_pref_is_referral_show_product_wise", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_referal_show"),
                                appContext);
                    }

                    if (CommonUtils.hasJsonKey(courseProductObj, "is_qr_scanner_show")) {
                        String prefKey = String.format("%1$s_%2$s_pref_is_qr_scanner_show", CommonUtils.getUserCode(appContext), product.getProductCode());
                        PrefUtils.saveValue(prefKey, courseProductObj.getBoolean("is_qr_scanner_show"),
                                appContext);
                    }

                    // Added after its preferences are written, so a product whose later fields
                    // fail to parse has already stored its flags but is not saved.
                    listProducts.add(product);
                }
            }

            // isUATUser is applied to this user's row in the student database, and the preference
            // copies it only when updateIsUat reports success.
            if (!accountRoot.isNull("isUATUser")) {
                // The boolean is stored in the database as 1 for true and 0 for false.
                int isUATUser = (accountRoot.getBoolean("isUATUser")) ? 1 : 0;
                String databaseName = appContext.getResources().getString(AppResources.StringResourceIds.student_db_name);

                DataManager db = DataManager.getInstance(appContext);
                boolean result = db.getDatabase(databaseName).updateIsUat(isUATUser, userCode);
                if (result) {
                    PrefUtils.saveValue("pref_uservo_isuat", accountRoot.getBoolean("isUATUser"), appContext);
                }

            }


        } catch (JSONException e) {
            // A JSON error still lets the products collected so far be saved below.
            e.printStackTrace();
        }

        // With products, each one gets its batch list and is saved; with none, because the add
        // array was missing, empty or failed on its first entry, deleteUserProducts is called for
        // the user instead.
        if (listProducts.size() > 0) {
            boolean isPrimiumPremiumExist = false;
            boolean isPrimiumExist = false;
            boolean isClassroomExist = false;
            for (Product product : listProducts) {
                String databaseName = appContext.getResources().getString(AppResources.StringResourceIds.student_db_name);
                DataManager db = DataManager.getInstance(appContext);
                // Batches are read from the same student database that saveBatches writes to, so
                // batches saved earlier are attached to their products here.
                product.setUserBatchDetailList(db.getDatabase(databaseName).getUserBatches(userCode, product.getProductCode()));
                // Each product can set at most one of the three flags, but several products
                // together can set all of them.
                if (product.getSubscriptionType().equals(AppScreen.SubscriptionType.MTCLASSROOM.toString())) {
                    isClassroomExist = true;
                }
                if (product.getSubscriptionType().equals(AppScreen.SubscriptionType.PRIMIUM.toString())) {
                    isPrimiumExist = true;
                }
                if (product.getSubscriptionType().equals(AppScreen.SubscriptionType.PRIMIUMPLUS.toString())) {
                    isPrimiumPremiumExist = true;
                }
            }

            // Each subscription kind present pushes a "Type" value to the CleverTap profile; when
            // several are present all pushes run in this order, so the classroom value is pushed
            // last.
            if (isPrimiumExist) {
                try {
                    HashMap<String, Object> profileUserType = new HashMap<String, Object>();
                    profileUserType.put("Type", 2);
                    com.clevertap.android.sdk.CleverTapAPI.getInstance(appContext).profile.push(profileUserType);
                } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                }
            }

            if (isPrimiumPremiumExist) {
                try {
                    HashMap<String, Object> profileUserType = new HashMap<String, Object>();
                    profileUserType.put("Type", 3);
                    com.clevertap.android.sdk.CleverTapAPI.getInstance(appContext).profile.push(profileUserType);
                } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                }
            }

            if (isClassroomExist) {
                try {
                    HashMap<String, Object> profileUserType = new HashMap<String, Object>();
                    profileUserType.put("Type", 0);
                    com.clevertap.android.sdk.CleverTapAPI.getInstance(appContext).profile.push(profileUserType);
                } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                }
            }

            String databaseName = appContext.getResources().getString(AppResources.StringResourceIds.student_db_name);

            DataManager db = DataManager.getInstance(appContext);
            // Products are saved with the user code read at the start of the method.
            db.getDatabase(databaseName).saveProducts(listProducts, userCode);

        } else {
            String databaseName = appContext.getResources().getString(AppResources.StringResourceIds.student_db_name);

            DataManager db = DataManager.getInstance(appContext);
            db.getDatabase(databaseName).deleteUserProducts(userCode, true);

        }
    }

    public boolean saveLectureSchedule(String jsonLectureSchedule, Context appContext) {
        // With is_read_offline_json set, the bundled appjs/CustomSchedule.json asset replaces the
        // argument.
        if (appContext.getResources().getBoolean(AppResources.BoolResourceIds.is_read_offline_json)) {
            jsonLectureSchedule = CommonUtils.readAssetFile(appContext, "appjs/CustomSchedule.json");
        }
        JSONObject lectureDetailObj, customLPObj, accountRoot;
        JSONArray lectureDetailArray, customLPArray;
        ArrayList<LectureSchedule> listLectures = new ArrayList<>();
        ArrayList<LessonPlan> listLPs = new ArrayList<>();

        // Cleared by an entry in add, upd, del or CustomLP; an array that is present but empty
        // leaves it true.
        boolean finished = true;
        try {
            accountRoot = new JSONObject(jsonLectureSchedule);

            if (!accountRoot.isNull("add")) {
                lectureDetailArray = accountRoot.getJSONArray("add");
                for (int i = 0; i < lectureDetailArray.length(); i++) {
                    finished = false;
                    LectureSchedule ls = new LectureSchedule();
                    lectureDetailObj = lectureDetailArray.getJSONObject(i);

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "LectureDetailsCode")) {
                        ls.setLectureCode(lectureDetailObj.getString("LectureDetailsCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "TeacherCode")) {
                        ls.setTeacherCode(lectureDetailObj.getString("TeacherCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "TeacherName")) {
                        ls.setTeacherName(lectureDetailObj.getString("TeacherName"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "TopicCode")) {
                        ls.setTopicCode(lectureDetailObj.getString("TopicCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "EndDateTime")) {
                        ls.setStopTime(lectureDetailObj.getString("EndDateTime"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "ChapterCode")) {
                        ls.setChapterCode(lectureDetailObj.getString("ChapterCode"));
                    }

                    // Every lecture gets a LessonPlan object, even without a LessonPlanCode, so
                    // getLessonPlanVo is not null for lectures parsed here.
                    ls.setLessonPlanVo(new LessonPlan());
                    if (CommonUtils.hasJsonKey(lectureDetailObj, "LessonPlanCode")) {
                        ls.getLessonPlanVo().setLessonPlanCode(lectureDetailObj.getString("LessonPlanCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "SubjectCode")) {
                        ls.setSubjectCode(lectureDetailObj.getString("SubjectCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "StartDateTime")) {
                        ls.setStartTime(lectureDetailObj.getString("StartDateTime"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "SubTopicCode")) {
                        ls.setSubTopicCode(lectureDetailObj.getString("SubTopicCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "IsCancelled")) {
                        // IsCancelled counts as true only for "true" in any case.
                        ls.setCancelled((lectureDetailObj.getString("IsCancelled")).equalsIgnoreCase("true"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "IsRescheduled")) {
                        ls.setReschedule(Boolean.parseBoolean(lectureDetailObj.getString("IsRescheduled")));
                    }

                    // New lectures start as not attended; the upd branch leaves the attended flag
                    // alone.
                    ls.setAttended(Boolean.parseBoolean("false"));

                    // The mode lets saveLectureSchedules tell new lectures from changed ones in
                    // the shared list.
                    ls.setMode(LectureMode.ADD);
                    listLectures.add(ls);
                }
            }

            if (!accountRoot.isNull("upd")) {
                lectureDetailArray = accountRoot.getJSONArray("upd");
                for (int i = 0; i < lectureDetailArray.length(); i++) {
                    finished = false;
                    LectureSchedule ls = new LectureSchedule();
                    lectureDetailObj = lectureDetailArray.getJSONObject(i);

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "LectureDetailsCode")) {
                        ls.setLectureCode(lectureDetailObj.getString("LectureDetailsCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "TeacherCode")) {
                        ls.setTeacherCode(lectureDetailObj.getString("TeacherCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "TeacherName")) {
                        ls.setTeacherName(lectureDetailObj.getString("TeacherName"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "TopicCode")) {
                        ls.setTopicCode(lectureDetailObj.getString("TopicCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "EndDateTime")) {
                        ls.setStopTime(lectureDetailObj.getString("EndDateTime"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "ChapterCode")) {
                        ls.setChapterCode(lectureDetailObj.getString("ChapterCode"));
                    }

                    // Updated lectures also get a new LessonPlan, so a changed LessonPlanCode
                    // replaces the old one.
                    ls.setLessonPlanVo(new LessonPlan());
                    if (CommonUtils.hasJsonKey(lectureDetailObj, "LessonPlanCode")) {
                        ls.getLessonPlanVo().setLessonPlanCode(lectureDetailObj.getString("LessonPlanCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "SubjectCode")) {
                        ls.setSubjectCode(lectureDetailObj.getString("SubjectCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "StartDateTime")) {
                        ls.setStartTime(lectureDetailObj.getString("StartDateTime"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "SubTopicCode")) {
                        ls.setSubTopicCode(lectureDetailObj.getString("SubTopicCode"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "IsCancelled")) {
                        ls.setCancelled((lectureDetailObj.getString("IsCancelled")).equalsIgnoreCase("true"));
                    }

                    if (CommonUtils.hasJsonKey(lectureDetailObj, "IsRescheduled")) {
                        ls.setReschedule(Boolean.parseBoolean(lectureDetailObj.getString("IsRescheduled")));
                    }

                    // Updated lectures share listLectures with added ones, told apart by this
                    // mode.
                    ls.setMode(LectureMode.UPDATE);
                    listLectures.add(ls);
                }
            }

            // Deletions run straight away against the product database, removing both the
            // timetable entry and the custom lesson plan for each code, before the adds and
            // updates are saved.
            if (!accountRoot.isNull("del")) {
                String detailsCode;

                String databaseName = CommonUtils.getProductDbName(appContext);
                lectureDetailArray = accountRoot.getJSONArray("del");
                for (int i = 0; i < lectureDetailArray.length(); i++) {
                    finished = false;
                    // del holds bare lecture detail codes rather than objects.
                    detailsCode = lectureDetailArray.getString(i);
                    getDbHelper(appContext).openDatabase(databaseName, false).deleteTimeTable(detailsCode);
                    getDbHelper(appContext).openDatabase(databaseName, false).deleteCustomLessonPlan(detailsCode);
                }

            }
            // CustomLP carries lesson plans that are saved together with the lectures below.
            if (!accountRoot.isNull("CustomLP")) {
                customLPArray = accountRoot.getJSONArray("CustomLP");
                for (int j = 0; j < customLPArray.length(); j++) {
                    finished = false;
                    LessonPlan plan = new LessonPlan();
                    customLPObj = customLPArray.getJSONObject(j);

                    if (CommonUtils.hasJsonKey(customLPObj, "LPCode")) {
                        plan.setLessonPlanCode(customLPObj.getString("LPCode"));
                    }
                    if (CommonUtils.hasJsonKey(customLPObj, "LPName")) {
                        plan.setLessonPlanName(customLPObj.getString("LPName"));
                    }
                    if (CommonUtils.hasJsonKey(customLPObj, "LPDisplayName")) {
                        plan.setLessonPlanDisplayName(customLPObj.getString("LPDisplayName"));
                    }
                    if (CommonUtils.hasJsonKey(customLPObj, "LPDescription")) {
                        plan.setLessonPlanDesc(customLPObj.getString("LPDescription"));
                    }
                    if (CommonUtils.hasJsonKey(customLPObj, "Modules")) {
                        // Modules is kept as a raw JSON string on the plan rather than parsed
                        // here.
                        plan.setModuleJson(customLPObj.getString("Modules"));
                    }
                    listLPs.add(plan);
                }

            }

            // Stored under "<user>_<product>_lecture_schedule", the key checkDownloadDiffs
            // compares with the server's LectureDetails date.
            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String productCode = CommonUtils.getProductCode(appContext);
                String userCode = CommonUtils.getUserCode(appContext);

                String key = String.format("%1$s_%2$s_lecture_schedule", userCode, productCode);
                PrefUtils.saveValue(key, date, appContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Lesson plans are saved only together with lectures: when no lecture was added or
        // updated, plans parsed from CustomLP are not stored.
        if (listLectures.size() > 0) {

            String dbName = CommonUtils.getProductDbName(appContext);

            DataManager db = getDbHelper(appContext);

            db.openDatabase(dbName, false).saveLectureSchedules(listLectures, listLPs);
        }
        // Returns true when any of add, upd, del or CustomLP had an entry, the opposite sense of
        // the finished flag returned by saveTestData and the restore methods.
        return !finished;
    }

    public ArrayList<String[]> saveTestActivations(String jsonData, Context appContext) {
        JSONObject accountRoot;
        JSONObject testActivationElementObj;
        JSONArray testActivationsArray;
        ArrayList<String[]> listActivations = new ArrayList<>();
        // Cleared by any add or upd entry; it gates only the ludt write.
        boolean finished = true;
        String databaseName = CommonUtils.getProductDbName(appContext);
        try {
            accountRoot = new JSONObject(jsonData);

            if (!accountRoot.isNull("add")) {
                testActivationsArray = accountRoot.getJSONArray("add");
                for (int i = 0; i < testActivationsArray.length(); i++) {
                    testActivationElementObj = testActivationsArray.getJSONObject(i);
                    // Each activation becomes a seven-slot row: content code, test status,
                    // solution status, the two titles from getProductContentTitles, batch code and
                    // centre code.
                    String[] row = new String[7];
                    // These keys are read without checks, so an activation missing any of them
                    // throws and ends parsing; rows built before it are still inserted.
                    row[0] = testActivationElementObj.getString("ProductContentCode");
                    row[1] = testActivationElementObj.getString("TestStatus");
                    row[2] = testActivationElementObj.getString("SolutionStatus");
                    // Titles come from the product database's content structure, which therefore
                    // needs the content loaded for the titles to be found; the first two entries
                    // of the returned array are used.
                    String[] strs = getDbHelper(appContext).openDatabase(databaseName, false).getProductContentTitles(row[0]);
                    row[3] = strs[0];
                    row[4] = strs[1];
                    row[5] = testActivationElementObj.getString("BatchCode");
                    row[6] = testActivationElementObj.getString("CenterCode");
                    listActivations.add(row);
                    finished = false;
                }
            }

            if (!accountRoot.isNull("upd")) {
                // Updated activations build identical rows into the same list, so the insert below
                // treats adds and updates alike.
                testActivationsArray = accountRoot.getJSONArray("upd");
                for (int i = 0; i < testActivationsArray.length(); i++) {
                    testActivationElementObj = testActivationsArray.getJSONObject(i);
                    String[] row = new String[7];
                    row[0] = testActivationElementObj.getString("ProductContentCode");
                    row[1] = testActivationElementObj.getString("TestStatus");
                    row[2] = testActivationElementObj.getString("SolutionStatus");
                    String[] strs = getDbHelper(appContext).openDatabase(databaseName, false).getProductContentTitles(row[0]);
                    row[3] = strs[0];
                    row[4] = strs[1];
                    row[5] = testActivationElementObj.getString("BatchCode");
                    row[6] = testActivationElementObj.getString("CenterCode");
                    listActivations.add(row);
                    finished = false;
                }
            }

            // deleted activations are not processed
            accountRoot.isNull("del");

            // Stored under "<user>_<product>_test_activation", the key checkDownloadDiffs compares
            // with the server's TestActivation date.
            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String productCode = CommonUtils.getProductCode(appContext);
                String userCode = CommonUtils.getUserCode(appContext);
                PrefUtils.saveValue(String.format("%1$s_%2$s_test_activation", userCode, productCode), date, appContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listActivations.size() > 0) {

            DataManager db = getDbHelper(appContext);

            // Rows are inserted with the current user code and product code.
            db.openDatabase(databaseName, false)
                    .insertTestSummaryDetails(listActivations, CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext));

        }
        // Returns the parsed rows whether or not they were inserted, including rows collected
        // before a parse failure.
        return listActivations;
    }

    public ArrayList<TestPaper> saveTempTests(String jsonData, Context appContext) {
        JSONObject accountRoot;
        JSONObject tempTestElementObj;
        JSONArray tempTestsArray;
        ArrayList<TestPaper> listTestPaper = new ArrayList<>();
        // Cleared by any add, upd or del entry; it gates the ludt write.
        boolean finished = true;
        try {
            accountRoot = new JSONObject(jsonData);

            // Added papers; every field is optional.
            if (!accountRoot.isNull("add")) {
                tempTestsArray = accountRoot.getJSONArray("add");
                for (int i = 0; i < tempTestsArray.length(); i++) {
                    tempTestElementObj = tempTestsArray.getJSONObject(i);
                    TestPaper testPaper = new TestPaper();

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestTypeCode")) {
                        testPaper.setTestTypeCode(tempTestElementObj.getString("TestTypeCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "SubjectiveTestHtml")) {
                        testPaper.setSubjectiveTestHtml(tempTestElementObj.getString("SubjectiveTestHtml"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "IsPPTSolution")) {
                        // The solution flags use getBoolean, so a value other than a JSON boolean
                        // or the text "true" or "false" throws and ends parsing.
                        testPaper.setPPTSolution(tempTestElementObj.getBoolean("IsPPTSolution"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperQuestionCode")) {
                        testPaper.setPaperQuestionCode(tempTestElementObj.getString("PaperQuestionCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestName")) {
                        testPaper.setTestName(tempTestElementObj.getString("TestName"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperTotalMarks")) {
                        testPaper.setPaperTotalMarks(tempTestElementObj.getString("PaperTotalMarks"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperName")) {
                        testPaper.setPaperName(tempTestElementObj.getString("PaperName"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestCode")) {
                        testPaper.setTestCode(tempTestElementObj.getString("TestCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestDirections")) {
                        testPaper.setTestDirections(tempTestElementObj.getString("TestDirections"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperTotalQuestion")) {
                        testPaper.setPaperTotalQuestion(tempTestElementObj.getString("PaperTotalQuestion"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestTypeName")) {
                        testPaper.setTestTypeName(tempTestElementObj.getString("TestTypeName"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "IsAVSolution")) {
                        testPaper.setAVSolution(tempTestElementObj.getBoolean("IsAVSolution"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "IsTextSolution")) {
                        testPaper.setTextSolution(tempTestElementObj.getBoolean("IsTextSolution"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperTotalDuration")) {
                        // PaperTotalDuration is read as an int; the other sizes and marks stay
                        // strings.
                        testPaper.setPaperTotalDuration(tempTestElementObj.getInt("PaperTotalDuration"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "Instructions")) {
                        testPaper.setInstructions(tempTestElementObj.getString("Instructions"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "DifficultyLevel")) {
                        testPaper.setDifficultyLevel(tempTestElementObj.getString("DifficultyLevel"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestCategoryCode")) {
                        testPaper.setTestCategoryCode(tempTestElementObj.getString("TestCategoryCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PQMarks")) {
                        testPaper.setPQMarks(tempTestElementObj.getString("PQMarks"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperCode")) {
                        testPaper.setPaperCode(tempTestElementObj.getString("PaperCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "QuestionUpdate")) {
                        testPaper.setQuestionUpdate(tempTestElementObj.getBoolean("QuestionUpdate"));
                    }

                    // A paper is added whether or not it carries a TestCode.
                    listTestPaper.add(testPaper);
                    finished = false;
                }
            }

            if (!accountRoot.isNull("upd")) {
                // Updated papers carry the same fields and share the same list as added ones.
                tempTestsArray = accountRoot.getJSONArray("upd");
                for (int i = 0; i < tempTestsArray.length(); i++) {
                    tempTestElementObj = tempTestsArray.getJSONObject(i);
                    TestPaper testPaper = new TestPaper();

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestTypeCode")) {
                        testPaper.setTestTypeCode(tempTestElementObj.getString("TestTypeCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "SubjectiveTestHtml")) {
                        testPaper.setSubjectiveTestHtml(tempTestElementObj.getString("SubjectiveTestHtml"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "IsPPTSolution")) {
                        testPaper.setPPTSolution(tempTestElementObj.getBoolean("IsPPTSolution"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperQuestionCode")) {
                        testPaper.setPaperQuestionCode(tempTestElementObj.getString("PaperQuestionCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestName")) {
                        testPaper.setTestName(tempTestElementObj.getString("TestName"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperTotalMarks")) {
                        testPaper.setPaperTotalMarks(tempTestElementObj.getString("PaperTotalMarks"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperName")) {
                        testPaper.setPaperName(tempTestElementObj.getString("PaperName"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestCode")) {
                        testPaper.setTestCode(tempTestElementObj.getString("TestCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestDirections")) {
                        testPaper.setTestDirections(tempTestElementObj.getString("TestDirections"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperTotalQuestion")) {
                        testPaper.setPaperTotalQuestion(tempTestElementObj.getString("PaperTotalQuestion"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestTypeName")) {
                        testPaper.setTestTypeName(tempTestElementObj.getString("TestTypeName"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "IsAVSolution")) {
                        testPaper.setAVSolution(tempTestElementObj.getBoolean("IsAVSolution"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "IsTextSolution")) {
                        testPaper.setTextSolution(tempTestElementObj.getBoolean("IsTextSolution"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperTotalDuration")) {
                        testPaper.setPaperTotalDuration(tempTestElementObj.getInt("PaperTotalDuration"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "Instructions")) {
                        testPaper.setInstructions(tempTestElementObj.getString("Instructions"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "DifficultyLevel")) {
                        testPaper.setDifficultyLevel(tempTestElementObj.getString("DifficultyLevel"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "TestCategoryCode")) {
                        testPaper.setTestCategoryCode(tempTestElementObj.getString("TestCategoryCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PQMarks")) {
                        testPaper.setPQMarks(tempTestElementObj.getString("PQMarks"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "PaperCode")) {
                        testPaper.setPaperCode(tempTestElementObj.getString("PaperCode"));
                    }

                    if (CommonUtils.hasJsonKey(tempTestElementObj, "QuestionUpdate")) {
                        testPaper.setQuestionUpdate(tempTestElementObj.getBoolean("QuestionUpdate"));
                    }

                    listTestPaper.add(testPaper);
                    finished = false;
                }
            }

            // del holds test code strings; each is deleted from the product database at once,
            // during parsing, and counts toward finished.
            if (!accountRoot.isNull("del")) {
                String appDbName = CommonUtils.getProductDbName(appContext);
                String tempTestCode;
                tempTestsArray = accountRoot.getJSONArray("del");
                for (int i = 0; i < tempTestsArray.length(); i++) {
                    tempTestCode = tempTestsArray.getString(i);
                    getDbHelper(appContext).openDatabase(appDbName, false).deleteTest(tempTestCode);
                    finished = false;
                }
            }

            // Stored under "<user>_<product>_temp_test"; checkDownloadDiffs reads a different key,
            // "<user>_<product>_test", for its test comparison.
            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String productCode = CommonUtils.getProductCode(appContext);
                String userCode = CommonUtils.getUserCode(appContext);
                PrefUtils.saveValue(String.format("%1$s_%2$s_temp_test", userCode, productCode), date, appContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listTestPaper.size() > 0) {

            String appDbName = CommonUtils.getProductDbName(appContext);
            DataManager db = getDbHelper(appContext);

            // Added and updated papers are saved in one call.
            db.openDatabase(appDbName, false).saveTestResults(listTestPaper);
        }
        // The returned list holds added and updated papers only; deleted codes are not in it.
        return listTestPaper;
    }

    public ArrayList<Chapter> saveChapterActivations(String jsonData, Context appContext) {
        JSONObject accountRoot;
        JSONObject chapterActivationElementObj;
        JSONArray chapterActivationsArray;
        ArrayList<Chapter> listChapters = new ArrayList<>();
        boolean finished = true;
        String databaseName = CommonUtils.getProductDbName(appContext);
        try {
            accountRoot = new JSONObject(jsonData);

            // Each ActivationDetails entry sets one chapter's lock state.
            if (!accountRoot.isNull("ActivationDetails")) {
                chapterActivationsArray = accountRoot.getJSONArray("ActivationDetails");
                for (int i = 0; i < chapterActivationsArray.length(); i++) {
                    chapterActivationElementObj = chapterActivationsArray.getJSONObject(i);
                    Chapter ap = new Chapter();

                    if (CommonUtils.hasJsonKey(chapterActivationElementObj, "ChapterCode")) {
                        ap.setChapterCode(chapterActivationElementObj.getString("ChapterCode"));
                        // Display names come from the local content structure: the first entry is
                        // the chapter name, the second the subject name.
                        String[] strs = getDbHelper(appContext).openDatabase(databaseName, false).getChapterAndSubjectNames(ap.getChapterCode());
                        ap.setChapterDisplayName(strs[0]);
                        ap.setSubjectDisplayName(strs[1]);
                    }

                    if (CommonUtils.hasJsonKey(chapterActivationElementObj, "Status")) {
                        // Status counts as active for "true" in any case or for "1", which clears
                        // the lock; "0", "false" or any other text locks the chapter.
                        boolean isStatus = (chapterActivationElementObj.getString("Status")).equalsIgnoreCase("true") || (chapterActivationElementObj.getString("Status")).equals("1");
                        // A missing Status leaves the chapter's lock flag at the Chapter default.
                        ap.setLock(!isStatus);
                    }

                    listChapters.add(ap);
                    finished = false;
                }
            }

            // Stored under "<user>_<product>_pref_last_chapter_activation_date", the key
            // checkDownloadDiffs compares with the server's ChapterActivation date.
            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String productCode = CommonUtils.getProductCode(appContext);
                String userCode = CommonUtils.getUserCode(appContext);
                PrefUtils.saveValue(String.format("%1$s_%2$s_pref_last_chapter_activation_date", userCode, productCode), date, appContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listChapters.size() > 0) {

            DataManager db = getDbHelper(appContext);

            // Saved with the current user and product codes, so the lock state is kept per user
            // and product.
            db.openDatabase(databaseName, false)
                    .saveChapterActivations(listChapters, CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext));
        }
        return listChapters;
    }

    public void checkDownloadDiffs(String jsonData, Context appContext) {
        JSONObject accountRoot;
        try {
            accountRoot = new JSONObject(jsonData);
            if (accountRoot != null) {
                // For each data area the server's last-change date is paired with the date the app
                // stored under the matching per-user, per-product key; a missing server key gives
                // the empty string.
                String contentStructureServerDate = CommonUtils.hasJsonKey(accountRoot, "ContentMaster") ?
                        accountRoot.getString("ContentMaster") : "";

                String contentStructureApplicationDate = PrefUtils.getValue(
                        String.format("%1$s_%2$s_content_structure", CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                        "", appContext);

                String testServerDate = CommonUtils.hasJsonKey(accountRoot, "TestMaster") ?
                        accountRoot.getString("TestMaster") : "";

                // This key is "<user>_<product>_test"; saveTempTests writes "_temp_test" and
                // saveTestData writes the "_test_..._restore" keys, neither of which is this one.
                String testAppDate = PrefUtils.getValue(
                        String.format("%1$s_%2$s_test", CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                        "", appContext);

                String lectureScheduleServerDate = CommonUtils.hasJsonKey(accountRoot, "LectureDetails") ?
                        accountRoot.getString("LectureDetails") : "";
                String lectureScheduleAppDate = PrefUtils.getValue(
                        String.format("%1$s_%2$s_lecture_schedule", CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                        "", appContext);

                String testActivationServerDate = CommonUtils.hasJsonKey(accountRoot, "TestActivation") ?
                        accountRoot.getString("TestActivation") : "";
                String testActivationAppDate = PrefUtils.getValue(
                        String.format("%1$s_%2$s_test_activation", CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                        "", appContext);

                String chapterActivationServerDate = CommonUtils.hasJsonKey(accountRoot, "ChapterActivation") ?
                        accountRoot.getString("ChapterActivation") : "";
                String chapterActivationAppDate = PrefUtils.getValue(
                        String.format("%1$s_%2$s_pref_last_chapter_activation_date", CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                        "", appContext);


                // getMillisBetween gets the app date first and the server date second; a positive
                // result sets the flag to 1. Zero or a negative result writes nothing, so a 1 left
                // by an earlier call is not cleared here.
                if (CommonUtils.hasJsonKey(accountRoot, "ContentMaster") && !TextUtils.isEmpty(contentStructureApplicationDate)) {
                    long millisDiff = CommonUtils.getMillisBetween(contentStructureApplicationDate, contentStructureServerDate, "yyyy-MM-dd HH:mm:ss");
                    if (millisDiff > 0) {
                        PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_content_structure_download_diff",
                                CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                                1, appContext);
                    }
                } else {
                    // -1 is written when the server omits the key or the app has no stored date
                    // yet, such as before the matching save method has ever run.
                    PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_content_structure_download_diff",
                            CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                            -1, appContext);
                }

                // The test flag follows the same 1, unchanged or -1 rule as the content structure
                // flag.
                if (CommonUtils.hasJsonKey(accountRoot, "TestMaster") && !TextUtils.isEmpty(testAppDate)) {
                    long millisDiff = CommonUtils.getMillisBetween(testAppDate, testServerDate, "yyyy-MM-dd HH:mm:ss");
                    if (millisDiff > 0) {
                        PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_test_download_diff",
                                CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                                1, appContext);
                    }
                } else {
                    PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_test_download_diff",
                            CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                            -1, appContext);
                }

                // The lecture schedule flag follows the same rule, though the premium check below
                // can override it.
                if (CommonUtils.hasJsonKey(accountRoot, "LectureDetails") && !TextUtils.isEmpty(lectureScheduleAppDate)) {
                    long millisDiff = CommonUtils.getMillisBetween(lectureScheduleAppDate, lectureScheduleServerDate, "yyyy-MM-dd HH:mm:ss");
                    if (millisDiff > 0) {
                        PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff",
                                CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                                1, appContext);
                    }
                } else {
                    PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff",
                            CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                            -1, appContext);
                }
                // The test activation flag follows the same rule.
                if (CommonUtils.hasJsonKey(accountRoot, "TestActivation") && !TextUtils.isEmpty(testActivationAppDate)) {
                    long millisDiff = CommonUtils.getMillisBetween(testActivationAppDate, testActivationServerDate, "yyyy-MM-dd HH:mm:ss");
                    if (millisDiff > 0) {
                        PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_test_activation_download_diff",
                                CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                                1, appContext);
                    }
                } else {
                    PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_test_activation_download_diff",
                            CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                            -1, appContext);
                }

                // The chapter activation flag follows the same rule.
                if (CommonUtils.hasJsonKey(accountRoot, "ChapterActivation") && !TextUtils.isEmpty(chapterActivationAppDate)) {
                    long millisDiff = CommonUtils.getMillisBetween(chapterActivationAppDate, chapterActivationServerDate, "yyyy-MM-dd HH:mm:ss");
                    if (millisDiff > 0) {
                        PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_chapter_activation_download_diff",
                                CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                                1, appContext);
                    }
                } else {
                    PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_chapter_activation_download_diff",
                            CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                            -1, appContext);
                }

                // For the two premium subscription types the lecture schedule flag is set to 0
                // after the comparison, replacing any 1 or -1 just written.
                if (CommonUtils.getSubscriptionType(appContext).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUMPLUS.toString()) ||
                        CommonUtils.getSubscriptionType(appContext).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())) {
                    PrefUtils.saveValue(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff",
                            CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext)),
                            0, appContext);
                }

                // Message dates are kept per calendar month: the key starts with year and month,
                // and Calendar months count from 0, so the +1 makes January 1; a new month
                // therefore starts with no stored date.
                Calendar rightNow = Calendar.getInstance();
                int year = rightNow.get(Calendar.YEAR);
                int month = rightNow.get(Calendar.MONTH) + 1;

                String prefMessageLastDownloaddate = String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate",
                        String.valueOf(year), String.valueOf(month), CommonUtils.getUserCode(appContext));

                String messageApplicationDate = PrefUtils.getValue(prefMessageLastDownloaddate, "", appContext);

                String messageServerDate = CommonUtils.hasJsonKey(accountRoot, "Message") ?
                        accountRoot.getString("Message") : "";

                // Unlike the other areas, a missing app date sets the message flag to 1 rather
                // than -1, and nothing is written when the server omits Message.
                if (CommonUtils.hasJsonKey(accountRoot, "Message")) {
                    if (!TextUtils.isEmpty(messageApplicationDate)) {
                        long millisDiff = CommonUtils.getMillisBetween(messageApplicationDate, messageServerDate, "yyyy-MM-dd HH:mm:ss");
                        if (millisDiff > 0) {
                            String key = String.format("%1$s_%2$s_pref_key_message_download_diff",
                                    CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext));
                            PrefUtils.saveValue(key, 1, appContext);
                        }
                    } else {
                        String key = String.format("%1$s_%2$s_pref_key_message_download_diff",
                                CommonUtils.getUserCode(appContext), CommonUtils.getProductCode(appContext));
                        PrefUtils.saveValue(key, 1, appContext);
                    }
                }

                // The banner date is keyed by product only, not by user.
                String bannerApplicationDate = PrefUtils.getValue(
                        String.format("%1$s_pref_key_banner_last_download_date", CommonUtils.getProductCode(appContext)),
                        "", appContext);

                // With no stored banner date, the server's banner date is stored when present, and
                // pref_key_lecture_upload_diff is set to 1 whether or not the server sent one.
                if (TextUtils.isEmpty(bannerApplicationDate)) {
                    if (CommonUtils.hasJsonKey(accountRoot, "Banner")) {
                        String bannerServerDate = accountRoot.getString("Banner");
                        PrefUtils.saveValue(String.format("%1$s_pref_key_banner_last_download_date", CommonUtils.getProductCode(appContext)),
                                bannerServerDate, appContext);
                    }
                    PrefUtils.saveValue(String.format("%1$s_pref_key_lecture_upload_diff", CommonUtils.getProductCode(appContext)),
                            1, appContext);
                } else {
                    // With a stored date, the flag and the stored date move forward together, and
                    // only when the comparison shows a positive difference; otherwise both stay as
                    // they were.
                    if (CommonUtils.hasJsonKey(accountRoot, "Banner")) {
                        String bannerServerDate = accountRoot.getString("Banner");
                        long millisDiff = CommonUtils.getMillisBetween(bannerApplicationDate, bannerServerDate, "yyyy-MM-dd HH:mm:ss");
                        if (millisDiff > 0) {
                            PrefUtils.saveValue(String.format("%1$s_pref_key_lecture_upload_diff", CommonUtils.getProductCode(appContext)),
                                    1, appContext);
                            PrefUtils.saveValue(String.format("%1$s_pref_key_banner_last_download_date", CommonUtils.getProductCode(appContext)),
                                    bannerServerDate, appContext);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error part-way leaves the flags already written in place and skips the rest.
            e.printStackTrace();
        }
    }

    public boolean saveContentRestore(String jsonData, Context appContext) {
        JSONObject accountRoot;
        JSONObject contentRestoreElementObj;
        JSONArray contentRestoreArray;
        ArrayList<UserActivity> listContentRestore = new ArrayList<>();
        boolean finished = true;

        try {
            accountRoot = new JSONObject(jsonData);

            if (!accountRoot.isNull("ContentData")) {
                // Cleared as soon as ContentData exists, even when the array is empty.
                finished = false;

                contentRestoreArray = accountRoot.getJSONArray("ContentData");
                for (int i = 0; i < contentRestoreArray.length(); i++) {
                    contentRestoreElementObj = contentRestoreArray.getJSONObject(i);
                    UserActivity ce = new UserActivity();

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "StudentContentActivityIndividualId")) {
                        // The server's individual and summary activity ids are both kept on the
                        // activity.
                        ce.setUserActivityIndividualID(contentRestoreElementObj.getString("StudentContentActivityIndividualId"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "UserCode")) {
                        ce.setUserCode(contentRestoreElementObj.getString("UserCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "CenterCode")) {
                        ce.setCenterCode(contentRestoreElementObj.getString("CenterCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "BatchCode")) {
                        ce.setBatchCode(contentRestoreElementObj.getString("BatchCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "ProductCode")) {
                        ce.setProductCode(contentRestoreElementObj.getString("ProductCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "ProductContentCode")) {
                        ce.setProductContentCode(contentRestoreElementObj.getString("ProductContentCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "AccessDate")) {
                        ce.setAccessDate(contentRestoreElementObj.getString("AccessDate"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "AccessDuration")) {
                        // AccessDate and AccessDuration are kept as the strings the server sent.
                        ce.setAccessDuration(contentRestoreElementObj.getString("AccessDuration"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "StudentContentActivitySummaryId")) {
                        ce.setUSerActivitySummeryID(contentRestoreElementObj.getString("StudentContentActivitySummaryId"));
                    }
                    listContentRestore.add(ce);
                }
            } else {
                finished = true;
            }

            // Stored under "<user>_<product>_content_restore" whenever ContentData was present.
            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String productCode = CommonUtils.getProductCode(appContext);
                String userCode = CommonUtils.getUserCode(appContext);
                PrefUtils.saveValue(String.format("%1$s_%2$s_content_restore", userCode, productCode), date, appContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listContentRestore.size() > 0) {

            String dbName = CommonUtils.getProductDbName(appContext);

            for (UserActivity ce : listContentRestore) {
                // saveUserActivity is called with 1; its boolean result decides whether the access
                // count is updated afterwards.
                boolean isContentStructure = getDbHelper(appContext).openDatabase(dbName, false).saveUserActivity(ce, 1);
                // The count lookup uses the signed-in user's code rather than the UserCode from
                // the payload, along with the activity's content, batch and centre codes.
                int previousAttempt = DataManager.getInstance(appContext).openDatabase(dbName, false).getContentAccessCount(ce.getProductContentCode(), CommonUtils.getUserCode(appContext), ce.getBatchCode(), ce.getCenterCode());
                // One is added to the stored count, so a stored count of 2 writes 3.
                int currentAttempt = previousAttempt + 1;
                if (!isContentStructure) {
                    // The update runs only when saveUserActivity returned false, passing the new
                    // count as a string and an empty string as the last argument.
                    DataManager.getInstance(appContext).openDatabase(dbName, false).updateUserActivity(ce, String.valueOf(currentAttempt), "");
                }
            }
        }

        // Returns true only when ContentData was missing or null or the root failed to parse.
        return finished;
    }

    public boolean saveAttendance(String jsonData, Context appContext) {
        JSONObject accountRoot;
        JSONObject contentRestoreElementObj;
        JSONArray contentRestoreArray;
        ArrayList<LectureAttendance> listAttendance = new ArrayList<>();
        boolean finished = true;

        try {
            accountRoot = new JSONObject(jsonData);

            if (!accountRoot.isNull("Attendance")) {
                // Cleared as soon as Attendance exists, even when the array is empty.
                finished = false;

                contentRestoreArray = accountRoot.getJSONArray("Attendance");
                for (int i = 0; i < contentRestoreArray.length(); i++) {
                    contentRestoreElementObj = contentRestoreArray.getJSONObject(i);
                    LectureAttendance ce = new LectureAttendance();

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "StudentLectureAttendanceDetailsId")) {
                        // The server's attendance detail id is stored as the record's lecture id.
                        ce.setLectureID(contentRestoreElementObj.getString("StudentLectureAttendanceDetailsId"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "UserCode")) {
                        ce.setUserCode(contentRestoreElementObj.getString("UserCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "LectureDetailsCode")) {
                        ce.setLectureDetailsCode(contentRestoreElementObj.getString("LectureDetailsCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "CenterCode")) {
                        ce.setCenterCode(contentRestoreElementObj.getString("CenterCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "BatchCode")) {
                        ce.setBatchCode(contentRestoreElementObj.getString("BatchCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "Status")) {
                        ce.setStatus(contentRestoreElementObj.getString("Status"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "InTime")) {
                        ce.setInTime(contentRestoreElementObj.getString("InTime"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "OutTime")) {
                        ce.setOutTime(contentRestoreElementObj.getString("OutTime"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "ReasonCode")) {
                        ce.setReasonCode(contentRestoreElementObj.getString("ReasonCode"));
                    }

                    if (CommonUtils.hasJsonKey(contentRestoreElementObj, "ReasonText")) {
                        // ReasonText becomes the record's reason, alongside ReasonCode.
                        ce.setReason(contentRestoreElementObj.getString("ReasonText"));
                    }


                    listAttendance.add(ce);
                }
            } else {
                finished = true;
            }

            // Stored under "<user>_<product>_attendance_restore" whenever Attendance was present.
            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String productCode = CommonUtils.getProductCode(appContext);
                String userCode = CommonUtils.getUserCode(appContext);
                PrefUtils.saveValue(String.format("%1$s_%2$s_attendance_restore", userCode, productCode), date, appContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listAttendance.size() > 0) {

            String dbName = CommonUtils.getProductDbName(appContext);

            for (LectureAttendance ce : listAttendance) {
                // Each record is inserted with an empty string between the reason and the centre
                // code and the constant 1 as the last argument; fields the payload omitted go in
                // as whatever the getters return.
                getDbHelper(appContext).openDatabase(dbName, false)
                        .insertLectureAttendance(ce.getLectureID(), ce.getUserCode(), ce.getLectureDetailsCode(), ce.getStatus(), ce.getInTime(), ce.getOutTime(), ce.getReasonCode(),
                                ce.getReason(), "", ce.getCenterCode(), ce.getBatchCode(), 1);
            }
        }

        // Returns true only when Attendance was missing or null or the root failed to parse.
        return finished;
    }

    public boolean saveVNotes(String jsonData, Context appContext) {
        JSONObject accountRoot;
        JSONObject vNoteElementObj;
        JSONArray vNoteArray;
        ArrayList<VNote> vNotes = new ArrayList<>();
        boolean finished = true;

        try {
            accountRoot = new JSONObject(jsonData);

            if (!accountRoot.isNull("VNoteList")) {
                // Cleared as soon as VNoteList exists, even when the array is empty.
                finished = false;

                vNoteArray = accountRoot.getJSONArray("VNoteList");
                for (int i = 0; i < vNoteArray.length(); i++) {
                    vNoteElementObj = vNoteArray.getJSONObject(i);
                    VNote ce = new VNote();

                    if (CommonUtils.hasJsonKey(vNoteElementObj, "VNoteId")) {
                        ce.setVNoteId(vNoteElementObj.getString("VNoteId"));
                    }

                    if (CommonUtils.hasJsonKey(vNoteElementObj, "VNoteText")) {
                        ce.setText(vNoteElementObj.getString("VNoteText"));
                    }

                    if (CommonUtils.hasJsonKey(vNoteElementObj, "CreatedDate")) {
                        ce.setCreatedDate(vNoteElementObj.getString("CreatedDate"));
                    }

                    if (CommonUtils.hasJsonKey(vNoteElementObj, "IsImportant")) {
                        // IsImportant uses getBoolean, so a value other than a JSON boolean or the
                        // text "true" or "false" throws and ends parsing.
                        ce.setImportant(vNoteElementObj.getBoolean("IsImportant"));
                    }

                    if (CommonUtils.hasJsonKey(vNoteElementObj, "ProductContentCode")) {
                        ce.setProductContentCode(vNoteElementObj.getString("ProductContentCode"));
                    }

                    if (CommonUtils.hasJsonKey(vNoteElementObj, "CurrentPosition")) {
                        // Position and duration arrive as strings and are parsed as doubles; a
                        // non-numeric value throws NumberFormatException, which the JSONException
                        // handler does not catch.
                        ce.setCurrentPosition(Double.parseDouble(vNoteElementObj.getString("CurrentPosition")));
                    }

                    if (CommonUtils.hasJsonKey(vNoteElementObj, "TotalDuration")) {
                        ce.setTotalDuration(Double.parseDouble(vNoteElementObj.getString("TotalDuration")));
                    }

                    // A note without IsDeleted counts as not deleted.
                    boolean isDeleted = (CommonUtils.hasJsonKey(vNoteElementObj, "IsDeleted")) ?
                            vNoteElementObj.getBoolean("IsDeleted") : false;

                    // The action is "del" for deleted notes and "add" for all others.
                    ce.setAction(isDeleted ? "del" : "add");

                    // Notes that come from the server are marked synced, so they are not taken for
                    // local changes that still need upload.
                    ce.setSynced(true);
                    // Progress is the position divided by the duration, so 30 of 120 gives 0.25;
                    // with doubles a zero duration gives Infinity or NaN instead of throwing.
                    ce.setProgress(ce.getCurrentPosition() / ce.getTotalDuration());

                    vNotes.add(ce);
                }
            } else {
                finished = true;
            }

            // Stored under "<user>_<product>_vnote_restore" whenever VNoteList was present.
            if (!accountRoot.isNull("ludt") && !finished) {
                String date = accountRoot.getString("ludt");
                String productCode = CommonUtils.getProductCode(appContext);
                String userCode = CommonUtils.getUserCode(appContext);
                PrefUtils.saveValue(String.format("%1$s_%2$s_vnote_restore", userCode, productCode), date, appContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (vNotes.size() > 0) {

            String dbName = CommonUtils.getProductDbName(appContext);

            for (VNote ce : vNotes) {
                // Each note is saved with the literal "add" as the third argument, while its own
                // action field still reads "del" for deleted notes.
                getDbHelper(appContext).openDatabase(dbName, false)
                        .saveVNote(ce, CommonUtils.getUserCode(appContext), "add");
            }
        }

        // Returns true only when VNoteList was missing or null or the root failed to parse.
        return finished;
    }

    public void saveSubjectiveTest(String jsonData, Context appContext) {
        // Created before parsing so the fields read before a JSON error are kept and can still be
        // saved.
        TestPaper testPaper = new TestPaper();
        JSONObject accountRoot;
        try {
            // The payload is a single paper object, not the add, upd and del arrays used by
            // saveTempTests, though the field names match.
            accountRoot = new JSONObject(jsonData);
            if (CommonUtils.hasJsonKey(accountRoot, "TestTypeCode")) {
                testPaper.setTestTypeCode(accountRoot.getString("TestTypeCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "SubjectiveTestHtml")) {
                testPaper.setSubjectiveTestHtml(accountRoot.getString("SubjectiveTestHtml"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "IsPPTSolution")) {
                testPaper.setPPTSolution(accountRoot.getBoolean("IsPPTSolution"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PaperQuestionCode")) {
                testPaper.setPaperQuestionCode(accountRoot.getString("PaperQuestionCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "TestName")) {
                testPaper.setTestName(accountRoot.getString("TestName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PaperTotalMarks")) {
                testPaper.setPaperTotalMarks(accountRoot.getString("PaperTotalMarks"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PaperName")) {
                testPaper.setPaperName(accountRoot.getString("PaperName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "TestCode")) {
                testPaper.setTestCode(accountRoot.getString("TestCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "TestDirections")) {
                testPaper.setTestDirections(accountRoot.getString("TestDirections"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PaperTotalQuestion")) {
                testPaper.setPaperTotalQuestion(accountRoot.getString("PaperTotalQuestion"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "TestTypeName")) {
                testPaper.setTestTypeName(accountRoot.getString("TestTypeName"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "IsAVSolution")) {
                testPaper.setAVSolution(accountRoot.getBoolean("IsAVSolution"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "IsTextSolution")) {
                testPaper.setTextSolution(accountRoot.getBoolean("IsTextSolution"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PaperTotalDuration")) {
                // PaperTotalDuration is read as an int; a non-numeric value throws and stops the
                // fields after it.
                testPaper.setPaperTotalDuration(accountRoot.getInt("PaperTotalDuration"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "Instructions")) {
                testPaper.setInstructions(accountRoot.getString("Instructions"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "DifficultyLevel")) {
                testPaper.setDifficultyLevel(accountRoot.getString("DifficultyLevel"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "TestCategoryCode")) {
                testPaper.setTestCategoryCode(accountRoot.getString("TestCategoryCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PQMarks")) {
                testPaper.setPQMarks(accountRoot.getString("PQMarks"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "PaperCode")) {
                testPaper.setPaperCode(accountRoot.getString("PaperCode"));
            }

            if (CommonUtils.hasJsonKey(accountRoot, "QuestionUpdate")) {
                testPaper.setQuestionUpdate(accountRoot.getBoolean("QuestionUpdate"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Saved only if a TestCode was read, so a payload without one writes nothing; a JSON error
        // after TestCode still saves the fields read up to that point.
        if (!TextUtils.isEmpty(testPaper.getTestCode())) {
            String appDbName = CommonUtils.getProductDbName(appContext);
            DataManager db = DataManager.getInstance(appContext);
            // Written to the product database through saveTestPaper, one paper per call.
            db.openDatabase(appDbName, false).saveTestPaper(testPaper);
        }
    }

//endregion
}
