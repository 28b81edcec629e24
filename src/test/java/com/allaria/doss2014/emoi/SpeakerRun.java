package com.allaria.doss2014.emoi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.allaria.doss2014.emoi.stubs.Phone;
import com.allaria.doss2014.emoi.stubs.Speaker;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * A run of the app from its launcher with the speaker stand-in and the phone: when a test begins,
 * Bluetooth was switched on, MainService runs and its link has brought the speaker's mode.
 */
public abstract class SpeakerRun {

	protected MainApplication app;
	protected Speaker speaker;
	protected Phone phone;
	protected ActivityController<MainActivity> home;

	/**
	 * Three tracks by default; subclasses override this for other card contents.
	 */
	protected Speaker newSpeaker() {
		return new Speaker("Morning", "Rain", "Harbour lights");
	}

	@Before
	public void linkUp() throws Exception {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		// Pairing comes before launch, so the speaker is bonded and already serving when the app
		// starts.
		speaker = newSpeaker();
		speaker.pair();
		phone = new Phone();
		home = phone.launch();
		// launch() leaves Bluetooth off, so this answers the app's request to enable it before the
		// services are handed on.
		phone.switchBluetoothOn(home.get());
		phone.handOnServices();
		// Fails after the phone's time limit if the app never learns the mode.
		phone.waitFor("the speaker's mode", new Callable<Boolean>() {
			public Boolean call() {
				return app.getCurMode() == speaker.mode();
			}
		});
	}

	/** Runs the looper until the speaker has received the text command. */
	protected void waitForCommand(final String command) throws Exception {
		phone.waitFor(command, new Callable<Boolean>() {
			public Boolean call() {
				return speaker.receivedText().contains(command);
			}
		});
	}

	/** Draws the view, which builds its bitmaps on its first draw, into a bitmap. */
	protected static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	protected void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		// Runs what the click posted to the main looper before the test goes on.
		phone.idle();
	}

	/** The centre of a home icon: key 0 music, 1 card, 2 Bluetooth, 3 timer, 4 light. */
	protected static float[] iconCentre(View mainView, int key) {
		// Each pair is the top-left corner of an icon, as fractions of the screen; every icon is
		// 0.18669131 wide and 0.10520833 high.
		float[][] corners = { { 0.14325324f, 0.48645833f }, { 0.14325324f, 0.68958336f },
				{ 0.68391865f, 0.48645833f }, { 0.41312385f, 0.68958336f }, { 0.41312385f, 0.48645833f } };
		float width = mainView.getWidth();
		// The height comes from the 1082x1920 layout, not from getHeight(). For example, at width
		// 1082, key 1 centres at (256, 1425).
		float height = width / 1082.0f * 1920.0f;
		return new float[] { (corners[key][0] + 0.18669131f / 2) * width,
				(corners[key][1] + 0.10520833f / 2) * height };
	}

	/** Taps a home icon, drawing the home screen first. */
	protected void tapIcon(int key) {
		View mainView = home.get().findViewById(R.id.mainView);
		draw(mainView);
		float[] centre = iconCentre(mainView, key);
		tap(mainView, centre[0], centre[1]);
	}
}
