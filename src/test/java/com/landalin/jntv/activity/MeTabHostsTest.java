package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.photoview.demo.image.ImagePagerActivity;

/** E8/E9/E11 tab hosts of the Me menu, the private-letter box, and B1's image pager. */
@RunWith(RobolectricTestRunner.class)
public class MeTabHostsTest {

	static {
		backend.Backend.startForTests();
	}

	private static void assertTabs(Class<? extends FragmentActivity> host, String title, String[] tabs, Class<?>... pages) {
		FragmentActivity a = Robolectric.buildActivity(host).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, ((TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(tabs[i], pager.getAdapter().getPageTitle(i));
			Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			assertTrue(pages[i].isInstance(page));
			assertNotNull(page.getView());
		}
	}

	@Test
	public void commentAtMeAndDownloadShowTheirTwoTabs() {
		assertTabs(CommentActivity.class, "评论", new String[] { "我评论的", "评论我的" },
				SentCommentFragment.class, RsvCommentFragment.class);
		assertTabs(AtMeActivity.class, "@我", new String[] { "@我的", "我@的" }, AtMeFragment.class, AtOtherFragment.class);
		assertTabs(DownloadActivity.class, "下载", new String[] { "下载中", "已下载" },
				DownloadingListFragment.class, DownloadedListFragment.class);
	}

	@Test
	public void privateLetterTabsSwitchBetweenInboxAndOutbox() {
		Private_LetterActivity a = Robolectric.buildActivity(Private_LetterActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content3) instanceof RsvPrivateLetterFragment);
		a.findViewById(R.id.tv_num3_title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content3) instanceof SentPrivateLetterFragment);
	}

	@Test
	public void imagePagerOpensAtTheTappedImage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
		intent.putExtra("image_urls", new String[] { "http://127.0.0.1:1/a", "http://127.0.0.1:1/b", "http://127.0.0.1:1/c" });
		intent.putExtra("image_index", 2);
		ImagePagerActivity a = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}
}
