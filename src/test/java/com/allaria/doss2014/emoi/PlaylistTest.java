package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.allaria.doss2014.emoi.stubs.Speaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends SpeakerRun {

	@Override
	protected Speaker newSpeaker() {
		String[] tracks = new String[300];
		for (int i = 0; i < tracks.length; i++)
			tracks[i] = "Track " + (i + 1);
		// A non-ASCII first title checks that the app decodes the UTF-8 title bytes the speaker
		// sends.
		tracks[0] = "晨光";
		return new Speaker(tracks);
	}

	@Test
	public void playlistShowsTheCardsTracksAndPlaysTheOneTapped() throws Exception {
		tapIcon(1);
		phone.open().get().findViewById(R.id.tf_main_playlist_button).performClick();
		final play_listActivity screen = (play_listActivity) phone.open().get();
		final ListView list = (ListView) screen.findViewById(R.id.playlist);

		screen.findViewById(R.id.getplaylist).performClick();
		phone.idle();
		// the first track arrives; a refresh while the rest is coming sends nothing
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// Spins until the speaker's thread has posted something, then runs one task only, so the
		// list is still incomplete.
		while (looper.isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(1);
		looper.runOneTask();
		// The flag is true while the list is still arriving; the wait below needs it false again,
		// with all 300 rows shown.
		assertTrue(app.isPlaylist_send_over());
		screen.findViewById(R.id.getplaylist).performClick();
		phone.waitFor("the whole list", new Callable<Boolean>() {
			public Boolean call() {
				return !app.isPlaylist_send_over() && list.getCount() == 300;
			}
		});
		assertEquals(1, Collections.frequency(speaker.receivedText(), "ak0114"));
		assertEquals("晨光", list.getItemAtPosition(0));
		assertEquals("Track 300", list.getItemAtPosition(299));

		list.performItemClick(null, 299, 0);
		// Position 299 is track 300, which is 0x12C in hex, hence SD012C.
		waitForCommand("SD012C");
		assertEquals(300, speaker.track());
		assertTrue(speaker.isPlaying() && screen.isFinishing());
	}
}
