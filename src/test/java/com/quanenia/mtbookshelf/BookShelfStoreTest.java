/*
 * Tests the bookshelf data layer: running BookShelfListService fills subjects, books and authors
 * for a course, and BookTocService or TocSync fills a book's table of contents. Tests call
 * IntentService.handleIntent directly on the test thread and then settle the Host, so results are
 * read back through the DAOs immediately afterward. The checks cover storage by subject, a refresh
 * that keeps each book's downloaded flag, a course the user does not own, authors that survive
 * another course's refresh, a table of contents written over stale rows, and a cancelled fetch
 * that writes nothing.
 */
package com.quanenia.mtbookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.quanenia.mtbookshelf.dao.BookDao;
import com.quanenia.mtbookshelf.dao.SectionDao;
import com.quanenia.mtbookshelf.dao.SubjectDao;
import com.quanenia.mtbookshelf.dao.TocDao;
import com.quanenia.mtbookshelf.model.Book;
import com.quanenia.mtbookshelf.model.BookAuthor;
import com.quanenia.mtbookshelf.model.TocEntry;
import com.quanenia.mtbookshelf.provider.BookContract;
import com.quanenia.mtbookshelf.service.BookShelfListService;
import com.quanenia.mtbookshelf.service.BookTocService;
import com.quanenia.mtbookshelf.service.TocSync;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import lorritra.lorritra.CommonUtils;

/** The shelf's books and tables of contents, fetched from the backend and kept through MTEBookProvider. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        // Before every test the server's data is reset, so each shelf fetch sees the same books.
        BackendServer.start().reset();
    }

    private void fetchShelf(Host host, String course, String user) {
        // The course code, the user code and a ResultReceiver with no handler are passed as
        // extras. The receiver's extra key is the service's class name.
        Intent intent = new Intent(context, BookShelfListService.class);
        intent.putExtra("courseCode", course);
        intent.putExtra("userCode", user);
        intent.putExtra("com.quanenia.mtbookshelf.service.BookShelfListService", new ResultReceiver(null));
        // Runs the service's work on the test thread, then settle lets any posted follow-up work
        // finish before DAO reads.
        Robolectric.buildIntentService(BookShelfListService.class, intent).create().handleIntent();
        host.settle();
    }

    private static List<String> names(List<Book> books) {
        List<String> names = new ArrayList<>();
        // Formats each book as web id, name and total pages, such as "B101 Light 4".
        for (Book book : books) names.add(book.getBookWebId() + " " + book.getName() + " " + book.getTotalPages());
        return names;
    }

    @Test
    public void theCoursesBooksAreStoredBySubjectAndARefreshKeepsTheDownloadState() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        String user = CommonUtils.getUserCode(context);

        fetchShelf(host, "C10SCI", user);

        assertEquals(2, SubjectDao.getSubjects(context, user, "C10SCI").size());
        // The first subject is taken to be physics, the subject whose books are B101 and B102.
        int physics = SubjectDao.getSubjects(context, user, "C10SCI").get(0).getId();
        assertEquals(List.of("B101 Light 4", "B102 Electricity 3"), names(BookDao.getBooks(context, physics, user, "C10SCI")));
        // The course holds three books across its two subjects.
        assertEquals(3, BookDao.getBooks(context, "C10SCI", user).size());
        assertFalse(BookDao.getBooks(context, "C10SCI", user).get(0).isDownloaded());

        // Marks B101 as downloaded. The second fetch must keep that flag and must not duplicate
        // books or subjects.
        assertTrue(BookDao.saveBook(context, user, "B101", "C10SCI"));
        fetchShelf(host, "C10SCI", user);

        assertEquals(3, BookDao.getBooks(context, "C10SCI", user).size());
        assertTrue(BookDao.getBooks(context, "C10SCI", user).get(0).isDownloaded());
        assertEquals(2, SubjectDao.getSubjects(context, user, "C10SCI").size());
    }

    @Test
    public void aCourseTheUserDoesNotOwnStoresNoBooks() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");

        // This user does not own C10MAT, so fetching that shelf stores nothing for them.
        fetchShelf(host, "C10MAT", CommonUtils.getUserCode(context));

        assertTrue(BookDao.getBooks(context, "C10MAT", CommonUtils.getUserCode(context)).isEmpty());
    }

    @Test
    public void refreshingOneCoursesShelfKeepsTheAuthorsOfAnotherCourse() {
        // Fills the other course's shelf as a second user first, so its authors are on the device
        // before the first student's refreshes.
        Host host = Host.pastTerms().login("rahul.kulkarni@example.com", "Rahul#123").tap("School").tap("Class 10 Mathematics");
        fetchShelf(host, "C10MAT", CommonUtils.getUserCode(context));
        host.openDrawer().tap("Logout").tap("Yes").login("asha.patil@example.com", "Asha@2024");

        fetchShelf(host, "C10SCI", CommonUtils.getUserCode(context));
        // Fetching the same shelf twice exercises the refresh path, which must not drop authors
        // that belong only to C10MAT.
        fetchShelf(host, "C10SCI", CommonUtils.getUserCode(context));

        List<String> authors = new ArrayList<>();
        for (BookAuthor author : SectionDao.getAuthors(context)) authors.add(author.getName());
        // All four authors remain, in the order SectionDao returns them.
        assertEquals(List.of("M. Patwardhan", "R. Deshmukh", "S. Kulkarni", "A. Joshi"), authors);
    }

    @Test
    public void aStaleTableOfContentsIsFetchedAndWrittenOverTheStoredRows() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        String user = CommonUtils.getUserCode(context);
        fetchShelf(host, "C10SCI", user);
        Book book = BookDao.getBooks(context, "C10SCI", user).get(0);
        ContentValues old = new ContentValues();
        old.put("book_id", book.getId());
        old.put("title", "Old chapter");
        // Inserts three placeholder rows titled "Old chapter" for the book, standing for a table
        // of contents that needs replacing.
        for (int i = 0; i < 3; i++) context.getContentResolver().insert(BookContract.BookTocContract.CONTENT_URI, old);

        Intent intent = new Intent(context, BookTocService.class).putExtra("id", book.getId()).putExtra("bookWebId", book.getBookWebId());
        Robolectric.buildIntentService(BookTocService.class, intent).create().handleIntent();
        host.settle();

        List<TocEntry> toc = TocDao.getTocEntries(context, book.getId(), book.getBookWebId());
        // Two entries instead of three placeholders show the fetched contents replaced the old
        // rows instead of being added to them.
        assertEquals(2, toc.size());
        assertEquals("Refraction of light", toc.get(1).getTitle());
        assertEquals(3, toc.get(1).getStartPage().getPageNo());
        // The book's TOC update time is set once the fetch is stored.
        assertTrue(BookDao.getBook(context, book.getId(), user).getTocLastUpdateTime() > 0);
    }

    @Test
    public void aTableOfContentsFetchCancelledWhilePendingWritesNothing() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        String user = CommonUtils.getUserCode(context);
        fetchShelf(host, "C10SCI", user);
        Book book = BookDao.getBooks(context, "C10SCI", user).get(0);

        TocSync sync = new TocSync(context, book.getId(), book.getBookWebId(), null);
        // Starts a refresh, then cancels it before settle gives any posted work a chance to run.
        sync.refreshTocIfStale();
        sync.cancelSync();
        host.settle();

        assertTrue(TocDao.getTocEntries(context, book.getId(), book.getBookWebId()).isEmpty());
        // An update time of 0 shows nothing was written for the cancelled fetch.
        assertEquals(0, BookDao.getBook(context, book.getId(), user).getTocLastUpdateTime());
    }
}
