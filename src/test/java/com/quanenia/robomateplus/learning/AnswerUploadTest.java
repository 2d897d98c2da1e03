/*
 * Walks a classroom student through a lecture's written test: three sheets are photographed, one
 * is deleted from its preview, and the other two are reordered and submitted. Both tests go
 * through the shared uploaded() helper, which returns the host on the upload screen after
 * submission. One test reads what the backend stored for the paper, its JPEG sheet images and the
 * local sync flags. The other goes back to the lecture and opens the corrected paper's marks and
 * annotations.
 */
package com.quanenia.robomateplus.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanenia.robomateplus.learning.subjectiveanswer.SubjectiveAnswerViewActivity;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * A lecture's written test: answer sheets photographed, checked and sent for correction, and the
 * corrected paper with its marks and the teacher's annotations.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerUploadTest {

    @Before
    public void freshBackend() throws Exception {
        // Keeps papers from earlier tests out of the Papers array, which is read at index 0.
        BackendServer.start().reset();
    }

    /**
     * Today's lecture's written test, three sheets photographed, the second deleted from its
     * preview and the third dragged before the first, submitted.
     */
    private static Host uploaded() {
        // allow(true) answers the prompt at the first Take a picture, and each snap adds one
        // sheet.
        Host host = PerformanceTest.classroomStudent().tap("My Schedule").tap("Class").tap("Ohm's law")
                .tap("Ohm's law: written test").tap("Got it")
                .tap("Take a picture").allow(true).snap().tap("Take a picture").snap().tap("Take a picture").snap();
        // Deleting Sheet_2 leaves two sheets, which is why the backend later holds exactly two.
        host.tap("Sheet_2").tap("Delete").tap("Yes").back();
        String screen = host.screen();
        assertTrue(screen, screen.contains("Sheet_1") && screen.contains("Sheet_3") && !screen.contains("Sheet_2"));
        // Dragging Sheet_3 onto Sheet_1 puts it first: the stored sequence numbers give Sheet_3 01
        // and Sheet_1 02.
        host.tap("Rearrange").drag("Sheet_3", "Sheet_1").tap("Done");
        assertEquals(AnswerUploadActivity.class, host.top().getClass());
        host.tap("Submit").tap("Yes");
        // (the last two sheets' answers may both see the count run out, so the status can go twice)
        assertTrue(host.newToasts().contains("Answer sheet uploaded successfully."));
        return host;
    }

    @Test
    public void photographedSheetsAreSentAndTheBackendKeepsThePaperAndItsImages() throws Exception {
        uploaded();

        // The one stored paper, for user U1003 and test TS3010201, with correction status
        // uploadcompleted.
        JsonObject paper = BackendServer.start().read("schedule").getAsJsonObject().getAsJsonArray("Papers").get(0).getAsJsonObject();
        assertEquals("U1003 TS3010201 uploadcompleted", paper.get("UserCode").getAsString() + " " + paper.get("TestCode").getAsString()
                + " " + paper.get("CorrectionStatus").getAsString());
        JsonArray sheets = paper.getAsJsonArray("Sheets");
        assertEquals(2, sheets.size());
        for (int i = 0; i < sheets.size(); i++) {
            byte[] image = Files.readAllBytes(new File(BackendServer.WORK_DIR, sheets.get(i).getAsJsonObject().get("Image").getAsString()).toPath());
            // A JPEG starts with the bytes 0xFF 0xD8. Masking with 0xff turns Java's signed bytes,
            // such as -1 for 0xFF, into 0 to 255 before comparing.
            assertTrue(image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8); // a JPEG
        }
        // The local summary row for the test is flagged synced (1).
        assertEquals("1", Host.rows("P10CLS", "select IsSynced from SubjectiveTestScoreSummaryDetails where TestCode = 'TS3010201'"));
        assertEquals("Sheet_3,01 Sheet_1,02", Host.rows("P10CLS", "select AnswersheetImageName, SheetSequenceNo from EOLSubjAnswersheetDetails order by SheetSequenceNo"));
    }

    @Test
    public void theCorrectedPaperShowsItsMarksAndTheTeachersAnnotations() {
        Host host = uploaded().back().back().tap("Ohm's law"); // the lecture's screen read again
        host.tap("Solution");

        assertEquals(SubjectiveAnswerViewActivity.class, host.top().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Marks Obtained: 14/20"));
        // Two sheets have CorrectionDetails that contain a "Type" key, which is how the teacher's
        // annotations are stored.
        assertEquals("2", Host.rows("P10CLS", "select count(*) from EOLSubjAnswersheetDetails where CorrectionDetails like '%\"Type\"%'"));
        // Tapping a question's 5/5 mark shows that question's remark as a toast.
        host.tap("5/5");
        assertEquals("[Full marks for question 1.]", host.newToasts().toString());
    }
}
