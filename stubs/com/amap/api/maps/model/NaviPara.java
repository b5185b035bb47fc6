// Stand-in for AMap's navigation parameters (com.amap.api.maps.model.NaviPara).
package com.amap.api.maps.model;

public class NaviPara {
    public void setTargetPoint(LatLng target) {
    }

    public void setNaviStyle(int style) {
    }
}
