// Stand-in for ExoPlayer r2 (no decoder or renderer here): reads media data, and its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
