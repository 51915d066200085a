package com.landalin.jntv.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landalin.jntv.bean.LoginUser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The app's JNTV calls against the replacement backend (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JNTVServerTest {

	@BeforeClass
	public static void startServer() {
		backend.Backend.startForTests();
	}

	private static JSONObject ro(JSONObject answer) throws Exception {
		assertEquals(answer.toString(), "0", answer.getString("ErrorCode"));
		return answer.getJSONObject("ResponseObject");
	}

	private static JSONObject rest(String op, JSONObject json) {
		List<NameValuePair> form = Collections.<NameValuePair>singletonList(new BasicNameValuePair("json", json.toString()));
		return JNTV.doPost(JNTV.RegisterUrl + "/RESTfulService/" + op, form);
	}

	private static JSONObject album(String user, String name) throws Exception {
		JSONObject row = new JSONObject().put("Name", name).put("F_CRUser", user).put("F_CRDATE", "").put("Brief", "b-" + name);
		return ro(JNTV.insertOrUpdate(new JSONObject().put("D_Album", row))).getJSONObject("D_Album");
	}

	@Test
	public void insertedRowIsFoundByKeyUpdatedByColumnAndPaged() throws Exception {
		String user = UUID.randomUUID().toString();
		JSONObject a = album(user, "A");
		String key = a.getString("RowKey");
		assertFalse(key.isEmpty());
		assertTrue(a.getString("F_CRDATE").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(0, a.getInt("AudioCount"));

		JNTV.insertOrUpdate(new JSONObject().put("D_Album", new JSONObject().put("RowKey", key).put("Name", "A2").put("Extra", "x")));
		JSONObject stored = ro(JNTV.queryByPrimarykey("D_Album", key)).getJSONObject("D_Album");
		assertEquals("A2", stored.getString("Name"));
		assertEquals("b-A", stored.getString("Brief"));
		assertEquals("x", stored.getString("Extra"));
		assertEquals("-1", JNTV.queryByPrimarykey("D_Album", "no-such-key").getString("ErrorCode"));

		album(user, "C");
		album(user, "B");
		JSONArray page1 = ro(JNTV.queryCommon("D_Album", "F_CRUser", user, "Name", JNTV.ORDER_DESC, 0, 2)).getJSONArray("D_Album");
		JSONArray page2 = ro(JNTV.queryCommon("D_Album", "F_CRUser", user, "Name", JNTV.ORDER_DESC, 2, 4)).getJSONArray("D_Album");
		assertEquals(2, page1.length());
		assertEquals("C", page1.getJSONObject(0).getString("Name"));
		assertEquals("B", page1.getJSONObject(1).getString("Name"));
		assertEquals(1, page2.length());
		assertEquals("A2", page2.getJSONObject(0).getString("Name"));

		JNTV.delete("D_Album", key, false);
		assertEquals(2, ro(JNTV.queryCommon("D_Album", "F_CRUser", user, "", "", 0, Integer.MAX_VALUE)).getJSONArray("D_Album").length());
	}

	@Test
	public void filterAndsItsEqualities() throws Exception {
		String me = UUID.randomUUID().toString(), other = UUID.randomUUID().toString();
		String[][] favors = { { me, "S3001" }, { me, "S3002" }, { other, "S3001" } };
		String mine = null;
		for (String[] f : favors) {
			JSONObject row = new JSONObject().put("F_CRUser", f[0]).put("AudioID", f[1]);
			String key = ro(JNTV.insertOrUpdate(new JSONObject().put("D_AudioFavor", row))).getJSONObject("D_AudioFavor").getString("RowKey");
			mine = mine == null ? key : mine;
		}
		JSONArray rows = ro(JNTV.queryCommonComplex("D_AudioFavor", filter(me, "S3001"), "", "", 0, Integer.MAX_VALUE)).getJSONArray("D_AudioFavor");
		assertEquals(1, rows.length());
		assertEquals(mine, rows.getJSONObject(0).getString("RowKey"));
		assertEquals(0, ro(JNTV.queryCommonComplex("D_AudioFavor", filter(other, "S3002"), "", "", 0, 1)).getJSONArray("D_AudioFavor").length());
	}

	private static String filter(String user, String audio) throws Exception {
		JSONArray and = new JSONArray()
				.put(new JSONObject().put("column", "F_CRUser").put("value", user).put("operation", "1"))
				.put(new JSONObject().put("column", "AudioID").put("value", audio).put("operation", "1"));
		return new JSONObject().put("and", and).toString();
	}

	private static int count(String user, String column) throws Exception {
		return ro(JNTV.queryByPrimarykey("UserTable", user)).getJSONObject("UserTable").getInt(column);
	}

	@Test
	public void followAndUnfollowKeepTheCounts() throws Exception {
		String fan = signUp("fan", "pw").getString("UserId");
		int fans = count("U1002", "FansCount");

		ro(JNTV.followUser(fan, "U1002", JNTV.TYPE_FOCUS));
		ro(JNTV.followUser(fan, "U1002", JNTV.TYPE_FOCUS));
		assertEquals(fans + 1, count("U1002", "FansCount"));
		assertEquals(1, count(fan, "FollowingCount"));
		String f = "{\"and\":[{\"column\":\"FanID\",\"value\":\"" + fan + "\",\"operation\":\"1\"},"
				+ "{\"column\":\"UserID\",\"value\":\"U1002\",\"operation\":\"1\"}]}";
		JSONArray rows = ro(JNTV.queryCommonComplex("D_UserFans", f, "", "", 0, Integer.MAX_VALUE)).getJSONArray("D_UserFans");
		assertEquals(1, rows.length());
		assertEquals("主播小咚", rows.getJSONObject(0).getString("UserName"));

		ro(JNTV.followUser(fan, "U1002", JNTV.TYPE_CANCEL_FOCUS));
		assertEquals(fans, count("U1002", "FansCount"));
		assertEquals(0, count(fan, "FollowingCount"));
	}

	/** Sign-up as RegisterActivity does it (REST op, then model 10 on the new UserTable row); answers the login row. */
	private static JSONObject signUp(String prefix, String pwd) throws Exception {
		String name = prefix + UUID.randomUUID().toString().substring(0, 8);
		JSONObject json = new JSONObject().put("Email", name + "@example.com").put("UserPwd", pwd).put("UserName", name)
				.put("AppId", "YOUR_APP_ID").put("NeedConfirm", "1").put("FROM", "ANDROID");
		String userId = ro(rest("email_signin", json)).getString("UserId");
		JSONObject row = new JSONObject().put("RowKey", userId).put("Profile", "").put("FansCount", 0).put("Birthday", "");
		ro(JNTV.insertOrUpdate(new JSONObject().put("UserTable", row)));
		return ro(rest("signin", new JSONObject().put("UserName", name).put("UserPwd", pwd).put("AllInfo", "0")));
	}

	@Test
	public void signUpThenLogInWithRightAndWrongPassword() throws Exception {
		JSONObject row = signUp("new", "secret");
		LoginUser user = LoginUser.fromJSON(row, "secret");
		assertEquals(row.getString("RowKey"), user.getUserId());
		assertTrue(user.getUserName().startsWith("new"));
		assertNotEquals("", user.getRootDirGUID());

		JSONObject byMail = rest("signin", new JSONObject().put("UserName", user.getUserName() + "@example.com").put("UserPwd", "secret"));
		assertEquals(user.getUserId(), ro(byMail).getString("UserId"));
		JSONObject wrong = rest("signin", new JSONObject().put("UserName", user.getUserName()).put("UserPwd", "Secret"));
		assertEquals("-1", wrong.getString("ErrorCode"));
		assertEquals("用户名或密码错误", wrong.getString("ErrorString"));
		JSONObject again = rest("email_signin", new JSONObject().put("Email", "x@example.com").put("UserPwd", "p").put("UserName", user.getUserName()));
		assertEquals("-1", again.getString("ErrorCode"));
	}
}
