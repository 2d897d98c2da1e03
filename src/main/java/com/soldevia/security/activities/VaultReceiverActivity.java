package com.soldevia.security.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldevia.security.crypto.store.SWFileHelper;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.SecureFileHandler;
import com.soldevia.security.util.CodecUtil;

import java.io.File;

/**
 * Takes the software key that the SCMS MDM launcher's vault delivered to the shared storage
 * (/mnt/sdcard/SWKey.key) into the app. The key is only taken when it was issued for this device.
 * Answers RESULT_OK, or RESULT_CANCELED with the extras errorCode and errorMessage.
 */
public class VaultReceiverActivity extends Activity {

    private static final String VAULT_KEY_PATH = "/mnt/sdcard/SWKey.key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            if (!new File(VAULT_KEY_PATH).isFile()) {
                throw new SecurityException("No key was received from the vault");
            }
            new SecureFileHandler(this).importKeyFile(CodecUtil.encode(SWFileHelper.readFile(VAULT_KEY_PATH)));
            setResult(RESULT_OK, result);
        } catch (SecurityException e) {
            result.putExtra("errorCode", e.getErrorCode());
            result.putExtra("errorMessage", e.getMessage());
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
