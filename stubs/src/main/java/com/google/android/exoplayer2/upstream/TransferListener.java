/* Stand-in for ExoPlayer 2.5's TransferListener (see DataSource): told of the bytes a source moves. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
