/*
 * Base activity that locks orientation, builds a shared options menu and offers input helpers to
 * its screens. Before super.onCreate it applies a forced-portrait setting or forces large screens
 * to landscape. The menu's gift card and loyalty items show or hide from flags in the preferences
 * file named by EZ_SHAREDNAME, and onResume rebuilds the menu so flag changes show. Item
 * selections open the matching screens, and attaching a hardware keyboard brings up the input
 * method picker.
 */
package com.prisatia.aEZLink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class EZActivity extends FragmentActivity {

	static Boolean isSet = false;
	static Boolean isSet2 = false;
	int clickedrow = 0;
	String memNumberUse = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		RRSetupInfo mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(this);


		// A merchant setting of "Y" forces user portrait; any other value leaves orientation alone
		// except on large screens.
		if (mySetupInfo.merchSettingsLOLForcePortrait.equals("Y")) {
				try{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
				} catch (Exception ex){
				}
		} else {
			// Masks out the size bits of screenLayout, so large and extra-large screens are forced
			// to landscape.
			if ((getApplicationContext().getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK) >=
					Configuration.SCREENLAYOUT_SIZE_LARGE) {
				if (getApplicationContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}

		// Orientation is requested before the superclass creates the window.
		super.onCreate(savedInstanceState);

		int density = getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				break;
			case DisplayMetrics.DENSITY_HIGH:
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				break;
			case DisplayMetrics.DENSITY_TV:
				break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The menu follows the saved flags, which setup may have changed while this screen was away.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		// Compares against the literal default, so a build that renames EZ_SHAREDNAME before this
		// runs shows a Contact item instead.
		if (!EZConstants.StringConstant.EZ_SHAREDNAME.value().equals("REPEATREWARDSEZLINK")){
			// Other builds show a contact entry instead
			menu.findItem(R.id.menu_itemrr).setTitle("Contact");
			menu.findItem(R.id.menu_itemrr).setIcon(R.drawable.contact_30x30);
		}


		try {
			// Reading the file named by EZ_SHAREDNAME keeps each build's flags apart.
			SharedPreferences settings = getApplicationContext().getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), Context.MODE_PRIVATE);
			// A missing flag defaults to "N", so the item stays hidden until setup stores another
			// value.
			if (settings.getString("allowGiftCard", "N").equals("N")) {
				menu.findItem(R.id.menu_itemgc).setVisible(false);
			} else {
				menu.findItem(R.id.menu_itemgc).setVisible(true);
			}

			if (settings.getString("allowLoyalty", "N").equals("N")) {
				menu.findItem(R.id.menu_itemlol).setVisible(false);
			} else {
				menu.findItem(R.id.menu_itemlol).setVisible(true);
			}

			// Merchant 30027 gets a demo title.
			if (settings.getString("merchantID", "").equals("30027")){
				this.setTitle("EZLink Demo");
			}
		} catch (Exception ex) {
		}


		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; anything else falls through to the superclass result.
		boolean retVal = true;
		if (item.getItemId() == android.R.id.home) {
			// The home button closes this screen rather than opening a parent.
			finish();
		} else if (item.getItemId() == R.id.menu_itemlol) {
			startActivity(new Intent(this, EZLOLTranAdd.class));
		} else if (item.getItemId() == R.id.menu_itemgc) {
			startActivity(new Intent(this, EZGCHome.class));
		} else if (item.getItemId() == R.id.menu_itemrr) {
			startActivity(new Intent(this, EZRRInfo.class));
		} else if (item.getItemId() == R.id.action_settings) {
			// The settings action opens MainActivity.
			startActivity(new Intent(this, MainActivity.class));
		} else if (item.getItemId() == R.id.action_help2) {
			startActivity(new Intent(this, EZHelp.class));
		} else if (item.getItemId() == R.id.action_terms) {
			startActivity(new Intent(this, EZTerms.class));
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	protected void hideKeyboard(View view)
	{
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the window that holds the given view.
		in.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}


	// Strips the track start sentinel ';' and end sentinel '?' from swiped card data
	public String cleanCardData(String myCardInfo){
		String returnCardInfo = myCardInfo;
		// Trimming first keeps surrounding whitespace from hiding the sentinels: " ;1234? "
		// becomes "1234". At most one sentinel is removed from each end.
		returnCardInfo = returnCardInfo.trim();

		if (returnCardInfo.startsWith(";")){
			returnCardInfo = returnCardInfo.substring(1);
		}
		if (returnCardInfo.endsWith("?")){
			returnCardInfo = returnCardInfo.substring(0,returnCardInfo.length()-1);
		}

		return returnCardInfo.trim();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Runs only when a hardware keyboard becomes available; the toast explains, then the
		// picker lets the user switch.
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Toast.makeText(
					this,
					"Barcode Scanner detected. Please turn OFF Hardware/Physical keyboard to enable softkeyboard to function.",
					Toast.LENGTH_LONG).show();
			// Let the user turn off the hardware keyboard by invoking a keyboard select menu
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showInputMethodPicker();
		}
	}


}
