// Stand-in for the AMap search SDK: a geocoding request (place name, city to search in).
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private final String locationName;

	/**
	 * The city is dropped. The SDK uses it to narrow the search.
	 */
	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}

	public String getLocationName() {
		return locationName;
	}
}
