/*
 * Turns a date string into six bytes holding day, month and year as little-endian 16-bit values,
 * taken either from a given string or from the date string the database session returns.
 */
package com.soldevia.security.db.helper;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.db.DatabaseManager;
import com.soldevia.security.exceptions.SecurityException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ServerDateHelper {

    private static final String LOG_TAG = "com.soldevia.security.db.helper.ServerDateHelper";

    /**
     * Each short is split low byte first, so 0x0102 becomes 0x02 then 0x01; the output order is
     * day, month, year.
     */
    private static byte[] toLittleEndianBytes(short year, short month, short day) {
        byte[] convertedBytes = new byte[6];

        convertedBytes[0] = (byte) (day & 0xFF);
        convertedBytes[1] = (byte) ((day >> 8) & 0xFF);
        convertedBytes[2] = (byte) (month & 0xFF);
        convertedBytes[3] = (byte) ((month >> 8) & 0xFF);
        convertedBytes[4] = (byte) (year & 0xFF);
        convertedBytes[5] = (byte) ((year >> 8) & 0xFF);
        return convertedBytes;
    }

    public static byte[] parseDateToBytes(String _date) throws SecurityException {
        // Time fields must be present to parse, but only the date fields are used.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
        try {
            Date date = format.parse(_date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH is zero-based, so January is stored as 0.
            return toLittleEndianBytes((short) cal.get(Calendar.YEAR), (short) cal.get(Calendar.MONTH), (short) cal.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
            // Only the parse message is passed on; the ParseException itself is logged above.
            throw new SecurityException(ex.getMessage());
        }
    }

    public static byte[] getStoredDateBytes(Context context) throws SecurityException {
        // Uses the shared DatabaseManager with its database name and version fixed here.
        DatabaseManager dbManager = DatabaseManager.getInstance(context, "scms.db", null, 4);
        String dateString = dbManager.getSession().getDateString();
        return parseDateToBytes(dateString);
    }
}
