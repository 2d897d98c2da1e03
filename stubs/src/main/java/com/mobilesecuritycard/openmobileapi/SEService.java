/*
 * Stand-in for the SIM Alliance Open Mobile API's SEService (not on Maven Central). It stands for
 * a device without a secure element: the service connects at once and offers no readers.
 */
package com.mobilesecuritycard.openmobileapi;

import android.content.Context;

public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private boolean connected;

    public SEService(Context context, CallBack listener) {
        connected = true;
        if (listener != null) {
            listener.serviceConnected(this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** This device has no secure element, so there is no reader. */
    public Reader[] getReaders() {
        return new Reader[0];
    }

    public void shutdown() {
        connected = false;
    }
}
