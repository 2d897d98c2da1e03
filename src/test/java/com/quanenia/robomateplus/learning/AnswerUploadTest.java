package com.quanenia.robomateplus.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * A lecture's written test: answer sheets photographed, checked and sent for correction.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /** The rows a query gives in the classroom course's database, each "value,value", space separated. */
    private String rows(String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("P10CLS.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(query, null)) {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                rows.append(' ');
            }
            return rows.toString().trim();
        } finally {
            db.close();
        }
    }

    /**
     * Today's lecture's written test opened with the extras its lecture's screen sends, three
     * sheets photographed and the second deleted from its preview, submitted.
     */
    private static Host uploaded() {
        Host host = PerformanceTest.classroomStudent();
        Intent intent = new Intent(host.top(), AnswerUploadActivity.class);
        intent.putExtra("TestName", "Ohm's law: written test");
        intent.putExtra("TestCode", "TS3010201");
        intent.putExtra("testTypeCode", "04");
        intent.putExtra("ProductContentCode", "PC3010252");
        intent.putExtra("testTotalMarks", "20");
        intent.putExtra("isTestUploaded", false);
        host.open(intent).tap("Got it")
                .tap("Take a picture").allow(true).snap().tap("Take a picture").snap().tap("Take a picture").snap();
        host.tap("Sheet_2").tap("Delete").tap("Yes").back();
        String screen = host.screen();
        assertTrue(screen, screen.contains("Sheet_1") && screen.contains("Sheet_3") && !screen.contains("Sheet_2"));
        host.tap("Submit").tap("Yes");
        // (the last two sheets' answers may both see the count run out, so the status can go twice)
        assertTrue(host.newToasts().contains("Answer sheet uploaded successfully."));
        return host;
    }

    @Test
    public void photographedSheetsAreSentAndTheBackendKeepsThePaperAndItsImages() throws Exception {
        uploaded();

        JsonObject paper = new JsonParser().parse(new String(Files.readAllBytes(new File(BackendServer.WORK_DIR, "schedule.json").toPath())))
                .getAsJsonObject().getAsJsonArray("Papers").get(0).getAsJsonObject();
        assertEquals("U1003 TS3010201 uploadcompleted", paper.get("UserCode").getAsString() + " " + paper.get("TestCode").getAsString()
                + " " + paper.get("CorrectionStatus").getAsString());
        JsonArray sheets = paper.getAsJsonArray("Sheets");
        assertEquals(2, sheets.size());
        for (int i = 0; i < sheets.size(); i++) {
            byte[] image = Files.readAllBytes(new File(BackendServer.WORK_DIR, sheets.get(i).getAsJsonObject().get("Image").getAsString()).toPath());
            assertTrue(image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8); // a JPEG
        }
        assertEquals("1", rows("select IsSynced from SubjectiveTestScoreSummaryDetails where TestCode = 'TS3010201'"));
    }
}
