/*
 * Holds one comment record parsed from JSON: the comment text, the order and product it refers to,
 * an overall score with three sub-scores, and a nickname and avatar URL.
 */
package com.garnorex.yz.moudle;

import org.json.JSONObject;

public class CommentInfo {
	public String id = "";
	public String user_id = "";
	public String target_id = "";
	public String product_id = "";
	public String comment = "";
	public String order_id = "";
	public String score = "";
	public String score1 = "";
	public String score2 = "";
	public String score3 = "";
	public String create_date = "";
	public String modify_date = "";
	public String headimgurl = "";
	public String nickname = "";

	/**
	 * Copies each same-named key; scores stay strings, so a score of 4 arrives as "4" and must be
	 * parsed before any comparison.
	 */
	public void parseData(JSONObject job) {
		this.id = job.optString("id");
		this.user_id = job.optString("user_id");
		this.target_id = job.optString("target_id");
		this.product_id = job.optString("product_id");
		this.comment = job.optString("comment");
		this.order_id = job.optString("order_id");
		this.score = job.optString("score");
		this.score1 = job.optString("score1");
		this.score2 = job.optString("score2");
		this.score3 = job.optString("score3");
		this.create_date = job.optString("create_date");
		this.modify_date = job.optString("modify_date");
		this.headimgurl = job.optString("headimgurl");
		this.nickname = job.optString("nickname");
	}

}
