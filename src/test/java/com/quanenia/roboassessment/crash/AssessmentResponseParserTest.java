/*
 * Calls AssessmentResponseParser directly with hand-built JSON strings in the shape of the online
 * test replies. It then checks what was written to the assessment database through
 * DynamicTestDataManager, and to preferences. Before fetching the store, each test signs in as
 * user code U7 by setting a preference, and stored rows and preference keys are scoped to that
 * code. Test lists, attempt submissions, questions, question images, streams and products each go
 * through their own parser method.
 */
package com.quanenia.roboassessment.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.quanenia.core.session.DataManager;
import com.quanenia.database2.DynamicTestDataManager;
import com.quanenia.model.Product;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.Subject;
import com.quanenia.model.TestAssignment;
import com.quanenia.roboassessment.model.StreamDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import lorritra.lorritra.PrefUtils;

/** The answers the online test screens receive, parsed into the assessment database. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentResponseParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AssessmentResponseParser parser = new AssessmentResponseParser();
    private DynamicTestDataManager store;

    @Before
    public void signedIn() {
        // The user code has to be set before parsing, because stored rows are queried by "U7" and
        // the update-time key begins with it. The store is the "roboasses.db" manager from the
        // shared DataManager.
        PrefUtils.setString("pref_uservo_usercode", "U7", context);
        store = DataManager.getInstance(context).getTestDataManager("roboasses.db");
    }

    private static String test(int id, String extra) {
        return "{\"OnlineStudentAssignmentId\":" + id + ",\"TestId\":\"50\",\"OnlineAssignTestId\":80,\"StudentUserCode\":\"U7\","
                + "\"TestActualDuration\":5430,\"TestTotalMarks\":40,\"TotalQuestion\":\"10\",\"TestCode\":\"T" + id + "\",\"TestName\":\"Test " + id + "\","
                + "\"TestAssignStartDate\":\"2020-01-01T00:00:00\",\"TestAssignEndDate\":\"2099-01-01T23:59:59\",\"NoOfAttempt\":\"2\","
                + "\"TestPaperId\":7,\"TestCategoryId\":\"4\",\"TestCategoryName\":\"Objective\",\"ProductCode\":\"PX\",\"LastAttemptNumber\":1,\"IsShowEOMR\":true,\"IsShowQuestionInSinglePage\":false" + extra + "}";
    }

    @Test
    public void aTestListIsStoredBySubjectWithItsDurationInMinutesAndItsUpdateTimeKept() {
        // Three tests: the first has SubjectCode 101, the second only a SubjectName, and the third
        // neither.
        parser.saveTestList(context, "{\"TestList\":[" + test(1, ",\"SubjectCode\":\"101\",\"SubjectName\":\"Physics\"")
                + "," + test(2, ",\"SubjectName\":\"Olympiad\"") + "," + test(3, "") + "],\"ludt\":\"1700\"}", "PX");

        // Two subjects are stored: "101", and the "00" group shared by the two tests that have no
        // code.
        assertEquals(2, store.getSubjects("PX", "U7").size());
        ArrayList<TestAssignment> physics = store.getTestList("U7", "101", "PX", "", "", "ALL", "");
        assertEquals("Test 1", physics.get(0).getTestName());
        assertEquals(90, physics.get(0).getPaperTotalDuration());
        // IsShowEOMR true turns the category "Objective" into "Objective (OMR)".
        assertEquals("Objective (OMR)", physics.get(0).getCategoryName());
        // a test without a subject code goes under "00", named by SubjectName or "Others"
        ArrayList<TestAssignment> others = store.getTestList("U7", "00", "PX", "", "", "ALL", "");
        assertEquals(2, others.size());
        // The reply's ludt is kept under "<user>_<product>_dynamic_test_tile_key".
        assertEquals("1700", PrefUtils.getString("U7_PX_dynamic_test_tile_key", "", context));
    }

    @Test
    public void anEmptyTestListKeepsTheLastUpdateTime() {
        // Seeds an earlier update time so the test can see whether an empty reply overwrites it.
        PrefUtils.setString("U7_PX_dynamic_test_tile_key", "1700", context);

        parser.saveTestList(context, "{\"TestList\":[],\"ludt\":\"1800\"}", "PX");

        // An empty TestList leaves the earlier ludt in place, so the reply's "1800" is ignored.
        assertEquals("1700", PrefUtils.getString("U7_PX_dynamic_test_tile_key", "", context));
    }

    /**
     * Builds a submission reply: OTSA carries the assignment id; one OTSAP paper carries the
     * device id, paper id "P<id>", attempt 1 and the submitted flag; OTSAPD is empty.
     */
    private static String attempts(int id, String deviceId, boolean submitted) {
        return "{\"OTSA\":{\"OnlineStudentAssignmentId\":" + id + "},\"OTSAP\":[{\"DeviceUniqueID\":\"" + deviceId + "\","
                + "\"OnlineStudentAssignmentPaperID\":\"P" + id + "\",\"OnlineStudentAssignmentId\":" + id + ",\"AttemptNumber\":1,"
                + "\"IsTestSubmitted\":" + submitted + "}],\"OTSAPD\":[]}";
    }

    @Test
    public void attemptsStartedOnThisDeviceAreStoredAndOthersAreReported() {
        // An empty string means the attempt was stored. "ADTU7-B_D9" ends in "_D9", which matches
        // the device id "D9" that is passed in.
        assertEquals("", parser.saveTestSubmission(context, attempts(3, "ADTU7-B_D9", false), "D9", false));
        assertEquals("ADTU7-B_D9", store.getLastUnsubmittedDeviceId(3));
        // a submitted attempt is kept whichever device made it
        assertEquals("", parser.saveTestSubmission(context, attempts(4, "ADTU7-A_D4", true), "D9", false));
        // The lookup takes attempt number 1 and assignment 4. Its paper P4 is stored even though
        // the attempt came from device D4.
        assertEquals("P4", store.getPaperIdForAttempt(1, 4));

        // an unsubmitted attempt of another device, or of the web, is reported and not stored
        assertEquals("ADTU7-C_D4", parser.saveTestSubmission(context, attempts(5, "ADTU7-C_D4", false), "D9", false));
        assertEquals("WEB", parser.saveTestSubmission(context, attempts(6, "", false), "D9", false));
        assertEquals("", store.getPaperIdForAttempt(1, 5));
        assertEquals("", store.getPaperIdForAttempt(1, 6));
    }

    @Test
    public void questionsTakeTheirOptionsByIdAndMatchBOverColumnB() {
        // Both qadd and qupd entries come back, so there are two questions. Option Ids given as
        // the strings "2" and "1" fill options 2 and 1. The item with Id "1" has no Value, so
        // option 1 is "". A missing Explanation reads as "", and with both ColumnB and MatchB
        // present, MatchB gives "m".
        ArrayList<QuestionAttempt> questions = parser.parseQuestions("{\"qadd\":[{\"QuestionCode\":\"Q1\",\"QuestionTypeCode\":\"SINGLECHOICE\","
                + "\"Options\":{\"OptionItems\":[{\"Id\":\"2\",\"Value\":\"newton\"},{\"Id\":9,\"Value\":\"ignored\"},{\"Id\":\"1\"}]},"
                + "\"ColumnB\":\"b\",\"MatchB\":\"m\"}],\"qupd\":[{\"QuestionCode\":\"Q2\",\"Options\":{}}]}", context);

        assertEquals(2, questions.size());
        assertEquals("newton", questions.get(0).getOption2());
        assertEquals("", questions.get(0).getOption1());
        assertEquals("", questions.get(0).getExplanation());
        assertEquals("m", questions.get(0).getMatchB());
        assertEquals("Q2", questions.get(1).getQuestionCode());
    }

    @Test
    public void theQuestionsImagesAreStoredForTheirQuestion() {
        parser.parseQuestions("{\"qimgadd\":[{\"QuestionCode\":\"Q7\",\"ImageList\":[{\"ImageName\":\"fig1\",\"DataUri\":\"src=\\\"data:image/png;base64,AA\\\"\"}]}]}", context);

        // The database is opened directly for a raw query and closed in finally, so a failed
        // assertion still releases it.
        try (Cursor images = store.openDatabase(2)
                .rawQuery("select ImageName, DataUri from QuestionImageTable where QuestionCode = ?", new String[]{"Q7"})) {
            assertTrue(images.moveToFirst());
            assertEquals("fig1", images.getString(0));
            assertEquals("src=\"data:image/png;base64,AA\"", images.getString(1));
        } finally {
            store.closeDatabase();
        }
    }

    @Test
    public void streamsCarryTheirProductsAndTheUsersProductsAreStored() {
        // Stream S2 has no TSPD and is dropped, leaving one stream. IsPurchased 2 counts as
        // purchased and 0 does not.
        ArrayList<StreamDetails> streams = parser.parseStreams(context, "{\"SPD\":[{\"STD\":{\"StreamCode\":\"S1\",\"StreamName\":\"Class_10\"},"
                + "\"TSPD\":[{\"ProductCode\":\"PX\",\"TestSeriesname\":\"Series X\",\"IsPurchased\":2},{\"ProductCode\":\"PY\",\"IsPurchased\":0}]},"
                + "{\"STD\":{\"StreamCode\":\"S2\"}}]}");
        assertEquals(1, streams.size());
        assertEquals("Series X", streams.get(0).getTestList().get(0).getTestSeriesName());
        assertTrue(streams.get(0).getTestList().get(0).isPurchased());
        assertFalse(streams.get(0).getTestList().get(1).isPurchased());

        // Products are stored under user U7, and ValidityEndDate is kept as the raw string.
        parser.parseProducts(context, "{\"ProductList\":[{\"ProductCode\":\"PX\",\"ProductName\":\"Series X\",\"Type\":\"P\","
                + "\"ValidityEndDate\":\"2027-03-31T23:59:59\"}]}");
        ArrayList<Product> products = store.getProducts("U7");
        assertEquals(1, products.size());
        assertEquals("2027-03-31T23:59:59", products.get(0).getValidityEndDate());
    }

    @Test
    public void anEmptyProductListRemovesTheStoredProducts() {
        // Stores one product first, so the empty list that follows has something to remove.
        parser.parseProducts(context, "{\"ProductList\":[{\"ProductCode\":\"PX\",\"ProductName\":\"Series X\",\"Type\":\"P\"}]}");
        parser.parseProducts(context, "{\"ProductList\":[]}");

        // Unlike an empty test list, which keeps the old update time, an empty ProductList clears
        // the stored products.
        assertEquals(0, store.getProducts("U7").size());
    }
}
