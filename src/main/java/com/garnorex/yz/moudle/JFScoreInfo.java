/*
 * Holds one grade band from JSON: a grade with its min_score and max_score bounds, all as strings.
 */
package com.garnorex.yz.moudle;

import org.json.JSONObject;

public class JFScoreInfo {
	public String id = "";
	public String grade = "";
	public String min_score = "";
	public String max_score = "";
	public String is_delete = "";
	public String create_date = "";
	public String modify_date = "";

	/**
	 * Missing keys give empty strings, and numeric bounds such as 100 arrive as "100".
	 */
	public void parseData(JSONObject job) {
		this.id = job.optString("id");
		this.grade = job.optString("grade");
		this.min_score = job.optString("min_score");
		this.max_score = job.optString("max_score");
		this.is_delete = job.optString("is_delete");
		this.create_date = job.optString("create_date");
		this.modify_date = job.optString("modify_date");
	}
}
