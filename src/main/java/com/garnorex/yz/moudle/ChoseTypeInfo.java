/*
 * Holds a category parsed from JSON together with its sub-categories, which are stored as further
 * instances in list with only the sub-prefixed fields filled. Fields start as null, not empty
 * strings, until parseData runs.
 */
package com.garnorex.yz.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoseTypeInfo {
	public String id;
	public String category_type;
	public String category_name;
	public String parent_id;
	public String order;
	public String is_delete;
	public String title1;
	public String title2;

	/**
	 * Set to "0" by parseData; the sub-category entries never run parseData, so theirs stays null.
	 */
	public String isSelect;

	/**
	 * Sub-category values, set only on entries of list; on the parent they stay null.
	 */
	public String subId;
	public String subcategory_type;
	public String subcategory_name;
	public String subcategory_img;
	public String subparent_id;
	public String suborder;
	public String subis_delete;
	public String subhot_image1;
	public String subhot_image2;
	public String subhot_image3;
	public String subdefault_image;
	public String subtitle1;
	public String subtitle2;
	public String subcreate_date;
	public String submodify_date;
	/**
	 * Sub-category entries, appended in subCat order and never cleared, so parseData should run
	 * once per instance.
	 */
	public List<ChoseTypeInfo> list = new ArrayList<ChoseTypeInfo>();

	public void parseData(JSONObject js) {
		isSelect = "0";
		this.id = js.optString("id");
		this.category_type = js.optString("category_type");
		this.category_name = js.optString("category_name");
		this.parent_id = js.optString("parent_id");
		this.order = js.optString("order");
		this.is_delete = js.optString("is_delete");
		this.title1 = js.optString("title1");
		this.title2 = js.optString("title2");
		// Without a subCat array, list stays empty; one element {"id":"12","hot_image1":"a.png"}
		// yields an entry with subId "12", subhot_image1 "a.png", empty strings for its other sub
		// fields and null for the top-level ones.
		JSONArray subCat = js.optJSONArray("subCat");
		if (subCat != null) {
			for (int i = 0; i < subCat.length(); i++) {
				ChoseTypeInfo info = new ChoseTypeInfo();
				info.subId = subCat.optJSONObject(i).optString("id");
				info.subcategory_type = subCat.optJSONObject(i)
						.optString("category_type");
				info.subcategory_name = subCat.optJSONObject(i)
						.optString("category_name");
				info.subcategory_img = subCat.optJSONObject(i)
						.optString("category_img");
				info.subparent_id = subCat.optJSONObject(i)
						.optString("parent_id");
				info.suborder = subCat.optJSONObject(i).optString("order");
				info.subis_delete = subCat.optJSONObject(i)
						.optString("is_delete");
				info.subhot_image1 = subCat.optJSONObject(i).optString(
						"hot_image1");
				info.subhot_image2 = subCat.optJSONObject(i).optString(
						"hot_image2");
				info.subhot_image3 = subCat.optJSONObject(i).optString(
						"hot_image3");
				info.subdefault_image = subCat.optJSONObject(i).optString(
						"default_image");
				info.subtitle1 = subCat.optJSONObject(i).optString("title1");
				info.subtitle2 = subCat.optJSONObject(i).optString("title2");
				info.subcreate_date = subCat.optJSONObject(i).optString(
						"create_date");
				info.submodify_date = subCat.optJSONObject(i).optString(
						"modify_date");
				list.add(info);
			}
		}
	}
}
