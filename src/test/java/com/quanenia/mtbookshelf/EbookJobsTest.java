/*
 * Drives the e-book flow end to end against a local backend that is reset before each test. Each
 * test logs in through Host and reaches the book shelf, then taps and types on screen and reads
 * the rendered screen as text. Downloads are checked on disk under the app's external files
 * folder, and the book list is read through BookDao. Reading progress is checked both in
 * preferences and in the book's own SQLite file. The reader tests need the book downloaded first,
 * so the cover is tapped once to fetch the book and again to open it.
 */
package com.quanenia.mtbookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.quanenia.mtbookshelf.dao.BookDao;
import com.quanenia.mtbookshelf.ui.BookDetailActivity;
import com.quanenia.mtbookshelf.ui.BookShelfListActivity;
import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import bookreader.MTEBookReader;
import bookreader.state.BookState;
import backend.BackendServer;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/** The e-book jobs, from the start: the shelf, a book's detail and download, reading. */
@RunWith(RobolectricTestRunner.class)
public class EbookJobsTest {

    /**
     * The detail screen's cover label: the first tap on a book not yet on disk downloads it, and a
     * tap after that opens the reader.
     */
    private static final String COVER = "Tap the cover to download the book and read it.";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        // Starting and resetting the backend before every test gives each test the same server
        // state, which matters because the profile test changes a password on the server.
        BackendServer.start().reset();
    }

    /** Home's e-book entry, past the shelf's first-visit help. */
    private Host shelf() {
        // After login, "My Bag" and "Skip" lead to the shelf. The loop taps "Next" only while a
        // Next button is on screen, at most six times, so help walkthroughs of up to six pages are
        // passed and shorter ones end the loop early.
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("My Bag").tap("Skip");
        for (int i = 0; i < 6 && host.screen().contains("[button Next]"); i++) {
            host.tap("Next");
        }
        return host;
    }

    /**
     * Downloaded books sit in ".Books/<bookId>" under the app-specific external files root
     * returned for a null type.
     */
    private File bookFolder(String bookId) {
        return new File(context.getExternalFilesDir(null), ".Books/" + bookId);
    }

    @Test
    public void homesEbookEntryShowsTheCoursesBooksBySubject() {
        Host host = shelf();

        // host.top() is the foreground activity, which must be the shelf list itself and not a
        // help or detail screen.
        assertEquals(BookShelfListActivity.class, host.top().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Physics") && screen.contains("Chemistry"));
        assertTrue(screen, screen.contains("Light: Reflection and Refraction") && screen.contains("Electricity"));
        // The count comes straight from the database, not the screen: three books of course C10SCI
        // for the logged-in user's code.
        assertEquals(3, BookDao.getBooks(context, "C10SCI", CommonUtils.getUserCode(context)).size());
    }

    @Test
    public void aSearchWithACapitalLetterFindsTheBook() {
        // Searching "Light" with a capital L must still list that title while filtering out
        // "Electricity".
        String screen = shelf().tap("search_button").type("search_src_text", "Light").screen();
        assertTrue(screen, screen.contains("Light: Reflection and Refraction") && !screen.contains("Electricity"));
    }

    @Test
    public void aClearedSearchReloadsTheListWithOneDivider() {
        // Typing "light" and then clearing the field reloads the full list; the decoration count
        // must stay at one, so a reload may not stack another divider.
        Host host = shelf().tap("search_button").type("search_src_text", "light").type("search_src_text", "");
        assertEquals(1, ((RecyclerView) host.top().findViewById(R.id.book_shelf_list)).getItemDecorationCount());
    }

    @Test
    public void aBookIsDownloadedUnpackedAndItsContentsListed() {
        Host host = shelf().tap("Light: Reflection and Refraction");
        assertEquals(BookDetailActivity.class, host.top().getClass());
        String screen = host.screen();
        // The page count and chapter titles are already on screen before any download is started.
        assertTrue(screen, screen.contains("Pages 4") && screen.contains("Reflection of light") && screen.contains("Refraction of light"));

        host.tap(COVER);

        // The toast is matched word for word, spelling included, so editing that message breaks
        // this check.
        assertTrue(host.newToasts().contains("Book has been Downloaded succesfully."));
        // The download leaves a PDF under pdf/ and a database named after the book id in the
        // book's folder, and the course's first book is then flagged as downloaded.
        assertTrue(new File(bookFolder("B101"), "pdf/Light.pdf").isFile());
        assertTrue(new File(bookFolder("B101"), "B101.db").isFile());
        assertTrue(BookDao.getBooks(context, "C10SCI", CommonUtils.getUserCode(context)).get(0).isDownloaded());
    }

    @Test
    public void theReaderOpensTheBookTurnsPagesAndReopensAtTheLastPageRead() {
        // The first cover tap downloads and the second opens the reader.
        Host host = shelf().tap("Light: Reflection and Refraction").tap(COVER).tap(COVER);
        assertEquals(MTEBookReader.class, host.top().getClass());
        // The BookState singleton holds the opened document, whose page count must agree with the
        // pager's four pages.
        assertEquals(4, BookState.getInstance().getCore().countPages());
        ViewPager pager = host.top().findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // Moves the pager to index 2, lets pending work run, then leaves the reader so it saves
        // its place.
        pager.setCurrentItem(2);
        host.settle().back();

        // The saved page is 1-based: pager index 2 is stored as page 3. The default of 1 is
        // returned only when nothing was saved.
        String key = CommonUtils.getUserCode(context) + "_B101_key_lastpageid";
        assertEquals(3, PrefUtils.getInt(key, 1, context));
        // The same page number is also written to the Book table of the book's own database. That
        // database is opened read-only and closed in finally, so the handle does not outlive the
        // test.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(bookFolder("B101"), "B101.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT LastPageID FROM Book", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0));
        } finally {
            db.close();
        }
        // Reopening from the cover resumes at the saved page 3 minus one, which is pager index 2.
        host.tap(COVER);
        assertEquals(2, ((ViewPager) host.top().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aChapterOfTheContentsOpensTheReaderAtItsFirstPage() {
        // Tapping the second chapter in the contents list opens the reader directly.
        Host host = shelf().tap("Light: Reflection and Refraction").tap(COVER).tap("2 Refraction of light");

        assertEquals(MTEBookReader.class, host.top().getClass());
        assertEquals(2, ((ViewPager) host.top().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aFreeCourseWhoseFreeVideosAndTestsAreUsedUpKeepsItsBooksClosed() {
        // A second account opens a free course, logs out and logs back in, then reaches the shelf
        // through the same "My Bag" and "Skip" path.
        Host host = Host.pastTerms().login("rahul.kulkarni@example.com", "Rahul#123").tap("School").tap("Class 10 Mathematics")
                .openDrawer().tap("Logout").tap("Yes").login("rahul.kulkarni@example.com", "Rahul#123").tap("My Bag").tap("Skip");
        for (int i = 0; i < 6 && host.screen().contains("[button Next]"); i++) {
            host.tap("Next");
        }
        // Tapping the subject leaves the shelf on top and shows the expiry message with a
        // Subscribe button instead of opening a book.
        host.tap("Algebra");

        assertEquals(BookShelfListActivity.class, host.top().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains(context.getString(R.string.free_video_test_expired_popup_message)) && screen.contains("[button Subscribe]"));
    }

    @Test
    public void theShelfsDrawerOpensTheProfileWhereThePasswordChangesAndItsHeaderTheCourses() throws Exception {
        // Tapping the user's name in the drawer opens the shelf's own profile activity, which
        // shows the centre from the backend's user data.
        Host host = shelf().openDrawer().tap("Asha Patil");
        assertEquals(com.quanenia.mtbookshelf.user.UserInfoActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("Pune Central"));

        host.tap("Change password").type("edtOldPassword", "Asha@2024").type("edtNewPassword", "Asha@2025")
                .type("edtConfirmPassword", "Asha@2025").tap("Change");

        // The new password must reach the backend's users.json, read as UTF-8 and matched with its
        // quotes.
        String users = new String(java.nio.file.Files.readAllBytes(new File(BackendServer.WORK_DIR, "users.json").toPath()), "UTF-8");
        assertTrue(users.contains("\"Asha@2025\""));
        // Going back and tapping the element labelled with that single character opens the course
        // screen, which lists the user's course.
        host.back().tap("\u0194");
        assertEquals(com.quanenia.mtbookshelf.ui.RoboCourseActivity2.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("Class 10 Mathematics"));
    }
}
