// Replacement backend (stands in for the app's server): MobileServlet, the form posts with model=N.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Mobile {
	private static final String USER = "UserTable", ALBUM = "D_Album", AUDIO = "D_Audio";

	private final Backend b;
	private final Store s;
	private final Random random = new Random();

	Mobile(Backend b) {
		this.b = b;
		this.s = b.store;
	}

	static JSONObject answer(String code, String error, JSONObject ro) throws Exception {
		JSONObject o = new JSONObject();
		o.put("ErrorCode", code);
		o.put("ErrorString", error);
		o.put("ResponseObject", ro == null ? new JSONObject() : ro);
		return o;
	}

	static JSONObject ok(JSONObject ro) throws Exception {
		return answer("0", "", ro);
	}

	static JSONObject fail(String error) throws Exception {
		return answer("-1", error, null);
	}

	private static JSONObject ro(String table, Object value) throws Exception {
		return new JSONObject().put(table, value);
	}

	private static String v(Map<String, String> p, String name) {
		String x = p.get(name);
		return x == null ? "" : x;
	}

	private static boolean given(String filterValue) {
		return filterValue.length() > 0 && !"0".equals(filterValue);
	}

	JSONObject call(Map<String, String> p) throws Exception {
		synchronized (s) {
			return model(Integer.parseInt(v(p, "model").trim()), p);
		}
	}

	private JSONObject model(int model, final Map<String, String> p) throws Exception {
		final String t = v(p, "ObjectName");
		switch (model) {
		case 1: {
			List<Map<String, Object>> rows = visible(t, s.rows(t));
			return ok(ro(t, Store.toJson(rows.isEmpty() ? rows : Collections.singletonList(rows.get(random.nextInt(rows.size()))))));
		}
		case 2:
		case 3: {
			final String search = v(p, "SearchString").toLowerCase();
			final Set<String> cats = new LinkedHashSet<String>(Arrays.asList(v(p, "CategoryArray").split(",")));
			cats.remove("");
			JSONObject ro = new JSONObject();
			for (String table : "All".equals(t) ? new String[] { USER, ALBUM, AUDIO } : new String[] { t }) {
				final int m = model;
				List<Map<String, Object>> rows = s.select(table, new Store.Match() {
					public boolean ok(Map<String, Object> r) {
						if (m == 3) {
							return !Collections.disjoint(cats, Arrays.asList(Store.str(r.get("CategoryList")).split(",")));
						}
						for (String c : new String[] { "UserName", "Name", "Label", "UserLabel", "Brief", "SimpleIntro", "F_CRUserName" }) {
							if (Store.str(r.get(c)).toLowerCase().contains(search)) {
								return true;
							}
						}
						return false;
					}
				});
				ro.put(table, Store.toJson(Store.page(visible(table, rows), p.get("StartRow"), p.get("EndRow"))));
			}
			return ok(ro);
		}
		case 4: {
			// Lastest: newest first. Top: the most fans, plays, subscriptions or participants first.
			List<Map<String, Object>> rows = visible(t, s.rows(t));
			Store.sort(rows, "F_CRDATE", true);
			if ("Top".equals(v(p, "TopOrLastest"))) {
				final Map<Object, Integer> heat = new LinkedHashMap<Object, Integer>();
				for (Map<String, Object> r : rows) {
					String key = Store.str(r.get("RowKey"));
					int h = USER.equals(t) ? Store.num(r.get("FansCount"))
							: AUDIO.equals(t) ? Store.num(r.get("PlayTimes"))
							: ALBUM.equals(t) ? s.where("D_AlbumSubscribe", "AlbumID", key).size()
							: "D_Activity".equals(t) ? s.where("D_ActivityUser", "ActivityID", key).size() : 0;
					heat.put(key, h);
				}
				Collections.sort(rows, new java.util.Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> x, Map<String, Object> y) {
						return heat.get(Store.str(y.get("RowKey"))) - heat.get(Store.str(x.get("RowKey")));
					}
				});
			}
			return ok(ro(t, Store.toJson(Store.page(rows, p.get("StartRow"), p.get("EndRow")))));
		}
		case 5: {
			// The rows a D_Recommand row of this RecommandType names (its ObjectName and ObjectID), by OrderNum.
			List<Map<String, Object>> recs = s.where("D_Recommand", "RecommandType", v(p, "RecommandType"), "ObjectName", t);
			Store.sort(recs, "OrderNum", false);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> rec : recs) {
				Map<String, Object> r = s.get(t, Store.str(rec.get("ObjectID")));
				if (r != null) {
					rows.add(r);
				}
			}
			return ok(ro(t, Store.toJson(Store.page(visible(t, rows), p.get("StartRow"), p.get("EndRow")))));
		}
		case 6:
			return favorOrPublish(t, p);
		case 7: {
			final String subject = v(p, "SubjectID");
			List<Map<String, Object>> rows = s.select("D_Comment", new Store.Match() {
				public boolean ok(Map<String, Object> r) {
					boolean mine = subject.length() > 0 ? subject.equals(Store.str(r.get("SubjectID")))
							: v(p, "UserId").equals(Store.str(r.get("1".equals(v(p, "Type")) ? "ToUserID" : "F_CRUser")));
					return mine && (!given(v(p, "ObjectType")) || v(p, "ObjectType").equals(Store.str(r.get("ObjectType"))))
							&& (!given(v(p, "CommentType")) || v(p, "CommentType").equals(Store.str(r.get("CommentType"))));
				}
			});
			// newest first for the paged lists; the chat room (getLiveChats, no paging) reads the oldest first and appends
			Store.sort(rows, "F_CRDATE", p.get("StartRow") != null);
			return ok(ro("D_Comment", Store.toJson(Store.page(rows, p.get("StartRow"), p.get("EndRow")))));
		}
		case 8: {
			List<Map<String, Object>> rows = s.select("D_PrivateMsg", new Store.Match() {
				public boolean ok(Map<String, Object> r) {
					return v(p, "UserId").equals(Store.str(r.get("1".equals(v(p, "Type")) ? "ToUserID" : "F_CRUser")))
							&& (!given(v(p, "IsAtme")) || v(p, "IsAtme").equals(Store.str(r.get("IsAtMe"))));
				}
			});
			Store.sort(rows, "F_CRDATE", true);
			return ok(ro("D_PrivateMsg", Store.toJson(Store.page(rows, p.get("StartRow"), p.get("EndRow")))));
		}
		case 9:
			return follow(v(p, "UserId"), v(p, "FollowedUserId"), "0".equals(v(p, "Type")));
		case 10: {
			JSONObject obj = new JSONObject(v(p, "ObjectJson"));
			String table = obj.keys().next();
			Map<String, Object> values = Store.fromJson(obj.getJSONObject(table));
			Map<String, Object> old = s.get(table, Store.str(values.get("RowKey")));
			old = old == null ? null : new LinkedHashMap<String, Object>(old);
			Map<String, Object> row = s.put(table, values);
			if (old != null) {
				recount(table, old);
			}
			recount(table, row);
			return ok(ro(table, Store.toJson(row)));
		}
		case 11: {
			Map<String, Object> r = s.delete(t, v(p, "Id"));
			if (r == null) {
				return fail("记录不存在");
			}
			// an album goes with its audio, a post with its likes and comments
			for (Map<String, Object> a : ALBUM.equals(t) ? s.where(AUDIO, "AlbumID", v(p, "Id")) : new ArrayList<Map<String, Object>>()) {
				s.delete(AUDIO, Store.str(a.get("RowKey")));
			}
			for (Map<String, Object> c : "D_Dynamics".equals(t) ? s.where("D_Comment", "SubjectID", v(p, "Id")) : new ArrayList<Map<String, Object>>()) {
				s.delete("D_Comment", Store.str(c.get("RowKey")));
			}
			recount(t, r);
			return ok(null);
		}
		case 12: {
			Map<String, Object> r = s.get(t, v(p, "Id"));
			return r == null ? fail("记录不存在") : ok(ro(t, Store.toJson(r)));
		}
		case 13: {
			final String search = v(p, "SearchString").toLowerCase();
			List<Map<String, Object>> rows = s.select(t, new Store.Match() {
				public boolean ok(Map<String, Object> r) {
					for (Object value : r.values()) {
						if (Store.str(value).toLowerCase().contains(search)) {
							return true;
						}
					}
					return search.length() == 0;
				}
			});
			return ok(ro(t, ordered(rows, p)));
		}
		case 14: {
			String[] cols = v(p, "Column").split(",");
			String[] values = cols.length > 1 ? v(p, "Value").split("&") : new String[] { v(p, "Value") };
			String[] pairs = new String[cols.length * 2];
			for (int i = 0; i < cols.length; i++) {
				pairs[2 * i] = cols[i].trim();
				pairs[2 * i + 1] = i < values.length ? values[i] : "";
			}
			return ok(ro(t, ordered(s.where(t, pairs), p)));
		}
		case 15: {
			Map<String, Object> r = s.get(t, v(p, "Id"));
			if (r == null) {
				return fail("记录不存在");
			}
			r.put(v(p, "Column"), Store.num(r.get(v(p, "Column"))) + 1);
			return ok(null);
		}
		case 17:
			return ok(new JSONObject().put("TimeOut", String.valueOf(b.rest.sendCode(v(p, "Phone")))));
		case 18: {
			JSONArray and = new JSONObject(v(p, "Filter")).optJSONArray("and");
			List<String> pairs = new ArrayList<String>();
			for (int i = 0; and != null && i < and.length(); i++) {
				JSONObject f = and.getJSONObject(i);
				if (!"1".equals(f.optString("operation"))) {
					return fail("不支持的条件: " + f.optString("operation"));
				}
				pairs.add(f.getString("column"));
				pairs.add(Store.str(f.opt("value")));
			}
			return ok(ro(t, ordered(s.where(t, pairs.toArray(new String[0])), p)));
		}
		case 20:
			return dynamics(v(p, "UserId"), v(p, "Type"), p);
		case 21:
			return b.rest.thirdLogin(new JSONObject(v(p, "json")));
		case 23: {
			List<Map<String, Object>> programs = s.where("D_Program", "SegmentID", v(p, "SegmentID"));
			String guid = programs.isEmpty() ? "" : Store.str(programs.get(0).get("ReviewGuid"));
			return guid.length() == 0 ? fail("暂无回看")
					: ok(new JSONObject().put("URL", b.files.url(guid)));
		}
		case 24:
			return ok(b.version);
		case 25: {
			for (Map<String, Object> u : s.where(USER, "UserName", v(p, "NickName"))) {
				if (!v(p, "UserId").equals(u.get("RowKey"))) {
					return fail("该昵称已被使用");
				}
			}
			return ok(null);
		}
		default:
			return fail("未知的请求: model=" + model);
		}
	}

	/** Public lists show only approved audio (F_SYZT "2"). */
	private static List<Map<String, Object>> visible(String table, List<Map<String, Object>> rows) {
		if (AUDIO.equals(table)) {
			for (int i = rows.size() - 1; i >= 0; i--) {
				if (!"2".equals(Store.str(rows.get(i).get("F_SYZT")))) {
					rows.remove(i);
				}
			}
		}
		return rows;
	}

	/** OrderString / OrderAsc ("1" descending) then StartRow / EndRow. */
	private static JSONArray ordered(List<Map<String, Object>> rows, Map<String, String> p) {
		Store.sort(rows, v(p, "OrderString"), "1".equals(v(p, "OrderAsc")));
		return Store.toJson(Store.page(rows, p.get("StartRow"), p.get("EndRow")));
	}

	private JSONObject favorOrPublish(String t, Map<String, String> p) throws Exception {
		String user = v(p, "UserId");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if ("Publish".equals(v(p, "FavorOrPublish"))) {
			rows = s.where(t, "F_CRUser", user);
			Store.sort(rows, "F_CRDATE", true);
		} else {
			// subscribed albums, favourite audio; activities followed or joined; newest first
			List<Map<String, Object>> marks = new ArrayList<Map<String, Object>>();
			String column = ALBUM.equals(t) ? "AlbumID" : AUDIO.equals(t) ? "AudioID" : "ActivityID";
			marks.addAll(s.where(ALBUM.equals(t) ? "D_AlbumSubscribe" : AUDIO.equals(t) ? "D_AudioFavor" : "D_ActivityFavor", "F_CRUser", user));
			if ("D_Activity".equals(t)) {
				marks.addAll(s.where("D_ActivityUser", "ActivityUserID", user));
			}
			Store.sort(marks, "F_CRDATE", true);
			Set<String> seen = new LinkedHashSet<String>();
			for (Map<String, Object> m : marks) {
				Map<String, Object> r = s.get(t, Store.str(m.get(column)));
				if (r != null && seen.add(Store.str(m.get(column)))) {
					rows.add(r);
				}
			}
		}
		JSONArray out = Store.toJson(Store.page(rows, p.get("StartRow"), p.get("EndRow")));
		if ("D_Activity".equals(t)) {
			for (int i = 0; i < out.length(); i++) {
				JSONObject r = out.getJSONObject(i);
				boolean joined = !s.where("D_ActivityUser", "ActivityUserID", v(p, "LoginUserId"), "ActivityID", r.optString("RowKey")).isEmpty();
				r.put("IsOperated", joined ? "1" : "0");
			}
		}
		return ok(ro(t, out));
	}

	private JSONObject follow(String fan, String star, boolean follow) throws Exception {
		Map<String, Object> me = s.get(USER, fan), him = s.get(USER, star);
		if (me == null || him == null) {
			return fail("用户不存在");
		}
		List<Map<String, Object>> rows = s.where("D_UserFans", "UserID", star, "FanID", fan);
		if (follow && rows.isEmpty()) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("UserID", star);
			r.put("UserName", Store.str(him.get("UserName")));
			r.put("UserIcon", Store.str(him.get("Profile")));
			r.put("FanID", fan);
			r.put("FanName", Store.str(me.get("UserName")));
			r.put("FanIcon", Store.str(me.get("Profile")));
			recount("D_UserFans", s.put("D_UserFans", r));
		}
		for (Map<String, Object> r : follow ? new ArrayList<Map<String, Object>>() : rows) {
			recount("D_UserFans", s.delete("D_UserFans", Store.str(r.get("RowKey"))));
		}
		return ok(null);
	}

	private JSONObject dynamics(final String user, final String type, Map<String, String> p) throws Exception {
		final Set<String> authors = new LinkedHashSet<String>();
		authors.add(user);
		for (Map<String, Object> f : s.where("D_UserFans", "FanID", user)) {
			authors.add(Store.str(f.get("UserID")));
		}
		List<Map<String, Object>> rows = s.select("D_Dynamics", new Store.Match() {
			public boolean ok(Map<String, Object> r) {
				String author = Store.str(r.get("F_CRUser"));
				return "2".equals(type) || ("0".equals(type) ? user.equals(author) : authors.contains(author));
			}
		});
		Store.sort(rows, "F_CRDATE", true);
		JSONArray out = Store.toJson(Store.page(rows, p.get("StartRow"), p.get("EndRow")));
		for (int i = 0; i < out.length(); i++) {
			List<Map<String, Object>> comments = s.where("D_Comment", "SubjectID", out.getJSONObject(i).optString("RowKey"));
			Store.sort(comments, "F_CRDATE", false);
			out.getJSONObject(i).put("D_Comment", Store.toJson(comments));
		}
		return ok(ro("D_Dynamics", out));
	}

	/** Keeps the counters no client maintains: fans and following, albums and audio per user, audio per album, likes and comments per audio. */
	void recount(String table, Map<String, Object> r) {
		if (r == null) {
			return;
		}
		if ("D_UserFans".equals(table)) {
			userCounts(Store.str(r.get("UserID")));
			userCounts(Store.str(r.get("FanID")));
		} else if (USER.equals(table)) {
			userCounts(Store.str(r.get("RowKey")));
		} else if (ALBUM.equals(table)) {
			userCounts(Store.str(r.get("F_CRUser")));
			setCount(ALBUM, Store.str(r.get("RowKey")), "AudioCount", s.where(AUDIO, "AlbumID", Store.str(r.get("RowKey"))).size());
		} else if (AUDIO.equals(table)) {
			userCounts(Store.str(r.get("F_CRUser")));
			setCount(ALBUM, Store.str(r.get("AlbumID")), "AudioCount", s.where(AUDIO, "AlbumID", Store.str(r.get("AlbumID"))).size());
		} else if ("D_Comment".equals(table)) {
			String subject = Store.str(r.get("SubjectID"));
			setCount(AUDIO, subject, "PraiseTimes", s.where("D_Comment", "SubjectID", subject, "CommentType", "1").size());
			setCount(AUDIO, subject, "CommentTimes", s.where("D_Comment", "SubjectID", subject, "CommentType", "2").size()
					+ s.where("D_Comment", "SubjectID", subject, "CommentType", "3").size());
		}
	}

	private void userCounts(String user) {
		setCount(USER, user, "FansCount", s.where("D_UserFans", "UserID", user).size());
		setCount(USER, user, "FollowingCount", s.where("D_UserFans", "FanID", user).size());
		setCount(USER, user, "AlbumCount", s.where(ALBUM, "F_CRUser", user).size());
		setCount(USER, user, "AudioCount", s.where(AUDIO, "F_CRUser", user).size());
	}

	private void setCount(String table, String key, String column, int n) {
		Map<String, Object> r = s.get(table, key);
		if (r != null) {
			r.put(column, n);
		}
	}
}
