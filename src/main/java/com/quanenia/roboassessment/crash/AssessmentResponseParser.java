/*
 * Turns server JSON into model objects for test attempts, products, questions, test assignments
 * and stream catalogs. Four of the five public methods write their results through the test data
 * manager that DataManager returns for the assessment database name read from string resources;
 * parseStreams only returns its list. Every method builds a JSONObject from the whole body and
 * copies a field only when CommonUtils.hasJsonKey passes for its key. In saveTestSubmission and
 * parseProducts the database call sits inside the try. In parseQuestions and saveTestList it runs
 * after the catch, so partial results are still written there. The class has no fields, so the
 * methods share no state and need no call order.
 */
package com.quanenia.roboassessment.crash;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionImage;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.TestAssignment;
import com.quanenia.model.TestAttempt;
import com.quanenia.model.TestAttemptSummary;
import com.quanenia.model.ProductInfo;
import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.model.ProductDetails;
import com.quanenia.roboassessment.model.StreamDetails;
import com.quanenia.core.session.DataManager;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON response bodies into model objects and writes submissions, products and tests through
 * DataManager. Each method handles a JSONException by printing it and keeping what was parsed
 * until then.
 */
public class AssessmentResponseParser {

    /**
     * Resolved through DataManager.getInstance on every call rather than kept in a field.
     */
    private DataManager getDatabase(Context context) {
        return DataManager.getInstance(context);
    }

