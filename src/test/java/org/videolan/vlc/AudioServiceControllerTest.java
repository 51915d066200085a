package org.videolan.vlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.Media;
import org.videolan.vlc.interfaces.IAudioPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioServiceControllerTest {

	private static Media media(String name) {
		return new Media("http://host/" + name + ".mp3", 0, 0, -1, null, name, "", "", "", 0, 0, "", 0, 0);
	}

	@Test
	public void playlistPositionAndListeners() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		final int[] updates = new int[1];
		IAudioPlayer counter = new IAudioPlayer() {
			public void update() { updates[0]++; }
			public void updateProgress() {}
		};
		AudioServiceController c = AudioServiceController.getInstance();
		c.addAudioPlayer(counter);
		Media a = media("a"), b = media("b"), d = media("d");

		c.loadMedia(Arrays.asList(a, b, d), 1, false);
		assertEquals(b, c.getCurrentMedia());
		assertTrue(c.hasNext() && c.hasPrevious() && c.isPlaying());
		assertTrue(updates[0] > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, c.getLength());

		int before = updates[0];
		c.next();
		assertEquals(d.getLocation(), c.getCurrentMediaLocation());
		assertTrue(updates[0] > before);
		assertFalse(c.hasNext());
		c.next();
		assertEquals(d, c.getCurrentMedia());

		c.previous();
		c.previous();
		assertEquals(a, c.getCurrentMedia());
		assertFalse(c.hasPrevious());
		c.previous();
		assertEquals(a, c.getCurrentMedia());

		c.pause();
		assertFalse(c.isPlaying());
		c.play();
		shadowOf(Looper.getMainLooper()).idle();
		// a finished track moves on to the next one; the last one stops
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(b, c.getCurrentMedia());
		assertTrue(c.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(d, c.getCurrentMedia());
		assertFalse(c.isPlaying());

		// the controller is shared by later tests in this JVM
		c.removeAudioPlayer(counter);
		c.loadMedia(Collections.<Media>emptyList(), 0, false);
	}
}
