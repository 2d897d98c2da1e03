package com.lanvizo.videosdk.Listener;

/**
 * Callbacks pass a message on success, a file path on play, or text on error.
 */
public interface PlayerAsyncListener {

    public void onSuccess(String message);

    public void onError(String errorMessage);

    public void playVideoFile(String filePath);
}
