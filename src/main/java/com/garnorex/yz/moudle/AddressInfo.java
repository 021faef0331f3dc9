/*
 * Holds one address record read from a JSON object, keeping every value, IDs, coordinates and
 * flags included, as a string.
 */
package com.garnorex.yz.moudle;

import org.json.JSONObject;

public class AddressInfo {

	/**
	 * Each field starts as an empty string, so an instance read before parseData has no nulls.
	 */
	public String id = "";
	public String user_id = "";
	public String province_id = "";
	public String city_id = "";
	public String district_id = "";
	public String detail_address = "";
	public String contact_number = "";
	public String contact_name = "";
	public String is_default = "";
	public String is_delete = "";
	public String create_date = "";
	public String modify_date = "";
	public String province_name = "";
	public String city_name = "";
	public String district_name = "";
	public String area = "";
	public String longitude = "";
	public String latitude = "";

	/**
	 * Copies each field from the key of the same name; a missing key gives an empty string, and
	 * numbers come through as their text, so a longitude of 116.4 becomes "116.4".
	 */
	public void parseData(JSONObject js) {
		this.id = js.optString("id");
		this.user_id = js.optString("user_id");
		this.province_id = js.optString("province_id");
		this.city_id = js.optString("city_id");
		this.district_id = js.optString("district_id");
		this.detail_address = js.optString("detail_address");
		this.contact_number = js.optString("contact_number");
		this.contact_name = js.optString("contact_name");
		this.is_default = js.optString("is_default");
		this.is_delete = js.optString("is_delete");
		this.create_date = js.optString("create_date");
		this.modify_date = js.optString("modify_date");
		this.province_name = js.optString("province_name");
		this.city_name = js.optString("city_name");
		this.district_name = js.optString("district_name");
		this.area = js.optString("area");
		this.longitude = js.optString("longitude");
		this.latitude = js.optString("latitude");
	}

}
