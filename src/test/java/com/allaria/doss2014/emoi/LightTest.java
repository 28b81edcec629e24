package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.allaria.doss2014.emoi.myutils.MyLightView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LightTest extends SpeakerRun {

	private MyLightView dial;

	private void waitForLevel(final int level) throws Exception {
		phone.waitFor("level " + level, new Callable<Boolean>() {
			public Boolean call() {
				return speaker.light() == level && dial.getProgress() == level;
			}
		});
	}

	@Test
	public void lightDialFollowsAndSetsTheSpeakersLevel() throws Exception {
		tapIcon(4);
		lightActivity screen = (lightActivity) phone.open().get();
		dial = (MyLightView) screen.findViewById(R.id.my_view);
		waitForCommand("1"); // 49 asks for the level
		waitForLevel(120);

		// a quarter turn clockwise on the ring, from its top to its right
		draw(dial);
		float width = dial.getWidth();
		float height = width / 1440 * 1942;
		float x = (int) (565f / 1440 * width) + (int) (308f / 1440 * width) / 2f;
		float y = (int) (857f / 1942 * height) + (int) (308f / 1942 * height) / 2f;
		float r = ((int) (308f / 1440 * width) + (int) (923f / 1440 * width)) / 4f;
		touch(dial, MotionEvent.ACTION_DOWN, x, y - r);
		touch(dial, MotionEvent.ACTION_MOVE, x + r, y);
		touch(dial, MotionEvent.ACTION_UP, x + r, y);
		waitForLevel(173);
		assertEquals(50, speaker.lastReceived()[0]);

		tap(dial, x, y);
		waitForLevel(0);
		tap(dial, x, y);
		waitForLevel(173);
		assertTrue(speaker.receivedText().contains("0"));
	}
}
