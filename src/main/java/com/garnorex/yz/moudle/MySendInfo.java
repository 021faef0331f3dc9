/*
 * Holds one record read from a JSONObject as public String fields that match the JSON keys. The
 * one exception is type, which parseData fills itself. A caller creates the instance, calls
 * parseData, and then reads the fields. The class implements Serializable with only String fields,
 * so a parsed instance can be written with standard Java serialization.
 */
package com.garnorex.yz.moudle;

import java.io.Serializable;

import org.json.JSONObject;

public class MySendInfo implements Serializable {

	public String distance = "";
	public String id = "";
	public String user_id = "";
	public String product_name = "";
	public String product_desc = "";
	public String category_id = "";
	public String product_urls = "";
	public String labels = "";
	public String address_id = "";
	public String is_face2face = "";
	public String is_delivery = "";
	public String pledge = "";
	public String rental = "";
	public String timing_unit = "";
	public String is_delete = "";
	public String create_date = "";
	public String modify_date = "";
	public String timing_unit_name = "";
	public String category_type = "";
	public String category_name = "";
	public String headimgurl = "";
	public String nickname = "";
	public String province_name = "";
	public String city_name = "";
	public String district_name = "";
	public String detail_address = "";
	public String contact_number = "";
	public String contact_name = "";
	public String mobile = "";
	public String likednum = "";
	public String liked = "";
	/**
	 * type is not taken from the JSON. parseData always overwrites it with "0" after reading the
	 * other fields, so a value set beforehand, or one present under a "type" key, is ignored.
	 */
	public String type = "";
	public String area = "";
	public String longitude = "";
	public String latitude = "";
	public String zm_score = "";
	public String zm_errmsg = "";

	/**
	 * Reads every field except type with optString, so a missing key gives "" and a numeric value
	 * such as distance becomes its text. A null jobj throws a NullPointerException.
	 */
	public void parseData(JSONObject jobj) {

		distance = jobj.optString("distance");
		id = jobj.optString("id");
		user_id = jobj.optString("user_id");
		product_name = jobj.optString("product_name");
		product_desc = jobj.optString("product_desc");
		category_id = jobj.optString("category_id");
		product_urls = jobj.optString("product_urls");
		labels = jobj.optString("labels");
		address_id = jobj.optString("address_id");
		is_face2face = jobj.optString("is_face2face");
		is_delivery = jobj.optString("is_delivery");
		pledge = jobj.optString("pledge");
		rental = jobj.optString("rental");
		timing_unit = jobj.optString("timing_unit");
		is_delete = jobj.optString("is_delete");
		create_date = jobj.optString("create_date");
		modify_date = jobj.optString("modify_date");
		timing_unit_name = jobj.optString("timing_unit_name");
		category_type = jobj.optString("category_type");
		category_name = jobj.optString("category_name");
		headimgurl = jobj.optString("headimgurl");
		nickname = jobj.optString("nickname");
		province_name = jobj.optString("province_name");
		city_name = jobj.optString("city_name");
		district_name = jobj.optString("district_name");
		detail_address = jobj.optString("detail_address");
		contact_number = jobj.optString("contact_number");
		contact_name = jobj.optString("contact_name");
		mobile = jobj.optString("mobile");
		likednum = jobj.optString("likednum");
		liked = jobj.optString("liked");
		area = jobj.optString("area");
		longitude = jobj.optString("longitude");
		latitude = jobj.optString("latitude");
		zm_score = jobj.optString("zm_score");
		zm_errmsg = jobj.optString("zm_errmsg");
		
		// Set last and unconditionally, so every parsed instance reports type "0". An instance
		// built without calling parseData keeps the "" default instead.
		type = "0";
	}
}
