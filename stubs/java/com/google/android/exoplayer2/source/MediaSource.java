// Stand-in for ExoPlayer r2 (no decoder or renderer here): media a player can prepare.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
