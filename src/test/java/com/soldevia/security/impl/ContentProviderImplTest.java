/*
 * Writes a video and a study-notes file under the P10SCI folder of the app's external files
 * directory and opens them through a ContentProviderImpl set up as the video and notes screens set
 * it up. A path with no record in the "scms.db" secure database is refused with a plain
 * SecurityException, a record whose time lies a day in the past gives a LicenseExpiredException,
 * and a refused document leaves nothing in the cache.
 */
package com.soldevia.security.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldevia.security.db.SecureDbHelper;
import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.LicenseType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Protected content on the SD card as the video screens (jobs 9 and 11) and the study notes
 * (job 13) open it: content that was never migrated to this device is refused, content whose
 * licence ran out ends in the expiry path.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File video;
    private File notes;

    private static File contentFile(File folder, String name) throws Exception {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        // 70 leading bytes, the same lead the stream test has SeekableSource skip, then 64 bytes,
        // four 16-byte blocks.
        out.write(new byte[70 + 64]);
        out.close();
        return file;
    }

    /** The provider set up the way VideoViewActivity and StudyNotesAdapter2 set it up. */
    private ContentProviderImpl provider() {
        ContentProviderImpl provider = new ContentProviderImpl(app);
        provider.enableReadOnlySupport();
        provider.setSharedFolderPath("/mnt/sdcard/shared");
        provider.setSharedFolderConstant("shared");
        return provider;
    }

    @Before
    public void contentOnTheSdCard() throws Exception {
        File product = new File(app.getExternalFilesDir(null), "P10SCI");
        // mkdirs returns false when the folder already exists, so this also asserts each test
        // starts without it.
        assertTrue(product.mkdirs());
        video = contentFile(product, "lesson1.cl");
        notes = contentFile(product, "chapter1.pdf");
    }

    @Test
    public void aVideoNotMigratedToThisDeviceIsRefused() {
        SecurityException refused = assertThrows(SecurityException.class,
                () -> provider().getPlayableContent(video.getPath()));
        // The exact class check stops a subclass that assertThrows would accept from passing for
        // the not-migrated refusal.
        assertEquals(SecurityException.class, refused.getClass());
        assertEquals("Content is not migrated to this device", refused.getMessage());
    }

    @Test
    public void aVideoWhoseLicenceRanOutEndsInTheExpiryPath() {
        // A record for the video's path with a limited licence and a time 24 × 60 × 60 × 1000 =
        // 86,400,000 ms, one day, before now.
        SecureDbHelper.getInstance(app, "scms.db", null, 4).saveContent(video.getPath(), new byte[16],
                LicenseType.LIMITED_LICENSE, System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        LicenseExpiredException expired = assertThrows(LicenseExpiredException.class,
                () -> provider().getPlayableContent(video.getPath()));
        assertEquals("The licence of this content has expired", expired.getMessage());
    }

    @Test
    public void studyNotesNotMigratedAreRefusedAndNothingIsDecrypted() {
        SecurityException refused = assertThrows(SecurityException.class,
                () -> provider().getDocumentContent(notes.getPath(), app));
        assertEquals("Content is not migrated to this device", refused.getMessage());
        // The cache folder is named by setSharedFolderConstant; the document's name must not
        // appear in it after the refusal.
        assertFalse(new File(new File(app.getCacheDir(), "shared"), notes.getName()).exists());
    }
}
