// Stand-in for ExoPlayer r2 (no decoder or renderer here): the default extractors factory.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