    /**
     * Parses OTSA into one summary, OTSAP into attempts and OTSAPD into per-question results, then
     * saves all three together if at least one attempt was kept. The caller's isSPQ becomes every
     * attempt's single-page flag. It returns name, the device id or WEB last recorded while
     * walking OTSAP, but only when isParcelable is still true at the end; otherwise it returns an
     * empty string.
     */
    public String saveTestSubmission(Context context, String responseBody,
                                     String productCode, boolean isSPQ) {
        // name and isParcelable are not reset per OTSAP element. An element without
        // IsTestSubmitted inherits the keep-or-drop decision of the element before it, and the
        // final values decide the return value.
        String name = "";
        boolean isParcelable = false;

        try {

            // An unparsable body throws JSONException here. Nothing is saved, and because
            // isParcelable is still false, an empty string is returned.
            JSONObject jsonObj = new JSONObject(responseBody);
            ArrayList<TestAttempt> testAttemptList = new ArrayList<>();
            TestAttempt testAttemptObj = null;
            // Created even when OTSA is absent, so the save call receives a summary that may hold
            // only default values.
            TestAttemptSummary testAttemptSummaryObj = new TestAttemptSummary();
            // isNull is true both for a missing OTSA key and for an explicit JSON null; either one
            // skips the summary fields.
            if (!jsonObj.isNull("OTSA")) {
                JSONObject testAttemptObjJson = jsonObj.getJSONObject("OTSA");


                // Each summary field is copied only when its key passes hasJsonKey; an absent key
                // leaves the summary's default in place.
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "OnlineStudentAssignmentId"))
                    testAttemptSummaryObj.setOnlineStudentAssignmentId(testAttemptObjJson
                            .getInt("OnlineStudentAssignmentId"));
                // OnlineStudentAssignmentId and TestId are read as ints, while the codes, names,
                // durations, marks and counts below are stored as strings as sent.
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "TestId"))
                    testAttemptSummaryObj.setTestId(testAttemptObjJson.getInt("TestId"));

                if (CommonUtils.hasJsonKey(testAttemptObjJson, "TestCode"))
                    testAttemptSummaryObj.setTestCode(testAttemptObjJson.getString("TestCode"));

                if (CommonUtils.hasJsonKey(testAttemptObjJson, "testName"))
                    testAttemptSummaryObj.setTestName(testAttemptObjJson.getString("testName"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "OnlineAssignTestId"))
                    testAttemptSummaryObj.setOnlineAssignTestId(testAttemptObjJson
                            .getString("OnlineAssignTestId"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "StudentUserCode"))
                    testAttemptSummaryObj.setStudentUserCode(testAttemptObjJson
                            .getString("StudentUserCode"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "ProductCode"))
                    testAttemptSummaryObj.setProductCode(testAttemptObjJson.getString("ProductCode"));

                // Duration, marks and attempt counts stay strings in the summary, unlike the
                // numeric marks and counts each TestAttempt holds below.
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "TestActualDuration"))
                    testAttemptSummaryObj.setTestActualDuration(testAttemptObjJson
                            .getString("TestActualDuration"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "TestTotalMarks"))
                    testAttemptSummaryObj.setTestTotalMarks(testAttemptObjJson
                            .getString("TestTotalMarks"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "TotalQuestion"))
                    testAttemptSummaryObj.setTotalQuestion(testAttemptObjJson
                            .getString("TotalQuestion"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "FirstAttemptMarks"))
                    testAttemptSummaryObj.setFirstAttemptMarks(testAttemptObjJson
                            .getString("FirstAttemptMarks"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "LastAttemptMarks"))
                    testAttemptSummaryObj.setLastAttemptMarks(testAttemptObjJson
                            .getString("LastAttemptMarks"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "BestAttemptMarks"))
                    testAttemptSummaryObj.setBestAttemptMarks(testAttemptObjJson
                            .getString("BestAttemptMarks"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "BestAttemptNumber"))
                    testAttemptSummaryObj.setBestAttemptNumber(testAttemptObjJson
                            .getString("BestAttemptNumber"));
                if (CommonUtils.hasJsonKey(testAttemptObjJson, "NoOfAttempt"))
                    testAttemptSummaryObj.setNoOfAttempt(testAttemptObjJson
                            .getString("NoOfAttempt"));
            }

            // Each OTSAP element becomes one TestAttempt, and isParcelable, as left after the
            // IsTestSubmitted check, decides whether it is kept.
            if (!jsonObj.isNull("OTSAP")) {
                JSONArray jsonArray = jsonObj.getJSONArray("OTSAP");

                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject testAttemptJson = jsonArray.getJSONObject(i);
                    testAttemptObj = new TestAttempt();
                    // Every attempt starts unsynced; only one reporting IsTestSubmitted true is
                    // switched to synced below.
                    testAttemptObj.setSynced(false);
                    // The caller's single-page flag overrides nothing from the server, because no
                    // key for it is read here.
                    testAttemptObj.setShowQuestionInSinglePage(isSPQ);
                    if (CommonUtils.hasJsonKey(testAttemptJson, "DeviceUniqueID"))
                        testAttemptObj.setDeviceUniqueID(testAttemptJson.getString("DeviceUniqueID"));

                    if (CommonUtils.hasJsonKey(testAttemptJson,
                            "OnlineStudentAssignmentPaperID"))
                        testAttemptObj
                                .setOnlineStudentAssignmentPaperID(testAttemptJson
                                        .getString("OnlineStudentAssignmentPaperID"));
                    if (CommonUtils.hasJsonKey(testAttemptJson,
                            "OnlineStudentAssignmentId"))
                        testAttemptObj.setOnlineStudentAssignmentID(testAttemptJson
                                .getInt("OnlineStudentAssignmentId"));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "TestPaperId"))
                        testAttemptObj.setTestPaperId(testAttemptJson
                                .getInt("TestPaperId"));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "AttemptNumber"))
                        testAttemptObj.setAttemptNumber(testAttemptJson
                                .getInt("AttemptNumber"));

                    // TotalMarks and MarksObtained arrive as strings and go through
                    // Float.parseFloat. A non-numeric value throws NumberFormatException, which
                    // the JSONException catch does not handle, so it leaves this method.
                    if (CommonUtils.hasJsonKey(testAttemptJson, "TotalMarks"))
                        testAttemptObj.setTotalMarks(Float.parseFloat(testAttemptJson
                                .getString("TotalMarks")));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "MarksObtained"))
                        testAttemptObj.setMarksObtained(Float
                                .parseFloat(testAttemptJson.getString("MarksObtained")));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "TotalQuestion"))
                        testAttemptObj.setTotalQuestion(testAttemptJson
                                .getInt("TotalQuestion"));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "SkipQuestionCount"))
                        testAttemptObj.setSkipQuestionCount(testAttemptJson
                                .getInt("SkipQuestionCount"));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "RightAnswerCount"))
                        testAttemptObj.setRightAnswerCount(testAttemptJson
                                .getInt("RightAnswerCount"));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "WrongAnswerCount"))
                        testAttemptObj.setWrongAnswerCount(testAttemptJson
                                .getInt("WrongAnswerCount"));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "AttemptedDate"))
                        testAttemptObj
                                .setAttemptedDate(testAttemptJson.getString("AttemptedDate"));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "CompletedDate"))
                        testAttemptObj
                                .setCompletedDate(testAttemptJson.getString("CompletedDate"));
                    if (CommonUtils.hasJsonKey(testAttemptJson, "IsSolutionViewed"))
                        testAttemptObj
                                .setSolutionViewed(testAttemptJson.getBoolean("IsSolutionViewed"));
                    // This check decides whether the attempt is kept and which name may be
                    // returned.
                    if (CommonUtils.hasJsonKey(testAttemptJson, "IsTestSubmitted")) {
                        boolean isTestSubmitted = testAttemptJson.getBoolean("IsTestSubmitted");
                        testAttemptObj
                                .setTestSubmitted(isTestSubmitted);
                        String deviceId = testAttemptObj.getDeviceUniqueID();
                        // An unsubmitted attempt is kept only when its device id splits into at
                        // least two underscore parts and the second part equals productCode,
                        // ignoring case. For example, A_P1 with productCode p1 splits to [A, P1]
                        // and matches, so isParcelable becomes false and the attempt is kept. With
                        // productCode P2 it is dropped and A_P1 becomes name.
                        if (!isTestSubmitted) {
                            // An unsubmitted attempt with an empty or missing device id sets
                            // isParcelable, so it is dropped and WEB is recorded as name.
                            if (TextUtils.isEmpty(deviceId)) {
                                name = "WEB";
                                isParcelable = true;
                            } else {
                                // split takes a regular expression in which an underscore is
                                // literal. A device id with no underscore yields one part, which
                                // takes the else branch and drops the attempt.
                                String[] splitDeviceId = deviceId.split("_");
                                if (splitDeviceId != null && splitDeviceId.length > 1) {
                                    isParcelable = !productCode.equalsIgnoreCase(splitDeviceId[1]);
                                } else {
                                    isParcelable = true;
                                }
                                name = deviceId;
                            }
                        } else {
                            // A submitted attempt is marked synced and its device id is recorded
                            // as name, but isParcelable is not touched. It is kept unless an
                            // earlier element left the flag true.
                            testAttemptObj.setSynced(true);
                            name = deviceId;
                        }
                    }

                    if (CommonUtils.hasJsonKey(testAttemptJson, "TestTime"))
                        testAttemptObj.setTestTime(testAttemptJson
                                .getInt("TestTime"));

                    if (CommonUtils.hasJsonKey(testAttemptJson, "TotalTimeConsume"))
                        testAttemptObj.setTotalTimeConsume(testAttemptJson
                                .getInt("TotalTimeConsume"));
                    if (CommonUtils.hasJsonKey(testAttemptJson,
                            "IsAutoSubmitted")) {
                        // IsAutoSubmitted arrives as a number, and any nonzero value counts as
                        // auto-submitted, so 2 gives true and 0 gives false.
                        int isAutoSubmitted = testAttemptJson.getInt("IsAutoSubmitted");
                        testAttemptObj
                                .setAutoSubmitted(isAutoSubmitted != 0);
                    }
                    // QuestionSequence is stored as the random-sequence string without being split
                    // or checked.
                    if (CommonUtils.hasJsonKey(testAttemptJson,
                            "QuestionSequence"))
                        testAttemptObj
                                .setRandomSequence(testAttemptJson.getString("QuestionSequence"));
                    // When this element lacked IsTestSubmitted, the flag tested here is the one an
                    // earlier element left, or false for the first element.
                    if (!isParcelable) {
                        testAttemptList.add(testAttemptObj);
                    }
                }
            }
            // Results are gathered for every OTSAPD row, independently of which attempts were
            // kept, and they are written only alongside a non-empty attempt list.
            ArrayList<QuestionResult> testAttemptDetailsList = new ArrayList<QuestionResult>();
            if (!jsonObj.isNull("OTSAPD")) {
                JSONArray testAttemptDetailsJsonArray = jsonObj
                        .getJSONArray("OTSAPD");
                for (int i = 0; i < testAttemptDetailsJsonArray.length(); i++) {
                    final JSONObject testAttemptDetailsJson = testAttemptDetailsJsonArray
                            .getJSONObject(i);
                    QuestionResult questionResult = new QuestionResult();
                    // Each result keeps the device id and paper id as sent; this method does not
                    // match them against the attempts kept above.
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "DeviceUniqueID"))
                        questionResult.setDeviceUniqueID(testAttemptDetailsJson
                                .getString("DeviceUniqueID"));
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "OnlineStudentAssignmentPaperID"))
                        questionResult
                                .setOnlineStudentAssignmentPaperID(testAttemptDetailsJson
                                        .getString("OnlineStudentAssignmentPaperID"));
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "PaperQuestionId"))
                        questionResult.setPaperQuestionId(testAttemptDetailsJson
                                .getInt("PaperQuestionId"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "PaperId"))
                        questionResult.setPaperId(testAttemptDetailsJson
                                .getInt("PaperId"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "PaperSectionId"))
                        questionResult.setPaperSectionId(testAttemptDetailsJson
                                .getInt("PaperSectionId"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "QuestionId"))
                        questionResult.setQuestionId(testAttemptDetailsJson
                                .getInt("QuestionId"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "StudentAnswer"))
                        questionResult.setStudentAnswer(testAttemptDetailsJson
                                .getString("StudentAnswer"));
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "AnswerSelected"))
                        questionResult.setAnswerSelected(testAttemptDetailsJson
                                .getString("AnswerSelected"));
                    // This key is the lowercase timespent, unlike the capitalised keys around it.
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "timespent"))
                        questionResult.setTimeSpent(testAttemptDetailsJson
                                .getInt("timespent"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "IsQuestionSkipped"))
                        questionResult
                                .setQuestionSkipped(testAttemptDetailsJson
                                        .getBoolean("IsQuestionSkipped"));
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "AttemptedAnswer"))
                        questionResult.setAttemptedAnswer(testAttemptDetailsJson
                                .getBoolean("AttemptedAnswer"));
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "IsAnsweredCorrect"))
                        questionResult.setAnsweredCorrect(testAttemptDetailsJson
                                .getBoolean("IsAnsweredCorrect"));

                    // QuestionMarks, QuestionMarksObtained and BonusMark are parsed from their
                    // string form, so 4 becomes 4.0 and 2.5 stays 2.5. An empty string throws
                    // NumberFormatException past the catch.
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "QuestionMarks"))
                        questionResult.setQuestionMarks(Float
                                .parseFloat(testAttemptDetailsJson
                                        .getString("QuestionMarks")));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "QuestionMarksObtained"))
                        questionResult
                                .setQuestionMarksObtained(Float
                                        .parseFloat(testAttemptDetailsJson
                                                .getString("QuestionMarksObtained")));
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "IsTextualSolnViewed"))
                        questionResult.setTextualSolnViewed(testAttemptDetailsJson
                                .getBoolean("IsTextualSolnViewed"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "IsAVSolnViewed"))
                        questionResult.setAVSolnViewed(testAttemptDetailsJson
                                .getBoolean("IsAVSolnViewed"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "IsTATSolnViewed"))
                        questionResult.setTATSolnViewed(testAttemptDetailsJson
                                .getBoolean("IsTATSolnViewed"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,"IsQuestonSubmitted"))
                        questionResult.setQuestionSubmitted(testAttemptDetailsJson.getBoolean("IsQuestonSubmitted"));


                    // The four transition counters and InCorrectToUnanswered are read as ints and
                    // stored unchanged.
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "CorrectToIncorrect"))
                        questionResult.setCorrectToIncorrect(testAttemptDetailsJson
                                .getInt("CorrectToIncorrect"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "IncorrectToCorrect"))
                        questionResult.setIncorrectToCorrect(testAttemptDetailsJson
                                .getInt("IncorrectToCorrect"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "IncorrectToIncorrect"))
                        questionResult
                                .setIncorrectToIncorrect(testAttemptDetailsJson
                                        .getInt("IncorrectToIncorrect"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "CorrectToUnanswered"))
                        questionResult
                                .setCorrectToUnanswered(testAttemptDetailsJson
                                        .getInt("CorrectToUnanswered"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "InCorrectToUnanswered"))
                        questionResult
                                .setInCorrectToUnanswered(testAttemptDetailsJson
                                        .getInt("InCorrectToUnanswered"));

                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "MarkforReview"))
                        questionResult.setMarkForReview(testAttemptDetailsJson
                                .getBoolean("MarkforReview"));
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "AnsweredMarkedforReview"))
                        questionResult
                                .setAnsweredMarkedForReview(testAttemptDetailsJson
                                        .getBoolean("AnsweredMarkedforReview"));
                    if (CommonUtils.hasJsonKey(testAttemptDetailsJson,
                            "BonusMark"))
                        questionResult.setBonusMark(Float
                                .parseFloat(testAttemptDetailsJson
                                        .getString("BonusMark")));
                    // Every OTSAPD row is added, even one where no key passed hasJsonKey.
                    testAttemptDetailsList.add(questionResult);
                }
            }

            // If OTSAP was absent, empty, or every attempt was dropped, neither the summary nor
            // the results are written.
            if (testAttemptList.size() > 0) {
                DataManager db = getDatabase(context);
                // The test data manager is chosen by the database name read from string resources,
                // the same lookup every write in this class uses.
                db.getTestDataManager(context.getResources().getString(R2.StringKeys.roboasses_db_name))
                        .saveTestSubmission(testAttemptSummaryObj, testAttemptList,
                                testAttemptDetailsList);
            }
        } catch (JSONException ex) {
            // The save sits inside the try, so a JSONException anywhere before it means nothing
            // from this response is written. name and isParcelable keep the values reached before
            // the failure.
            ex.printStackTrace();

        }

        // Example: a body whose only OTSAP element has IsTestSubmitted false and no DeviceUniqueID
        // sets name to WEB and isParcelable to true. WEB is returned, and with no attempt kept,
        // nothing is saved.
        if (isParcelable)
            return name;
        else
            return "";
    }

    /**
     * Builds ProductInfo entries from ProductList and makes the stored products for the current
     * user follow them: a non-empty list is saved, an empty one deletes that user's products. When
     * ProductList is missing or null, the store is not touched and an empty list is returned.
     */
    public ArrayList<ProductInfo> parseProducts(Context context, String responseBody) {
        DataManager db = null;
        ArrayList<ProductInfo> productInfoList = new ArrayList<ProductInfo>();
        try {
            final JSONObject masterObject = new JSONObject(responseBody);
            // isNull covers both an absent key and a JSON null, and either one skips every
            // database call below.
            if (masterObject != null && !masterObject.isNull("ProductList")) {
                final JSONArray productListArray = masterObject.getJSONArray("ProductList");
                for (int j = 0; j < productListArray.length(); j++) {
                    final JSONObject tempObj = productListArray.getJSONObject(j);
                    if (tempObj != null) {

                        // Each entry starts empty and takes only the four keys that pass
                        // hasJsonKey.
                        final ProductInfo productInfoObj = new ProductInfo();
                        if (CommonUtils.hasJsonKey(tempObj, "ProductCode"))
                            productInfoObj.setProductCode(tempObj
                                    .getString("ProductCode"));
                        if (CommonUtils.hasJsonKey(tempObj, "ProductName"))
                            productInfoObj.setProductName(tempObj
                                    .getString("ProductName"));

                        if (CommonUtils.hasJsonKey(tempObj, "Type"))
                            productInfoObj.setType(tempObj
                                    .getString("Type"));

                        if (CommonUtils.hasJsonKey(tempObj, "ValidityEndDate"))
                            productInfoObj.setValidityEndDate(tempObj.getString("ValidityEndDate"));

                        productInfoList.add(productInfoObj);
                    }
                }
                // An explicit empty array, such as ProductList: [], reaches the delete branch, so
                // a response listing no products clears the user's stored products.
                if (productInfoList.size() > 0) {
                    db = getDatabase(context);
                    // CommonUtils.getUserCode supplies the user the saved products belong to.
                    db.getTestDataManager(context.getResources().getString(R2.StringKeys.roboasses_db_name))
                            .saveUserProducts(productInfoList,
                                    CommonUtils.getUserCode(context));
                } else {
                    db = getDatabase(context);
                    db.getTestDataManager(context.getResources().getString(R2.StringKeys.roboasses_db_name))
                            .deleteUserProducts(
                                    CommonUtils.getUserCode(context), true);

                }
            }
        } catch (JSONException ex) {
            // A failure mid-array skips both the save and the delete, yet the entries parsed
            // before it are still returned to the caller.
            ex.printStackTrace();
        }
        return productInfoList;
    }

    /**
     * Parses a question payload. qadd and qupd items become QuestionAttempt entries in one list,
     * in that order, and qimgadd and qimgupd items become QuestionImage entries, saved in the
     * assessment database. On a JSONException the questions parsed so far are returned, and the
     * images parsed so far are saved.
     */
    public ArrayList<QuestionAttempt> parseQuestions(String resultJSON, Context context) {
        JSONObject jsonObj;
        QuestionAttempt questionObject = null;
        // Holds the qadd questions first and then the qupd questions, each group in array order.
        ArrayList<QuestionAttempt> questionList = new ArrayList<QuestionAttempt>();
        // Images from both image arrays share this list and are saved in one call after the try.
        ArrayList<QuestionImage> questionImageList = new ArrayList<QuestionImage>();

        try {
            jsonObj = new JSONObject(resultJSON);
            if (!jsonObj.isNull("qadd")) {
                JSONArray jsonArray = jsonObj.getJSONArray("qadd");
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject tempObj = jsonArray.getJSONObject(i);

                    questionObject = new QuestionAttempt();

                    // The two property ids are set only when present. Most fields after them fall
                    // back to an empty string when absent, so a qadd question gets a value for
                    // each of those.
                    if (CommonUtils.hasJsonKey(tempObj, "TestomaniaQuestionDetailsId"))
                        questionObject.setTestomaniaQuestionDetailsId(tempObj.getString("TestomaniaQuestionDetailsId"));
                    if (CommonUtils.hasJsonKey(tempObj, "StudentTestomaniaPropertyId"))
                        questionObject.setStudentTestomaniaPropertyId(tempObj.getString("StudentTestomaniaPropertyId"));

                    questionObject.setQuestionCode(CommonUtils.hasJsonKey(tempObj, "QuestionCode") ? tempObj.getString("QuestionCode") : "");
                    questionObject.setWrongAns(CommonUtils.hasJsonKey(tempObj, "IncorrectMark") ? tempObj.getString("IncorrectMark") : "");
                    questionObject.setRightAns(CommonUtils.hasJsonKey(tempObj, "CorrectMark") ? tempObj.getString("CorrectMark") : "");
                    questionObject.setQuestionType(CommonUtils.hasJsonKey(tempObj, "QuestionTypeCode") ? tempObj.getString("QuestionTypeCode") : "");

                    // QuestionId is the only field of a question read as an int.
                    if (CommonUtils.hasJsonKey(tempObj, "QuestionId"))
                        questionObject.setQuestionId(tempObj.getInt("QuestionId"));

                    if (CommonUtils.hasJsonKey(tempObj, "QuestionTagId"))
                        questionObject.setQuestionTagId(tempObj.getString("QuestionTagId"));

                    //Set default values in Empty Strings
                    questionObject.setOption1("");
                    // All six options start empty, so a question with four OptionItems ends with
                    // option5 and option6 as empty strings.
                    questionObject.setOption2("");
                    questionObject.setOption3("");
                    questionObject.setOption4("");
                    questionObject.setOption5("");
                    questionObject.setOption6("");

                    // Options is read outside the inner try. A qadd entry without an Options
                    // object throws JSONException and ends the whole parse, keeping only the
                    // questions already added.
                    JSONObject optionobj = tempObj.getJSONObject("Options");
                    // This inner try catches any Exception, including NumberFormatException from a
                    // non-numeric Id. It stops reading the remaining options of this question
                    // only, and the question is still added with what was set.
                    try {
                        if (CommonUtils.hasJsonKey(optionobj, "OptionItems")) {
                            JSONArray optionItemArr = optionobj.getJSONArray("OptionItems");
                            for (int j = 0; j < optionItemArr.length(); j++) {
                                final JSONObject tempOptionObj = optionItemArr.getJSONObject(j);

                                // Id is read as a string and parsed to choose the slot. Id 3 with
                                // Value x sets option3 to x, while an Id outside 1 to 6 matches no
                                // case and is ignored. A repeated Id overwrites the earlier value.
                                switch (Integer.parseInt(tempOptionObj.getString("Id"))) {
                                    case 1:
                                        questionObject.setOption1(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 2:
                                        questionObject.setOption2(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 3:
                                        questionObject.setOption3(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 4:
                                        questionObject.setOption4(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 5:
                                        questionObject.setOption5(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 6:
                                        questionObject.setOption6(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                }
                            }
                        }
                    }catch (Exception e){}

                    // SkipMark, QuestionText and Explanation default to an empty string when
                    // absent.
                    questionObject.setSkipMarks(CommonUtils.hasJsonKey(tempObj, "SkipMark") ? tempObj.getString("SkipMark") : "");
                    questionObject.setQuestionText(CommonUtils.hasJsonKey(tempObj, "QuestionText") ? tempObj.getString("QuestionText") : "");
                    questionObject.setExplanation(CommonUtils.hasJsonKey(tempObj, "Explanation") ? tempObj.getString("Explanation") : "");

                    // The flag is read with getString and Boolean.parseBoolean, so a JSON true or
                    // the text True gives true, and any other value, such as 1, gives false.
                    if (CommonUtils.hasJsonKey(tempObj, "IsAVSolution")) {
                        boolean isAvSolutionAvailable = Boolean.parseBoolean(tempObj
                                .getString("IsAVSolution"));
                        questionObject.setIsAVExpl(isAvSolutionAvailable);
                    }

                    if (CommonUtils.hasJsonKey(tempObj, "IsTextSolution")) {
                        boolean isTextSolutionAvailable = Boolean.parseBoolean(tempObj
                                .getString("IsTextSolution"));
                        questionObject.setIsTextualExpl(isTextSolutionAvailable);
                    }

                    // The answer, content codes, times, paragraph fields and Direction default to
                    // an empty string; Direction is stored as the question's instructions.
                    questionObject.setAnswerText(CommonUtils.hasJsonKey(tempObj, "Answer") ? tempObj.getString("Answer") : "");
                    questionObject.setProductContentCodeAV(CommonUtils.hasJsonKey(tempObj, "ProductContentCodeAV") ? tempObj.getString("ProductContentCodeAV") : "");
                    questionObject.setProductContentCodeTAT(CommonUtils.hasJsonKey(tempObj, "ProductContentCodeTAT") ? tempObj.getString("ProductContentCodeTAT") : "");
                    questionObject.setStartTime(CommonUtils.hasJsonKey(tempObj, "StartTime") ? tempObj.getString("StartTime") : "");
                    questionObject.setEndTime(CommonUtils.hasJsonKey(tempObj, "EndTime") ? tempObj.getString("EndTime") : "");
                    questionObject.setParagraphText(CommonUtils.hasJsonKey(tempObj, "ParagraphText") ? tempObj.getString("ParagraphText") : "");
                    questionObject.setParagraphCode(CommonUtils.hasJsonKey(tempObj, "ParagraphCode") ? tempObj.getString("ParagraphCode") : "");
                    questionObject.setInstructions(CommonUtils.hasJsonKey(tempObj, "Direction") ? tempObj.getString("Direction") : "");

                    // ColumnB and MatchB both set matchB, and when both keys are present, MatchB
                    // is applied last and wins. Unlike the fields above, absent columns are left
                    // unset.
                    if (CommonUtils.hasJsonKey(tempObj, "ColumnA"))
                        questionObject.setMatchA(tempObj.getString("ColumnA"));
                    if (CommonUtils.hasJsonKey(tempObj, "ColumnB"))
                        questionObject.setMatchB(tempObj.getString("ColumnB"));
                    if (CommonUtils.hasJsonKey(tempObj, "MatchB"))
                        questionObject.setMatchB(tempObj.getString("MatchB"));
                    if (CommonUtils.hasJsonKey(tempObj, "ColumnC"))
                        questionObject.setMatchC(tempObj.getString("ColumnC"));

                    questionList.add(questionObject);
                }

            }

            // qupd entries set most fields only when their key is present, leaving the rest as a
            // new QuestionAttempt holds them. The paragraph fields and Direction still default to
            // an empty string.
            if (!jsonObj.isNull("qupd")) {
                JSONArray jsonArray = jsonObj.getJSONArray("qupd");
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject tempObj = jsonArray.getJSONObject(i);

                    // No QuestionId, QuestionTagId or property ids are read for qupd entries, and
                    // the six options are not cleared before OptionItems is read.
                    questionObject = new QuestionAttempt();
                    if (CommonUtils.hasJsonKey(tempObj, "QuestionCode"))
                        questionObject.setQuestionCode(tempObj.getString("QuestionCode"));
                    if (CommonUtils.hasJsonKey(tempObj, "IncorrectMark"))
                        questionObject.setWrongAns(tempObj.getString("IncorrectMark"));
                    if (CommonUtils.hasJsonKey(tempObj, "CorrectMark"))
                        questionObject.setRightAns(tempObj.getString("CorrectMark"));
                    if (CommonUtils.hasJsonKey(tempObj, "QuestionTypeCode"))
                        questionObject
                                .setQuestionType(tempObj.getString("QuestionTypeCode"));
                    // As with qadd, a missing Options object ends the whole parse here, and the
                    // questions added so far are returned.
                    JSONObject optionobj = tempObj.getJSONObject("Options");

                    try {
                        if (CommonUtils.hasJsonKey(optionobj, "OptionItems")) {
                            JSONArray optionItemArr = optionobj.getJSONArray("OptionItems");

                            for (int j = 0; j < optionItemArr.length(); j++) {
                                final JSONObject tempOptionObj = optionItemArr.getJSONObject(j);
                                // Slots are chosen as for qadd: Ids 1 to 6 pick an option, and any
                                // other Id is ignored.
                                switch (Integer.parseInt(tempOptionObj.getString("Id"))) {
                                    case 1:
                                        questionObject.setOption1(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 2:
                                        questionObject.setOption2(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 3:
                                        questionObject.setOption3(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 4:
                                        questionObject.setOption4(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 5:
                                        questionObject.setOption5(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                    case 6:
                                        questionObject.setOption6(CommonUtils.hasJsonKey(tempOptionObj, "Value") ? tempOptionObj.getString("Value") : "");
                                        break;
                                }
                            }
                        }
                    }catch (Exception e){}
                    if (CommonUtils.hasJsonKey(tempObj, "SkipMark"))
                        questionObject.setSkipMarks(tempObj.getString("SkipMark"));
                    if (CommonUtils.hasJsonKey(tempObj, "QuestionText"))
                        questionObject.setQuestionText(tempObj.getString("QuestionText"));
                    if (CommonUtils.hasJsonKey(tempObj, "Explanation"))
                        questionObject.setExplanation(tempObj.getString("Explanation"));
                    if (CommonUtils.hasJsonKey(tempObj, "IsAVSolution")) {
                        boolean isAvSolutionAvailable = Boolean.parseBoolean(tempObj
                                .getString("IsAVSolution"));
                        questionObject.setIsAVExpl(isAvSolutionAvailable);
                    }
                    if (CommonUtils.hasJsonKey(tempObj, "IsTextSolution")) {
                        boolean isTextSolutionAvailable = Boolean.parseBoolean(tempObj
                                .getString("IsTextSolution"));
                        questionObject.setIsTextualExpl(isTextSolutionAvailable);
                    }
                    if (CommonUtils.hasJsonKey(tempObj, "Answer"))
                        questionObject.setAnswerText(tempObj.getString("Answer"));
                    if (CommonUtils.hasJsonKey(tempObj, "ProductContentCodeAV"))
                        questionObject.setProductContentCodeAV(tempObj.getString("ProductContentCodeAV"));
                    if (CommonUtils.hasJsonKey(tempObj, "ProductContentCodeTAT"))
                        questionObject.setProductContentCodeTAT(tempObj.getString("ProductContentCodeTAT"));
                    if (CommonUtils.hasJsonKey(tempObj, "StartTime"))
                        questionObject.setStartTime(tempObj.getString("StartTime"));
                    if (CommonUtils.hasJsonKey(tempObj, "EndTime"))
                        questionObject.setEndTime(tempObj.getString("EndTime"));

                    // These three fields always receive a value, falling back to an empty string
                    // as in qadd.
                    questionObject.setParagraphText(CommonUtils.hasJsonKey(tempObj, "ParagraphText") ? tempObj.getString("ParagraphText") : "");
                    questionObject.setParagraphCode(CommonUtils.hasJsonKey(tempObj, "ParagraphCode") ? tempObj.getString("ParagraphCode") : "");
                    questionObject.setInstructions(CommonUtils.hasJsonKey(tempObj, "Direction") ? tempObj.getString("Direction") : "");

                    if (CommonUtils.hasJsonKey(tempObj, "ColumnA"))
                        questionObject.setMatchA(tempObj.getString("ColumnA"));
                    // Here too, MatchB overrides ColumnB when both are present.
                    if (CommonUtils.hasJsonKey(tempObj, "ColumnB"))
                        questionObject.setMatchB(tempObj.getString("ColumnB"));
                    if (CommonUtils.hasJsonKey(tempObj, "MatchB"))
                        questionObject.setMatchB(tempObj.getString("MatchB"));
                    if (CommonUtils.hasJsonKey(tempObj, "ColumnC"))
                        questionObject.setMatchC(tempObj.getString("ColumnC"));
                    questionList.add(questionObject);
                }
            }

            // Each qimgadd entry gives a question code and an ImageList; one QuestionImage is made
            // per image, each tagged with that code.
            if (!jsonObj.isNull("qimgadd")) {
                JSONArray jsonArray = jsonObj.getJSONArray("qimgadd");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Reset for each entry, so an entry without QuestionCode tags its images with
                    // an empty string rather than the previous entry's code.
                    String _qcode = "";
                    JSONObject _question = jsonArray.getJSONObject(i);

                    if (CommonUtils.hasJsonKey(_question, "QuestionCode")) {
                        _qcode = _question.getString("QuestionCode");
                    }

                    // ImageList is required: a missing one throws JSONException and ends the
                    // parse. The images gathered so far are still saved, because the save runs
                    // after the catch.
                    JSONArray imagearray = _question.getJSONArray("ImageList");
                    if (imagearray.length() > 0) {
                        for (int k = 0; k < imagearray.length(); k++) {
                            JSONObject _image = imagearray.getJSONObject(k);
                            QuestionImage questionImage = new QuestionImage();
                            questionImage.setQuestionCode(_qcode);
                            // ImageName and DataUri stay unset when absent, and the image is still
                            // added.
                            if (CommonUtils.hasJsonKey(_image, "ImageName")) {
                                questionImage.setImageName(_image.getString("ImageName"));
                            }
                            if (CommonUtils.hasJsonKey(_image, "DataUri")) {
                                questionImage.setImageDataUri(_image.getString("DataUri"));
                            }
                            questionImageList.add(questionImage);
                        }
                    }
                }
            }

            // qimgupd entries are handled exactly like qimgadd, and their images join the same
            // list, so added and updated images reach the database in one call.
            if (!jsonObj.isNull("qimgupd")) {
                JSONArray jsonArray = jsonObj.getJSONArray("qimgupd");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Reset per entry for the same reason as in the qimgadd loop.
                    String _qcode = "";
                    JSONObject _question = jsonArray.getJSONObject(i);

                    if (CommonUtils.hasJsonKey(_question, "QuestionCode")) {
                        _qcode = _question.getString("QuestionCode");
                    }

                    JSONArray imagearray = _question.getJSONArray("ImageList");
                    if (imagearray.length() > 0) {
                        for (int k = 0; k < imagearray.length(); k++) {
                            JSONObject _image = imagearray.getJSONObject(k);
                            QuestionImage questionImage = new QuestionImage();
                            questionImage.setQuestionCode(_qcode);
                            if (CommonUtils.hasJsonKey(_image, "ImageName")) {
                                questionImage.setImageName(_image.getString("ImageName"));
                            }
                            if (CommonUtils.hasJsonKey(_image, "DataUri")) {
                                questionImage.setImageDataUri(_image.getString("DataUri"));
                            }
                            questionImageList.add(questionImage);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
           // Work done before the failure is kept: the question list is returned below and the
           // images gathered so far are saved.
           ex.printStackTrace();
        }
        // An empty image list skips the database call entirely.
        if (questionImageList.size() > 0) {
            getDatabase(context).getTestDataManager(context.getResources().getString(R2.StringKeys.roboasses_db_name))
                    .saveQuestionImages(questionImageList);
        }
        // The questions are only returned; this method does not save them.
        return questionList;
    }

    /**
     * Parses TestList into TestAssignment entries and saves them. When at least one test was
     * parsed, it also stores the response's ludt value under a preference key built from the user
     * code and productCode. An absent TestList leaves both the database and the stored value
     * untouched.
     */
    public void saveTestList(Context context, String responseBody, String productCode) {
        ArrayList<TestAssignment> mTestAssignmentList = new ArrayList<>();
        // Turns true on the first added entry and never back, so it is true exactly when the list
        // is non-empty.
        boolean hasTests = false;
        try {
            final JSONObject masterObject = new JSONObject(responseBody);

            if (masterObject != null && !masterObject.isNull("TestList")) {
                final JSONArray testListArray = masterObject
                        .getJSONArray("TestList");
                for (int j = 0; j < testListArray.length(); j++) {
                    final JSONObject tempObj = testListArray.getJSONObject(j);
                    if (tempObj != null) {
                        final TestAssignment testAssignmentObj = new TestAssignment();
                        if (CommonUtils.hasJsonKey(tempObj, "OnlineStudentAssignmentId"))
                            testAssignmentObj
                                    .setOnlineStudentAssignmentID(tempObj
                                            .getInt("OnlineStudentAssignmentId"));
                        if (CommonUtils.hasJsonKey(tempObj, "TestId"))
                            testAssignmentObj.setTestID(tempObj.getString("TestId"));
                        // OnlineAssignTestId is read as an int and stored as its text, so 42
                        // becomes the string 42.
                        if (CommonUtils.hasJsonKey(tempObj, "OnlineAssignTestId"))
                            testAssignmentObj
                                    .setOnlineAssignedTestId(""
                                            + tempObj
                                            .getInt("OnlineAssignTestId"));
                        if (CommonUtils.hasJsonKey(tempObj, "StudentUserCode"))
                            testAssignmentObj.setStudentUserCode(tempObj
                                    .getString("StudentUserCode"));
                        // Integer division by 60 drops any remainder, so 5400 becomes 90 and 100
                        // becomes 1.
                        if (CommonUtils.hasJsonKey(tempObj, "TestActualDuration"))
                            testAssignmentObj.setPaperTotalDuration(tempObj.getInt("TestActualDuration") / 60);

                        if (CommonUtils.hasJsonKey(tempObj, "BatchCode"))
                            testAssignmentObj.setBatchCode(tempObj.getString("BatchCode"));

                        // Division binds before string concatenation, so this stores the whole
                        // quotient as text: 125 becomes 2.
                        if (CommonUtils.hasJsonKey(tempObj, "TestAttemptedDuration"))
                            testAssignmentObj.setTestAttemptDuration(""+tempObj.getInt("TestAttemptedDuration") / 60);
                        // TestTotalMarks is read as an int and stored as its decimal string.
                        if (CommonUtils.hasJsonKey(tempObj, "TestTotalMarks"))
                            testAssignmentObj.setPaperTotalMarks(String
                                    .valueOf((tempObj.getInt("TestTotalMarks"))));
                        // MarksObtained goes through Float.parseFloat, and a non-numeric string
                        // throws NumberFormatException, which this catch does not handle.
                        if (CommonUtils.hasJsonKey(tempObj, "MarksObtained"))
                            testAssignmentObj.setObtainedMarks(Float.parseFloat(tempObj.getString("MarksObtained")));
                        if (CommonUtils.hasJsonKey(tempObj, "TotalQuestion"))
                            testAssignmentObj.setPaperTotalQuestion(tempObj
                                    .getString("TotalQuestion"));
                        if (CommonUtils.hasJsonKey(tempObj, "SkipQuestionCount"))
                            testAssignmentObj.setSkipQuestionCount(tempObj
                                    .getInt("SkipQuestionCount"));
                        if (CommonUtils.hasJsonKey(tempObj, "RightAnswerCount"))
                            testAssignmentObj.setRightAnswerCount(tempObj
                                    .getInt("RightAnswerCount"));
                        // The server's IncorrectAnswerCount fills the wrong-answer count.
                        if (CommonUtils.hasJsonKey(tempObj, "IncorrectAnswerCount"))
                            testAssignmentObj.setWrongAnswerCount(tempObj
                                    .getInt("IncorrectAnswerCount"));
                        if (CommonUtils.hasJsonKey(tempObj, "TestAttemptedDate"))
                            testAssignmentObj.setTestAttemptDate(tempObj
                                    .getString("TestAttemptedDate"));
                        if (CommonUtils.hasJsonKey(tempObj, "TestCompletedDate"))
                            testAssignmentObj.setTestCompletedDate(tempObj
                                    .getString("TestCompletedDate"));

                        // TestCode is set again further down from the same key, with the same
                        // result.
                        if (CommonUtils.hasJsonKey(tempObj, "TestCode"))
                            testAssignmentObj.setTestCode(tempObj.getString("TestCode"));
                        if (CommonUtils.hasJsonKey(tempObj, "TestName"))
                            testAssignmentObj.setTestName(tempObj.getString("TestName"));

                        if (CommonUtils.hasJsonKey(tempObj, "AssignTestDescription"))
                            testAssignmentObj.setTestDirections(tempObj.getString("AssignTestDescription"));

                        if (CommonUtils.hasJsonKey(tempObj, "SubjectCode"))
                            testAssignmentObj.setSubjectCode(tempObj.getString("SubjectCode"));

                        // SubjectName is read here only when a SubjectCode was set; a test without
                        // one gets its name in the fallback below.
                        if (!TextUtils.isEmpty(testAssignmentObj.getSubjectCode())) {
                            if (CommonUtils.hasJsonKey(tempObj, "SubjectName"))
                                testAssignmentObj.setSubjectName(tempObj.getString("SubjectName"));
                        }
                        if (CommonUtils.hasJsonKey(tempObj, "ChapterCode"))
                            testAssignmentObj.setChapterCode(tempObj.getString("ChapterCode"));

                        if (CommonUtils.hasJsonKey(tempObj, "TestAssignStartDate"))
                            testAssignmentObj.setTestAssignStartDate(tempObj.getString("TestAssignStartDate"));

                        if (CommonUtils.hasJsonKey(tempObj, "StartDate"))
                            testAssignmentObj.setStartDate(tempObj.getString("StartDate"));

                        if (CommonUtils.hasJsonKey(tempObj, "Starttime"))
                            testAssignmentObj.setStartTime(tempObj.getString("Starttime"));

                        if (CommonUtils.hasJsonKey(tempObj, "TestAssignEndDate"))
                            testAssignmentObj.setTestAssignSEndDate(tempObj.getString("TestAssignEndDate"));

                        if (CommonUtils.hasJsonKey(tempObj, "EndDate"))
                            testAssignmentObj.setEndDate(tempObj.getString("EndDate"));

                        if (CommonUtils.hasJsonKey(tempObj, "Endtime"))
                            testAssignmentObj.setEndTime(tempObj.getString("Endtime"));

                        // NoOfAttempt is parsed from its string form, and a non-numeric value
                        // throws NumberFormatException outside the JSONException catch.
                        if (CommonUtils.hasJsonKey(tempObj, "NoOfAttempt"))
                            testAssignmentObj.setNoofAttempts(Integer.parseInt(tempObj.getString("NoOfAttempt")));

                        if (CommonUtils.hasJsonKey(tempObj, "TestPaperId"))
                            testAssignmentObj.setTestPaperID(tempObj.getInt("TestPaperId"));

                        // TestCategoryId fills the category code, and PaperId below fills the
                        // paper code, both kept as strings.
                        if (CommonUtils.hasJsonKey(tempObj, "TestCategoryId"))
                            testAssignmentObj.setTestCategoryCode(tempObj.getString("TestCategoryId"));

                        if (CommonUtils.hasJsonKey(tempObj, "TestCategoryName"))
                            testAssignmentObj.setCategoryName(tempObj.getString("TestCategoryName"));
                        if (CommonUtils.hasJsonKey(tempObj, "PaperId"))
                            testAssignmentObj.setPaperCode(tempObj.getString("PaperId"));

                        if (CommonUtils.hasJsonKey(tempObj, "ProductCode"))
                            testAssignmentObj.setProductCode(tempObj.getString("ProductCode"));

                        if (CommonUtils.hasJsonKey(tempObj, "TestCode"))
                            testAssignmentObj.setTestCode(tempObj.getString("TestCode"));

                        if (CommonUtils.hasJsonKey(tempObj, "IsDemo"))
                            testAssignmentObj.setDemo(tempObj.getBoolean("IsDemo"));

                        if (CommonUtils.hasJsonKey(tempObj, "IsShowFeedback"))
                            testAssignmentObj.setShowFeedback(tempObj.getBoolean("IsShowFeedback"));

                        if (CommonUtils.hasJsonKey(tempObj, "IsShowSolutionImmediate"))
                            testAssignmentObj.setShowSolutionImmediate(tempObj.getBoolean("IsShowSolutionImmediate"));

                        if (CommonUtils.hasJsonKey(tempObj, "AppliedTemplate"))
                            testAssignmentObj.setAppliedTemplate(tempObj.getInt("AppliedTemplate"));

                        if (CommonUtils.hasJsonKey(tempObj, "IsShowSolutionAfterTest"))
                            testAssignmentObj.setShowSolutionAfterTest(tempObj.getBoolean("IsShowSolutionAfterTest"));

                        if (CommonUtils.hasJsonKey(tempObj, "IsTestResume"))
                            testAssignmentObj.setTestResume(tempObj.getBoolean("IsTestResume"));

                        if (CommonUtils.hasJsonKey(tempObj, "OnlineStudentAssignmentPaperId"))
                            testAssignmentObj.setOnlineStudentAssignmentPaperId(tempObj.getString("OnlineStudentAssignmentPaperId"));

                        // Active, IsDeleted and SolutionActive are true only for the number 1, so
                        // 0 and 2 both give false.
                        if (CommonUtils.hasJsonKey(tempObj, "Active"))
                            testAssignmentObj.setActive(tempObj.getInt("Active") == 1);

                        if (CommonUtils.hasJsonKey(tempObj, "IsDeleted"))
                            testAssignmentObj.setDeleted(tempObj.getInt("IsDeleted") == 1);

                        if (CommonUtils.hasJsonKey(tempObj, "LastAttemptNumber"))
                            testAssignmentObj.setLastAttemptNumber(tempObj.getInt("LastAttemptNumber"));

                        if (CommonUtils.hasJsonKey(tempObj, "SolutionActive"))
                            testAssignmentObj.setSolutionActive(tempObj.getInt("SolutionActive") == 1);

                        // A test with no SubjectCode is filed under code 00. It takes the sent
                        // SubjectName if present, or Others if not.
                        if (TextUtils.isEmpty(testAssignmentObj.getSubjectCode())) {
                            testAssignmentObj.setSubjectCode("00");
                            testAssignmentObj
                                    .setSubjectName(
                                            CommonUtils.hasJsonKey(tempObj, "SubjectName") ?
                                                    tempObj.getString("SubjectName") : "Others");
                        }

                        if (CommonUtils.hasJsonKey(tempObj, "BestAttempt"))
                            testAssignmentObj.setBestAttempt(tempObj.getString("BestAttempt"));

                        if (CommonUtils.hasJsonKey(tempObj, "FirstAttempt"))
                            testAssignmentObj.setFirstAttempt(tempObj.getString("FirstAttempt"));

                        if (CommonUtils.hasJsonKey(tempObj, "LastAttempt"))
                            testAssignmentObj.setLastAttempt(tempObj.getString("LastAttempt"));

                        if (CommonUtils.hasJsonKey(tempObj, "IsShowEOMR"))
                            testAssignmentObj.setShowEOMR(tempObj.getBoolean("IsShowEOMR"));

                        if (CommonUtils.hasJsonKey(tempObj, "IsShowQuestionInSinglePage"))
                            testAssignmentObj.setShowQuestionInSinglePage(tempObj.getBoolean("IsShowQuestionInSinglePage"));

                        if (CommonUtils.hasJsonKey(tempObj, "IsQuestionRandomization"))
                            testAssignmentObj.setRandom(tempObj.getBoolean("IsQuestionRandomization"));

                        mTestAssignmentList.add(testAssignmentObj);
                        hasTests = true;
                    }
                }
            }
            // The last update time is stored only when at least one test was received
            if (masterObject != null && !masterObject.isNull("ludt")
                    && hasTests) {
                // The key joins user code and productCode, so each pair keeps its own value; user
                // u1 and product P1 give u1_P1_dynamic_test_tile_key.
                final String ludt = masterObject.getString("ludt");
                PrefUtils.saveString(
                        String.format("%1$s_%2$s_dynamic_test_tile_key", CommonUtils.getUserCode(context), productCode),
                        ludt, context);
            }
        } catch (JSONException ex) {
            // A failure after some tests were parsed skips the ludt save but not the database save
            // below.
            ex.printStackTrace();
        }

        // Runs after the catch, so tests parsed before a JSONException are still saved; an empty
        // list skips the call.
        if (mTestAssignmentList != null && mTestAssignmentList.size() > 0) {
            getDatabase(context).getTestDataManager(context.getResources().getString(R2.StringKeys.roboasses_db_name)).saveTestList(mTestAssignmentList);
        }
    }


    /**
     * Builds a list of streams, each carrying the code and name from its STD object and one
     * ProductDetails per entry of its TSPD array. Nothing is written to the database; the list is
     * only returned.
     */
    public ArrayList<StreamDetails> parseStreams(Context context, String responseBody) {

        ArrayList<StreamDetails> streamDetailsList = new ArrayList<StreamDetails>();
        StreamDetails streamDetailsObj;
        ProductDetails productDetailsObj;
        JSONArray subject;
        JSONObject jsonObject;
        JSONObject tempObj;
        ArrayList<ProductDetails> productDetailsList;

        try {
            jsonObject = new JSONObject(responseBody);
            // With SPD absent or null, the result is an empty list.
            if (jsonObject != null && !jsonObject.isNull("SPD")) {
                final JSONArray spdListArray = jsonObject.getJSONArray("SPD");
                for (int i = 0; i < spdListArray.length(); i++) {
                    tempObj = spdListArray.getJSONObject(i);

                    // STD and TSPD are both required in each SPD entry, and a missing one throws
                    // JSONException, ending the parse.
                    JSONObject std = tempObj.getJSONObject("STD");
                    streamDetailsObj = new StreamDetails();
                    if (CommonUtils.hasJsonKey(std, "StreamCode"))
                        streamDetailsObj.setStreamCode(std.getString("StreamCode"));
                    if (CommonUtils.hasJsonKey(std, "StreamName"))
                        streamDetailsObj.setStreamName(std.getString("StreamName"));

                    subject = tempObj.getJSONArray("TSPD");
                    productDetailsList = new ArrayList<ProductDetails>();
                    for (int j = 0; j < subject.length(); j++) {
                        // tempObj is reused for each product entry; the stream-level object is not
                        // read again in this iteration.
                        tempObj = subject.getJSONObject(j);
                        productDetailsObj = new ProductDetails();
                        Parcel parcel = Parcel.obtain();
                        parcel.writeValue(productDetailsObj);
                        parcel.recycle();
                        if (CommonUtils.hasJsonKey(tempObj, "TestSeriesname"))
                            productDetailsObj.setTestSeriesName(tempObj
                                    .getString("TestSeriesname"));
                        if (CommonUtils.hasJsonKey(tempObj, "StreamCode"))
                            productDetailsObj.setStreamCode(tempObj
                                    .getString("StreamCode"));
                        if (CommonUtils.hasJsonKey(tempObj, "ProductCode"))
                            productDetailsObj
                                    .setProductCode(tempObj.getString("ProductCode"));
                        if (CommonUtils.hasJsonKey(tempObj, "ProductName"))
                            productDetailsObj
                                    .setProductName(tempObj.getString("ProductName"));
                        if (CommonUtils.hasJsonKey(tempObj, "ProductDescription"))
                            productDetailsObj.setProductDescription(tempObj
                                    .getString("ProductDescription"));
                        if (CommonUtils.hasJsonKey(tempObj, "AcademicYearCode"))
                            productDetailsObj.setAcademicYearCode(tempObj
                                    .getString("AcademicYearCode"));
                        if (CommonUtils.hasJsonKey(tempObj, "SubjectName"))
                            productDetailsObj
                                    .setSubjectName(tempObj.getString("SubjectName"));
                        // PlanPrice is kept as a string without numeric parsing.
                        if (CommonUtils.hasJsonKey(tempObj, "PlanPrice"))
                            productDetailsObj
                                    .setPlanPrice(tempObj.getString("PlanPrice"));
                        // Any nonzero IsPurchased counts as purchased, so 1 and 2 both give true.
                        if (CommonUtils.hasJsonKey(tempObj, "IsPurchased"))
                            productDetailsObj.setPurchased(tempObj.getInt("IsPurchased") != 0);

                        if (CommonUtils.hasJsonKey(tempObj, "WebinarLink"))
                            productDetailsObj.setWebinarLink(tempObj.getString("WebinarLink"));

                        if (CommonUtils.hasJsonKey(tempObj, "CourseCode"))
                            productDetailsObj.setCourseCode(tempObj.getString("CourseCode"));
                        productDetailsList.add(productDetailsObj);
                    }
                    // The stream is added only after all its products parse, so a failure inside
                    // TSPD drops that whole stream.
                    streamDetailsObj.setProductDetailsList(productDetailsList);
                    streamDetailsList.add(streamDetailsObj);
                }
            }
        } catch (JSONException e) {
          // Streams completed before the failure are still returned.
          e.printStackTrace();
        }

        return streamDetailsList;
    }
}
