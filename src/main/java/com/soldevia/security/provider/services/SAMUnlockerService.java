/*
 * Unlocks the secure element with a PIN. The PIN must reach the minimum length, and then a digest
 * of the trimmed PIN is verified by InstallSAMKey.
 */
package com.soldevia.security.provider.services;

import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.sam.cipher.InstallSAMKey;
import com.soldevia.security.util.CodecUtil;

/**
 * Unlocks the secure element: it verifies the digest of the PIN.
 */
public class SAMUnlockerService {

    private static final int MIN_PIN_LENGTH = 6;
    private final Context context;

    public SAMUnlockerService(Context context) {
        this.context = context;
    }

    public boolean unlock(String pin) throws SecurityException {
        // Too short a PIN is refused before the secure element is asked.
        if (CodecUtil.nonBlankLength(pin) < MIN_PIN_LENGTH) {
            throw new SecurityException("The PIN must have at least " + MIN_PIN_LENGTH + " characters");
        }
        // The PIN is trimmed first, so " 123456 " and "123456" give the same digest.
        return new InstallSAMKey(context).verifyKey(CodecUtil.digest(pin.trim().getBytes()));
    }
}
