package com.soldevia.security.services.impl;

import android.util.Log;

import com.mobilesecuritycard.openmobileapi.SEService;

/**
 * Callback, implementing SEService.CallBack, that is notified when the
 * SEService is connected.
 *
 */
class SeServiceCallback implements SEService.CallBack {

    final SecureElementManager manager;

    SeServiceCallback(final SecureElementManager manager) {
	this.manager = manager;
    }

    /**
     * Only logs the connection, under the same tag string SecureElementManager uses.
     */
    @Override
    public void serviceConnected(final SEService service) {
	Log.i("com.soldevia.security.services.impl.SCService", "Service Connected.");
    }
}
