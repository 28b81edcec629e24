/*
 * Runs the app from launch. The home screen asks to switch Bluetooth on, and the service links to
 * the paired speaker and reports status 14 and the speaker's mode. The five icons are drawn in
 * their colours with titles, and each tap sends its command, if it has one, and opens its screen.
 * Native graphics mode lets the drawn pixels be read back from the bitmap.
 */
package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;

import com.allaria.doss2014.emoi.myutils.myMainView;
import com.allaria.doss2014.emoi.stubs.Phone;
import com.allaria.doss2014.emoi.stubs.Speaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends SpeakerRun {

	@Override
	public void linkUp() {
		// this test starts the app itself
	}

	@Test
	public void homeSwitchesBluetoothOnLinksAndOpensEachIcon() throws Exception {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		final List<Integer> codes = new ArrayList<Integer>();
		// The receiver is registered before launch so that status 14, which is sent once when the
		// link comes up, is not missed.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getIntExtra("status_change_code", -1));
			}
		}, new IntentFilter("com.allaria.doss2014.emoi.send_status"));
		speaker = new Speaker("Morning");
		speaker.pair();
		phone = new Phone();
		home = phone.launch();

		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, phone.switchBluetoothOn(home.get()).getAction());
		assertTrue(phone.handOnServices() != null);
		// The service sends status 14 once the socket is connected. The mode comes from the
		// speaker's status 6 report.
		phone.waitFor("status 14 and the speaker's mode", new Callable<Boolean>() {
			public Boolean call() {
				return codes.contains(14) && app.getCurMode() == MainApplication.CUR_MODE_BT;
			}
		});

		View mainView = home.get().findViewById(R.id.mainView);
		Bitmap screen = draw(mainView);
		int[] colours = { Color.rgb(0x2E, 0x9E, 0x44), Color.rgb(0xEF, 0x7D, 0x00),
				Color.rgb(0x1E, 0x6F, 0xE8), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0xE8, 0xB4, 0x00) };
		for (int key = 0; key < 5; key++) {
			float[] c = iconCentre(mainView, key);
			assertEquals("icon " + key, colours[key], screen.getPixel((int) c[0], (int) c[1]));
			// Each title is looked for 13% of the view's width below the centre of its icon.
			assertTrue("title " + key, hasText(screen, (int) c[0], (int) (c[1] + mainView.getWidth() * 0.13f)));
		}
		// an icon that needs no scaling is drawn as it is
		Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.bt_ico);
		assertFalse(((myMainView) mainView).zoomBitmap(icon, icon.getWidth(), icon.getHeight()).isRecycled());

		Application application = RuntimeEnvironment.getApplication();
		String[] opens = { MusicMainActivity.class.getName(), TF_MainActivity.class.getName(), null,
				AlarmActivity.class.getName(), lightActivity.class.getName() };
		// Lists, per icon, what it sends, with null for nothing. Key 3 sends the plain command 51,
		// which asks for the alarm table, and the mode icons send their cmdIndex.
		Object[] sent = { MainService.BT_cmd_index.BT_TURN_TO_BLUETOOTH, MainService.BT_cmd_index.BT_TURN_TO_TF,
				null, 51, null };
		for (int key = 0; key < 5; key++) {
			int commands = commands(application).size();
			tapIcon(key);
			List<Intent> after = commands(application);
			Intent started = shadowOf(application).getNextStartedActivity();
			if (sent[key] == null) {
				// With no command expected, the count of command broadcasts must not have grown.
				assertEquals(commands, after.size());
			} else {
				Intent cmd = after.get(commands);
				// Key 3's command is read from the int extra cmd and the others from cmdIndex. The
				// boxed 51 compares equal to the boxed int.
				assertEquals(sent[key], key == 3 ? cmd.getIntExtra("cmd", 0) : cmd.getSerializableExtra("cmdIndex"));
			}
			// Key 2 opens the system Bluetooth settings rather than one of the app's screens.
			if (opens[key] == null)
				assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started.getAction());
			else
				assertEquals(opens[key], started.getComponent().getClassName());
		}
	}

	/**
	 * Keeps, in sending order, only the broadcasts with the command action, so index commands is
	 * the first one sent after the tap.
	 */
	private static List<Intent> commands(Application application) {
		List<Intent> commands = new ArrayList<Intent>();
		for (Intent intent : shadowOf(application).getBroadcastIntents())
			if ("com.allaria.doss2014.emoi.BluetoothChat".equals(intent.getAction()))
				commands.add(intent);
		return commands;
	}

	/** Whether a row of the screen holds dark title text around x. */
	private static boolean hasText(Bitmap screen, int x, int y) {
		// Scans 41 by 25 pixels around (x, y) and stops at the first pixel whose red is below 140.
		// Coordinates outside the bitmap make getPixel throw.
		for (int dy = -12; dy <= 12; dy++)
			for (int dx = -20; dx <= 20; dx++)
				if (Color.red(screen.getPixel(x + dx, y + dy)) < 140)
					return true;
		return false;
	}
}
