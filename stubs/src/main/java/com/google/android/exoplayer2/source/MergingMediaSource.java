/* Stand-in for ExoPlayer 2.5's MergingMediaSource (see ExoPlayer): sources played side by side, such as a video and its subtitles. */
package com.google.android.exoplayer2.source;

public final class MergingMediaSource implements MediaSource {

    public final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }
}
