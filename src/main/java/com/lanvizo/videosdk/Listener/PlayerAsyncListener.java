package com.lanvizo.videosdk.Listener;

/**
 * Callbacks pass a file path on success or play, or text on error.
 */
public interface PlayerAsyncListener {

    public void onSuccess(String filePath);

    public void onError(String eroMsg);

    public void playVideoFile(String filePath);
}
