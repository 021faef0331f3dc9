// Part of the stand-in API server (see ApiServer): home page, categories, item lists, demand list and regions.
// The categories (seed/categories.json, each kind's top categories with their sub-categories and
// one picture, kept and served like an upload) and the regions (seed/regions.json, provinces →
// cities → districts) are loaded into the tables "categories" and "regions".
package apiserver;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CatalogApi {

	static final int PAGE_SIZE = 10;

	static void register(final ApiServer s) {
		load(s);
		// 首页: the banner (the newest items) and the hot categories of 信用借 (cate1) and 生活服务 (cate2)
		s.on("index/main", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				List<JSONObject> items = newest(s);
				return ApiServer.ok("parameter", ApiServer.obj("productlist", items(s, items.subList(0, Math.min(5, items.size()))),
						"cate1", categories(s, "1", true), "cate2", categories(s, "2", true)));
			}
		});
		s.on("category/getCategoryList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				return ApiServer.ok("data", categories(s, r.get("category_type"), false));
			}
		});
		// 分类: every category of both kinds with its sub-categories and its items
		s.on("category/index", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject category = new JSONObject();
				for (String type : new String[] { "1", "2" }) {
					JSONArray cats = categories(s, type, false);
					for (int i = 0; i < cats.length(); i++) {
						List<JSONObject> found = new ArrayList<JSONObject>();
						for (JSONObject p : newest(s)) {
							if (inCategory(s, p, cats.getJSONObject(i).getString("id"))) {
								found.add(p);
							}
						}
						cats.getJSONObject(i).put("productlist", items(s, found));
					}
					category.put("cate" + type, cats);
				}
				return ApiServer.ok("parameter", ApiServer.obj("category", category));
			}
		});
		// 物品列表: filtered by category (a top category takes in its sub-categories), name keyword,
		// owner and region (a province takes in its cities). orderby 1 newest first, 2/3 cheapest or
		// dearest first, 5 most praised first; otherwise nearest first when a position comes, else
		// newest first
		s.on("product/productList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				final List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject p : newest(s)) {
					if ((r.get("category_id").isEmpty() || inCategory(s, p, r.get("category_id")))
							&& p.optString("product_name").contains(r.get("keyword"))
							&& (r.get("userid").isEmpty() || p.optString("user_id").equals(r.get("userid")))
							&& (r.get("city_id").isEmpty() || inRegion(s, p, r.get("city_id")))) {
						found.add(p);
					}
				}
				final String by = r.get("orderby");
				if (by.equals("2") || by.equals("3")) {
					Collections.sort(found, new Comparator<JSONObject>() {
						public int compare(JSONObject a, JSONObject b) {
							return (by.equals("2") ? 1 : -1) * Double.compare(a.optDouble("rental", 0), b.optDouble("rental", 0));
						}
					});
				} else if (by.equals("5")) {
					Collections.sort(found, new Comparator<JSONObject>() {
						public int compare(JSONObject a, JSONObject b) {
							return praise(s, b) - praise(s, a);
						}
					});
				} else if (!by.equals("1") && !r.get("latitude").isEmpty() && !r.get("longitude").isEmpty()) {
					final DPoint here = new DPoint(Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude")));
					Collections.sort(found, new Comparator<JSONObject>() {
						public int compare(JSONObject a, JSONObject b) {
							return Float.compare(distance(here, a), distance(here, b));
						}
					});
				}
				return ApiServer.ok("data", items(s, page(found, r.get("page"))));
			}
		});
		// 求借: the demands of other users, newest first
		s.on("demand/demandList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.get("token").isEmpty() ? null : s.find("users", "token", r.get("token"));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject d : s.table("demands")) {
					if (user == null || !user.getString("id").equals(d.optString("user_id"))) {
						found.add(0, d);
					}
				}
				return ApiServer.ok("data", items(s, page(found, r.get("page"))));
			}
		});
		// 省市区: the regions under user/getRegion/{id}, the provinces without an id
		s.on("user/getRegion", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONArray data = new JSONArray();
				for (JSONObject row : s.table("regions")) {
					if (row.getString("parent_id").equals(r.arg.isEmpty() ? "0" : r.arg)) {
						data.put(row);
					}
				}
				return ApiServer.ok("data", data);
			}
		});
		s.on("user/getUserZhimaScore", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				return ApiServer.ok("parameter", ApiServer.obj("zm_score", r.user().optString("zm_score")));
			}
		});
	}

	private static void load(ApiServer s) {
		try {
			JSONArray cats = ApiServer.seed("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject top = cats.getJSONObject(i);
				String file = (String) top.remove("image");
				InputStream in = ApiServer.class.getResourceAsStream("seed/" + file);
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				for (int b; (b = in.read()) >= 0;) {
					data.write(b);
				}
				String image = s.root() + s.keep(file, data.toByteArray());
				for (String key : new String[] { "category_img", "default_image", "hot_image1", "hot_image2", "hot_image3" }) {
					top.put(key, image);
				}
				JSONArray subs = top.getJSONArray("subCat");
				for (int j = 0; j < subs.length(); j++) {
					subs.getJSONObject(j).put("category_type", top.get("category_type")).put("parent_id", top.get("id"))
							.put("category_img", image);
				}
				s.table("categories").add(top);
			}
			JSONArray regions = ApiServer.seed("regions");
			for (int i = 0; i < regions.length(); i++) {
				s.table("regions").add(regions.getJSONObject(i));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies of the top categories of the kind ("1" 信用借, "2" 生活服务), only the hot ones if asked. */
	private static JSONArray categories(ApiServer s, String type, boolean hot) throws Exception {
		JSONArray cats = new JSONArray();
		for (JSONObject top : s.table("categories")) {
			if (top.getString("category_type").equals(type) && (!hot || top.getString("is_hot").equals("1"))) {
				cats.put(new JSONObject(top.toString()));
			}
		}
		return cats;
	}

	/** Whether the item is in the category or in one of its sub-categories. */
	private static boolean inCategory(ApiServer s, JSONObject product, String id) throws Exception {
		String cat = product.optString("category_id");
		JSONObject top = s.find("categories", "id", id);
		JSONArray subs = top == null ? new JSONArray() : top.getJSONArray("subCat");
		for (int i = 0; i < subs.length(); i++) {
			if (subs.getJSONObject(i).getString("id").equals(cat)) {
				return true;
			}
		}
		return cat.equals(id);
	}

	/** Whether the item's province or city is the region, or its city one of the region's cities. */
	private static boolean inRegion(ApiServer s, JSONObject product, String id) {
		for (JSONObject region : s.table("regions")) {
			String name = region.optString("region_name");
			if ((region.optString("id").equals(id) && name.equals(product.optString("province_name")))
					|| (region.optString("id").equals(id) || region.optString("parent_id").equals(id)) && name.equals(product.optString("city_name"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> newest(ApiServer s) {
		List<JSONObject> rows = new ArrayList<JSONObject>(s.table("products"));
		Collections.reverse(rows);
		return rows;
	}

	private static List<JSONObject> page(List<JSONObject> rows, String page) {
		int from = Math.min((page.isEmpty() ? 0 : Integer.parseInt(page)) * PAGE_SIZE, rows.size());
		return rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
	}

	/** How many renters gave the item 4 or 5 for its description. */
	private static int praise(ApiServer s, JSONObject product) {
		int n = 0;
		for (JSONObject c : s.table("comments")) {
			n += c.optString("product_id").equals(product.optString("id")) && c.optInt("score1") >= 4 ? 1 : 0;
		}
		return n;
	}

	private static float distance(DPoint here, JSONObject p) {
		return CoordinateConverter.calculateLineDistance(here, new DPoint(p.optDouble("latitude", 0), p.optDouble("longitude", 0)));
	}

	/**
	 * Items (or demands) as the lists show them: pictures as full URLs, the owner's credit score
	 * (the lists read it as a number).
	 */
	private static JSONArray items(ApiServer s, List<JSONObject> rows) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject o = new JSONObject(row.toString());
			List<String> urls = new ArrayList<String>();
			for (String path : row.optString("product_urls").split(",")) {
				urls.add(url(s, path));
			}
			JSONObject owner = s.find("users", "id", row.optString("user_id"));
			out.put(o.put("product_urls", String.join(",", urls)).put("headimgurl", url(s, row.optString("headimgurl")))
					.put("zm_score", owner == null ? "0" : owner.optString("zm_score", "0")));
		}
		return out;
	}

	private static String url(ApiServer s, String path) {
		return path.isEmpty() || path.startsWith("http") ? path : s.root() + path;
	}
}
