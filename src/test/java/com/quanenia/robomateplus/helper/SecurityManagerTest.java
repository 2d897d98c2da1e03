/*
 * Runs the security manager's three content-setting steps against a local licence server that
 * refuses each one, and checks each refusal's error code or message. Setup points the stored
 * server URL at that server, grants the phone-state permission and creates an empty product
 * folder. Three tests also check that no SWKey.key file appears in the app's internal files
 * directory after the refusal.
 */
package com.quanenia.robomateplus.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.robomateplus.holyheart.R;
import com.soldevia.security.exceptions.InvalidLicenseExtensionException;
import com.soldevia.security.impl.ContentMigratorImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import licence.ScmsServer;
import lorritra.lorritra.PrefUtils;

/**
 * Content Setting (job 28) as AdminSettingActivity runs it, against the SCMS stand-in, which
 * refuses: initialise device, migrate content, extend licence.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built fresh for each test by the setup method, after the preference and permission are in
     * place.
     */
    private SecurityManager securityManager;
    private File productFolder;

    @Before
    public void pointTheSdkAtTheStandIn() {
        ScmsServer.start();
        // Written to preferences before the manager is constructed, so its calls reach the local
        // server.
        PrefUtils.putValue("pref_scms_server_url", ScmsServer.baseUrl(), app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        securityManager = new SecurityManager(app, app.getString(R.string.soldevia_tentpasscode));
        productFolder = new File(app.getExternalFilesDir(null), "P10SCI");
        // mkdirs returns true only when it creates the folder, so this also fails if the folder
        // already exists.
        assertTrue(productFolder.mkdirs());
    }

    /**
     * Checks only whether the key file exists in internal files storage.
     */
    private boolean keyFileMade() {
        return new File(app.getFilesDir(), "SWKey.key").exists();
    }

    @Test
    public void initialisingWithoutATokenEndsInTheCodeThatAsksForOne() {
        com.soldevia.security.init.exceptions.SecurityException refused = assertThrows(
                com.soldevia.security.init.exceptions.SecurityException.class,
                () -> securityManager.initializeDevice(""));
        // An empty token fails with code 304.
        assertEquals(304, refused.getErrorCode());
        assertEquals("Initialize token is null", refused.getMessage());
        assertFalse(keyFileMade());
    }

    @Test
    public void initialisingWithAnyTokenIsRefusedAsInvalid() {
        com.soldevia.security.init.exceptions.SecurityException refused = assertThrows(
                com.soldevia.security.init.exceptions.SecurityException.class,
                () -> securityManager.initializeDevice("482913"));
        // A non-empty token fails with code 305 instead.
        assertEquals(305, refused.getErrorCode());
        assertEquals("Initialize token is invalid", refused.getMessage());
        assertFalse(keyFileMade());
    }

    @Test
    public void migratingContentIsRefusedAndLeavesItUnmigrated() throws Exception {
        com.soldevia.security.exceptions.SecurityException refused = assertThrows(
                com.soldevia.security.exceptions.SecurityException.class,
                () -> securityManager.migrateContentIfNeeded(productFolder.getPath(), null, "482913", true));
        assertEquals(305, refused.getErrorCode());
        // A new migrator over the same folder reads its migrated state directly, without going
        // through the manager.
        assertFalse(new ContentMigratorImpl(app, app.getString(R.string.soldevia_tentpasscode),
                productFolder.getPath()).isContentMigrated());
        assertFalse(keyFileMade());
    }

    @Test
    public void extendingTheLicenceOfContentNotMigratedIsRefused() {
        InvalidLicenseExtensionException refused = assertThrows(InvalidLicenseExtensionException.class,
                () -> securityManager.extendLicense("kT9f2c", productFolder.getPath(), true, null));
        // The message names the folder's path, since nothing in it was migrated.
        assertEquals("No content of " + productFolder.getPath() + " is migrated to this device", refused.getMessage());
    }
}
