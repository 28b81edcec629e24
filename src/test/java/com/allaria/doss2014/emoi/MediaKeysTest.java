/*
 * Sends media key presses through the app and checks, in order, the text commands that reach the
 * simulated speaker.
 */
package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MediaKeysTest extends SpeakerRun {

	/**
	 * Waits until the speaker holds at least the given number of commands, so each press is
	 * delivered before the next one is made.
	 */
	private void press(int keyCode, final int received) throws Exception {
		phone.pressMediaKey(keyCode);
		phone.waitFor(received + " commands", new Callable<Boolean>() {
			public Boolean call() {
				return speaker.receivedText().size() >= received;
			}
		});
	}

	@Test
	public void mediaKeyDownsReachTheSpeaker() throws Exception {
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1);
		assertTrue(speaker.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 2);
		assertEquals(2, speaker.track());
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 3);
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 4);
		assertEquals(3, speaker.track());
		// The headset key maps to the same play/pause command, so it stops the playback that the
		// first press started.
		press(KeyEvent.KEYCODE_HEADSETHOOK, 5);
		assertFalse(speaker.isPlaying());
		assertEquals(Arrays.asList("PP0000", "NX0000", "PV0000", "PV0000", "PP0000"), speaker.receivedText());
	}
}
