/*
 * Walks the licence records of the content index and picks those whose licence key begins with the
 * migration folder's absolute path. Each of those records gets the same new expiry. The expiry
 * comes from decrypting the token with the device key that SWKeyHandler returns for a key
 * SWFileKeyHandler derives from the device parameters.
 */
package com.soldevia.security.services;

import android.content.Context;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyHandler;
import com.soldevia.security.dao.LicenseDetails;
import com.soldevia.security.db.SecureDbHelper;
import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.InvalidLicenseExtensionException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.LicenseType;

import java.io.File;
import java.util.List;

/**
 * Extends the licence of content migrated to this device. The extension token is issued for one
 * device: Base64 of the new expiry (milliseconds, as text) encrypted with the device key.
 */
public class LicenseExtenderService {

    private static final byte[] ZERO_IV = new byte[16];

    private final Context context;
    private final List deviceParameters;

    public LicenseExtenderService(Context context, String tentPassCode, boolean isReadOnly, List deviceParameters,
                                  String serverUrl) {
        this.context = context;
        this.deviceParameters = deviceParameters;
    }

    /**
     * Looked up again on every call instead of being kept in a field.
     */
    private SecureDbHelper contentIndex() {
        return SecureDbHelper.getInstance(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION);
    }

    public List<LicenseDetails> getMigratedLicenseDetails() throws CipherException {
        return contentIndex().getLicenseDetails();
    }

    /** Sets the new expiry on the migrated content under the migration folder. */
    public void extendLicense(String token, File migrationFolder) throws SecurityException {
        String folder = migrationFolder.getAbsolutePath();
        int extended = 0;
        long expiry = 0;
        for (LicenseDetails licence : getMigratedLicenseDetails()) {
            if (!licence.getLicenseKey().startsWith(folder)) {
                continue;
            }
            // The token is decrypted at most once, and only after the first matching record. With
            // no matching content, an invalid token is never read and the no-content error is
            // thrown instead.
            if (extended == 0) {
                expiry = readExpiry(token);
            }
            contentIndex().updateExpiry(licence.getLicenseKey(), expiry);
            extended++;
        }
        // No matching record means InvalidLicenseExtensionException, and no expiry has been
        // changed.
        if (extended == 0) {
            throw new InvalidLicenseExtensionException("No content of " + folder + " is migrated to this device");
        }
    }

    private long readExpiry(String token) throws SecurityException {
        SWKeyCipher cipher = new SWKeyCipher();
        // The key is requested with UNLIMITED_LICENSE whatever the content's own licence type is.
        byte[] deviceKey = new SWKeyHandler(context, cipher).getKeyWithLicense(
                new SWFileKeyHandler(context, cipher, deviceParameters).deriveKey(), LicenseType.UNLIMITED_LICENSE);
        try {
            // The steps are: decode the token, decrypt it with CBC, turn the bytes into text, and
            // parse a long.
            return Long.parseLong(CodecUtil.bytesToString(cipher.decryptCbc(CodecUtil.decode(token), ZERO_IV, deviceKey)));
        } catch (RuntimeException | CipherException e) {
            throw new InvalidLicenseExtensionException("The licence extension token is not valid for this device", e);
        }
    }
}
