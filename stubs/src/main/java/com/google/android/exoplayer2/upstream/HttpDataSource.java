/* Stand-in for ExoPlayer 2.5's HttpDataSource (see DataSource). */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
