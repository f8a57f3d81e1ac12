// Stand-in for ExoPlayer r2 (no decoder or renderer here): the track groups a player reports.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
