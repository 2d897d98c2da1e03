/*
 * Brackets each sync operation, receiving its SyncItem at start and at end.
 */
package com.quanenia.callback;

public interface SyncListener {

    void onSyncStart(SyncItem syncItem);

    void onSyncEnd(SyncItem syncItem);
}
