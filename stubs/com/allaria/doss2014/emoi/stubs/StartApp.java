package com.allaria.doss2014.emoi.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.allaria.doss2014.emoi.MainActivity;
import com.allaria.doss2014.emoi.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: runs the app from its launcher in Robolectric with the speaker stand-in and the
 * phone, waits for the link, prints what it sees and saves the home screen as target/home.png.
 * The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		Speaker speaker = new Speaker("Morning", "Rain", "Harbour lights");
		speaker.pair();
		Phone phone = new Phone();
		ActivityController<MainActivity> home = phone.launch();
		System.out.println("Bluetooth off: the app asks " + phone.switchBluetoothOn(home.get()).getAction());
		phone.handOnServices();
		phone.waitFor("the link and the speaker's mode", new Callable<Boolean>() {
			public Boolean call() {
				return app.isSpp_status() && app.getCurMode() != MainApplication.CUR_MODE_NULL;
			}
		});
		System.out.println("link: up, to the speaker " + Speaker.ADDRESS);
		System.out.println("speaker's mode: " + app.getCurMode()
				+ (app.getCurMode() == MainApplication.CUR_MODE_BT ? " (Bluetooth)" : " (TF card)"));

		View decor = home.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("home screen: target/home.png");
	}
}
