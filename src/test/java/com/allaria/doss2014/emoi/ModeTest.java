/*
 * Checks that the mode is followed in both directions. A mode icon sends its MD command, and the
 * speaker's report keeps the opened screen. The speaker's own mode button ends the open screen
 * with RESULT_OK, so that the home screen opens the other mode's screen. Back ends a screen and
 * starts nothing new.
 */
package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ModeTest extends SpeakerRun {

	/**
	 * Both sides must agree: the speaker's state and the mode that MainApplication stored from
	 * status 6.
	 */
	private void waitForMode(final int mode) throws Exception {
		phone.waitFor("mode " + mode, new Callable<Boolean>() {
			public Boolean call() {
				return speaker.mode() == mode && app.getCurMode() == mode;
			}
		});
	}

	@Test
	public void musicIconTurnsTheSpeakerToBluetoothAndOpensItsScreen() throws Exception {
		speaker.pressModeButton();
		waitForMode(MainApplication.CUR_MODE_TF);

		tapIcon(0);
		ActivityController<MusicMainActivity> screen = phone.open();
		// MD0001 is MD followed by the Bluetooth mode in four hex digits, as BT_TURN_TO_BLUETOOTH
		// formats it; the card's command is MD0003.
		waitForCommand("MD0001");
		waitForMode(MainApplication.CUR_MODE_BT);
		// The speaker's report names this screen's own mode, so the screen stays open.
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void cardIconTurnsTheSpeakerToTheCardAndItsScreenOpensThePlaylist() throws Exception {
		tapIcon(1);
		ActivityController<TF_MainActivity> screen = phone.open();
		waitForCommand("MD0003");
		waitForMode(MainApplication.CUR_MODE_TF);
		assertFalse(screen.get().isFinishing());

		screen.get().findViewById(R.id.tf_main_playlist_button).performClick();
		assertTrue(phone.open().get() instanceof play_listActivity);
	}

	@Test
	public void theOpenScreenFollowsTheSpeakersModeButton() throws Exception {
		tapIcon(0);
		ActivityController<Activity> screen = phone.open();
		speaker.pressModeButton();
		waitForMode(MainApplication.CUR_MODE_TF);
		assertTrue(screen.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		// Delivers the finished screen's result to home, which then starts the card screen that is
		// opened below.
		phone.close(screen, home.get());

		screen = phone.open();
		assertTrue(screen.get() instanceof TF_MainActivity);
		speaker.pressModeButton();
		waitForMode(MainApplication.CUR_MODE_BT);
		assertTrue(screen.get().isFinishing());
		phone.close(screen, home.get());
		assertTrue(phone.open().get() instanceof MusicMainActivity);
	}

	@Test
	public void backLeavesAModeScreenWithoutOpeningAnother() throws Exception {
		tapIcon(1);
		ActivityController<Activity> screen = phone.open();
		screen.get().findViewById(R.id.tf_main_back_button).performClick();
		assertTrue(screen.get().isFinishing());
		phone.close(screen, home.get());
		// The default RESULT_CANCELED left home nothing to open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
