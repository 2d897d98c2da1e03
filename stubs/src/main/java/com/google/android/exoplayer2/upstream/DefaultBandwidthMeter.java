/* Stand-in for ExoPlayer 2.5's DefaultBandwidthMeter (see DataSource). */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
