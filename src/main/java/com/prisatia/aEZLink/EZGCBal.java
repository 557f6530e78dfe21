/*
 * Looks up a gift card balance: the user enters or scans a card number, and submitting posts a
 * balance inquiry to the service URL in a background task. Scanning follows the same path as
 * activation: a camera permission check, the zxing capture activity, and onActivityResult filling
 * the number and setting a flag so the next onResume keeps the form. The task builds the inquiry
 * XML, downloads the reply, reads GiftCardBalanceInquiryResponse and writes the balance on screen,
 * showing 000.00 when the request or the response fails. The balance label stays hidden until a
 * result, good or bad, is displayed.
 */
package com.prisatia.aEZLink;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZGCBal extends EZActivity {

	/**
	 * The activity itself, used as the Context for dialogs, the scanner intent and the task.
	 */
	Activity myACT;

	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();

	/**
	 * Permission request code; the scanner itself uses activity request code 0.
	 */
	private static final int REQUEST_CAMERA = 22;
	/**
	 * Set after the scanner returns and cleared on the next onResume, so that one resume keeps the
	 * scanned number.
	 */
	private boolean dontResetOnResume = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so the flag is already set when the scanner
		// returns. Otherwise the number and balance are cleared and the label is hidden.
		if (!dontResetOnResume) {
			// Reset the form unless returning from the scanner
			((EditText) findViewById(R.id.gcbal_gcnum)).setText("");

			((TextView) findViewById(R.id.gcbal_currentbalance)).setText("");
			findViewById(R.id.gcbal_currentbalance1)
					.setVisibility(View.INVISIBLE);
		}

		// Reset so that later resumes clear the form again.
		dontResetOnResume = false;
		// Tells the shared holder which help page belongs to the visible screen.
		RRHolder.getInstance().helpPageToShow = "EZGCBal";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gcbal);

		myACT = this;

		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		//Check company id to display the demo logo
		String sDemo = settings.getString("merchantID", "");	
		// The demo view is shown only when the stored merchantID equals one of these three values.
		if(sDemo.equals("30027") || sDemo.equals("30028")  || sDemo.equals("30022")){
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.demo).setVisibility(View.GONE);
		}
		
		LinearLayout mylayout = (LinearLayout) findViewById(R.id.gcbal_layout);
		mylayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				hideKeyboard(view);
				// Returning false lets the touch carry on to other handlers after the keyboard is
				// hidden.
				return false;
			}
		});

		ImageButton btnScanButton = (ImageButton) this
				.findViewById(R.id.gcbal_btnScan);
		btnScanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hide the keyboard
				EditText myEdit;
				myEdit = (EditText) findViewById(R.id.gcbal_gcnum);
				// The keyboard is hidden before the camera opens, using the card field as the
				// view.
				hideKeyboard(myEdit);
				// Below API 23 the scanner opens directly; from API 23 a missing permission defers
				// the scan to onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int haveCameraPermission = ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA);
					if (haveCameraPermission != PackageManager.PERMISSION_GRANTED) {
						myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
					}else{
						ScanItem();
					}
				} else {
					ScanItem();
				}
			}
		});

		String sAutoHandheldCamera = settings.getString(
				"merchSettingsAutoCameraEntry", "N");
		// When the merchant setting is Y, tapping the card number field starts the same scan path
		// as the button.
		if (sAutoHandheldCamera.equals("Y")) {
			findViewById(R.id.gcbal_gcnum).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hide the keyboard
					EditText myEdit;
					myEdit = (EditText) findViewById(R.id.gcbal_gcnum);
					hideKeyboard(myEdit);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int haveCameraPermission = ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA);
						if (haveCameraPermission != PackageManager.PERMISSION_GRANTED) {
							myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
						}else{
							ScanItem();
						}
					} else {
						ScanItem();
					}
				}
			});
		}

		ImageButton btnClearButton = (ImageButton) this
				.findViewById(R.id.gcbal_btnClear);
		// Clears the balance and hides its label as well as clearing the number, matching the
		// state onResume sets up.
		btnClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clear data
				((TextView) findViewById(R.id.gcbal_currentbalance))
						.setText("");
				findViewById(R.id.gcbal_currentbalance1)
						.setVisibility(View.INVISIBLE);
				((EditText) findViewById(R.id.gcbal_gcnum)).setText("");
				
			}
		});

		ImageButton btnSubmitButton = (ImageButton) this
				.findViewById(R.id.gcbal_btnSubmit);

		btnSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the card number is checked; a balance inquiry carries no amount.
				String showErrorMessage = "";
				boolean showError = false;

				// Gift card number
				String myGCNumber = ((EditText) findViewById(R.id.gcbal_gcnum))
						.getText().toString();
				// Check the gift card number
				if (myGCNumber.equals("")) {
					showError = true;
					showErrorMessage = "Your must enter a gift card number.  Please try again.";
				}

				if (showError) {
					// Alert User
					AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
					builder.setMessage(showErrorMessage).setTitle("Error")
							.setPositiveButton("OK", null);
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// Run the Retrieve thread
					InfoDownLoadTask getDataInfo = new InfoDownLoadTask(myACT);
					// Single parameter, read as urls[0] in doInBackground.
					getDataInfo.execute(myGCNumber);
				}
			}
		});
	}

	/**
	 * Opens the zxing capture screen with request code 0; its result comes back in
	 * onActivityResult.
	 */
	public void ScanItem() {
		Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
		QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(QRDataIntent, 0);
	}

	/**
	 * The scan starts only if the first permission result is granted; a denial changes nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ScanItem();
				}
			}
		}
	}

	/**
	 * On success the scanned text becomes the card number; on cancel or on any exception the field
	 * is cleared.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				try {
					String contents = intent
							.getStringExtra("SCAN_RESULT");
					EditText gcNumberField = (EditText) findViewById(R.id.gcbal_gcnum);
					gcNumberField.setText(contents);
				} catch (Exception ex) {
					((EditText) findViewById(R.id.gcbal_gcnum)).setText("");
				}
			} else if (resultCode == RESULT_CANCELED) {
				try {
					((EditText) findViewById(R.id.gcbal_gcnum)).setText("");
				} catch (Exception ex) {
					((EditText) findViewById(R.id.gcbal_gcnum)).setText("");
				}
			}
		}
		// Set whatever the request code or result, so the next resume keeps the form.
		dontResetOnResume = true;
	}

	/**
	 * Runs one balance inquiry: a modal spinner first, the network call in the background, then
	 * parsing and display on the UI thread.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		Activity activity = null;

		public InfoDownLoadTask(Activity activity) {
			this.activity = activity;
		}

		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the user stays on the wait until the reply is handled.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			EZConnection myWebConn = new EZConnection();
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(activity);

			// Date only, formatted yyyyMMdd in the device's default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String currentDateandTime = sdf.format(new Date());

			// Gift card number
			String myGCNum = urls[0];
			// The card number and date go into the inquiry XML together with the freshly loaded
			// setup info.
			String myXML = EZMLGenerate.generateXMLForgetCardBalance(
					mySetupInfo, myGCNum, currentDateandTime);
			// Webpage that we return.
			String s = "Unable to retrieve web page. URL may be invalid.";
			// On IOException the placeholder message stays as the result and is passed on to
			// onPostExecute.
			try {
				s = myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failure while dismissing or parsing shows a toast and writes 000.00 into the
			// balance, but leaves the label's visibility as it was.
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Now we just need to load the page
				loadThisPage(result);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
				((TextView) findViewById(R.id.gcbal_currentbalance)).setText("000.00");
			}

		}

		private void loadThisPage(String result) {
			String sResponse = "";
			String sCurrentBalance = "";
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);
			// If several response elements exist, the last one wins. If none exist, sResponse
			// stays empty and the error branch runs.
			NodeList nl = doc
					.getElementsByTagName("GiftCardBalanceInquiryResponse");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				sResponse = parser.getValue(e, "sResponse");
				sCurrentBalance = parser.getValue(e, "sCurrentBalance");
			}

			// Both failure branches show a toast, write 000.00 and reveal the label, so an earlier
			// balance does not stay on screen.
			if (sResponse.equals("")) {
				Toast.makeText(getApplicationContext(),
						"Unable to process you request at this time.",
						Toast.LENGTH_LONG).show();
				((TextView) findViewById(R.id.gcbal_currentbalance))
						.setText("000.00");
				findViewById(R.id.gcbal_currentbalance1)
						.setVisibility(View.VISIBLE);
			} else if (!sResponse.equals("SUCCESS")) {
				// A response other than SUCCESS is shown to the user word for word.
				Toast.makeText(getApplicationContext(), sResponse,
						Toast.LENGTH_LONG).show();
				((TextView) findViewById(R.id.gcbal_currentbalance))
						.setText("000.00");
				findViewById(R.id.gcbal_currentbalance1)
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.gcbal_currentbalance))
						.setText(sCurrentBalance);
				// On SUCCESS the returned balance string is shown as it arrives, with no
				// reformatting.
				findViewById(R.id.gcbal_currentbalance1)
						.setVisibility(View.VISIBLE);

			}

		}
	}
}
