// Part of the stand-in API server (see ApiServer): wallet, statement, withdrawal, coupons and addresses.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class AccountApi {

	/** The least amount a withdrawal may take (the app shows it and refuses less). */
	static final String THRESHOLD = "10";

	static void register(final ApiServer s) {
		s.on("user/getMyAccount", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				return ApiServer.ok("parameter", ApiServer.obj("balance",
						String.format(Locale.ROOT, "%.2f", user.optDouble("balance", 0)), "threshold", THRESHOLD));
			}
		});
		// 账户明细: the user's money entries, newest first, ten a page from page 0
		s.on("user/getMyAccountDetail", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				List<JSONObject> rows = mine(s, "accountDetail", "user_id", r.user());
				Collections.reverse(rows);
				int page = Integer.parseInt(r.get("page"));
				return ApiServer.ok("data", new JSONArray(rows.subList(Math.min(page * CatalogApi.PAGE_SIZE, rows.size()),
						Math.min(page * CatalogApi.PAGE_SIZE + CatalogApi.PAGE_SIZE, rows.size()))));
			}
		});
		// 提现: needs the SMS code sent to the given number; the balance drops and the statement
		// gets a money-out entry
		s.on("user/withdraw", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				UserApi.checkCode(s, r);
				double amount = Double.parseDouble(r.get("amount"));
				user.put("balance", user.optDouble("balance", 0) - amount);
				s.insert("accountDetail", ApiServer.obj("user_id", user.getString("id"), "income_type", "2",
						"amount", String.format(Locale.ROOT, "%.2f", amount), "order_number", "", "bill_date",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				return ApiServer.ok();
			}
		});
		// 我的券: three lists, unused, used (status "1") and expired (expire_date before today)
		s.on("user/getTicketList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONArray[] states = { new JSONArray(), new JSONArray(), new JSONArray() };
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				for (JSONObject t : mine(s, "tickets", "bind_user_id", r.user())) {
					states["1".equals(t.optString("status")) ? 1
							: t.optString("expire_date").compareTo(today) < 0 ? 2 : 0].put(t);
				}
				return ApiServer.ok("data", new JSONArray(states));
			}
		});
		s.on("user/addressList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				return ApiServer.ok("data", new JSONArray(mine(s, "addresses", "user_id", r.user())));
			}
		});
		// 地址管理: add, edit/{id} (only the fields sent change) and delete/{id}
		s.on("user/addressManage", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				String uid = r.user().getString("id");
				JSONObject row;
				if (r.arg.equals("add")) {
					row = s.insert("addresses", ApiServer.obj("user_id", uid, "is_default", "0"));
				} else {
					row = s.find("addresses", "id", r.arg.substring(r.arg.indexOf('/') + 1));
					if (r.arg.startsWith("delete/")) {
						s.table("addresses").remove(row);
						return ApiServer.ok();
					}
				}
				for (String key : new String[] { "area", "detail_address", "contact_number", "contact_name",
						"is_default", "longitude", "latitude" }) {
					if (r.params.containsKey(key)) {
						row.put(key, r.get(key));
					}
				}
				return ApiServer.ok();
			}
		});
		s.on("user/setDefaultAddress", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				for (JSONObject a : mine(s, "addresses", "user_id", r.user())) {
					a.put("is_default", a.getString("id").equals(r.get("address_id")) ? "1" : "0");
				}
				return ApiServer.ok();
			}
		});
	}

	/** The rows of the table whose key holds the user's id, in the order they were added. */
	static List<JSONObject> mine(ApiServer s, String table, String key, JSONObject user) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : s.table(table)) {
			if (user.getString("id").equals(row.optString(key))) {
				rows.add(row);
			}
		}
		return rows;
	}
}
