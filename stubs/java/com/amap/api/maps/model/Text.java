// Stand-in for the AMap map SDK: a text label held by the map.
package com.amap.api.maps.model;

public final class Text {
    private final TextOptions options;

    public Text(TextOptions options) {
        this.options = options;
    }
}
