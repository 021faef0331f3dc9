// Stand-in for the AMap search SDK: one place GeocodeSearch found.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Unlike the SDK's class, it has no formatted address, province or district.
 */
public class GeocodeAddress {
	private final LatLonPoint point;
	private final String city;
	private final String adcode;

	GeocodeAddress(LatLonPoint point, String city, String adcode) {
		this.point = point;
		this.city = city;
		this.adcode = adcode;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getCity() {
		return city;
	}

	public String getAdcode() {
		return adcode;
	}
}
