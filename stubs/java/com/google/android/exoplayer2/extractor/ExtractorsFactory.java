// Stand-in for ExoPlayer r2 (no decoder or renderer here): makes container extractors.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
