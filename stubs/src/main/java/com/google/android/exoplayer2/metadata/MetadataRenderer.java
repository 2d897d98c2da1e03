/* Stand-in for ExoPlayer 2.5's MetadataRenderer (see ExoPlayer): the media's metadata is not read. */
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    private MetadataRenderer() {
    }

    public interface Output {
    }
}
