/*
 * Sends encrypt and decrypt commands to a secure element reached through the Open Mobile API
 * SEService. Each operation opens a session on the first reader, opens a logical channel with a
 * fixed selection value, and transmits one command. That command is a four-byte header, a length
 * byte, the caller's data and a fresh nonce. Only the response's trailing status word is checked,
 * and that word is removed before the rest is returned. The channel and the session are always
 * closed in finally blocks, including when the status check throws.
 */
package com.soldevia.security.base;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.crypto.nonce.impl.NonceGenerator;
import com.soldevia.security.arith.ByteSource;
import com.soldevia.security.crypto.ContentCipher;
import com.soldevia.security.exceptions.SAMException;
import com.mobilesecuritycard.openmobileapi.Channel;
import com.mobilesecuritycard.openmobileapi.Reader;
import com.mobilesecuritycard.openmobileapi.SEService;
import com.mobilesecuritycard.openmobileapi.Session;

import java.io.IOException;

/**
 * All encrypt/decrypt operations with the SAM. Makes use of open
 * mobile api to get Session
 *
 */
class SamCipher implements ContentCipher {

    private static final String LOG_TAG = "com.soldevia.security.cipher.impl.SAMCipher";
    private static final byte[] OPEN_CHANNEL_APDU = {(byte) 0xd2, 0x76, 0x00, 0x01, 0x18, 0x00, 0x02, (byte) 0xFF, 0x49,
            0x50, 0x25, (byte) 0x89, (byte) 0xC0, 0x01, (byte) 0x9B, 0x01};
    private static final byte[] ENCRYPT_APDU_HEADER = {(byte) 0x90, 0x30, 0x00, 0x00};
    private static final byte[] DECRYPT_APDU_HEADER = {(byte) 0x90, 0x40, 0x00, 0x00};
    private static final int DEFAULT_FLAG = 0;
    /**
     * Supplies the nonce appended to every command; it is created once per instance in the
     * constructor.
     */
    private ByteSource randomSource = null;
    private Context context;
    private SEService samService = null;

    /**
     * @param context Android context
     * @param samService SE service used to reach the SAM
     */
    protected SamCipher(Context context, SEService samService) {
        this.context = context;
        this.samService = samService;
        randomSource = new NonceGenerator();
    }

    /**
     * To close the session
     *
     * @param session {@link Session} object
     */
    private void closeSession(Session session) {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Builds the command: header, a length byte, the parameters and a nonce
     *
     * @param parameters Parameters array
     * @param header Command header
     * @return Command bytes
     */
    private byte[] buildCommand(byte[] parameters, byte[] header) {
        // A new nonce is drawn on each call, so two commands with the same data still differ.
        byte[] nonce = randomSource.bytes();
        // The extra 1 is the length byte. With a 4-byte header, 16 bytes of parameters and a
        // 16-byte nonce, the buffer is 4 + 16 + 16 + 1 = 37 bytes.
        int resultLength = header.length + parameters.length + nonce.length + 1;
        byte[] resultBuffer = new byte[resultLength];

        // DEFAULT_FLAG is 0 and serves here only as the array start offset.
        System.arraycopy(header, DEFAULT_FLAG, resultBuffer, DEFAULT_FLAG, header.length);

        int index = header.length;
        // The length byte counts parameters and nonce but not the header; in the example it is 32.
        // The cast keeps only the low eight bits, so a total above 255 wraps.
        resultBuffer[index] = (byte) (parameters.length + nonce.length);

        index = header.length + 1;
        System.arraycopy(parameters, DEFAULT_FLAG, resultBuffer, index, parameters.length);

        index = header.length + parameters.length + 1;
        System.arraycopy(nonce, DEFAULT_FLAG, resultBuffer, index, nonce.length);

        return resultBuffer;
    }

    /**
     * Strips the last two bytes
     *
     * @param data Response data
     * @return Result
     */
    private byte[] stripTrailer(final byte[] data) {
        // The response must end with 90 00, the ISO 7816 success status word. A shorter response,
        // or any other status, raises SAMException instead of returning data.
        if (data.length < 2 || data[data.length - 2] != (byte) 0x90 || data[data.length - 1] != 0x00) {
            throw new SAMException("SAM returned an error status word.");
        }
        // For an 18-byte response ending in 90 00, the result is the first 16 bytes.
        byte[] result = new byte[data.length - 2];

        System.arraycopy(data, 0, result, 0, result.length);
        return result;
    }

    private Session openSamSession(Context context) {
        if (samService == null) {
            throw new SAMException("SAM is not initialized.");
        }

        // Only the first reader is used; an empty reader array is an error rather than a null
        // session.
        Reader[] readers = samService.getReaders();
        if (readers.length < 1) {
            throw new SAMException("No Readers found.");
        }

        try {
            return readers[0].openSession();
        } catch (IOException exception) {
            Log.e(LOG_TAG, exception.getMessage(), exception);
            throw new SAMException(exception.getMessage());
        }
    }

    /**
     * Decrypts data using sam
     *
     * @param data Data to be decrypted
     * @return Decrypted data
     */
    public byte[] decrypt(final byte[] data) {

        byte[] result = null;
        Session session = null;
        Channel secSeChannel = null;

        // The lock is the static LOG_TAG string, so decrypt calls from all instances in the
        // process run one at a time.
        synchronized (LOG_TAG) {
            try {
                session = openSamSession(context);
                secSeChannel = session.openLogicalChannel(OPEN_CHANNEL_APDU);
                result = secSeChannel.transmit(buildCommand(data, DECRYPT_APDU_HEADER));
                result = stripTrailer(result);
            } catch (IOException exception) {
                Log.e(LOG_TAG, exception.getMessage(), exception);
                throw new SAMException("Not able to decrypt content in SAM.", exception);
            } finally {
                // The channel is closed before the session it was opened on. Either may still be
                // null if an earlier step threw.
                if (secSeChannel != null) {
                    secSeChannel.close();
                }
                closeSession(session);
            }
        }

        return result;
    }

    /**
     * Encrypt data using Sam
     *
     * @param data Data to be encrypted
     * @return Encrypted data
     */
    public byte[] encrypt(final byte[] data) {

        byte[] result = null;
        Session session = null;
        Channel secSeChannel = null;

        try {
            session = openSamSession(context);
            secSeChannel = session.openLogicalChannel(OPEN_CHANNEL_APDU);
            result = secSeChannel.transmit(buildCommand(data, ENCRYPT_APDU_HEADER));
            result = stripTrailer(result);
        } catch (IOException exception) {
            Log.e(LOG_TAG, exception.getMessage(), exception);
            throw new SAMException("Not able to encrypt content in SAM.", exception);
        } finally {
            if (secSeChannel != null) {
                secSeChannel.close();
            }
            closeSession(session);
        }

        return result;
    }
}
