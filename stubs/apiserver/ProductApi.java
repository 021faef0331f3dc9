// Part of the stand-in API server (see ApiServer): an item's page, favourites, publishing and one's own items.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ProductApi {

	static void register(final ApiServer s) {
		// 物品详情: open to anyone; liked and userzm are the viewer's when a token comes with it
		s.on("product/getProductInfo", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject row = product(s, r.arg);
				JSONObject viewer = r.get("token").isEmpty() ? null : r.user();
				JSONArray comments = new JSONArray();
				for (JSONObject c : s.table("comments")) {
					// the renters' comments on the item, not the owner's on the renters
					if (c.optString("product_id").equals(r.arg) && !c.optString("user_id").equals(row.getString("user_id"))) {
						JSONObject writer = s.find("users", "id", c.optString("user_id"));
						comments.put(new JSONObject(c.toString()).put("nickname", writer.optString("nickname"))
								.put("headimgurl", writer.optString("headimgurl")));
					}
				}
				// the platform advances at most the whole deposit; the credit level is the owner's
				// zhima score's grade (see getScoreSetting)
				JSONObject info = view(s, row, viewer).put("commentnums", String.valueOf(comments.length()))
						.put("platform_pledge", row.getString("pledge"))
						.put("score_grade", grade(s.find("users", "id", row.getString("user_id")).optString("zm_score")));
				JSONObject userzm = ApiServer.obj("zm_score", viewer == null ? "0" : viewer.optString("zm_score", "0"),
						"zm_errmsg", "");
				return ApiServer.ok("parameter", ApiServer.obj("productinfo", info, "userzm", userzm, "commentlist", comments));
			}
		});
		// 收藏或取消收藏: status "1" when the item is now a favourite, "0" when no longer
		s.on("user/favorite", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				String userId = r.user().getString("id");
				String productId = product(s, r.get("productid")).getString("id");
				for (JSONObject f : s.table("favorites")) {
					if (f.getString("user_id").equals(userId) && f.getString("product_id").equals(productId)) {
						s.table("favorites").remove(f);
						return ApiServer.ok("parameter", ApiServer.obj("status", "0"));
					}
				}
				s.insert("favorites", ApiServer.obj("user_id", userId, "product_id", productId));
				return ApiServer.ok("parameter", ApiServer.obj("status", "1"));
			}
		});
		// 我的收藏: the latest first
		s.on("user/myFavorites", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				JSONArray data = new JSONArray();
				List<JSONObject> favorites = s.table("favorites");
				for (int i = favorites.size() - 1; i >= 0; i--) {
					JSONObject f = favorites.get(i);
					JSONObject row = s.find("products", "id", f.getString("product_id"));
					if (f.getString("user_id").equals(user.getString("id")) && row != null) {
						data.put(view(s, row, user));
					}
				}
				return ApiServer.ok("data", data);
			}
		});
		// 发布物品: without an action the categories (cate1 work, cate2 life) and the rent units;
		// action "add" comes as multipart with every picture as product_urls[]
		s.on("product/productManage", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				if (r.get("action").equals("add")) {
					JSONObject user = r.user();
					fill(s, s.insert("products", ApiServer.obj("user_id", user.getString("id"), "create_date",
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))), r, user);
					return ApiServer.ok().put("msg", "发布成功");
				}
				JSONArray cate1 = new JSONArray(), cate2 = new JSONArray();
				for (JSONObject top : s.table("categories")) {
					(top.getString("category_type").equals("1") ? cate1 : cate2).put(top);
				}
				return ApiServer.ok("parameter", ApiServer.obj("category", ApiServer.obj("cate1", cate1, "cate2", cate2),
						"timingUnitList", ApiServer.seed("timingUnits")));
			}
		});
		s.on("product/productManage/edit", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				fill(s, own(s, user, r.arg), r, user);
				return ApiServer.ok().put("msg", "保存成功");
			}
		});
		s.on("product/productManage/delete", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				s.table("products").remove(own(s, r.user(), r.arg));
				return ApiServer.ok().put("msg", "删除成功");
			}
		});
		// 我的发布: the latest first, ten a page, page counted from 0
		s.on("product/myProductList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject row : s.table("products")) {
					if (row.getString("user_id").equals(user.getString("id"))) {
						mine.add(0, view(s, row, user));
					}
				}
				int page = r.get("page").isEmpty() ? 0 : Integer.parseInt(r.get("page"));
				return ApiServer.ok("data", new JSONArray(mine.subList(Math.min(page * CatalogApi.PAGE_SIZE, mine.size()),
						Math.min(page * CatalogApi.PAGE_SIZE + CatalogApi.PAGE_SIZE, mine.size()))));
			}
		});
		// 信用等级: the score bands of the grades
		s.on("product/getScoreSetting", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				return ApiServer.ok("data", ApiServer.seed("scoreSetting"));
			}
		});
	}

	/**
	 * An item as the app reads it: the pictures as full URLs, the owner's current name, picture and
	 * mobile, how many users keep it as a favourite and whether the viewer (null: nobody) does.
	 */
	static JSONObject view(ApiServer s, JSONObject row, JSONObject viewer) throws Exception {
		JSONObject out = new JSONObject(row.toString());
		out.put("product_urls", row.optString("product_urls").replaceAll("(^|,)/", "$1" + s.root() + "/"));
		JSONObject owner = s.find("users", "id", row.getString("user_id"));
		out.put("nickname", owner.optString("nickname")).put("headimgurl", owner.optString("headimgurl"))
				.put("mobile", owner.optString("mobile"));
		int likes = 0;
		String liked = "0";
		for (JSONObject f : s.table("favorites")) {
			if (f.getString("product_id").equals(row.getString("id"))) {
				likes++;
				liked = viewer != null && f.getString("user_id").equals(viewer.getString("id")) ? "1" : liked;
			}
		}
		return out.put("likednum", String.valueOf(likes)).put("liked", liked);
	}

	private static JSONObject product(ApiServer s, String id) throws ApiServer.Refused {
		JSONObject row = s.find("products", "id", id);
		if (row == null) {
			throw new ApiServer.Refused("1", "物品不存在");
		}
		return row;
	}

	private static JSONObject own(ApiServer s, JSONObject user, String id) throws Exception {
		JSONObject row = product(s, id);
		if (!row.getString("user_id").equals(user.getString("id"))) {
			throw new ApiServer.Refused("1", "物品不存在");
		}
		return row;
	}

	/** Sets the item's fields from an add or edit form, its pictures from the uploaded files. */
	private static void fill(ApiServer s, JSONObject row, ApiServer.Request r, JSONObject user) throws Exception {
		for (String key : new String[] { "product_name", "product_desc", "category_id", "is_face2face", "is_delivery",
				"pledge", "rental", "timing_unit", "area", "longitude", "latitude", "detail_address" }) {
			row.put(key, r.get(key));
		}
		for (JSONObject top : s.table("categories")) {
			JSONArray subs = top.getJSONArray("subCat");
			for (int i = 0; i < subs.length(); i++) {
				if (subs.getJSONObject(i).getString("id").equals(r.get("category_id"))) {
					row.put("category_name", subs.getJSONObject(i).getString("category_name"));
					row.put("category_type", top.getString("category_type"));
				}
			}
		}
		JSONArray units = ApiServer.seed("timingUnits");
		for (int i = 0; i < units.length(); i++) {
			if (units.getJSONObject(i).getString("id").equals(r.get("timing_unit"))) {
				row.put("timing_unit_name", units.getJSONObject(i).getString("flex_value"));
			}
		}
		List<String> pictures = r.files.get("product_urls[]");
		row.put("product_urls", pictures == null ? "" : String.join(",", pictures));
		row.put("city_name", r.get("area")).put("province_name", "").put("district_name", "");
		row.put("nickname", user.optString("nickname")).put("headimgurl", user.optString("headimgurl"))
				.put("mobile", user.optString("mobile"));
	}

	/** The grade whose band holds the score, "0" below every band. */
	private static String grade(String score) throws Exception {
		int value = score.isEmpty() ? 0 : Integer.parseInt(score);
		JSONArray bands = ApiServer.seed("scoreSetting");
		for (int i = 0; i < bands.length(); i++) {
			JSONObject band = bands.getJSONObject(i);
			if (value >= band.getInt("min_score") && value <= band.getInt("max_score")) {
				return band.getString("grade");
			}
		}
		return "0";
	}
}
