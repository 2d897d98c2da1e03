package com.soldevia.security.services.impl;

import android.content.Context;

import com.soldevia.security.sam.cipher.SAMCipherHelper;
import com.mobilesecuritycard.openmobileapi.SEService;

/**
 * The SecureElementManager holds the shared SEService instance used to access
 * the smart card.
 *
 */
public class SecureElementManager {
    private static final String SC_SERVICE_TAG = "com.soldevia.security.services.impl.SCService";
    private static SEService seService;
    private static SecureElementManager instance;

    /**
     * SecureElementManager constructor which instantiates seService
     *
     * @param context
     *            - The Context of the Activity
     */
    private SecureElementManager(final Context context) {

        SecureElementManager.seService = new SEService(context,
                new SeServiceCallback(this));

    }

    public static void closeChannels() {
        SAMCipherHelper.closeChannel();
    }

    public static void release() {

        // Channels are closed first, while the service is still up; clearing both statics lets the
        // next getSeService build a new SEService.
        closeChannels();

        synchronized (SC_SERVICE_TAG) {
            if (SecureElementManager.seService != null) {
                SecureElementManager.seService.shutdown();
                SecureElementManager.seService = null;
            }
            if (SecureElementManager.instance != null) {
                SecureElementManager.instance = null;
            }
        }
    }

    /**
     * Returns the SEService instance, creating it on the first call.
     *
     * @param context - The Context of the Activity
     * @return seService
     */

    public static Object getSeService(final Context context) {

        // Creation is serialized so concurrent first calls here build one SEService; the return
        // type is Object, so callers cast.
        synchronized (SC_SERVICE_TAG) {
            if (SecureElementManager.instance == null) {
                SecureElementManager.instance = new SecureElementManager(
                        context);

            }
            return SecureElementManager.seService;
        }
    }

}
