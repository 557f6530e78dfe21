/*
 * Checks the launcher activity on a first start and with a stored logo. A first launch writes
 * default values into the "DATAEZLINK" preferences and hides the gift card and loyalty menu items.
 * A PNG written to the external files directory and named in the preferences must end up as a logo
 * bitmap that is not recycled.
 */
package com.prisatia.aEZLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherWritesBrandedDefaultsAndHidesUnsetMenus() throws Exception {
		Activity main = Screens.launchLauncher().get();

		SharedPreferences settings = main.getSharedPreferences("DATAEZLINK", Context.MODE_PRIVATE);
		// Defaults are read with a null fallback, so a missing key fails the assertion instead of
		// matching.
		assertEquals("0", settings.getString("merchSettingsKeyboard", null));
		assertEquals("", settings.getString("merchSettingsPassword", null));
		assertEquals("Y", settings.getString("merchSettingsLOLMemAdd", null));

		Menu menu = shadowOf(main).getOptionsMenu();
		assertTrue(menu.findItem(R.id.action_settings).isVisible());
		assertTrue(menu.findItem(R.id.action_help2).isVisible());
		assertTrue(menu.findItem(R.id.action_terms).isVisible());
		// On a fresh launch only the settings, help and terms items show; the gift card and
		// loyalty items are hidden.
		assertFalse(menu.findItem(R.id.menu_itemgc).isVisible());
		assertFalse(menu.findItem(R.id.menu_itemlol).isVisible());
	}

	@Test
	public void storedLogoAlreadyAtItsShownWidthStaysDrawable() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DisplayMetrics metrics = new DisplayMetrics();
		context.getSystemService(WindowManager.class).getDefaultDisplay().getMetrics(metrics);
		// Width is widthPixels / 2.3, truncated to int: a 1080-pixel display gives 1080 / 2.3 =
		// 469.56, so 469.
		ImageIO.write(new BufferedImage((int) (metrics.widthPixels / 2.3), 40, BufferedImage.TYPE_INT_RGB), "png",
				new File(context.getExternalFilesDir(null), "logo.png"));
		// Only the file name is stored. commit() writes synchronously, so the value is in place
		// before the launcher starts.
		context.getSharedPreferences("DATAEZLINK", Context.MODE_PRIVATE).edit().putString("merchantwl_image", "logo.png").commit();

		ImageView logo = Screens.launchLauncher().get().findViewById(R.id.activity_main_logo);
		// The drawable's bitmap must still be usable after launch. A recycled bitmap fails this
		// check.
		assertFalse(((BitmapDrawable) logo.getDrawable()).getBitmap().isRecycled());
	}
}
