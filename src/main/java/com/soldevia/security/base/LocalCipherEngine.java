package com.soldevia.security.base;

import android.content.Context;

import com.mobilesecuritycard.openmobileapi.SEService;
import com.soldevia.security.services.impl.SecureElementManager;

/**
 * The challenge cipher of a hardware based SDK: the secure element of this device.
 */
public class LocalCipherEngine extends SamCipher {

    public LocalCipherEngine(Context context) {
        super(context, (SEService) SecureElementManager.getSeService(context));
    }
}
