/*
 * Checks the app's start flow: a first launch goes from the welcome screen through the guide to
 * the main screen with only the find tab shown, and after a login a second launch skips the guide.
 * Last, a recreated main screen must still hold exactly four fragments.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.landalin.jntv.tool.LoginUtils;

import backend.Backend;
import host.AppHost;
import host.HostRunner;

/** A1: the app starts from its launcher against the replacement server. */
@RunWith(HostRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void server() {
		Backend.startForTests();
	}

	@Test
	public void firstLaunchGoesThroughTheGuideToTheFindTabAndTheNextStraightToMain() throws Exception {
		assertTrue(AppHost.launch() instanceof WelcomeActivity);
		Activity guide = AppHost.follow(3000);
		assertTrue(guide instanceof GuideActivity);
		AppHost.tapText(guide, "立即体验");
		Activity main = AppHost.follow(500);
		assertTrue(main instanceof MainActivity);
		boolean findShown = false;
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			// findShown records that the find fragment is visible; the assert makes every other
			// fragment hidden.
			findShown |= f instanceof FindFragment && f.isVisible();
			assertTrue(f instanceof FindFragment || f.isHidden());
		}
		assertTrue(findShown);

		// With a user logged in, the welcome screen is expected to lead straight to the main
		// screen.
		AppHost.logIn("U1003", "123456");
		assertTrue(AppHost.launch() instanceof WelcomeActivity);
		main = AppHost.follow(3000);
		assertTrue(main instanceof MainActivity);
		assertTrue(LoginUtils.isSomeoneLogin(main));
		// turned, the main screen keeps its four tabs
		FragmentActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		// recreate rebuilds the activity, and four fragments means the tabs were restored rather
		// than added again.
		assertEquals(4, turned.getSupportFragmentManager().getFragments().size());
	}
}
