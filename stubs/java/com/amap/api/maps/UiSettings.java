// Stand-in for the AMap map SDK: map control settings, accepted and kept. Only the members this app calls.
package com.amap.api.maps;

public final class UiSettings {
    private int logoBottomMargin;
    private boolean myLocationButtonEnabled;

    public void setLogoBottomMargin(int margin) {
        this.logoBottomMargin = margin;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
