/*
 * Lets the user enter or scan a member number and a supplemental member number, then sends both to
 * the server to link them. Each scan trigger first stores which field it targets in
 * lastScanButtonPress. On Android M and later it also checks the camera permission, and then it
 * starts the barcode capture activity. onActivityResult writes the scanned text into the stored
 * field. Submit requires both fields to be non-empty and runs InfoDownLoadTask, which posts the
 * request XML to mUrl in the background and shows the server's verdict in a dialog.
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
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Add a supplemental member number to an existing one.
 */
public class EZLOLSupMemAdd extends EZActivity {
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult acts only on this
	 * value.
	 */
	private static final int REQUEST_CAMERA = 22;

	private boolean dontResetOnResume = false;
	/**
	 * Holds "lolsupmemadd_btnScan" or "lolsupmemadd_btnScansup". onActivityResult checks only for
	 * the second to pick the supplemental field, so any other value, including the initial empty
	 * string, targets the main member number field.
	 */
	private String lastScanButtonPress = "";
	/**
	 * Endpoint that every submit posts to, read once when the class loads.
	 */
	private static final String mUrl = EZConstants.StringConstant.EZ_URL
			.value();

	/**
	 * Reference to this activity for use inside the anonymous listeners, where this would mean the
	 * listener.
	 */
	Activity myACT;

	@Override
	protected void onResume() {
		super.onResume();
		if (dontResetOnResume == false) {
		}
		dontResetOnResume = false;

		// Stores this screen's name in RRHolder's helpPageToShow on every resume.
		RRHolder.getInstance().helpPageToShow = "EZLOLSupMemAdd";

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.lolsupmemadd);

