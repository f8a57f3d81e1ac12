// Stand-in for ExoPlayer r2 (no decoder or renderer here): playback speed and pitch (never reported by the stand-in).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
