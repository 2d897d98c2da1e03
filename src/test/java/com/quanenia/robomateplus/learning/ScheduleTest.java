package com.quanenia.robomateplus.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.BackendServer;

/**
 * The class schedule from home's tile: a day's lectures, a lecture's screen with its tests, and
 * attendance (in and out during the class, a reason for a missed one within the allowed days).
 * The classroom course's lectures lie around the run's date: yesterday's, today's (all day) and
 * one five days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Before
    public void freshBackend() throws Exception {
        // Gives each test the backend's starting data, so attendance sent by one test cannot show
        // up in another.
        BackendServer.start().reset();
    }

    private static String uploadedAttendance() throws Exception {
        // The attendance comes back as JSON text, so tests search it for pairs such as
        // "Status":"P".
        return BackendServer.start().read("sync").getAsJsonObject().getAsJsonObject("uploads").get("attendance").toString();
    }

    /** The schedule on screen turned to the day so many days from today, through its month picker. */
    private static Host turnTo(Host schedule, int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends. For example, -1 on the first of a month
        // gives the last day of the month before.
        day.add(Calendar.DAY_OF_MONTH, days);
        // The pattern matches the yyyy-MM-dd that Host.date() splits on "-". Locale.ENGLISH keeps
        // the digits ASCII whatever the default locale is. OK closes the picker, and Class shows
        // that day's lectures.
        return schedule.tap("Change month")
                .date(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime())).tap("OK").tap("Class");
    }

    @Test
    public void homesScheduleTileShowsTodaysClassWhoseScreenListsItsTests() {
        Host host = PerformanceTest.classroomStudent().tap("My Schedule").tap("Class");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Ohm's law") && screen.contains("Physics/Electricity") && screen.contains("Mr. Joshi"));
        assertFalse(screen, screen.contains("Balancing chemical equations")); // today's cancelled lecture

        screen = host.tap("Ohm's law").screen();
        // Tapping the lecture's row opens the lecture's own screen, which lists its tests.
        assertEquals(ClassScheduleActivity.class, host.top().getClass());
        assertTrue(screen, screen.contains("Ohm's law: lecture quiz"));
        assertTrue(screen, screen.contains("Ohm's law: written test"));
    }

    @Test
    public void inAndOutDuringTheClassAreStoredAndTheAttendanceSent() throws Exception {
        Host host = PerformanceTest.classroomStudent().tap("My Schedule").tap("Class").tap("Ohm's law");

        host.tap("In");
        // Exactly one row is stored after In: code TT103, status P and an empty reason. rows()
        // joins the columns with commas, so the empty reason leaves the trailing comma.
        assertEquals("TT103,P,", Host.rows("P10CLS", "select LectureDetailsCode, Status, Reason from StudentLectureAttendanceDetails"));
        assertTrue(host.screen(), host.screen().contains("In Time: "));

        host.tap("Out");
        assertTrue(host.screen(), host.screen().contains("Out Time: "));
        // Only after Out has the attendance reached the backend, with the lecture's code and the
        // present status.
        String sent = uploadedAttendance();
        assertTrue(sent, sent.contains("\"LectureDetailsCode\":\"TT103\"") && sent.contains("\"Status\":\"P\""));
        // A single value "1" means the one row is now marked as synced. A second row would add a
        // space-separated value.
        assertEquals("1", Host.rows("P10CLS", "select IsSync from StudentLectureAttendanceDetails"));
    }

    @Test
    public void aClassCheckedInAndReopenedBeforeItsEndStillOffersOut() {
        Host host = PerformanceTest.classroomStudent().tap("My Schedule").tap("Class").tap("Ohm's law").tap("In").back().tap("Ohm's law");

        assertTrue(host.screen(), host.screen().contains("In Time: "));
        // With no Out time shown, the check-out is still open after leaving and reopening the
        // screen.
        assertFalse(host.screen(), host.screen().contains("Out Time: "));
    }

    @Test
    public void yesterdaysMissedClassTakesAReasonButOneFiveDaysAgoIsPastTheAllowedDays() throws Exception {
        Host host = turnTo(PerformanceTest.classroomStudent().tap("My Schedule"), -1).tap("Spherical mirrors").tap("Unable to attend").select("Not well");

        assertTrue(host.screen(), host.screen().contains("Attendance : Absent (Not well)"));
        // The missed class is stored as AB with the chosen reason's code 12 and its text, and it
        // is the only row.
        assertEquals("TT102,AB,12,Not well", Host.rows("P10CLS", "select LectureDetailsCode, Status, ReasonCode, Reason from StudentLectureAttendanceDetails"));
        String sent = uploadedAttendance();
        assertTrue(sent, sent.contains("\"LectureDetailsCode\":\"TT102\"") && sent.contains("Not well"));

        host = turnTo(host.back(), -5).tap("Laws of reflection");
        assertFalse(host.top().findViewById(R.id.UnableContainer).isEnabled());
        // Five days back is past the allowed days, so neither a reason nor a check-in can be given
        // for that class.
        assertFalse(host.top().findViewById(R.id.InContainer).isEnabled());

        // the attendance summary lists it (a tap scrolls the list to it)
        String summary = host.back().back().tap("Performance").tap("Physics").tap("Attendance").tap("Spherical mirrors").screen();
        // Two backs return home through the schedule. The summary on this screen writes the reason
        // with no space before it.
        assertTrue(summary, summary.contains("Attendence : Absent(Not well)"));
    }
}
