// Stand-in for the AMap location SDK: the straight-line (great-circle) distance between two points.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {
	private static final double EARTH_RADIUS_M = 6371008.8;

	public CoordinateConverter(Context context) {
	}

	/** Haversine distance in metres. */
	public static float calculateLineDistance(DPoint a, DPoint b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
