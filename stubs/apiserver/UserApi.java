// Part of the stand-in API server (see ApiServer): accounts, SMS codes, logins, profiles, the
// feedback ways, the credit authorisation and the server's pages (guide, agreement).
package apiserver;

import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

class UserApi {

	static void register(final ApiServer s) {
		// 发送验证码: a new code for the number, kept by the server (no SMS is sent)
		s.on("user/sendAuthCode", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				String mobile = r.get("mobile");
				if (!mobile.matches("1\\d{10}")) {
					throw new ApiServer.Refused("1", "手机号码格式不正确");
				}
				JSONObject row = s.find("authCodes", "mobile", mobile);
				if (row == null) {
					row = s.insert("authCodes", ApiServer.obj("mobile", mobile));
				}
				row.put("code", String.format("%06d", new Random().nextInt(1000000)));
				return ApiServer.ok();
			}
		});
		s.on("user/register", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				checkCode(s, r);
				if (s.find("users", "mobile", r.get("mobile")) != null) {
					throw new ApiServer.Refused("1", "该手机号已注册");
				}
				newUser(s, r.get("mobile"), r.get("password"));
				return ApiServer.ok();
			}
		});
		s.on("user/updatePwd", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				checkCode(s, r);
				JSONObject user = s.find("users", "mobile", r.get("mobile"));
				if (user == null) {
					throw new ApiServer.Refused("1", "该手机号未注册");
				}
				user.put("password", r.get("password"));
				return ApiServer.ok();
			}
		});
		s.on("user/pwdLogin", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = s.find("users", "mobile", r.get("mobile"));
				if (user == null || !user.optString("password").equals(r.get("password"))) {
					throw new ApiServer.Refused("1", "账号或密码错误");
				}
				user.put("token", UUID.randomUUID().toString());
				return ApiServer.ok("parameter", profile(user));
			}
		});
		// 微信登陆: the WeChat stand-in's codes ("wxcode-...") all stand for its one account, whose
		// user is made at the first login (no mobile; nickname 微信用户)
		s.on("user/wechatLogin", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				if (!r.get("code").startsWith("wxcode-")) {
					throw new ApiServer.Refused("1", "微信授权失败");
				}
				JSONObject user = s.find("users", "openid", "wx-openid");
				if (user == null) {
					user = newUser(s, "", "");
					user.put("openid", "wx-openid");
					user.put("nickname", "微信用户");
				}
				user.put("token", UUID.randomUUID().toString());
				return ApiServer.ok("parameter", profile(user));
			}
		});
		// 个人资料 (multipart): the text fields and, when one is sent, the picture under "headimgurl",
		// answered as a full URL as the app shows it
		s.on("user/profile", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				JSONObject user = r.user();
				for (String key : new String[] { "nickname", "sex", "signature", "birthday" }) {
					user.put(key, r.get(key));
				}
				if (r.files.containsKey("headimgurl")) {
					user.put("headimgurl", s.root() + r.files.get("headimgurl").get(0));
				}
				return ApiServer.ok("parameter", profile(user));
			}
		});
		// 芝麻信用授权: the address of the authorisation page, which the replacement serves
		s.on("user/zhima", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				r.user();
				return ApiServer.ok("parameter", ApiServer.obj("url", s.root() + "/index.php/api/user/zhimaAuth"));
			}
		});
		s.on("user/zhimaAuth", page("芝麻信用授权", "授权芝麻信用后，租友分将用于免押金租借。"));
		s.on("index/rules", page("有租攻略", "发布闲置物品，按天出租；租借他人物品，押金在归还后退回。"));
		s.on("index/notice", page("有租协议", "使用有租即表示您接受乐享使用条约与规范。"));
		s.on("user/userFeedBackWays", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) throws Exception {
				return ApiServer.ok("parameter", ApiServer.obj("qq", "800012345", "e-mail", "service@rental.example"));
			}
		});
	}

	/** A fixed HTML page (the server's web pages the app shows in a WebView). */
	static ApiServer.Endpoint page(final String title, final String text) {
		return new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request r) {
				return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
						+ "</h3><p>" + text + "</p></body></html>";
			}
		};
	}

	/** A code sent to the number by sendAuthCode must come with it; it is used up once accepted. */
	static void checkCode(ApiServer s, ApiServer.Request r) throws Exception {
		JSONObject row = s.find("authCodes", "mobile", r.get("mobile"));
		if (row == null || !row.optString("code").equals(r.get("code"))) {
			throw new ApiServer.Refused("1", "验证码错误");
		}
		s.table("authCodes").remove(row);
	}

	static JSONObject newUser(ApiServer s, String mobile, String password) throws Exception {
		JSONObject user = s.insert("users", ApiServer.obj("mobile", mobile, "password", password,
				"nickname", mobile, "headimgurl", "", "signature", "", "sex", "1", "birthday", "",
				"zm_score", "0"));
		user.put("user_id", user.getString("id"));
		return user;
	}

	/** The user as the app reads it: everything but the password. */
	static JSONObject profile(JSONObject user) throws Exception {
		JSONObject p = new JSONObject(user.toString());
		p.remove("password");
		return p;
	}
}
