/*
 * Receives a broadcast carrying an initialization token, acknowledges it by broadcasting back the
 * sender's acknowledgement value with a success message, and then stores the token in preferences.
 * When the tokenNotAvailable extra is true it returns before sending any acknowledgement or
 * storing anything.
 */
package com.quanenia.robomateplus.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lorritra.lorritra.PrefUtils;

/**
 * Initialization Token
 */
public class InitializationTokenBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "InitializationTokenBroadcastReceiver";
    private static final String TOKEN_NOT_AVAILABLE = "tokenNotAvailable";
    public static String MESSAGE_KEY = "message";
    public static String SUCCESS_MESSAGE = "Initialize Token received successfully.";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // Bundle.getBoolean returns false when the extra is absent, so a broadcast without this
        // flag is processed normally.
        boolean tokenNotAvailable = b.getBoolean(TOKEN_NOT_AVAILABLE);
        if (tokenNotAvailable) return;
        String token = b.getString("initializeToken");
        String tokenReceivedAck = b.getString("tokenReceivedAck");

        //send broadcast to scms to indicate You have successfully received provisioning token
        Intent successMessageIntent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the acknowledgement reach receivers in apps that are
        // in the stopped state.
        successMessageIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        String sourceAction = "com.soldevia.scms.external.app.message.receiver";
        successMessageIntent.setAction(sourceAction);
        // The incoming tokenReceivedAck value is echoed back unchanged.
        successMessageIntent.putExtra("tokenReceivedAck", tokenReceivedAck);
        successMessageIntent.putExtra(MESSAGE_KEY, SUCCESS_MESSAGE);
        context.sendBroadcast(successMessageIntent);

        // The token is saved only after the acknowledgement has been broadcast.
        PrefUtils.saveString("pref_key_initialisation_token", token, context);
    }
}
