/*
 * Runs the station's start screen. onCreate seeds default station settings in the app's shared
 * preferences when any of three keys is missing, then chooses a logo. The logo is either the
 * bundled logo view or a merchant image loaded from the app's external files directory, scaled to
 * part of the screen width. Each onResume records this screen in the RRHolder singleton, reads the
 * saved password and merchantID, and rebinds the two buttons. The password used by the setup
 * button's check is captured at resume time, so a changed password takes effect from the next
 * resume.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

@SuppressWarnings("ALL")
public class MainActivity extends EZActivity {
	/**
	 * Set to this in onCreate and used only for findViewById calls.
	 */
	Activity myACT;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		myACT = this;

		// if no settings - save them
		boolean saveNewSettings = false;
		SharedPreferences settings;
		// If even one of the three checked keys is absent, all eleven defaults below are written.
		// Present keys are overwritten too, so a store missing only merchSettingsPassword also has
		// its keyboard and camera values reset to "0".
		settings = this.getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), Context.MODE_PRIVATE);
		if (!settings.contains("merchSettingsKeyboard")) saveNewSettings = true;
		if (!settings.contains("merchSettingsCamera")) saveNewSettings = true;
		if (!settings.contains("merchSettingsPassword")) saveNewSettings = true;
		if (saveNewSettings) {
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putString("merchSettingsKeyboard", "0");
			prefEditor.putString("merchSettingsCamera", "0");
			prefEditor.putString("merchSettingsPassword", "");
			prefEditor.putString("merchSettingsLOLViewMem", "Y");
			prefEditor.putString("merchSettingsLOLViewCert", "Y");
			prefEditor.putString("merchSettingsLOLViewPromo", "Y");
			prefEditor.putString("merchSettingsCardSwiper", "N");
			prefEditor.putString("merchSettingsLOLTranReceipt", "N");
			prefEditor.putString("merchSettingsLOLTranEmailAdd", "N");
			prefEditor.putString("merchSettingsLOLMemAdd", "Y");
			prefEditor.putString("merchSettingsLOLMemMod", "Y");
			prefEditor.commit();
		}

		// Hidden first. When no merchantwl_image name is stored the view stays INVISIBLE and keeps
		// its space. When a name is stored but no bitmap decodes, it becomes GONE instead.
		myACT.findViewById(R.id.activity_main_logo).setVisibility(View.INVISIBLE);
		if (EZConstants.StringConstant.EZ_SHAREDNAME.value().equals("REPEATREWARDSEZLINK")) {
			myACT.findViewById(R.id.activity_main_logo).setVisibility(View.VISIBLE);
		} else {
			String imageName = settings.getString("merchantwl_image", "");
			if (!imageName.equals("")) {
				Bitmap logo = loadImageFromLocalStore(imageName);
				if (logo != null) {
					int imgWidth = logo.getWidth();
					int imgHeight = logo.getHeight();
					DisplayMetrics metrics = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int width = metrics.widthPixels;

					// The logo gets 1/2.3 of the screen width and keeps its aspect ratio. For
					// example, a 1080 px screen gives 469 px. An 800x400 image then gives newPer
					// 0.58625 and a height of 234. Both results are truncated by the int casts.
					int imgWidthNew = (int) (width / 2.3);
					double newPer = (double) imgWidthNew / imgWidth;
					int imgHeightNew = (int) (imgHeight * newPer);

					// getResizedBitmap may recycle logo, so it must not be used after this call.
					Bitmap resizedLogo = getResizedBitmap(logo, imgWidthNew, imgHeightNew);
					ImageView im = (ImageView) myACT.findViewById(R.id.activity_main_logo);
					im.setImageBitmap(resizedLogo);

					myACT.findViewById(R.id.activity_main_logo).setVisibility(View.VISIBLE);
				} else myACT.findViewById(R.id.activity_main_logo).setVisibility(View.GONE);

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Overwritten on every resume, so it names this screen whenever it returns to the front.
		RRHolder.getInstance().helpPageToShow = "MainActivity";

		String s, passCSaved;
		try {
			SharedPreferences settings;
			settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), Context.MODE_PRIVATE);
			passCSaved = settings.getString("merchSettingsPassword", "");
			if (passCSaved == null) passCSaved = "";
			passCSaved = passCSaved.trim();
			s = settings.getString("merchantID", "");
			// Exact match on three fixed IDs. This differs from the four-character prefix test in
			// RRSetupInfo.isDemoMerchant.
			if (s.equals("30027") || s.equals("30028") || s.equals("30022")) {
				findViewById(R.id.demo).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.demo).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// On any exception the password falls back to empty, so the setup button opens
			// StationSetup without a prompt. The demo view's visibility is then left as it was.
			passCSaved = "";
		}

		// setOnClickListener keeps one listener per view, so rebinding on every resume replaces
		// the earlier listener instead of adding to it.
		findViewById(R.id.setup_btnpasschange).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, StationChangePassword.class));
			}
		});

		// The anonymous listeners need effectively final copies. passCSaved1 is fixed until the
		// next onResume rebinds the buttons.
		final String passCSaved1 = passCSaved;
		final Activity activity = this;
		findViewById(R.id.setup_btnsetup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (passCSaved1.equals("")) {
					startActivity(new Intent(MainActivity.this, StationSetup.class));
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Password");
					alert.setMessage("Enter Station Access Password:");
					final EditText input = new EditText(activity);
					// Stops the soft keyboard from switching to its full-screen extract editor in
					// landscape, which would hide the dialog.
					input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					alert.setView(input);
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Both sides are trimmed, so an entry of " abc " matches a saved
							// "abc".
							String value = input.getText().toString().trim();
							if (value.equals(passCSaved1)) {
								startActivity(new Intent(MainActivity.this, StationSetup.class));
							} else {
								AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
								builder2.setMessage("Incorrect Password.").setTitle("Warning").setPositiveButton("OK", null);
								AlertDialog dialog2 = builder2.create();
								dialog2.show();
							}
						}
					});
					alert.setNegativeButton("Cancel", null);
					alert.show();
				}
			}
		});

	}

	/**
	 * Returns null when the file is missing or cannot be decoded, since BitmapFactory.decodeFile
	 * gives null then. Any exception also yields null. onCreate relies on this null to hide the
	 * logo.
	 */
	private Bitmap loadImageFromLocalStore(String imageName) {
		Bitmap bitmap = null;
		try {
			File file = new File(getExternalFilesDir(null), imageName);
			bitmap = BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Scales bm to newWidth x newHeight. Unless createBitmap returns bm itself, bm is recycled, so
	 * the caller must not use it afterwards.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Scale factors are the target size over the source size. For example, 800x400 to 469x234
		// gives about 0.586 and 0.585, so rounding can skew the ratio slightly.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The false argument turns off bilinear filtering, so pixels are sampled without
		// smoothing.
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		if (resizedBitmap != bm) bm.recycle();
		return resizedBitmap;
	}
}
