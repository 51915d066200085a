package com.landalin.jntv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeCountTest {

	@Test
	public void buttonCountsDownThenIsEnabledAgain() {
		Button button = new Button(RuntimeEnvironment.getApplication());
		new TimeCount(3000, 1000L, button, "重新发送", "再次获取验证码").start();

		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(button.isEnabled());
		assertEquals("重新发送(3)", button.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("重新发送(2)", button.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(button.isEnabled());
		assertEquals("再次获取验证码", button.getText().toString());
	}
}
