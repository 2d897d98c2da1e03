package com.soldevia.security.services;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.services.impl.SecureElementManager;
import com.mobilesecuritycard.openmobileapi.SEService;

/**
 * This class deals with the start, shutdown and checking for the active
 * connection of SMART CARD Service.
 */
public final class SmartCardService {

    /**
     * This constant represents the sleep time for 1 second.
     */
    private static final int SLEEP_SECOND = 1000;

    /**
     * This constant represents the max iteration to be done for checking of
     * Smart Card Service's start.
     */
    private static final int MAX_ITERATION = 10;

    /**
     * This constant represents the String TAG.
     */
    private static final String SMART_CARD_TAG = SmartCardService.class
			.getName();

    /**
     * This method is used to stop the Smart Card Service if it is active.
     */
    public static void ShutdownSmartCardService() {
	Log.d(SMART_CARD_TAG, "Stoping SC Service.");
	SecureElementManager.release();
    }

    /**
     * This method waits until the Smart Card Service is connected, checking
     * up to MAX_ITERATION times.
     * 
     * @param context Context
     * @return boolean
     */
    public static boolean checkSmartCardServiceStarted(Context context) {
	Log.d(SMART_CARD_TAG, "Checking for SC Service started.");
	boolean isActive = false;
	// The service is fetched once, and the same instance is polled on each pass.
	SEService seSrvcTemp = (SEService) SecureElementManager
		.getSeService(context);
	// Blocks the calling thread for up to MAX_ITERATION × SLEEP_SECOND, about 10 seconds.
	for (int j = 0; j < MAX_ITERATION; j++) {
	    if (seSrvcTemp.isConnected()) {
		isActive = true;
		break;
	    } else {
		try {
		    Thread.sleep(SLEEP_SECOND);
		} catch (InterruptedException e) {
		    // Interruption is only logged, and polling goes on with the next check.
		    Log.e(SMART_CARD_TAG, e.getMessage());
		}
	    }
	}
	// false means the service never reported connected within all attempts.
	return isActive;
    }

    /**
     * This method is used to close all the channels and also close session.
     */
    public static void closeChannels() {
    	Log.d(SMART_CARD_TAG, "Close Channels");
    	SecureElementManager.closeChannels();
    }

    /**
     * This method is used to start the Smart Card Service.
     * 
     * @param context the context
     */
    public static void startSmartCardService(Context context) {
    	Log.d(SMART_CARD_TAG, "Starting SC Service");
    	// The returned service is ignored. The call is made only for its side effect of obtaining
    	// the service.
    	SecureElementManager.getSeService(context);
        }

}
