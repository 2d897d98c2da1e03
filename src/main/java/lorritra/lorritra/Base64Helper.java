package lorritra.lorritra;

import android.util.Base64;

/**
 * Base64 text for bytes sent to or received from the server.
 */
public class Base64Helper {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String text) {
        return decode(text);
    }
}
