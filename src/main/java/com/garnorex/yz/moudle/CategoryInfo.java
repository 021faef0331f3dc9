/*
 * Models a category parsed from JSON, using the same class for three shapes: the top-level
 * category, its sub-categories and the products listed under it. parseData fills the category
 * fields, then builds one child instance per subCat element with only the sub* fields set, and one
 * per productlist element with only the product fields set. A child therefore keeps empty strings
 * in every field of the other shapes, and its own lists stay empty.
 */
package com.garnorex.yz.moudle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类
 */
public class CategoryInfo {
	public String id = "";
	public String category_type = "";
	public String category_name = "";
	public String category_img = "";
	public String parent_id = "";

	/**
	 * Selection flag held as a string; parseData resets it to "0".
	 */
	public String flag = "0";// 是否选中

	/**
	 * Children from subCat; only subId, subType, subName and subImg are set on them.
	 */
	public List<CategoryInfo> subCatInfo = new ArrayList<CategoryInfo>();

	public String subId = "";
	public String subType = "";
	public String subName = "";
	public String subImg = "";

	/**
	 * Children from productlist, one per element in array order, with only the product fields
	 * below set.
	 */
	public List<CategoryInfo> productList = new ArrayList<CategoryInfo>();

	public String distance = "";
	/**
	 * Read from the product's "id" and "user_id" keys; the category's own id stays in id.
	 */
	public String proId = "";
	public String proUserId = "";
	public String product_name = "";
	public String product_desc = "";
	public String product_urls = "";
	/**
	 * procategory_id and proAddress_id come from "category_id" and "address_id".
	 */
	public String procategory_id = "";
	public String proAddress_id = "";
	public String is_face2face = "";
	public String is_delivery = "";
	public String pledge = "";
	public String rental = "";
	public String timing_unit = "";
	public String create_date = "";
	public String is_commend = "";
	public String is_delete = "";
	public String discount = "";
	public String longitude = "";
	public String latitude = "";
	public String timing_unit_name = "";
	public String headimgurl = "";
	public String nickname = "";
	public String province_name = "";
	public String city_name = "";
	public String district_name = "";
	public String detail_address = "";
	public String contact_number = "";
	public String contact_name = "";
	public String mobile = "";

	/**
	 * Meant for one call per instance: the lists are appended to and never cleared, so a second
	 * call adds every child again.
	 */
	public void parseData(JSONObject js) {
		this.id = js.optString("id");
		this.category_type = js.optString("category_type");
		this.category_name = js.optString("category_name");
		this.category_img = js.optString("category_img");
		this.parent_id = js.optString("parent_id");
		this.flag = "0";
		// A missing or non-array subCat skips this loop, and each element is read as a JSON
		// object; for example [{"id":"7","category_name":"Tents"}] adds one child with subId "7",
		// subName "Tents" and every other field empty.
		JSONArray subCat = js.optJSONArray("subCat");
		if (subCat != null) {
			for (int i = 0; i < subCat.length(); i++) {
				CategoryInfo scf = new CategoryInfo();
				scf.subId = subCat.optJSONObject(i).optString("id");
				scf.subType = subCat.optJSONObject(i).optString(
						"category_type");
				scf.subName = subCat.optJSONObject(i).optString(
						"category_name");
				scf.subImg = subCat.optJSONObject(i).optString("category_img");
				subCatInfo.add(scf);
			}
		}

		// Same handling for productlist: no array or an empty array adds no products.
		JSONArray productlist = js.optJSONArray("productlist");
		if (productlist != null) {
			for (int j = 0; j < productlist.length(); j++) {
				CategoryInfo pi = new CategoryInfo();
				// Distance is kept as sent, as a string, with no unit conversion.
				pi.distance = productlist.optJSONObject(j).optString("distance");
				pi.proId = productlist.optJSONObject(j)
						.optString("id");
				pi.proUserId = productlist.optJSONObject(j)
						.optString("user_id");
				pi.product_name = productlist.optJSONObject(j)
						.optString("product_name");
				pi.product_desc = productlist.optJSONObject(j)
						.optString("product_desc");
				pi.product_urls = productlist.optJSONObject(j)
						.optString("product_urls");
				pi.procategory_id = productlist.optJSONObject(
						j).optString("category_id");
				pi.proAddress_id = productlist.optJSONObject(j)
						.optString("address_id");
				pi.is_face2face = productlist.optJSONObject(j)
						.optString("is_face2face");
				pi.is_delivery = productlist.optJSONObject(j)
						.optString("is_delivery");
				pi.pledge = productlist.optJSONObject(j)
						.optString("pledge");
				pi.rental = productlist.optJSONObject(j)
						.optString("rental");
				pi.timing_unit = productlist.optJSONObject(j)
						.optString("timing_unit");
				pi.create_date = productlist.optJSONObject(j)
						.optString("create_date");
				pi.is_commend = productlist.optJSONObject(j)
						.optString("is_commend");
				pi.is_delete = productlist.optJSONObject(j)
						.optString("is_delete");
				pi.longitude = productlist.optJSONObject(j).optString(
						"longitude");
				pi.latitude = productlist.optJSONObject(j).optString(
						"latitude");
				pi.timing_unit_name = productlist.optJSONObject(j)
						.optString("timing_unit_name");
				pi.headimgurl = productlist.optJSONObject(j).optString(
						"headimgurl");
				pi.nickname = productlist.optJSONObject(j).optString(
						"nickname");
				pi.province_name = productlist.optJSONObject(j)
						.optString("province_name");
				pi.city_name = productlist.optJSONObject(j).optString(
						"city_name");
				pi.district_name = productlist.optJSONObject(j)
						.optString("district_name");
				pi.detail_address = productlist.optJSONObject(
						j).optString("detail_address");
				pi.contact_number = productlist.optJSONObject(j)
						.optString("contact_number");
				pi.contact_name = productlist.optJSONObject(j)
						.optString("contact_name");
				pi.mobile = productlist.optJSONObject(j).optString(
						"mobile");
				productList.add(pi);
			}
		}
	}
}
