package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.allaria.doss2014.emoi.myutils.MyLightView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LightTest extends SpeakerRun {

	private MyLightView dial;

	private void waitForLevel(final int level) throws Exception {
		phone.waitFor("level " + level, new Callable<Boolean>() {
			public Boolean call() {
				// Both sides must agree: the speaker's level and the dial's.
				return speaker.light() == level && dial.getProgress() == level;
			}
		});
	}

	/** The app's commands 50, which set the level. */
	private List<Intent> levelsSent() {
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (intent.getIntExtra("cmd", -1) == 50)
				sent.add(intent);
		return sent;
	}

	@Test
	public void lightDialFollowsAndSetsTheSpeakersLevel() throws Exception {
		tapIcon(4);
		lightActivity screen = (lightActivity) phone.open().get();
		dial = (MyLightView) screen.findViewById(R.id.my_view);
		// Command 49 arrives as the text "1", since 49 is ASCII '1'.
		waitForCommand("1"); // 49 asks for the level
		waitForLevel(120);

		// a quarter turn clockwise on the ring, from its top to its right, in ten moves
		draw(dial);
		float width = dial.getWidth();
		// The dial's art is 1440 by 1942, so the height follows the width in that ratio.
		float height = width / 1440 * 1942;
		// At a width of 1440 this gives a ring centre of x = 565 + 154 = 719 and y = 857 + 154 =
		// 1011. The radius is (308 + 923) / 4 = 307.75, a quarter of the two sizes added together.
		float x = (int) (565f / 1440 * width) + (int) (308f / 1440 * width) / 2f;
		float y = (int) (857f / 1942 * height) + (int) (308f / 1942 * height) / 2f;
		float r = ((int) (308f / 1440 * width) + (int) (923f / 1440 * width)) / 4f;
		int sent = levelsSent().size();
		touch(dial, MotionEvent.ACTION_DOWN, x, y - r);
		for (int step = 1; step <= 10; step++) {
			// Ten steps of 9 degrees make the quarter turn.
			double angle = Math.toRadians(9 * step);
			touch(dial, MotionEvent.ACTION_MOVE, x + r * (float) Math.sin(angle), y - r * (float) Math.cos(angle));
			phone.idle();
			Thread.sleep(16);
		}
		touch(dial, MotionEvent.ACTION_UP, x + r, y);
		assertEquals(170, dial.getProgress());
		waitForLevel(170);
		// the drag sent its level once, on the lift
		assertEquals(sent + 1, levelsSent().size());
		assertArrayEquals(new byte[] { (byte) 170 }, levelsSent().get(sent).getByteArrayExtra("cmdData"));

		// A tap on the centre switches the light off (level 0), and a second tap brings back 170.
		tap(dial, x, y);
		waitForLevel(0);
		tap(dial, x, y);
		waitForLevel(170);
		// Command 48, which switches the light on or off, arrives as the text "0".
		assertTrue(speaker.receivedText().contains("0"));

		// a second drag lifts while the first one's level waits for its ack: the second level stays
		touch(dial, MotionEvent.ACTION_DOWN, x + r, y);
		touch(dial, MotionEvent.ACTION_MOVE, x, y - r);
		touch(dial, MotionEvent.ACTION_UP, x, y - r);
		touch(dial, MotionEvent.ACTION_DOWN, x, y - r);
		touch(dial, MotionEvent.ACTION_MOVE, x + r, y);
		touch(dial, MotionEvent.ACTION_UP, x + r, y);
		// Whatever the dial shows at the end must also reach the speaker.
		waitForLevel(dial.getProgress());

		// an icon that needs no scaling is drawn as it is
		Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.light_slider_ico);
		assertFalse(dial.zoomBitmap(icon, icon.getWidth(), icon.getHeight()).isRecycled());
	}
}
