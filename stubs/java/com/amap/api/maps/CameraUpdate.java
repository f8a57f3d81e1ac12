// Stand-in for the AMap map SDK: a camera move, kept as the zoom level it asks for.
package com.amap.api.maps;

public final class CameraUpdate {
    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
