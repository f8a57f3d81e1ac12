// Stand-in for ExoPlayer r2 (no decoder or renderer here): the selected tracks a player reports.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
