package com.landalin.jntv.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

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
			findShown |= f instanceof FindFragment && f.isVisible();
			assertTrue(f instanceof FindFragment || f.isHidden());
		}
		assertTrue(findShown);

		assertTrue(AppHost.launch() instanceof WelcomeActivity);
		assertTrue(AppHost.follow(3000) instanceof MainActivity);
	}
}
