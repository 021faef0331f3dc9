/*
 * Holds one ticket record read from JSON as String fields. parseData replaces all of them from a
 * single JSONObject and applies no checks to status, amounts or dates.
 */
package com.garnorex.yz.moudle;

import org.json.JSONObject;

public class TicketInfo {

	public String id = "";
	public String ticket_id = "";
	public String ticket_code = "";
	public String bind_user_id = "";
	public String bind_time = "";
	public String spend_time = "";
	public String ticket_name = "";
	public String expire_date = "";
	/**
	 * ticket_threshold and ticket_amount stay as text, so they must be parsed before any numeric
	 * comparison. Compared as strings, "100" sorts before "20".
	 */
	public String ticket_threshold = "";
	public String ticket_amount = "";
	public String status = "";

	/**
	 * Every field is replaced. A missing key resets its field to "", and a numeric value becomes
	 * its text.
	 */
	public void parseData(JSONObject jobj) {

		id = jobj.optString("id");
		ticket_id = jobj.optString("ticket_id");
		ticket_code = jobj.optString("ticket_code");
		bind_user_id = jobj.optString("bind_user_id");
		bind_time = jobj.optString("bind_time");
		spend_time = jobj.optString("spend_time");
		ticket_name = jobj.optString("ticket_name");
		expire_date = jobj.optString("expire_date");
		ticket_threshold = jobj.optString("ticket_threshold");
		ticket_amount = jobj.optString("ticket_amount");
		status = jobj.optString("status");
		
	}

}
