// Part of the stand-in API server (see ApiServer): orders and their states, comments, logistics.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An order's order_status, as MyBegAdapter (the renter) and RelativeRentAdapter (the owner) read it:
 * 0 applied, 1 agreed and waiting for payment, 2 paid and waiting to be sent, 3 sent, 4 received,
 * 5 sent back, 6 return confirmed, 8 cancellation asked for after payment, 10 cancelled. Payment
 * (1 to 2) is Alipay's notice to the server, which the app doesn't send. The m_ fields are the
 * owner's, the r_ ones the renter's; owner_id and the two comment flags stay inside the server.
 */
class OrderApi {

	private static final Map<String, String> STATUS_MSG = new HashMap<String, String>();
	static {
		String[] msgs = { "0", "待同意", "1", "待付款", "2", "待发货", "3", "待收货", "4", "租借中", "5", "待确认归还",
				"6", "已完成", "8", "申请取消", "10", "已取消" };
		for (int i = 0; i < msgs.length; i += 2) {
			STATUS_MSG.put(msgs[i], msgs[i + 1]);
		}
	}

	/** Renter's actions: action, the states it is allowed in, the state it leads to ("" keeps it). */
	private static final String[][] RENTER = { { "cancelOrder", "0,1", "10" }, { "applyCancel", "2", "8" },
			{ "receiveOrder", "3", "4" }, { "returnBack", "4", "5" }, { "delete", "6,10", "" } };
	private static final String[][] OWNER = { { "applyOrder", "0", "" }, { "changePrice", "1", "1" },
			{ "express", "2", "3" }, { "confirmBack", "5", "6" }, { "cancelConfirm", "8", "10" },
			{ "delete", "6,10", "" } };

