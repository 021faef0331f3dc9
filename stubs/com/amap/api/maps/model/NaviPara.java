// Stand-in for the AMap map SDK: what a navigation request would go to.
package com.amap.api.maps.model;

public class NaviPara {
	private LatLng target;
	private int style;

	public void setTargetPoint(LatLng target) {
		this.target = target;
	}

	public void setNaviStyle(int style) {
		this.style = style;
	}
}
