// Stand-in for the AMap map SDK: an icon for a marker, kept as its drawable resource id (nothing is drawn).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
