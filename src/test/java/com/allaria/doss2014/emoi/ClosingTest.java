/*
 * Destroying the home screen must close the Bluetooth link and leave the service stopped by its
 * own stopSelf, which MainService calls on the STOP action.
 */
package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ClosingTest extends SpeakerRun {

	@Test
	public void closingTheHomeScreenEndsTheLinkAndStopsTheService() throws Exception {
		home.pause().stop().destroy();
		// MainActivity stopped the service and then sent the action STOP
		MainService stopped = phone.handOnServices();
		phone.waitFor("the link's end", new Callable<Boolean>() {
			public Boolean call() {
				return speaker.linkEnded();
			}
		});
		// close() clears MainApplication's link flag when it shuts the socket.
		assertFalse(app.isSpp_status());
		assertTrue(shadowOf(stopped).isStoppedBySelf());
	}
}
