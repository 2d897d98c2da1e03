package com.quanenia.robomateplus.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.github.mikephil.charting.charts.BarChart;
import com.quanenia.robomateplus.LandingPage;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The performance report: subjects, chapters and their scored tests, review, attendance, period. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /** The classroom student's course has no SD card here, so it is downloaded online. */
    static Host classroomStudent() {
        return Host.pastTerms().login("neha.deshmukh@example.com", "Neha@2024").tap("Online");
    }

    @Test
    public void homesPerformanceTileShowsAChaptersScoredTestThatOpensForReview() {
        Host host = classroomStudent().tap("Performance");
        BarChart chart = (BarChart) host.top().findViewById(R.id.subject_line_chart);
        // Only the first data set of the subject chart is checked, and it must hold exactly two
        // entries.
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());

        host.tap("Chemical Reactions and Equations").tap("Review");
        assertEquals(TestDisplayActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("Your answer: B"));

        // Back from the review lands on the chapter's list again. There the test's score reads 1
        // of 3, and 1/3 shows as 33.3% with one decimal.
        String screen = host.back().screen();
        assertTrue(screen, screen.contains("Chemical reactions: chapter test"));
        assertTrue(screen, screen.contains("1/3"));
        assertTrue(screen, screen.contains("33.3%"));
    }

    @Test
    public void leavingBeforeAReviewsLookupEndsOpensNothing() {
        Host host = classroomStudent().tap("Performance").tap("Chemical Reactions and Equations");
        List<Runnable> lookups = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(lookups::add); // the lookup waits until the user has left
        // Review queues its lookup into the list instead of running it, and back() leaves the
        // screen while that lookup is still pending.
        host.tap("Review").back();
        // The serial executor is put back before the held lookups run, so any task they start runs
        // normally instead of landing in the list.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        lookups.forEach(Runnable::run);

        // settle() lets the late lookups deliver their results. Since the landing page is still on
        // top, a result that arrives after the user left opens no review screen.
        assertEquals(LandingPage.class, host.settle().top().getClass());
    }

    @Test
    public void theAttendanceTabListsTheSubjectsLecturesByDay() {
        Host host = classroomStudent().tap("Performance").tap("Attendance");

        String screen = host.screen();
        assertTrue(screen, screen.contains("Balancing chemical equations"));
        assertTrue(screen, screen.contains("Attendence : Absent"));
    }

    @Test
    public void aCustomPeriodLongerThanThreeMonthsIsRefused() {
        Host host = classroomStudent().tap("Performance").tap("Filter").tap("Custom")
                .type("etxt_fromdate", "01-01-2026").type("etxt_todate", "30-06-2026").tap("Show");

        // newToasts() returns only the toasts shown since its last call, so this toast came from
        // tapping Show.
        assertTrue(host.newToasts().contains("The period can be three months at most."));
        // The dialog is still showing, since screen() marks each shown dialog this way, so the
        // user can correct the dates.
        assertTrue(host.screen(), host.screen().contains("-- dialog --"));
    }
}
