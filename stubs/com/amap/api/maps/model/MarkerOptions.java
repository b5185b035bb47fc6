// Stand-in for AMap's marker options (com.amap.api.maps.model.MarkerOptions).
package com.amap.api.maps.model;

public class MarkerOptions {
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        return this;
    }
}
