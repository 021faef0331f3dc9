/*
 * Holds one record parsed from a JSON object: a product name and description, category, duration
 * with timing unit, matched product ids, a user's nickname and avatar URL, and an address split
 * into province, city, district and detail.
 */
package com.garnorex.yz.moudle;

import org.json.JSONObject;

public class BegBrrowInfo {

	/**
	 * Fields default to empty strings, so nothing is null before parseData runs.
	 */
	public String id = "";
	public String user_id = "";
	public String product_name = "";
	public String product_desc = "";
	public String category_id = "";
	public String address_id = "";
	public String duration = "";
	public String timing_unit = "";
	public String is_delete = "";
	public String match_product_ids = "";
	public String create_date = "";
	public String modify_date = "";
	public String category_type = "";
	public String category_name = "";
	public String headimgurl = "";
	public String nickname = "";
	public String province_name = "";
	public String city_name = "";
	public String district_name = "";
	public String detail_address = "";
	public String product_num = "";
	public String timing_unit_name = "";
	public String product_urls = "";
	public String area="";

	/**
	 * Reads each field from the same-named key, and a missing key gives an empty string;
	 * match_product_ids and product_urls are each stored as one string exactly as sent, with no
	 * splitting.
	 */
	public void parseData(JSONObject js) {
		this.id = js.optString("id");
		this.user_id = js.optString("user_id");
		this.product_name = js.optString("product_name");
		this.product_desc = js.optString("product_desc");
		this.category_id = js.optString("category_id");
		this.address_id = js.optString("address_id");
		this.duration = js.optString("duration");
		this.timing_unit = js.optString("timing_unit");
		this.is_delete = js.optString("is_delete");
		this.match_product_ids = js.optString("match_product_ids");

		this.create_date = js.optString("create_date");
		this.modify_date = js.optString("modify_date");
		this.category_type = js.optString("category_type");
		this.category_name = js.optString("category_name");
		this.headimgurl = js.optString("headimgurl");
		this.nickname = js.optString("nickname");
		this.province_name = js.optString("province_name");

		this.city_name = js.optString("city_name");
		this.district_name = js.optString("district_name");
		this.detail_address = js.optString("detail_address");
		this.product_num = js.optString("product_num");
		this.timing_unit_name = js.optString("timing_unit_name");
		this.product_urls = js.optString("product_urls");
		this.area=js.optString("area");
	}

}
