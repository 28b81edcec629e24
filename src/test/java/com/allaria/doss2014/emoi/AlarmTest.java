/*
 * Drives the alarm screen against the simulated speaker. The speaker's table appears on the
 * screen, an edit goes back to the speaker, and a status 14 makes the screen ask for the table
 * again. A screen built with no table from the speaker keeps its defaults.
 */
package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends SpeakerRun {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity screen, int id) {
		return ((Switch) screen.findViewById(id)).isChecked();
	}

	@Test
	public void alarmScreenShowsTheSpeakersTableAndSendsItBack() throws Exception {
		tapIcon(3);
		final Activity screen = phone.open().get();
		// The table arrives only after the screen has opened, so the first title is waited for
		// before the others are read.
		phone.waitFor("the speaker's table", new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.alarm1_time_title).equals("6:45 am");
			}
		});
		assertEquals("7:15 am", text(screen, R.id.alarm2_time_title));
		assertEquals("7:00 pm", text(screen, R.id.auto_light_on_title));
		assertEquals("11:00 pm", text(screen, R.id.auto_light_off_title));
		assertEquals("5:30 am", text(screen, R.id.auto_music_on_title));
		assertEquals("5:30 pm", text(screen, R.id.auto_music_off_title));
		assertTrue(checked(screen, R.id.alarm1_switch) && checked(screen, R.id.auto_light_switch));
		assertFalse(checked(screen, R.id.alarm2_switch) || checked(screen, R.id.auto_music_switch));

		screen.findViewById(R.id.alarm2_time_button).performClick();
		TimePicker picker = (TimePicker) screen.findViewById(R.id.alarm2_time);
		picker.setCurrentHour(21);
		picker.setCurrentMinute(5);
		screen.findViewById(R.id.alarm2_switch).performClick();
		// Each alarm takes three bytes: hour, minute, switch. Byte 5 is alarm 2's switch, which is
		// 0xFF when on and 0 when off, as the other entries show. Its bit 7 therefore marks the
		// arrival of the new table.
		phone.waitFor("the new table", new Callable<Boolean>() {
			public Boolean call() {
				return (speaker.alarms()[5] & 0x80) != 0;
			}
		});
		// Only alarm 2 has changed, to 21:05 and switched on; the other entries are as the speaker
		// sent them. The picker's hour 21 shows as 9:05 pm.
		byte[] table = { 6, 45, (byte) 0xFF, 21, 5, (byte) 0xFF, 19, 0, (byte) 0xFF, 23, 0, (byte) 0xFF, 5, 30, 0, 17, 30, 0 };
		assertArrayEquals(table, speaker.alarms());
		assertEquals("9:05 pm", text(screen, R.id.alarm2_time_title));

		// status 14 (the link is up) makes the screen ask again, and the speaker answers with its table
		int asked = speaker.receivedText().size();
		app.sendBroadcast(new Intent("com.allaria.doss2014.emoi.send_status").putExtra("status_change_code", 14));
		phone.waitFor("the question", new Callable<Boolean>() {
			public Boolean call() {
				return speaker.lastReceived()[0] == 51;
			}
		});
		// Exactly one command, the 51 that asks for the table, followed the status.
		assertEquals(asked + 1, speaker.receivedText().size());
	}

	@Test
	public void aTableTheSpeakerHasNotSentLeavesTheDefaults() {
		// The speaker has sent no table here, so the service still holds its 0xFF fill. The screen
		// therefore keeps its layout's times and an unchecked switch.
		Activity screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		phone.idle();
		assertEquals("6:30 am", text(screen, R.id.alarm1_time_title));
		assertEquals("5:30 pm", text(screen, R.id.auto_light_off_title));
		assertFalse(checked(screen, R.id.alarm1_switch));
	}
}
