package com.quanenia.mtbookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanenia.mtbookshelf.ui.BookShelfListActivity;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The e-book jobs, from the start: the shelf, a book's detail and download, reading, the shelf's own screens. */
@RunWith(RobolectricTestRunner.class)
public class EbookJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    private Host shelf() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("My Bag").tap("Skip");
        for (int i = 0; i < 6 && host.screen().contains("[button Next]"); i++) {
            host.tap("Next");
        }
        return host;
    }

    @Test
    public void homesEbookEntryShowsTheCoursesBooksBySubject() {
        Host host = shelf();
        System.out.println("SCREEN1\n" + host.screen());
        host.tap("Light: Reflection and Refraction");
        System.out.println("SCREEN2\n" + host.screen());
        host.tap("Tap the cover to download the book and read it.");
        System.out.println("SCREEN3\n" + host.screen() + host.newToasts());
        host.tap("Tap the cover to download the book and read it.");
        System.out.println("SCREEN4\n" + host.screen() + host.newToasts());
    }
}
