package com.quanenia.roboassessment.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanenia.core.session.DataManager;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The test screen: taking a test from the product database, and its review. */
@RunWith(RobolectricTestRunner.class)
public class TestDisplayTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /** Logged in, with the course database unpacked (home downloads it in the background). */
    private Host loggedIn() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        for (int i = 0; i < 20 && DataManager.getInstance(context).getDatabase("P10SCI.db", false).getTestPaper("TM1010101") == null; i++) {
            host.waitFor(500);
        }
        return host;
    }

    /** The extras TestWelcomeScreen sends for the module test of "Light". */
    private Intent moduleTest(boolean isTest) {
        Intent intent = new Intent(context, TestDisplayActivity.class);
        intent.putExtra("QuestionCode", "QM1010101,QM1010102,QM1010103");
        intent.putExtra("Duration", 10);
        intent.putExtra("isTest", isTest);
        intent.putExtra("TestCode", "TM1010101");
        intent.putExtra("ProductContentCode", "PC1010151");
        intent.putExtra("NoofQuestion", "3");
        intent.putExtra("TotalMarks", "3");
        intent.putExtra("testTypeCode", "02");
        intent.putExtra("testDisplayName", "Reflection by mirrors");
        return intent;
    }

    private static String rows(Cursor cursor) {
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                rows.append(i == 0 ? "" : ",").append(cursor.getString(i));
            }
            rows.append(' ');
        }
        cursor.close();
        return rows.toString().trim();
    }

    @Test
    public void answersAreScoredAndStoredUnsynced() {
        Host host = loggedIn().open(moduleTest(true));
        assertTrue(host.screen(), host.screen().contains("The angle of incidence equals the angle of"));

        host.choose("refraction").choose("reflection").tap("Next").tap("Skip").choose("plane").tap("Submit");
        assertTrue(host.screen(), host.screen().contains("1 question(s) are not answered."));
        host.tap("Yes");

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("P10SCI.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals("1,1.0,1.0,1.0,1.0,0", rows(db.rawQuery("select TestAttemptedCount, TotalMarksObtained, TotalRightAnswerCount,"
                    + " TotalSkipQuestionCount, TotalWrongAnswerCount, IsSync from TestScoreSummaryDetails where ProductContentCode = 'PC1010151'"
                    + " and StudentUserCode = 'U1001'", null)));
            assertEquals("QM1010101,false,true,2,0 QM1010102,true,false,null,0 QM1010103,false,false,1,0", rows(db.rawQuery(
                    "select QuestionCode, IsQuestionSkipped, IsAnsweredCorrect, AttemptedAnswer, IsSync from EOMTestResultDetails order by QuestionCode", null)));
        } finally {
            db.close();
        }
    }
}
