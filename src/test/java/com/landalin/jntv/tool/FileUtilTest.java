package com.landalin.jntv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

	@Test
	public void jsonArraysAreJoinedFilteredSortedTaggedAndTrimmed() throws Exception {
		JSONArray page1 = new JSONArray("[{\"RowKey\":\"a\",\"F_SYZT\":\"2\",\"F_CRDATE\":\"2015-01-02\"},"
				+ "{\"RowKey\":\"b\",\"F_SYZT\":\"1\",\"F_CRDATE\":\"2015-03-01\"}]");
		JSONArray page2 = new JSONArray("[{\"RowKey\":\"c\",\"F_SYZT\":\"2\",\"F_CRDATE\":\"2015-02-01\"}]");

		// a list not loaded yet (null) is skipped, the pages keep their order
		JSONArray all = FileUtil.jsonArrayJoin(Arrays.asList(null, page1, page2));
		assertEquals("a,b,c", keys(all));

		// only approved rows stay; the input is left alone
		assertEquals("a,c", keys(FileUtil.jsonArrayFilterAny(all, "F_SYZT", "2")));
		assertEquals(3, all.length());

		// newest first, as ActivitySignUp takes index 0
		assertEquals("b,c,a", keys(FileUtil.jsonArraySort(all, "F_CRDATE", false)));
		assertEquals("a,b,c", keys(all));

		JSONArray tagged = FileUtil.jsonArraySetSomeField(all, "PlayDate", "2015-05-04");
		assertSame(all, tagged);
		assertEquals("2015-05-04", all.getJSONObject(2).getString("PlayDate"));

		FileUtil.jsonRemove(1, all);
		assertEquals("a,c", keys(all));
	}

	@Test
	public void emailAndMobileChecks() {
		assertTrue(FileUtil.isEmailAddress("zhang.san@mail.example.com"));
		assertFalse(FileUtil.isEmailAddress("zhangsan@mail"));
		assertFalse(FileUtil.isEmailAddress("zhang san@mail.com"));
		assertFalse(FileUtil.isEmailAddress(""));

		assertTrue(FileUtil.isMobileNumber("13812345678"));
		assertFalse(FileUtil.isMobileNumber("1381234567"));
		assertFalse(FileUtil.isMobileNumber("23812345678"));
		assertFalse(FileUtil.isMobileNumber("1381234567a"));
	}

	@Test
	public void weekdayOfProgramDate() {
		assertEquals("星期一", FileUtil.convert2WeekInLocal("2024-01-01"));
		assertEquals("星期日", FileUtil.convert2WeekInLocal("2024-03-03"));
		assertEquals("星期六", FileUtil.convert2WeekInLocal("2000-01-01"));
	}

	private static String keys(JSONArray array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			sb.append(i > 0 ? "," : "").append(array.optJSONObject(i).optString("RowKey"));
		}
		return sb.toString();
	}
}
