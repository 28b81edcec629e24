package com.allaria.doss2014.emoi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.allaria.doss2014.emoi.MainActivity;
import com.allaria.doss2014.emoi.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

/**
 * The phone's part of a run, which Robolectric leaves to its caller: it answers the app's request
 * to switch Bluetooth on as a user would, starts and stops MainService from the app's own intents
 * and hands its binder to bindService, opens the screens that the app starts and hands their
 * results back, and runs the main looper until a condition holds.
 */
public class Phone {

	private static final long TIME_LIMIT_MS = 10000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private ServiceController<MainService> service;
	private int startId = 0;

	/**
	 * Starts the app from the launcher, with Bluetooth off.
	 */
	public ActivityController<MainActivity> launch() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return home;
	}

	/**
	 * Answers the app's request to switch Bluetooth on as a user would, and returns that request.
	 */
	public Intent switchBluetoothOn(Activity home) {
		Intent request = shadowApp.getNextStartedActivity();
		if (request != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.getAction())) {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
			idle();
		}
		return request;
	}

	/**
	 * Hands on what the app asked of MainService: stops first, then starts, as they came.
	 */
	public MainService handOnServices() {
		while (shadowApp.getNextStoppedService() != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			// as the system does: an intent goes to the service that the manifest declares for it
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null || !MainService.class.getName().equals(info.serviceInfo.name))
				continue;
			if (service == null) {
				service = Robolectric.buildService(MainService.class, intent).create();
				shadowApp.setComponentNameAndServiceForBindService(
						new ComponentName(app, MainService.class), service.get().onBind(intent));
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		idle();
		return service == null ? null : service.get();
	}

	/**
	 * Opens the screen that the app started last.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> ActivityController<T> open() throws ClassNotFoundException {
		Intent intent = shadowApp.getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return screen;
	}

	/**
	 * Closes a screen that finished and hands its result to the screen that opened it for one.
	 */
	public void close(ActivityController<? extends Activity> screen, Activity opener) {
		Activity activity = screen.get();
		screen.pause().stop().destroy();
		if (opener != null) {
			shadowOf(opener).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		}
		idle();
	}

	/**
	 * A media key pressed and let go, as the system hands it to the registered receiver.
	 */
	public void pressMediaKey(int keyCode) {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, and fails past the time limit.
	 */
	public void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIME_LIMIT_MS;
		while (true) {
			idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}
}
