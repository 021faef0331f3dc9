/*
 * Carries one record read from a JSONObject as flat public String fields, one for each JSON key of
 * the same name. A caller creates the instance, calls parseData once for each record, and then
 * reads the fields directly. Every field is a String, which is itself Serializable, so a filled
 * instance can be written with standard Java serialization without custom handling.
 */
package com.garnorex.yz.moudle;

import java.io.Serializable;

import org.json.JSONObject;

public class MyBegBorrowInfo implements Serializable {

	public String id = "";
	public String user_id = "";
	public String product_desc = "";
	public String category_id = "";
	public String address_id = "";
	public String duration = "";
	public String timing_unit = "";
	public String is_delete = "";
	public String match_product_ids = "";
	public String create_date = "";
	public String modify_date = "";

	/**
	 * The second and third groups are read from the same flat JSON object as the first group, not
	 * from nested objects.
	 */
	public String timing_unit_name = "";
	public String category_type = "";
	public String category_name = "";
	public String headimgurl = "";
	public String nickname = "";
	public String province_name = "";
	public String city_name = "";
	public String district_name = "";
	public String detail_address = "";
	public String product_num = "";

	public String product_urls = "";
	public String product_name = "";
	public String area = "";
	public String longitude = "";
	public String latitude = "";

	/**
	 * Each optString call turns a missing key into "". A JSON number becomes its text, and a
	 * nested array or object its JSON text. So product_urls may hold JSON that
	 * still needs parsing. A null jobj throws a NullPointerException.
	 */
	public void parseData(JSONObject jobj) {

		id = jobj.optString("id");
		user_id = jobj.optString("user_id");
		product_desc = jobj.optString("product_desc");
		category_id = jobj.optString("category_id");
		address_id = jobj.optString("address_id");
		duration = jobj.optString("duration");
		timing_unit = jobj.optString("timing_unit");
		is_delete = jobj.optString("is_delete");
		match_product_ids = jobj.optString("match_product_ids");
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
		product_num = jobj.optString("product_num");

		product_urls = jobj.optString("product_urls");
		product_name = jobj.optString("product_name");

		// area, longitude and latitude are kept as text. A missing key leaves "", and calling
		// Double.parseDouble directly on that value would throw NumberFormatException.
		area = jobj.optString("area");
		longitude = jobj.optString("longitude");
		latitude = jobj.optString("latitude");
	}
}
