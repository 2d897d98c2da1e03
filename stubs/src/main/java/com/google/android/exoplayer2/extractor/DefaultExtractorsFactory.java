/* Stand-in for ExoPlayer 2.5's DefaultExtractorsFactory (see ExoPlayer): container parsing is MediaPlayer's. */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
