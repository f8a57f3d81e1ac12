// Stand-in for ExoPlayer r2 (no decoder or renderer here): the default bandwidth meter (measures nothing here).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
