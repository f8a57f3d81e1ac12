// Stand-in for ExoPlayer r2 (no decoder or renderer here): observes data transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
