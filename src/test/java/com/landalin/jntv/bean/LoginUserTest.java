package com.landalin.jntv.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.landalin.jntv.tool.LoginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginUserTest {

	@Test
	public void loginIsSavedReadBackAndClearedToAnEmptyUser() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences sp = ctx.getSharedPreferences("login", 0);

		// nobody logged in: a user with id "", never null
		LoginUser none = LoginUser.fromLocal(sp);
		assertEquals("", none.getUserId());
		assertFalse(none.isVip());
		assertFalse(LoginUtils.isSomeoneLogin(ctx));

		JSONObject row = new JSONObject("{\"UserId\":\"u42\",\"UserName\":\"小明\",\"Profile\":\"g-photo\","
				+ "\"UserType\":\"1\",\"CategoryList\":\"3,7\",\"RootDirGuid\":\"g-root\"}");
		LoginUser.saveToLocal(sp, LoginUser.fromJSON(row, "secret"));
		assertTrue(LoginUtils.isSomeoneLogin(ctx));

		LoginUser back = LoginUser.fromLocal(ctx.getSharedPreferences("login", 0));
		assertEquals("u42", back.getUserId());
		assertEquals("小明", back.getUserName());
		assertEquals("g-photo", back.getUserPhoto());
		assertEquals("secret", back.getPassword());
		assertEquals("g-root", back.getRootDirGUID());
		assertEquals("3,7", back.getCategoryList());
		assertTrue(back.isVip());

		LoginUtils.clearLogin(ctx);
		assertEquals("", LoginUser.fromLocal(sp).getUserId());
	}
}
