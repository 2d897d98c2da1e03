package com.soldevia.security.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.soldevia.security.provider.services.EventUpdateService;

/**
 * This class receives the event update broadcast and starts the EventUpdateService
 */
public class EventUpdateReceiver extends WakefulBroadcastReceiver {

	/**
	 * TAG string
	 */
	private static final String TAG = EventUpdateReceiver.class.getName();

	/**
	 * Override onReceive() method of BroadcastReceiver This method will get called then the broadcast occurs which this
	 * class is listening for
	 * 
	 * @param context
	 *            Context
	 * @param intent
	 *            Intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "EventUpdateReceiver on receive() method called");

		// An explicit component and package make only this app's EventUpdateService receive the
		// forwarded intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				EventUpdateService.class.getName());
		// The incoming intent is reused, so its action and extras reach the service. The wake lock
		// is held until completeWakefulIntent is called for it.
		intent.setPackage(context.getPackageName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));

	}
}
