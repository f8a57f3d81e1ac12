// Stand-in for ExoPlayer r2 (no decoder or renderer here): a choice of tracks, and its factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