		myACT = this;

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.lolsupmemadd_layout);
		// Touching empty layout space hides the keyboard; returning false leaves the event for
		// other handlers.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent ev) {
				hideKeyboard(view);
				return false;
			}
		});

		SharedPreferences settings = getSharedPreferences(
				EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);

		// The view with id demo is shown only for the three listed merchantID values. A missing
		// merchantID defaults to "" and hides it.
		String sDemo = settings.getString("merchantID", "");
		if (sDemo.equals("30027") || sDemo.equals("30028")
				|| sDemo.equals("30022")) {
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.demo).setVisibility(View.GONE);

		}

		// setup the keyborad type
		if (settings.getString("merchSettingsKeyboard", "0").equals("1")) {
			((EditText) findViewById(R.id.lolsupmemadd_membernumber))
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			((EditText) findViewById(R.id.lolsupmemadd_membernumbersup))
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		} else {
			((EditText) findViewById(R.id.lolsupmemadd_membernumber))
					.setInputType(InputType.TYPE_CLASS_NUMBER);
			((EditText) findViewById(R.id.lolsupmemadd_membernumbersup))
					.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		// ---- Scan barcode for Membernumber ----
		ImageButton btnScanButton = (ImageButton) findViewById(R.id.lolsupmemadd_btnScan);
		btnScanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The target is recorded before any permission prompt, because the scan may start
				// later from onRequestPermissionsResult, which has no other way to know which
				// field was tapped.
				lastScanButtonPress = "lolsupmemadd_btnScan";

				// Runtime camera permission only applies from API 23; older versions start the
				// scanner directly. When permission is missing, the scan starts from the
				// permission callback if the user grants it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(myACT,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						myACT.requestPermissions(new String[] { Manifest.permission.CAMERA },
								REQUEST_CAMERA);
					} else {
						ScanItem();

					}
				} else {
					ScanItem();

				}
			}
		});

		// ---- Scan barcode for SUPMembernumber ----
		ImageButton btnScanButton2 = (ImageButton) findViewById(R.id.lolsupmemadd_btnScansup);
		btnScanButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same flow as the main scan button, but it marks the supplemental field as the
				// scan target.
				lastScanButtonPress = "lolsupmemadd_btnScansup";

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(myACT,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						myACT.requestPermissions(new String[] { Manifest.permission.CAMERA },
								REQUEST_CAMERA);
					} else {
						ScanItem();
					}
				} else {
					ScanItem();
				}
			}
		});

		// With auto camera entry set to "Y", tapping either text field opens the scanner, using
		// the same target marking and permission steps as the matching scan button. The default
		// "N" leaves both as plain input fields.
		if (settings.getString("merchSettingsAutoCameraEntry", "N").equals("Y")) {
			findViewById(R.id.lolsupmemadd_membernumber)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							lastScanButtonPress = "lolsupmemadd_btnScan";
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(myACT,
										Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

									myACT.requestPermissions(new String[] { Manifest.permission.CAMERA },
											REQUEST_CAMERA);
								} else {
									ScanItem();
								}
							} else {
								ScanItem();
							}
						}
					});

			findViewById(R.id.lolsupmemadd_membernumbersup)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							lastScanButtonPress = "lolsupmemadd_btnScansup";

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(myACT,
										Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

									myACT.requestPermissions(new String[] { Manifest.permission.CAMERA },
											REQUEST_CAMERA);
								} else {
									ScanItem();
								}
							} else {
								ScanItem();
							}
						}
					});
		}

		// ---- Clear ----
		findViewById(R.id.lolsupmemadd_btnClear).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Empties both fields; nothing else is reset.
						EditText memberNumberField = (EditText) findViewById(R.id.lolsupmemadd_membernumber);
						memberNumberField.setText("");
						EditText supMemberNumberField = (EditText) findViewById(R.id.lolsupmemadd_membernumbersup);
						supMemberNumberField.setText("");

					}

				});

		// ---- Submit ----
		findViewById(R.id.lolsupmemadd_btnSubmit).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						// Only an empty field is rejected below; surrounding spaces are removed
						// later in doInBackground.
						String myLOLNumber = ((EditText) findViewById(R.id.lolsupmemadd_membernumber))
								.getText().toString();

						String myLOLNumberSUP = ((EditText) findViewById(R.id.lolsupmemadd_membernumbersup))
								.getText().toString();

						Boolean showError = false;
						String showErrorMessage = "";

						// If either field is empty, one shared message is shown and no request is
						// sent. For example, a member number "1001" with an empty supplemental
						// field stops here.
						if (myLOLNumber.equals("") || myLOLNumberSUP.equals("")) {
							showError = true;
							showErrorMessage = "Your must enter a member number and supplemental member number.  Please try again.";
						}

						if (showError == true) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									myACT);
							builder.setMessage(showErrorMessage)
									.setTitle("Missing Information")
									.setPositiveButton("OK", null);
							AlertDialog dialog = builder.create();
							dialog.show();
						} else {

							// A new task is made for each submit, since an AsyncTask instance can
							// run only once. The two numbers arrive in doInBackground as urls[0]
							// and urls[1].
							InfoDownLoadTask getDataInfo = new InfoDownLoadTask(
									myACT);
							getDataInfo.execute(myLOLNumber, myLOLNumberSUP);

						}

					}
				});

	}

	/**
	 * Runs the add request off the UI thread. onPreExecute shows a spinner, doInBackground builds
	 * and posts the XML, and onPostExecute dismisses the spinner and reports the outcome. The
	 * trimmed numbers are kept in fields so the success message can quote them.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		ProgressDialog mDialog;
		Activity activity;
		String myLOLNumber = "";
		String myLOLNumberSup = "";

		public InfoDownLoadTask(Activity activity) {
			this.activity = activity;
		}

		protected void onPreExecute() {
			// display a progress dialog for good user experiance
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot dismiss the spinner and submit again while the
			// request is in flight.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		// information comes in here
		protected String doInBackground(String... urls) {
			EZConnection myWebConn = new EZConnection();
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			// Merchant setup info is loaded from the activity and goes into the request XML
			// together with both numbers.
			mySetupInfo.loadSetupInfo(activity);

			// Relies on the argument order given to execute: member number first, supplemental
			// second.
			myLOLNumber = urls[0].trim();
			myLOLNumberSup = urls[1].trim();

			String myXML = EZMLGenerate
					.generateXMLForaddSupMemberNumber(mySetupInfo,
							myLOLNumber, myLOLNumberSup);

			// This placeholder is returned in place of a server response when downloadUrl throws
			// an IOException.
			String responseText = "Unable to retrieve web page. URL may be invalid.";
			try {
				responseText = myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
			}

			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// An exception from dismissing the spinner, or from parsing and showing the result,
			// ends in a toast instead of a dialog.
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}

				loadThisPage(result);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();
			}
		}

		private void loadThisPage(String result) {

			String responseMessage = "";
			String dialogTitle = "";
			boolean bShowError = true;

			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(result);

			// loop thru the response elements returned
			NodeList nl = doc.getElementsByTagName("AddSupMemberNumberResponse");
			// If several response elements exist, the last one's AddSupMemberNumberResult is kept.
			// With none, responseMessage stays "".
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				responseMessage = parser.getValue(e,
						"AddSupMemberNumberResult");
			}

			// There are three outcomes. Empty text gives a generic failure. Exactly "SUCCESS",
			// case-sensitive, gives the success message. Any other server text is shown unchanged
			// as the failure message.
			if (responseMessage.equals("")) {
				// show error
				bShowError = true;
				responseMessage = "Unable to process you request at this time.";
				dialogTitle = "Not Successful";
			} else {
				// parse and decide what do to
				if (responseMessage.equals("SUCCESS")) {
					bShowError = false;
					// For example, member "1001" and supplemental "2002" give a three-line message
					// naming 2002 as added to 1001.
					responseMessage = String
							.format("Supplemental Member Number %s \n has been added to \n Member Number %s.",
									myLOLNumberSup,
									myLOLNumber
									);
					dialogTitle = "Successful";
				} else {
					bShowError = true;
					dialogTitle = "Not Successful";
				}
			}

			// Fields are cleared only on success, so a failed attempt keeps its input for
			// correction and resending.
			if (bShowError == false) {
				//clear out the entries
				EditText memberNumberField = (EditText) findViewById(R.id.lolsupmemadd_membernumber);
				memberNumberField.setText("");

				EditText supMemberNumberField = (EditText) findViewById(R.id.lolsupmemadd_membernumbersup);
				supMemberNumberField.setText("");

			}

			// show the dialog
			AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
			builder2.setMessage(responseMessage).setTitle(dialogTitle)
					.setPositiveButton("OK", null);
			AlertDialog dialog2 = builder2.create();
			dialog2.show();

		}

	}

	/**
	 * Starts the capture activity with request code 0, which onActivityResult checks. The result
	 * lands in whichever field lastScanButtonPress names.
	 */
	public void ScanItem() {

		// 1) read the barcode
		Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
		QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(QRDataIntent, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			// If a grant arrives with an empty result array, nothing happens and the user has to
			// press scan again.
			case REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Starts the scan that triggered the prompt; the target field was already
					// recorded by the tap handler.
					ScanItem();

				}
				return;
			}
		}
	}

	/**
	 * Handles only request code 0 from ScanItem. On RESULT_OK, the SCAN_RESULT extra replaces the
	 * target field's text.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {

			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT");

					EditText memberNumberField;
					if (lastScanButtonPress
							.equals("lolsupmemadd_btnScansup")) {
						memberNumberField = (EditText) findViewById(R.id.lolsupmemadd_membernumbersup);
					} else {
						memberNumberField = (EditText) findViewById(R.id.lolsupmemadd_membernumber);

					}

					memberNumberField.setText(contents);

					// tell this page to not reset items
					dontResetOnResume = true;

				} else if (resultCode == RESULT_CANCELED) {
					// handle cancel
					EditText memberNumberField;
					if (lastScanButtonPress
							.equals("lolsupmemadd_btnScansup")) {
						memberNumberField = (EditText) findViewById(R.id.lolsupmemadd_membernumbersup);
					} else {
						memberNumberField = (EditText) findViewById(R.id.lolsupmemadd_membernumber);

					}

					// Cancelling the scanner empties the target field, even if it held typed text.
					memberNumberField.setText("");

				}

			}

		} catch (Exception e) {
		}

	}

}
