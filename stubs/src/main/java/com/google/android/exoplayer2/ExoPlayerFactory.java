/* Stand-in for ExoPlayer 2.5's ExoPlayerFactory (see ExoPlayer). */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * The app's build of the library takes a content token as its second argument; this stand-in
     * decrypts nothing, so it only keeps it. The DRM session manager is not used.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, String token, DefaultTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl, Object drmSessionManager,
                                                    int extensionRendererMode) {
        return new SimpleExoPlayer(context, token);
    }
}
