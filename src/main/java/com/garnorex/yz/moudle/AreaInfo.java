/*
 * Holds one region record parsed from JSON.
 */
package com.garnorex.yz.moudle;

import org.json.JSONObject;

public class AreaInfo {
	public String id = "";
	public String region_name = "";
	public String level = "";
	public String parent_id = "";
	public String status;

	public void parseData(JSONObject js) {
		this.id = js.optString("id");
		this.region_name = js.optString("region_name");
		this.level = js.optString("level");
		this.parent_id = js.optString("parent_id");
		// status is set to "0" on every parse, not read from JSON, and stays null before parsing.
		this.status = "0";
	}
}