	static void register(final ApiServer s) {
		s.on("order/createOrder", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				JSONObject product = s.find("products", "id", r.get("product_id"));
				JSONObject address = s.find("addresses", "id", r.get("address_id"));
				if (product == null) {
					throw new ApiServer.Refused("1", "物品不存在");
				}
				if (product.getString("user_id").equals(user.getString("id"))) {
					throw new ApiServer.Refused("1", "不允许自己租借自己的商品");
				}
				if (address == null || !address.optString("user_id").equals(user.getString("id"))) {
					throw new ApiServer.Refused("1", "请选择您的联系电话收货地址");
				}
				if (!r.get("duration").matches("0*[1-9]\\d{0,3}")) {
					throw new ApiServer.Refused("1", "请输入正确的租借时长");
				}
				int duration = Integer.parseInt(r.get("duration"));
				double rental = product.optDouble("rental", 0), pledge = product.optDouble("pledge", 0);
				// the platform advances the deposit (platform_pledge on the item's page) for a renter with a credit score
				double platform = user.optDouble("zm_score", 0) > 0 ? pledge : 0;
				String now = now();
				JSONObject order = s.insert("orders", ApiServer.obj("product_id", product.getString("id"),
						"user_id", user.getString("id"), "owner_id", product.getString("user_id"),
						"address_id", address.getString("id"), "pledge", money(pledge), "ticket_pledge", "0",
						"platform_pledge", money(platform), "actual_pledge", money(pledge - platform),
						"rental", money(rental), "duration", String.valueOf(duration),
						"timing_unit", product.optString("timing_unit"), "sumrental", money(rental * duration),
						"actual_rental", money(rental * duration), "ticket_detail_id", "0",
						"actual_amount", money(rental * duration + pledge - platform),
						"order_status", "0", "is_delete", "0", "is_delete_m", "0",
						"create_date", now, "modify_date", now));
				order.put("order_number", "YZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.getString("id"));
				return ApiServer.ok().put("msg", "申请成功，等待物主同意");
			}
		});
		// 支付订单: the order string handed to Alipay's PayTask
		s.on("order/payOrder", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject order = order(s, r, "user_id");
				if (!order.getString("order_status").equals("1")) {
					throw new ApiServer.Refused("1", "订单状态已改变");
				}
				String product = orEmpty(s.find("products", "id", order.getString("product_id"))).optString("product_name");
				return ApiServer.ok("parameter", "out_trade_no=\"" + order.getString("order_number") + "\"&subject=\""
						+ product + "\"&total_fee=\"" + order.getString("actual_amount") + "\"&notify_url=\""
						+ s.root() + "/index.php/api/order/notify\"");
			}
		});
		// Alipay's notice to the notify_url of the payment string: the order is paid.
		s.on("order/notify", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject order = s.find("orders", "order_number", r.get("out_trade_no"));
				if (order != null && r.get("trade_status").equals("TRADE_SUCCESS") && order.getString("order_status").equals("1")) {
					order.put("payment_status", "1");
					done(order, "2");
				}
				return "success";
			}
		});
		s.on("order/myOrderList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				List<JSONObject> mine = list(s, "user_id", r.user().getString("id"), "is_delete", null);
				int page = r.get("page").isEmpty() ? 0 : Integer.parseInt(r.get("page"));
				JSONArray data = new JSONArray();
				for (JSONObject order : mine.subList(Math.min(page * CatalogApi.PAGE_SIZE, mine.size()),
						Math.min(page * CatalogApi.PAGE_SIZE + CatalogApi.PAGE_SIZE, mine.size()))) {
					data.put(view(s, order, true));
				}
				return ApiServer.ok("data", data);
			}
		});
		s.on("order/myProductOrder", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONArray data = new JSONArray();
				for (JSONObject order : list(s, "owner_id", r.user().getString("id"), "is_delete_m", r.get("productid"))) {
					data.put(view(s, order, false));
				}
				return ApiServer.ok("data", data);
			}
		});
		s.on("order/myOrderProcess", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject order = order(s, r, "user_id");
				String next = move(order, RENTER, r.get("action"));
				if (r.get("action").equals("returnBack")) {
					order.put("r_logistic_company", r.get("logistic_company")).put("r_express_number", r.get("express_number"))
							.put("r_express_date", now());
				} else if (r.get("action").equals("delete")) {
					order.put("is_delete", "1");
				}
				return done(order, next);
			}
		});
		s.on("order/myProductOrderProcess", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject order = order(s, r, "owner_id");
				String action = r.get("action");
				String next = move(order, OWNER, action);
				if (action.equals("applyOrder")) {
					// agreeing asks the renter to pay; a refusal ends the order
					next = r.get("value").equals("1") ? "1" : "10";
				} else if (action.equals("changePrice")) {
					if (!r.get("rental").matches("\\d+(\\.\\d{1,2})?")) {
						throw new ApiServer.Refused("1", "请输入正确的租金");
					}
					double rental = Double.parseDouble(r.get("rental"));
					order.put("sumrental", money(rental)).put("actual_rental", money(rental))
							.put("actual_amount", money(rental + order.getDouble("actual_pledge")));
				} else if (action.equals("express")) {
					order.put("m_logistic_company", r.get("logistic_company")).put("m_express_number", r.get("express_number"))
							.put("m_express_date", now());
				} else if (action.equals("confirmBack")) {
					// the owner earns the rent, the renter gets his deposit back
					pay(s, order, order.getString("owner_id"), order.getDouble("actual_rental"));
					pay(s, order, order.getString("user_id"), order.getDouble("actual_pledge"));
				} else if (action.equals("cancelConfirm")) {
					pay(s, order, order.getString("user_id"), order.getDouble("actual_amount"));
				} else if (action.equals("delete")) {
					order.put("is_delete_m", "1");
				}
				return done(order, next);
			}
		});
		// 评价: the renter rates with score1..3 (once the item is sent back), the owner with score
		// (once he has confirmed the return); each side once
		s.on("order/comment", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				JSONObject order = s.find("orders", "id", r.arg);
				boolean renter = order != null && order.getString("user_id").equals(user.getString("id"));
				if (order == null || !renter && !order.getString("owner_id").equals(user.getString("id"))) {
					throw new ApiServer.Refused("1", "订单不存在");
				}
				String flag = renter ? "r_comment" : "m_comment";
				if (!order.getString("order_status").equals("6") && !(renter && order.getString("order_status").equals("5"))
						|| order.has(flag)) {
					throw new ApiServer.Refused("1", "订单状态已改变");
				}
				if (r.get("comment").trim().isEmpty()) {
					throw new ApiServer.Refused("1", "请输入您的评价");
				}
				JSONObject comment = ApiServer.obj("user_id", user.getString("id"),
						"target_id", order.getString(renter ? "owner_id" : "user_id"), "product_id", order.getString("product_id"),
						"order_id", order.getString("id"), "comment", r.get("comment"), "create_date", now());
				for (String key : renter ? new String[] { "score1", "score2", "score3" } : new String[] { "score" }) {
					if (!r.get(key).matches("[1-5]")) {
						throw new ApiServer.Refused("1", "请打分");
					}
					comment.put(key, r.get(key));
				}
				s.insert("comments", comment);
				order.put(flag, "1");
				return ApiServer.ok().put("msg", "评价成功");
			}
		});
		s.on("order/getLogisticList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				r.user();
				return ApiServer.ok("data", ApiServer.seed("logistics"));
			}
		});
	}

	/** The order {id} of the request, if the user is its renter (side "user_id") or owner ("owner_id"). */
	private static JSONObject order(ApiServer s, ApiServer.Request r, String side) throws Exception {
		JSONObject user = r.user();
		JSONObject order = s.find("orders", "id", r.arg);
		if (order == null || !order.getString(side).equals(user.getString("id"))) {
			throw new ApiServer.Refused("1", "订单不存在");
		}
		return order;
	}

	/** The state the action leads to; refused when the order's state doesn't allow it. */
	private static String move(JSONObject order, String[][] actions, String action) throws Exception {
		for (String[] a : actions) {
			if (a[0].equals(action)) {
				if (!Arrays.asList(a[1].split(",")).contains(order.getString("order_status"))) {
					throw new ApiServer.Refused("1", "订单状态已改变");
				}
				return a[2];
			}
		}
		throw new ApiServer.Refused("1", "不支持的操作");
	}

	private static JSONObject done(JSONObject order, String next) throws Exception {
		if (!next.isEmpty()) {
			order.put("order_status", next);
		}
		order.put("modify_date", now());
		return ApiServer.ok().put("msg", "操作成功");
	}

	/** The side's orders not deleted by that side (and for one product, unless null), newest first. */
	private static List<JSONObject> list(ApiServer s, String side, String userId, String deleted, String productId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : s.table("orders")) {
			if (order.optString(side).equals(userId) && !order.optString(deleted).equals("1")
					&& (productId == null || order.optString("product_id").equals(productId))) {
				rows.add(0, order);
			}
		}
		return rows;
	}

	/**
	 * The order as a side's list shows it: the item's fields, the other side's name, picture and
	 * mobile (m_ for the owner), the place (the item's for the renter, the delivery address for the
	 * owner), the state's text and whether this side has commented.
	 */
	private static JSONObject view(ApiServer s, JSONObject order, boolean renter) throws Exception {
		JSONObject o = new JSONObject(order.toString());
		JSONObject row = s.find("products", "id", order.getString("product_id"));
		JSONObject product = row == null ? new JSONObject() : ProductApi.view(s, row, null);
		for (String key : new String[] { "product_name", "product_desc", "product_urls", "timing_unit_name", "is_delivery", "is_face2face" }) {
			o.put(key, product.opt(key));
		}
		JSONObject place = renter ? product : orEmpty(s.find("addresses", "id", order.getString("address_id")));
		for (String key : new String[] { "province_name", "city_name", "district_name", "detail_address", "area" }) {
			o.put(key, place.opt(key));
		}
		JSONObject other = orEmpty(s.find("users", "id", order.getString(renter ? "owner_id" : "user_id")));
		o.put(renter ? "m_nickname" : "nickname", other.optString("nickname"));
		o.put(renter ? "m_headimgurl" : "headimgurl", other.optString("headimgurl"));
		o.put("mobile", other.optString("mobile"));
		o.put("status_msg", STATUS_MSG.get(order.getString("order_status")));
		o.put("comment_flag", order.has(renter ? "r_comment" : "m_comment") ? "1" : "0");
		o.remove("owner_id");
		o.remove("r_comment");
		o.remove("m_comment");
		return o;
	}

	/** Puts the amount into the user's wallet with an income entry for the order. */
	private static void pay(ApiServer s, JSONObject order, String userId, double amount) throws Exception {
		JSONObject user = s.find("users", "id", userId);
		user.put("balance", user.optDouble("balance", 0) + amount);
		s.insert("accountDetail", ApiServer.obj("user_id", userId, "income_type", "1", "amount", money(amount),
				"order_id", order.getString("id"), "order_number", order.getString("order_number"),
				"create_date", now(), "bill_date", now()));
	}

	private static JSONObject orEmpty(JSONObject row) {
		return row == null ? new JSONObject() : row;
	}

	private static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
