/*
 * Represents one record read from JSON as flat public String fields, each matching a JSON key. A
 * caller builds the instance, passes one JSONObject to parseData, and reads the fields afterwards.
 * Nothing is converted or validated, so status codes, amounts and dates stay exactly as the text
 * that arrived. Because every field is a String, a parsed instance can be passed on through
 * standard Java serialization.
 */
package com.garnorex.yz.moudle;

import java.io.Serializable;

import org.json.JSONObject;

public class MyRentInfo implements Serializable {

	public String id = "";
	public String order_number = "";
	public String product_id = "";
	public String user_id = "";
	public String address_id = "";
	/**
	 * pledge through actual_amount are kept as strings. For example, a JSON value 12.5 arrives as
	 * "12.5", and a missing key gives "". Any arithmetic therefore needs an empty check and
	 * parsing first.
	 */
	public String pledge = "";
	public String ticket_pledge = "";
	public String platform_pledge = "";
	public String actual_pledge = "";
	public String rental = "";
	public String duration = "";
	public String timing_unit = "";
	public String sumrental = "";
	public String actual_rental = "";
	public String ticket_detail_id = "";
	public String actual_amount = "";
	public String payment_status = "";
	public String payment_type = "";
	public String payment_number = "";
	public String payment_time = "";
	public String order_status = "";
	public String rent_type = "";
	/**
	 * The m_ and r_ groups each hold a logistic company, an express number and an express date.
	 * They are read from separately named keys, so one set never overwrites the other.
	 */
	public String m_logistic_company = "";
	public String m_express_number = "";
	public String m_express_date = "";
	public String r_logistic_company = "";
	public String r_express_number = "";
	public String r_express_date = "";
	/**
	 * is_delete_m and is_delete come from independent keys. parseData sets both, and neither is
	 * derived from the other.
	 */
	public String is_delete_m = "";
	public String is_delete = "";
	public String create_date = "";
	public String modify_date = "";
	public String myuserid = "";
	/**
	 * timing_unit_name is read from its own key alongside timing_unit. parseData does not derive
	 * one from the other, so the two can disagree if the JSON does.
	 */
	public String timing_unit_name = "";
	public String product_name = "";
	public String product_desc = "";
	public String product_urls = "";
	public String m_nickname = "";
	public String m_headimgurl = "";
	public String province_name = "";
	public String city_name = "";
	public String district_name = "";
	public String detail_address = "";
	public String status_msg = "";
	public String comment_flag = "";
	public String mobile = "";
	public String area = "";

	/**
	 * Replaces every field from jobj. A missing key gives "" rather than leaving the previous
	 * value, so reusing one instance for another order never leaves stale data behind. A numeric
	 * JSON value arrives as its decimal text.
	 */
	public void parseData(JSONObject jobj) {

		// Each line reads one key and writes one distinct field, so the lines are independent and
		// their order has no effect on the result.
		id = jobj.optString("id");
		order_number = jobj.optString("order_number");
		product_id = jobj.optString("product_id");
		user_id = jobj.optString("user_id");
		address_id = jobj.optString("address_id");
		pledge = jobj.optString("pledge");
		ticket_pledge = jobj.optString("ticket_pledge");
		platform_pledge = jobj.optString("platform_pledge");
		actual_pledge = jobj.optString("actual_pledge");
		rental = jobj.optString("rental");
		duration = jobj.optString("duration");
		timing_unit = jobj.optString("timing_unit");
		sumrental = jobj.optString("sumrental");
		actual_rental = jobj.optString("actual_rental");
		ticket_detail_id = jobj.optString("ticket_detail_id");
		actual_amount = jobj.optString("actual_amount");
		payment_status = jobj.optString("payment_status");
		payment_type = jobj.optString("payment_type");
		payment_number = jobj.optString("payment_number");
		payment_time = jobj.optString("payment_time");
		order_status = jobj.optString("order_status");

		rent_type = jobj.optString("rent_type");
		m_logistic_company = jobj.optString("m_logistic_company");
		m_express_number = jobj.optString("m_express_number");
		m_express_date = jobj.optString("m_express_date");
		r_logistic_company = jobj.optString("r_logistic_company");
		r_express_number = jobj.optString("r_express_number");
		r_express_date = jobj.optString("r_express_date");
		is_delete_m = jobj.optString("is_delete_m");
		is_delete = jobj.optString("is_delete");
		create_date = jobj.optString("create_date");
		modify_date = jobj.optString("modify_date");
		myuserid = jobj.optString("myuserid");
		timing_unit_name = jobj.optString("timing_unit_name");
		product_name = jobj.optString("product_name");
		product_desc = jobj.optString("product_desc");
		product_urls = jobj.optString("product_urls");
		m_nickname = jobj.optString("m_nickname");
		m_headimgurl = jobj.optString("m_headimgurl");
		province_name = jobj.optString("province_name");
		city_name = jobj.optString("city_name");
		district_name = jobj.optString("district_name");
		detail_address = jobj.optString("detail_address");
		status_msg = jobj.optString("status_msg");
		comment_flag = jobj.optString("comment_flag");
		mobile = jobj.optString("mobile");
		area = jobj.optString("area");

	}
}
