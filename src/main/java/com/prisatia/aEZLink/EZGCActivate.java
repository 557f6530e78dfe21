/*
 * Activates a gift card: the user enters or scans a card number and an amount, and submitting
 * posts a gift card transaction request to the service URL off the UI thread. Scanning first
 * checks camera permission, then opens the zxing capture activity. Its result fills the card
 * number field and sets a flag, so the next onResume keeps the form instead of clearing it. The
 * background task builds the request XML, downloads the reply and parses
 * GiftCardTransactionResult, then either toasts an error or opens EZGCResponse with the returned
 * fields. When setup info enables auto-decimal, a text watcher rewrites the amount as it is typed
 * so that its last two digits are cents.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZGCActivate extends EZActivity {

	/**
	 * Endpoint that every request from this screen is posted to, read once from the constants when
	 * the class loads.
	 */
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; kept
	 * separate from the scanner's activity request code 0.
	 */
	private static final int REQUEST_CAMERA = 22;
	/**
	 * Set by onActivityResult and consumed by the next onResume, so a scan result written into the
	 * card field survives the resume that follows the scanner closing.
	 */
	private boolean dontResetOnResume = false;

	@Override
	protected void onResume() {
		super.onResume();

		// onActivityResult runs before onResume when the scanner returns, so the flag is already
		// set at this point.
		if (!dontResetOnResume) {
			// Reset the form unless returning from the scanner
			((EditText) findViewById(R.id.gcactivate_gcnum)).setText("");
			((EditText) findViewById(R.id.gcactivate_damount)).setText("");
		} else {
			// After a scan the card number is already filled, so focus moves on to the amount.
			findViewById(R.id.gcactivate_damount).requestFocus();
		}

		// Cleared every time, so only the one resume right after a scan skips the reset.
		dontResetOnResume = false;
		// Tells the shared holder which help page belongs to the visible screen.
		RRHolder.getInstance().helpPageToShow = "EZGCActivate";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The activity itself, kept so the anonymous listeners and the task can use it as a Context.
	 */
	Activity myACT;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gcactivate);
		myACT = this;

		SharedPreferences settings = getSharedPreferences(
				EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		//Check company id to display the demo logo
		String sDemo = settings.getString("merchantID", "");	
		// The demo view is shown only when the stored merchantID equals one of these three values;
		// a missing id reads as empty and hides it.
		if(sDemo.equals("30027") || sDemo.equals("30028")  || sDemo.equals("30022")){
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.demo).setVisibility(View.GONE);
		}
		
		LinearLayout mylayout = (LinearLayout) findViewById(R.id.gcactivate_layout);
		// Returning false lets the touch carry on to other handlers after the keyboard is hidden.
		mylayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent ev) {
				hideKeyboard(view);
				return false;
			}
		});

		ImageButton btnScanButton = (ImageButton) this
				.findViewById(R.id.gcactivate_btnScan);
		btnScanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runtime camera permission exists only from API 23, so below that the scanner
				// opens directly. When permission is missing, the scan waits for
				// onRequestPermissionsResult.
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

		String sAutoHandheldCamera = settings.getString("merchSettingsAutoCameraEntry", "N");
		// When the merchant setting is Y, tapping the card number field also starts a scan, with
		// the same permission check as the scan button.
		if (sAutoHandheldCamera.equals("Y")) {
			findViewById(R.id.gcactivate_gcnum).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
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
		// Only clears the two fields; no task or dialog state is touched.
		findViewById(R.id.gcactivate_btnClear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((EditText) findViewById(R.id.gcactivate_gcnum))
						.setText("");
				((EditText) findViewById(R.id.gcactivate_damount))
						.setText("");
			}
		});

		findViewById(R.id.gcactivate_btnSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String showErrorMessage = "";
				boolean showError = false;

				// Gift card number
				String myGCNumber = ((EditText) findViewById(R.id.gcactivate_gcnum)).getText().toString();
				// For transaction amount
				String myDoAmount = ((EditText) findViewById(R.id.gcactivate_damount)).getText().toString();

				// Fixed transaction type code, sent with the request and later forwarded to the
				// response screen.
				String myTranType = "01";
				// Check the gift card number
				if (myGCNumber.equals("")) {
					showError = true;
					showErrorMessage = "Your must enter a gift card number.  Please try again.";
				}

				// Only the card number is checked; the amount is sent as it stands. With
				// auto-decimal on, the watcher turns an emptied amount field into 0.00.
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
					// Parameters are positional: doInBackground reads the card number, amount and
					// type from indexes 0, 1 and 2.
					getDataInfo.execute(myGCNumber, myDoAmount, myTranType);
				}
			}
		});

		// Setup info is loaded here only to decide whether the auto-decimal watcher is installed;
		// the task loads its own copy.
		RRSetupInfo mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(myACT);

		final EditText myedit_amount = ((EditText) findViewById(R.id.gcactivate_damount));

		// Add listeners for the change
		if (mySetupInfo.tranAutoDecimal.equals("Y")) {
			// Reformats the amount on every edit, treating all typed digits as a number of cents.
			myedit_amount.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString().length() > 0) {
						// The listener is detached while rewriting, because setText would
						// otherwise call onTextChanged again and recurse. It is reattached at the
						// end of each branch.
						myedit_amount.removeTextChangedListener(this);
						// The pattern needs a leading $, so text typed into this field without one
						// always takes the reformat path.
						if (!s.toString()
								.matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
							// Keep only the digits and treat the last two as cents
							String userInput = ""
									+ s.toString().replaceAll("[^\\d]", "");
							// Keeps only the last seven digits, which caps the amount at 99999.99;
							// for example, digits 12345678 become 2345678, shown as 23456.78.
							if (userInput.length() > 7) {
								while (userInput.length() > 7) {
									userInput = userInput.substring(1);
								}
							}

							if (userInput.length() == 0) { userInput = "0"; }
							// Digits are read as cents. Typing 2 after 0.01 gives text 0.012,
							// digits 0012, value 12, shown as 0.12.
							Float in = Float.parseFloat(userInput);
							float percen = in / 100;
							// Locale.US forces a dot as the decimal separator, whatever the device
							// locale.
							String outputS = String.format(Locale.US, "%.2f", percen);
							if (outputS.equals("0.0")) {
								outputS = "0.00";
							}

							myedit_amount.setText(outputS);
							// The cursor goes to the end so the next typed digit is appended after
							// the cents.
							myedit_amount.setSelection(myedit_amount.getText()
									.toString().length());

						}
						myedit_amount.addTextChangedListener(this);
					} else {
						// An emptied field is set to 0.00 rather than left blank.
						myedit_amount.removeTextChangedListener(this);
						myedit_amount.setText("0.00");
						myedit_amount.setSelection(myedit_amount.getText()
								.toString().length());
						myedit_amount.addTextChangedListener(this);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});
		}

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
	 * Called after the permission dialog. The scan starts only if the first result is granted; a
	 * denial leaves the form as it is.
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
	 * On success the scanned text replaces the card number, and on cancel the field is cleared.
	 * Any exception while reading the result also leaves the field empty.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				try {
					String contents = intent.getStringExtra("SCAN_RESULT");
					EditText gcNumberField = (EditText) findViewById(R.id.gcactivate_gcnum);
					gcNumberField.setText(contents);
				} catch (Exception ex) {
					((EditText) findViewById(R.id.gcactivate_gcnum)).setText("");
				}
			} else if (resultCode == RESULT_CANCELED) {
				try {
					((EditText) findViewById(R.id.gcactivate_gcnum)).setText("");
				} catch (Exception ex) {
					((EditText) findViewById(R.id.gcactivate_gcnum)).setText("");
				}
			}
		}
		// Set whatever the request code or result, so the next resume keeps the form and puts
		// focus on the amount.
		dontResetOnResume = true;

	}

	/**
	 * Runs one transaction request: a modal spinner in onPreExecute, the network call in
	 * doInBackground, then parsing and navigation in onPostExecute on the UI thread.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		Activity activity = null;
		/**
		 * Written in doInBackground from the third parameter and read in loadThisPage to forward
		 * to the response screen.
		 */
		String myTranType = "";

		public InfoDownLoadTask(Activity activity) {
			this.activity = activity;
		}

		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot leave the wait while the request runs.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			EZConnection myWebConn = new EZConnection();
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(activity);

			// Date only, formatted yyyyMMdd in the device's default locale and passed into the
			// request XML.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String currentDateandTime = sdf.format(new Date());

			// Gift card number, amount and transaction type
			String myGCNum = urls[0];
			String myDoAmount = urls[1];
			myTranType = urls[2];

			String myXML = EZMLGenerate
					.generateXMLFordoGiftCardTransaction(mySetupInfo,
							myGCNum, currentDateandTime, myDoAmount, myTranType);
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
			// Any exception from dismissing the dialog or parsing the reply ends in the generic
			// toast rather than a crash.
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
			}

		}

		private void loadThisPage(String result) {
			String sResponse = "";
			String GiftCardNumber = "";
			String TransactionNumber = "";
			String AuthorizationCode = "";
			String sCurrentBalance = "";
			String sPreviousBalance = "";
			String sTranSubmitAmount = "";
			String sTranAmountUsed = "";
			String sBalanceDue = "";
			String sRInfo1 = "";
			String sRInfo2 = "";
			String sRInfo3 = "";

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);

			// If several result elements exist, the fields come from the last one. If none exist,
			// every field stays empty and the error toast shows.
			NodeList nl = doc.getElementsByTagName("GiftCardTransactionResult");
			for (int i = 0; i < nl.getLength(); i++) {
				try {
					Element e = (Element) nl.item(i);
					sResponse = parser.getValue(e, "sResponse");
					GiftCardNumber = parser.getValue(e, "GiftCardNumber");
					AuthorizationCode = parser.getValue(e, "AuthorizationCode");
					TransactionNumber = parser
							.getValue(e, "TransactionNumber");
					sPreviousBalance = parser
							.getValue(e, "sPreviousBalance");
					sCurrentBalance = parser.getValue(e, "sCurrentBalance");
					sTranSubmitAmount = parser.getValue(e,
							"sTranSubmitAmount");
					sTranAmountUsed = parser.getValue(e, "sTranAmountUsed");
					sBalanceDue = parser.getValue(e, "sBalanceDue");
					sRInfo1 = parser.getValue(e, "sRInfo1");
					sRInfo2 = parser.getValue(e, "sRInfo2");
					sRInfo3 = parser.getValue(e, "sRInfo3");
				} catch (Exception ex) {
					// A failure while reading an element blanks sResponse, which leads to the
					// generic error toast unless a later element reads successfully.
					sResponse = "";
				}
			}

			if (sResponse.equals("")) {
				Toast.makeText(getApplicationContext(),
						"Unable to process your request at this time.",
						Toast.LENGTH_LONG).show();
			} else if (sResponse == null) {
				Toast.makeText(getApplicationContext(),
						"Unable to process your request at this time.",
						Toast.LENGTH_LONG).show();
			} else if (!sResponse.equals("SUCCESS")) {
				// Any response other than SUCCESS is shown to the user word for word.
				Toast.makeText(getApplicationContext(), sResponse,
						Toast.LENGTH_LONG).show();
			} else {
				// On SUCCESS every parsed field, plus a fixed message and the transaction type, is
				// passed to EZGCResponse as string extras.
				Intent i = new Intent(activity, EZGCResponse.class);
				i.putExtra("sResponse", sResponse);

				String sResponseMSG = "Gift Card Activation Successful";

				i.putExtra("sResponseMSG", sResponseMSG);
				i.putExtra("myTranType", myTranType);
				i.putExtra("GiftCardNumber", GiftCardNumber);
				i.putExtra("AuthorizationCode", AuthorizationCode);
				i.putExtra("TransactionNumber", TransactionNumber);
				i.putExtra("sPreviousBalance", sPreviousBalance);
				i.putExtra("sCurrentBalance", sCurrentBalance);
				i.putExtra("sTranSubmitAmount", sTranSubmitAmount);
				i.putExtra("sTranAmountUsed", sTranAmountUsed);
				i.putExtra("sBalanceDue", sBalanceDue);
				i.putExtra("sRInfo1", sRInfo1);
				i.putExtra("sRInfo2", sRInfo2);
				i.putExtra("sRInfo3", sRInfo3);
				startActivity(i);

			}

		}
	}
}
