// Stand-in for AMap's marker (com.amap.api.maps.model.Marker): keeps its position and title.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private LatLng position;
    private String title;

    public Marker(AMap map) {
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** The SDK pins the marker to a screen point; the stand-in map has no projection, so the position stays. */
    public void setPositionByPixels(int x, int y) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
