/*
 * Checks CommonUtils' static helpers under Robolectric, which supplies the Android application
 * context and connectivity service on the JVM. The tests cover time and number formatting,
 * day-level date arithmetic, network state, the mapping of server text to subscription names and
 * notification types, and archive extraction. The archive test builds its zips in the shared
 * TemporaryFolder with zip() and extracts them into a folder inside it. Dates come from the real
 * clock through day(), so those assertions hold on any day.
 */
package lorritra.lorritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.quanenia.model.NotificationItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lorritra.lorritra.enums.NotificationType;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /**
     * JUnit gives each test a new empty directory and deletes it afterwards, so archives and the
     * target folder never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gives the date offset days from now in the default time zone, as yyyy-MM-dd; for example, -1
     * gives yesterday. The English locale keeps the digits ASCII whatever the machine's locale is.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void timesAndNumbersAreFormattedAndParsed() {
        // 3725 s is 3600 + 120 + 5, which is 1 h 2 min 5 s, each field padded to two digits.
        assertEquals("01:02:05", CommonUtils.formatSecondsAsTime(3725));
        // 90000 s is 25 h: hours run past 24 and do not wrap into days.
        assertEquals("25:00:00", CommonUtils.formatSecondsAsTime(90000));
        // 1·3600000 + 2·60000 + 3·1000 = 3723000 ms.
        assertEquals(3723000L, CommonUtils.parseDurationMillis("01:02:03"));
        // A string without three fields gives 0 rather than an exception.
        assertEquals(0L, CommonUtils.parseDurationMillis("01:02"));
        assertEquals("007", CommonUtils.formatThreeDigits(7));
    }

    @Test
    public void datesAreComparedAtDayPrecision() {
        // The time of day is ignored, so today compares equal to the current moment.
        assertEquals(0, CommonUtils.compareWithToday(day(0)));
        assertTrue(CommonUtils.compareWithToday(day(-1)) < 0);
        assertTrue(CommonUtils.compareWithToday(day(1)) > 0);
        // 00:00 on 1 March to 12:00 on 2 March is 36 hours, counted as 1: part days are dropped.
        assertEquals(1L, CommonUtils.getDaysBetween("2024-03-01 00:00", "2024-03-02 12:00", "yyyy-MM-dd HH:mm"));
        // The span is 90.5 s; the half second is dropped, not rounded.
        assertEquals(90L, CommonUtils.getSecondsBetween("2024-03-01 10:00:00.000", "2024-03-01 10:01:30.500"));
        // 2024 is a leap year, so 29 February is listed, and both end dates are included.
        assertEquals(Arrays.asList("2024-02-28", "2024-02-29", "2024-03-01"),
                CommonUtils.getDatesBetween("2024-02-28", "2024-03-01"));
        // A start after the end gives an empty list, not a reversed one.
        assertTrue(CommonUtils.getDatesBetween("2024-03-02", "2024-03-01").isEmpty());
        // These dates use the dd-MM-yyyy pattern. 31 January and 1 February are one day apart, yet
        // the result is 2, because January and February are both counted.
        assertEquals(2, CommonUtils.getMonthsBetween("31-01-2024", "01-02-2024"));
    }

    @Test
    public void nowBetweenExcludesItsBounds() {
        // Minute precision matches the strings given to isNowBetween, so now is truncated to its
        // minute.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        String now = minute.format(c.getTime());
        c.add(Calendar.HOUR, -1);
        String hourAgo = minute.format(c.getTime());
        // The calendar is an hour back at this point, so adding 2 hours lands one hour ahead of
        // now.
        c.add(Calendar.HOUR, 2);
        String inAnHour = minute.format(c.getTime());

        assertTrue(CommonUtils.isNowBetween(hourAgo, inAnHour));
        // A bound equal to the current minute is outside the range, so both bounds are exclusive;
        // this assumes the minute does not change between formatting now and these calls.
        assertFalse(CommonUtils.isNowBetween(now, inAnHour));
        assertFalse(CommonUtils.isNowBetween(hourAgo, now));
    }

    @Test
    public void networkCountsAsConnectedWhileConnecting() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A Wi-Fi network that is still connecting already counts as connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(CommonUtils.isNetworkConnected(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(CommonUtils.isNetworkConnected(context));

        // With no active network the helper gives false rather than failing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(CommonUtils.isNetworkConnected(context));
    }

    @Test
    public void subscriptionAndNotificationTypesAreLookedUpByTheServersText() {
        // Server text is matched as it comes, PRIMIUMPLUS spelling included, and any unknown text
        // falls back to "Premium".
        assertEquals("Classroom", CommonUtils.getSubscriptionName(AppScreen.SubscriptionType.MTCLASSROOM.toString(), context));
        assertEquals("Premium Plus", CommonUtils.getSubscriptionName("PRIMIUMPLUS", context));
        assertEquals("Premium", CommonUtils.getSubscriptionName("SOMETHING_ELSE", context));

        Gson gson = new Gson();
        // The Type field is matched as exact text: "market" gives MARKETTING, while the full word
        // "Marketing" matches nothing and falls back to APP.
        assertEquals(NotificationType.MARKETTING, gson.fromJson("{\"Type\":\"market\"}", NotificationItem.class).getNotificationType());
        assertEquals(NotificationType.DEEPLINK, gson.fromJson("{\"Type\":\"Deeplink\"}", NotificationItem.class).getNotificationType());
        assertEquals(NotificationType.APP, gson.fromJson("{\"Type\":\"Marketing\"}", NotificationItem.class).getNotificationType());
    }

    /**
     * Arguments alternate between an entry name and its UTF-8 text, so an odd count fails on the
     * missing text. A name with slashes, such as pages/1.html, becomes a subfolder when extracted.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File archive = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return archive;
    }

    @Test
    public void anArchiveReplacesItsFolderUnlessAnEntryLeavesIt() throws Exception {
        File target = new File(folder.getRoot(), "book");
        assertTrue(target.mkdirs());
        Files.write(new File(target, "old.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));

        // The entry's name climbs out of the target folder. Extraction is refused, the old content
        // stays in place and nothing is written beside the folder, so the check runs before
        // anything is deleted.
        File evil = zip("../outside.txt", "x");
        assertFalse(CommonUtils.unzipArchive(evil, target.getPath()));
        assertTrue(new File(target, "old.txt").exists());
        assertFalse(new File(folder.getRoot(), "outside.txt").exists());

        File good = zip("pages/1.html", "<p>one</p>");
        // A valid archive replaces the folder: old.txt is gone, nested entries get their folders,
        // and the archive file itself is deleted after success.
        assertTrue(CommonUtils.unzipArchive(good, target.getPath()));
        assertEquals("<p>one</p>", new String(Files.readAllBytes(new File(target, "pages/1.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(target, "old.txt").exists());
        assertFalse(good.exists());
    }
}
