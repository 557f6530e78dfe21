package com.prisatia.aEZLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-in loyalty service on a free loopback port, EZ_URL pointed at it, then the
 * app's launcher activity under Robolectric; prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The service starts before the launcher, so the activity's requests reach this address.
		System.out.println("Loyalty stand-in at " + Screens.service().url());
		System.out.println(Screens.describe(Screens.launchLauncher().get()));
	}
}
