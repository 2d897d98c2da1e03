/* Stand-in for ExoPlayer 2.5's BandwidthMeter (see DataSource). */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
