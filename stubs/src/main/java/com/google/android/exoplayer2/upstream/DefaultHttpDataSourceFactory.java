/* Stand-in for ExoPlayer 2.5's DefaultHttpDataSourceFactory (see DataSource): HTTP sources with a user agent. */
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    final String userAgent;
    final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
