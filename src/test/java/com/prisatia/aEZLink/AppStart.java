package com.prisatia.aEZLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: launches the app's launcher activity under Robolectric and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.out.println(Screens.describe(Screens.launchLauncher()));
	}
}
