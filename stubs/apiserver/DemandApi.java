// Part of the stand-in API server (see ApiServer): demands and the items offered for them.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class DemandApi {

	static void register(final ApiServer s) {
		// 我的需求: without an action the rent units for the duration picker; add, edit/{id} and
		// delete/{id} change the user's demands (add and edit come as multipart with the pictures)
		s.on("demand/demandManage", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				if (r.arg.isEmpty()) {
					return ApiServer.ok("parameter", ApiServer.obj("timingUnitList", ApiServer.seed("timingUnits")));
				}
				if (r.arg.equals("add")) {
					JSONObject demand = s.insert("demands", ApiServer.obj("user_id", user.getString("id"),
							"match_product_ids", "", "product_num", "0",
							"create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
					fill(s, demand, user, r);
					return ApiServer.ok();
				}
				JSONObject demand = own(s, user, r.arg.substring(r.arg.indexOf('/') + 1));
				if (r.arg.startsWith("edit/")) {
					fill(s, demand, user, r);
					return ApiServer.ok();
				}
				s.table("demands").remove(demand);
				return ApiServer.ok().put("msg", "删除成功");
			}
		});
		s.on("demand/myDemandList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				String userId = r.user().getString("id");
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject d : s.table("demands")) {
					if (d.getString("user_id").equals(userId)) {
						// the pictures as full URLs
						mine.add(0, new JSONObject(d.toString()).put("product_urls",
								d.getString("product_urls").replaceAll("(^|,)/", "$1" + s.root() + "/")));
					}
				}
				int page = r.get("page").isEmpty() ? 0 : Integer.parseInt(r.get("page"));
				return ApiServer.ok("data", new JSONArray(mine.subList(Math.min(page * CatalogApi.PAGE_SIZE, mine.size()),
						Math.min(page * CatalogApi.PAGE_SIZE + CatalogApi.PAGE_SIZE, mine.size()))));
			}
		});
		// 我的求租物品: the items offered for one of the user's demands
		s.on("demand/myDemandProductList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				JSONObject demand = own(s, user, r.arg);
				JSONArray items = new JSONArray();
				for (String id : demand.getString("match_product_ids").split(",")) {
					JSONObject product = s.find("products", "id", id);
					if (product != null) {
						items.put(ProductApi.view(s, product, user));
					}
				}
				return ApiServer.ok("data", items);
			}
		});
		// 处理需求单: the user offers one of his items for the demand {id}
		s.on("demand/demandProcess", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				JSONObject demand = s.find("demands", "id", r.arg);
				JSONObject product = s.find("products", "id", r.get("product_id"));
				if (demand == null || product == null || !product.getString("user_id").equals(user.getString("id"))) {
					throw new ApiServer.Refused("1", "物品或需求单不存在");
				}
				List<String> ids = new ArrayList<String>(Arrays.asList(demand.getString("match_product_ids").split(",")));
				ids.remove("");
				if (!ids.contains(product.getString("id"))) {
					ids.add(product.getString("id"));
				}
				demand.put("match_product_ids", String.join(",", ids)).put("product_num", String.valueOf(ids.size()));
				return ApiServer.ok().put("msg", "已借给TA");
			}
		});
	}

	/** The user's demand with the id; another's or a missing one is refused. */
	private static JSONObject own(ApiServer s, JSONObject user, String id) throws Exception {
		JSONObject demand = s.find("demands", "id", id);
		if (demand == null || !demand.getString("user_id").equals(user.getString("id"))) {
			throw new ApiServer.Refused("1", "需求单不存在");
		}
		return demand;
	}

	/** Writes the posted fields, the names they stand for and the uploaded pictures into the demand. */
	private static void fill(ApiServer s, JSONObject demand, JSONObject user, ApiServer.Request r) throws Exception {
		for (String key : new String[] { "product_name", "product_desc", "category_id", "duration", "timing_unit",
				"area", "longitude", "latitude", "detail_address" }) {
			demand.put(key, r.get(key));
		}
		demand.put("nickname", user.optString("nickname")).put("headimgurl", user.optString("headimgurl"));
		JSONArray units = ApiServer.seed("timingUnits");
		for (int i = 0; i < units.length(); i++) {
			if (units.getJSONObject(i).getString("id").equals(r.get("timing_unit"))) {
				demand.put("timing_unit_name", units.getJSONObject(i).getString("flex_value"));
			}
		}
		for (JSONObject top : s.table("categories")) {
			JSONArray subs = top.getJSONArray("subCat");
			for (int i = 0; i < subs.length(); i++) {
				if (subs.getJSONObject(i).getString("id").equals(r.get("category_id"))) {
					demand.put("category_name", subs.getJSONObject(i).getString("category_name"))
							.put("category_type", top.getString("category_type"));
				}
			}
		}
		List<String> pictures = r.files.get("product_urls[]");
		demand.put("product_urls", pictures == null ? "" : String.join(",", pictures));
	}
}
