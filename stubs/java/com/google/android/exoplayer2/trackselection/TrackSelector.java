// Stand-in for ExoPlayer r2 (no decoder or renderer here): chooses the tracks a player plays.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
