/*
 * Holds one record read from a JSONObject. parseData copies seven keys into the String fields of
 * the same names and uses "" for any missing key.
 */
package com.garnorex.yz.moudle;

import org.json.JSONObject;

public class OrderInfo {

	public String income_type = "";
	public String amount_type = "";
	public String order_id = "";
	public String amount = "";
	public String order_number = "";
	public String create_date = "";
	public String bill_date = "";

	public void parseData(JSONObject jobj) {

		income_type = jobj.optString("income_type");
		amount_type = jobj.optString("amount_type");
		amount = jobj.optString("amount");
		order_id = jobj.optString("order_id");
		order_number = jobj.optString("order_number");
		create_date = jobj.optString("create_date");
		bill_date = jobj.optString("bill_date");
		

	}

}
