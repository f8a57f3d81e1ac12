// Stand-in for ExoPlayer r2 (no decoder or renderer here): estimates bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
