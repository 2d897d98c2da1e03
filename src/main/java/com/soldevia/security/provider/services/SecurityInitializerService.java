/*
 * Finishes setting up a device. initialize opens the database session, checks three su paths, and
 * saves whether the device is rooted before refusing a rooted one. It then requires the software
 * key file. The three-argument initialize first stores the device parameters, and the trust store
 * is copied from the app's assets into its files.
 */
package com.soldevia.security.provider.services;

import android.content.Context;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.db.DatabaseManager;
import com.soldevia.security.db.DatabaseSession;
import com.soldevia.security.db.model.TrackedItem;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.KeyValueManagementService;
import com.soldevia.security.util.CodecUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Completes the set-up of a device whose challenge was validated: it records whether the device
 * is rooted and refuses a rooted one, requires the software key file, and installs the SCMS
 * trust store.
 */
public class SecurityInitializerService {

    private static final String TRUST_STORE = "scmsTrustStore.keystore";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
    /**
     * Stays null with the no-argument constructor until writeCertificatesToTrustStore sets it, so
     * initialize and isCertificateInstalled need it set first.
     */
    private Context context;

    public SecurityInitializerService() {
    }

    public SecurityInitializerService(Context context) {
        this.context = context;
    }

    public void initialize() throws SecurityException {
        DatabaseSession.getSession(context).open();
        boolean rooted = false;
        // Any one existing path marks the device as rooted; the |= still checks every path.
        for (String path : SU_PATHS) {
            rooted |= new File(path).exists();
        }
        // The flag is saved before the throw below, so a refused rooted device still has "1"
        // recorded.
        DatabaseManager.getInstance(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION)
                .saveItem(new TrackedItem(rooted ? "1" : SecurityConstants.ZERO_STRING,
                        SecurityConstants.IS_DEVICE_ROOTED_KEY));
        if (rooted) {
            throw new SecurityException("Device is rooted");
        }
        // The key file is checked only after the root check has passed.
        if (!new File(context.getFilesDir(), "SWKey.key").exists()) {
            throw new SecurityException("Device is not initialised: the key file is missing");
        }
    }

    /** Keeps the device parameters for the background services, then initialises. */
    public void initialize(String tenantPasscode, String serverUrl, ArrayList deviceParams) throws SecurityException {
        // Parameters are stored only when CodecUtil.sizeOf reports a nonzero size; otherwise no
        // insert is made.
        if (CodecUtil.sizeOf(deviceParams) != 0) {
            new KeyValueManagementService(context).insertValue("offlineDeviceParameters", CodecUtil.serialize(deviceParams));
        }
        initialize();
    }

    public boolean isCertificateInstalled() throws SecurityException {
        // Only the file's presence is checked, not its content.
        return new File(context.getFilesDir(), TRUST_STORE).exists();
    }

    public void installCertificate() throws SecurityException {
        writeCertificatesToTrustStore(context);
    }

    /** Copies the SCMS trust store from the app's assets into its files. */
    public void writeCertificatesToTrustStore(Context context) throws SecurityException {
        // Replaces the stored context, so later calls use this one.
        this.context = context;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(TRUST_STORE);
            out = new FileOutputStream(new File(context.getFilesDir(), TRUST_STORE));
            byte[] buffer = new byte[4096];
            int read;
            // Copying stops when read returns 0 or less, and an existing trust store file is
            // overwritten.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new SecurityException("Trust store could not be installed: " + e.getMessage(), e);
        } finally {
            CodecUtil.closeQuietly(in);
            CodecUtil.closeQuietly(out);
        }
    }
}
