/* Stand-in for ExoPlayer 2.5's PlaybackParameters (see ExoPlayer): the speed and pitch of playback. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
