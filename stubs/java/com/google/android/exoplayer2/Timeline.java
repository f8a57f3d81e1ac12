// Stand-in for ExoPlayer r2 (no decoder or renderer here): the media structure a player reports (the stand-in reports none).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
