/*
 * Stand-in for ExoPlayer 2.5's DataSource (the served ExoPlayer builds lack the 2.5 API the code
 * calls). Only what the app's code names is here.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /** Makes the data sources a player reads its media through. */
    interface Factory {
    }
}
