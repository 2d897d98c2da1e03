/*
 * Builds three tokens once, at construction, and hands them out in turn. The device ID is parsed
 * as a long, rotated right by four bits, encoded and split into two pieces. The third token
 * encodes the current month and year. nextToken cycles through them in the order 0, 1, 2, 0.
 */
package com.soldevia.security.token;

import android.content.Context;

import com.soldevia.security.util.DeviceInfo;
import com.soldevia.security.util.Encoder;

import java.nio.ByteBuffer;
import java.util.Date;

public class RotatingTokenGenerator {

    private Context context;

    private int index;

    private String[] tokens;

    public RotatingTokenGenerator(Context context) {
        this.context = context;
        tokens = generateTokens();
    }

    /**
     * this method is used to convert the long value into the byte array
     * 
     * @param l
     * @return byte[]
     */
    public static byte[] longToBytes(long l) {
        // Returns eight big-endian bytes, so for 1 the array is seven zero bytes followed by a
        // single 1.
        return ByteBuffer.allocate(8).putLong(l).array();
    }

    /**
     * @param month byte
     * @param year short
     * @return String
     */
    private static String buildDateToken(byte month, short year) {
        byte[] tokenSrc = new byte[3];
        byte[] yearArr = ByteBuffer.allocate(2).putShort(year).array();

        // The month occupies byte 0, and the year's big-endian high and low bytes follow, so a
        // year value of 0x07D0 gives bytes 0x07 and 0xD0.
        tokenSrc[0] = month;
        tokenSrc[1] = yearArr[0];
        tokenSrc[2] = yearArr[1];

        return Encoder.encode(tokenSrc);
    }

    private String[] splitToken(String token) {
        // The encoded string needs at least 13 characters, or substring throws. Anything past
        // index 13 is dropped.
        return new String[] { token.substring(0, 7), token.substring(7, 13) };
    }

    private String[] buildDeviceToken() {
        String imeiStr = DeviceInfo.getInstance(context).getDeviceId();
        long imeiLong = Long.rotateRight(Long.parseLong(imeiStr), 4);
        String value = Encoder.encode(longToBytes(imeiLong));
        return splitToken(value);
    }

    private String buildDateTokenValue() {
        Date date = new Date();
        return buildDateToken((byte) (date.getMonth() + 1), (short) (date.getYear() + 1900));
    }

    public String nextToken() {
        // After tokens[2] is returned, index is 3, so it resets here and the fourth call returns
        // tokens[0] again.
        if (index > 2) {
            index = 0;
        }
        return tokens[index++];
    }

    public String[] generateTokens() {
        String[] result = new String[3];
        String[] devTokens = buildDeviceToken();
        String dateToken = buildDateTokenValue();
        result[0] = devTokens[0];
        result[1] = devTokens[1];
        result[2] = dateToken;
        return result;
    }
}
