/*
 * Collects the single answer of one ApiRequestManager call. onSyncStart receives the success item
 * and onSyncEnd the failure item. success() and failure() wait for either one, then fail the test
 * if the other kind arrived.
 */
package com.quanenia.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;

/**
 * Listener for one server call: records the answer (onSyncStart) or the failure (onSyncEnd) and
 * lets the main looper deliver it.
 */
final class Answer implements SyncListener {
    SyncItem ok;
    SyncItem failed;

    @Override
    public void onSyncStart(SyncItem syncItem) {
        ok = syncItem;
    }

    @Override
    public void onSyncEnd(SyncItem syncItem) {
        failed = syncItem;
    }

    /**
     * Polls every 5 ms for up to 30 seconds, idling the main looper each time, since the request's
     * callback is delivered only when that looper runs.
     */
    Answer await() {
        long end = System.currentTimeMillis() + 30_000;
        while (ok == null && failed == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the server");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    SyncItem success() {
        await();
        if (ok == null) {
            fail("expected an answer, got failure " + failed.getCode() + ": " + failed.getName());
        }
        return ok;
    }

    SyncItem failure() {
        await();
        if (failed == null) {
            fail("expected a failure, got answer: " + ok.getName());
        }
        return failed;
    }
}
