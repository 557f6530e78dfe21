package com.prisatia.aEZLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherWritesBrandedDefaultsAndHidesUnsetMenus() throws Exception {
		Activity main = Screens.launchLauncher().get();

		SharedPreferences settings = main.getSharedPreferences("DATAEZLINK", Context.MODE_PRIVATE);
		assertEquals("0", settings.getString("merchSettingsKeyboard", null));
		assertEquals("", settings.getString("merchSettingsPassword", null));
		assertEquals("Y", settings.getString("merchSettingsLOLMemAdd", null));

		Menu menu = shadowOf(main).getOptionsMenu();
		assertTrue(menu.findItem(R.id.action_settings).isVisible());
		assertTrue(menu.findItem(R.id.action_help2).isVisible());
		assertTrue(menu.findItem(R.id.action_terms).isVisible());
		assertFalse(menu.findItem(R.id.menu_itemgc).isVisible());
		assertFalse(menu.findItem(R.id.menu_itemlol).isVisible());
	}
}
