/*
 * Holds one category record read from a JSONObject as public String fields, each named after the
 * JSON key it is filled from. The fields start as "", so an instance read before parseData runs
 * never yields null.
 */
package com.garnorex.yz.moudle;

import org.json.JSONObject;

public class MoreRentInfo {

	public String id = "";
	public String category_type = "";
	public String category_name = "";
	public String category_img = "";
	public String parent_id = "";
	public String order = "";
	public String is_delete = "";
	public String hot_image1 = "";
	public String hot_image2 = "";
	public String hot_image3 = "";
	public String default_image = "";
	public String title1 = "";
	public String title2 = "";
	public String is_hot = "";
	public String create_date = "";
	public String modify_date = "";

	/**
	 * Uses optString, so a missing key sets its field to "" and a numeric value becomes its text.
	 * A null jobj throws a NullPointerException.
	 */
	public void parseData(JSONObject jobj) {

		id = jobj.optString("id");
		category_type = jobj.optString("category_type");
		category_name = jobj.optString("category_name");
		category_img = jobj.optString("category_img");
		parent_id = jobj.optString("parent_id");
		order = jobj.optString("order");
		is_delete = jobj.optString("is_delete");
		hot_image1 = jobj.optString("hot_image1");
		hot_image2 = jobj.optString("hot_image2");
		hot_image3 = jobj.optString("hot_image3");
		default_image = jobj.optString("default_image");
		title1 = jobj.optString("title1");
		title2 = jobj.optString("title2");
		is_hot = jobj.optString("is_hot");
		create_date = jobj.optString("create_date");
		modify_date = jobj.optString("modify_date");

	}
}
