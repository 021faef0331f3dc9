// Stand-in for the AMap location SDK: one location fix, built by AMapLocationClient from the
// "amap.fix" setting (see AMapLocationClient).
package com.amap.api.location;

/**
 * Unlike the SDK's AMapLocation, this one does not extend android.location.Location and has only
 * these seven fields.
 */
public class AMapLocation {
	private int errorCode;
	private String errorInfo = "success";
	private double latitude;
	private double longitude;
	private String province = "";
	private String city = "";
	private String district = "";

	static AMapLocation fromSetting(String setting) {
		AMapLocation loc = new AMapLocation();
		if (setting == null || setting.trim().isEmpty()) {
			loc.errorCode = 13;
			loc.errorInfo = "location failed: no fix (amap.fix is not set)";
			return loc;
		}
		String[] f = setting.split(",", -1);
		loc.latitude = Double.parseDouble(f[0].trim());
		loc.longitude = Double.parseDouble(f[1].trim());
		loc.province = f[2].trim();
		loc.city = f[3].trim();
		loc.district = f[4].trim();
		return loc;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
