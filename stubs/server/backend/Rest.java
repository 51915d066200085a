// Replacement backend (stands in for the app's server): EnterpriseServerREST/RESTfulService/<op>, form field json.
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Accounts and phone codes. Passwords are kept apart from UserTable (so no query hands them out), by UserId.
 * An account is found by its user name, phone or e-mail (UserTable columns UserName, Phone, Email).
 */
class Rest {
	static final int CODE_SECONDS = 90;

	final Map<String, String> passwords = new HashMap<String, String>();
	/** phone -> {code, expiry millis} */
	private final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	private final Backend b;
	private final Store s;
	private final Random random = new Random();

	Rest(Backend b) {
		this.b = b;
		this.s = b.store;
	}

	JSONObject call(String op, JSONObject j) throws Exception {
		synchronized (s) {
			if ("signin".equals(op)) {
				Map<String, Object> u = account(j.optString("UserName"));
				if (u == null || !j.optString("UserPwd").equals(passwords.get(Store.str(u.get("RowKey"))))) {
					return Mobile.fail("用户名或密码错误");
				}
				return Mobile.ok(Store.toJson(u));
			} else if ("email_signin".equals(op) || "phone_signin".equals(op)) {
				boolean phone = "phone_signin".equals(op);
				String name = j.optString("UserName"), contact = j.optString(phone ? "Phone" : "Email");
				if (name.length() == 0 || contact.length() == 0 || j.optString("UserPwd").length() == 0) {
					return Mobile.fail("注册信息不完整");
				} else if (account(name) != null) {
					return Mobile.fail("用户名已存在");
				} else if (account(contact) != null) {
					return Mobile.fail(phone ? "手机号已注册" : "邮箱已注册");
				}
				String codeError = phone ? checkCode(contact, j.optString("Code")) : null;
				if (codeError != null) {
					return Mobile.fail(codeError);
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("UserName", name);
				row.put(phone ? "Phone" : "Email", contact);
				row.put("UserType", "0");
				row.put("Profile", "");
				row.put("CategoryList", "");
				row.put("RootDirGuid", Store.newKey());
				Map<String, Object> u = s.put("UserTable", row);
				passwords.put(Store.str(u.get("RowKey")), j.optString("UserPwd"));
				if (!phone) {
					Backend.log("mail to " + contact + ": 欢迎注册，您的用户名是 " + name);
				}
				return Mobile.ok(new JSONObject().put("UserId", u.get("RowKey")));
			} else if ("change_phonepass".equals(op)) {
				Map<String, Object> u = s.get("UserTable", j.optString("UserId"));
				List<Map<String, Object>> byPhone = s.where("UserTable", "Phone", j.optString("Phone"));
				u = u != null ? u : byPhone.isEmpty() || j.optString("Phone").length() == 0 ? null : byPhone.get(0);
				if (u == null || !j.optString("Phone").equals(Store.str(u.get("Phone")))) {
					return Mobile.fail("该手机号未注册");
				}
				String codeError = checkCode(j.optString("Phone"), j.optString("Code"));
				if (codeError != null) {
					return Mobile.fail(codeError);
				}
				passwords.put(Store.str(u.get("RowKey")), j.optString("UserPwd"));
				return Mobile.ok(null);
			} else if ("send_email".equals(op)) {
				List<Map<String, Object>> us = s.where("UserTable", "Email", j.optString("Email"));
				if (j.optString("Email").length() == 0 || us.isEmpty()) {
					return Mobile.fail("该邮箱未注册");
				}
				String pass = String.valueOf(100000 + random.nextInt(900000));
				passwords.put(Store.str(us.get(0).get("RowKey")), pass);
				Backend.log("mail to " + j.optString("Email") + ": 您的密码已重置为 " + pass + "，请登录后修改");
				return Mobile.ok(null);
			} else if ("reset_pass".equals(op)) {
				String user = j.optString("UserId");
				if (!passwords.containsKey(user) || !passwords.get(user).equals(j.optString("OldPass"))) {
					return Mobile.fail("原密码错误");
				}
				passwords.put(user, j.optString("NewPass"));
				return Mobile.ok(null);
			} else if ("phone_bound".equals(op)) {
				Map<String, Object> u = s.get("UserTable", j.optString("UserId"));
				if (u == null) {
					return Mobile.fail("用户不存在");
				}
				for (Map<String, Object> other : s.where("UserTable", "Phone", j.optString("Phone"))) {
					if (other != u) {
						return Mobile.fail("手机已绑定");
					}
				}
				String codeError = checkCode(j.optString("Phone"), j.optString("Code"));
				if (codeError != null) {
					return Mobile.fail(codeError);
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("RowKey", u.get("RowKey"));
				row.put("Phone", j.optString("Phone"));
				s.put("UserTable", row);
				return Mobile.ok(null);
			}
			return Mobile.fail("未知的操作: " + op);
		}
	}

	/** The user whose user name, phone or e-mail is the given account. */
	private Map<String, Object> account(String name) {
		if (name.length() == 0) {
			return null;
		}
		for (String column : new String[] { "UserName", "Phone", "Email" }) {
			List<Map<String, Object>> us = s.where("UserTable", column, name);
			if (!us.isEmpty()) {
				return us.get(0);
			}
		}
		return null;
	}

	/** Model 17: makes a code for the phone, kept for CODE_SECONDS; the SMS is logged. */
	int sendCode(String phone) {
		synchronized (s) {
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(phone, new Object[] { code, System.currentTimeMillis() + CODE_SECONDS * 1000L });
			Backend.log("SMS to " + phone + ": 您的验证码是 " + code + "，" + CODE_SECONDS + "秒内有效");
			return CODE_SECONDS;
		}
	}

	/** null when the code is the one sent to the phone and still valid (it is then used up), else the error. */
	private String checkCode(String phone, String code) {
		Object[] c = codes.get(phone);
		if (c == null || !c[0].equals(code)) {
			return "验证码错误";
		} else if (System.currentTimeMillis() > (Long) c[1]) {
			return "验证码超时";
		}
		codes.remove(phone);
		return null;
	}

	/** Model 21: the user holding this Sina/QQ/Renren token, made on first use; answers the login row. */
	JSONObject thirdLogin(JSONObject j) throws Exception {
		String[] columns = { "WeiBoToken", "QQToken", "RenRenToken" };
		int type = Store.num(j.optString("AcountType"));
		String token = j.optString("UserToken");
		if (token.length() == 0 || type < 0 || type > 2) {
			return Mobile.fail("登录失败");
		}
		List<Map<String, Object>> us = s.where("UserTable", columns[type], token);
		Map<String, Object> u = us.isEmpty() ? null : us.get(0);
		if (u == null) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			String name = j.optString("UserName");
			row.put("UserName", name.length() == 0 || account(name) != null ? name + Store.newKey().substring(0, 6) : name);
			row.put(columns[type], token);
			row.put("UserType", "0");
			row.put("Profile", "");
			row.put("CategoryList", "");
			row.put("RootDirGuid", Store.newKey());
			u = s.put("UserTable", row);
		}
		return Mobile.ok(Store.toJson(u));
	}
}
