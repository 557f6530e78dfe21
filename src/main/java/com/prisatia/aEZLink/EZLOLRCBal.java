/*
 * Shows a member's balance for a number that is typed in or scanned. The submit button or a
 * successful scan starts InfoDownLoadTask, which builds a balance-inquiry XML request from the
 * stored setup info, posts it to the service URL off the UI thread, and parses the reply into the
 * balance fields. On API 23 and later, camera permission is checked before ScanItem launches the
 * scanner with request code 0, and onActivityResult checks for that code. The dontResetOnResume
 * flag is shared by onActivityResult and onResume, so returning from a scan keeps the scanned
 * number instead of clearing the form.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLRCBal extends EZActivity {

	/**
	 * Held so the anonymous listeners can pass this activity as a Context and call
	 * requestPermissions on it.
	 */
	Activity myACT;
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
	/**
	 * Set by onActivityResult after a successful scan and consumed by the following onResume;
	 * without it the scanned number and its balance would be wiped right after the lookup starts.
	 */
	private boolean dontResetOnResume = false;
    /**
     * Request code matched in onRequestPermissionsResult; it is separate from the scan request
     * code 0 used with startActivityForResult.
     */
    private static final int REQUEST_CAMERA = 22;

    @Override
	protected void onResume() {

		super.onResume();
		
		// Any ordinary return to the screen clears the number and hides the balance, so a previous
		// member's balance is not left showing.
		if (!dontResetOnResume) {
			((EditText) findViewById(R.id.lolrcbal_membernumber)).setText("");
			((TextView) findViewById(R.id.lolrcbal_currentbalance)).setText("");
			findViewById(R.id.lolrcbal_currentbalance1).setVisibility(View.INVISIBLE);				
		}
		// Cleared every time, so only the single resume right after a scan skips the reset.
		dontResetOnResume = false; // Set this back here
		RRHolder.getInstance().helpPageToShow = "EZLOLRCBal";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lolrcbal);
		
		myACT = this;

		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		// With no stored merchant ID, the default empty string matches none of the listed values,
		// so the demo view is hidden.
		String sDemo = settings.getString("merchantID", "");					
		if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")) {
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.demo).setVisibility(View.GONE);
		}		
		
		// A stored value of "1" allows text entry without suggestions; any other value, including
		// the default "0", limits the field to numeric input.
		String sMerch_Keyboard = settings.getString("merchSettingsKeyboard", "0");		
		if (sMerch_Keyboard.equals("1")) {
			((EditText) findViewById(R.id.lolrcbal_membernumber)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else {
			((EditText) findViewById(R.id.lolrcbal_membernumber)).setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		// Touching the layout background hides the soft keyboard; returning false lets the touch
		// continue to other handlers.
		findViewById(R.id.lolrcbal_layout).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent ev) {
						hideKeyboard(view);
						return false;
					}
				}
			);		

		ImageButton btnScanButton = (ImageButton) findViewById(R.id.lolrcbal_btnScan);
		btnScanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

                // Runtime permission requests exist only from API 23; older versions start the
                // scanner directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The scan then continues in onRequestPermissionsResult once the user
                        // answers.
                        myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    } else {
                        ScanItem();
                    }
                } else {
                    ScanItem();
                }
			}
		});

		findViewById(R.id.lolrcbal_btnClear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) findViewById(R.id.lolrcbal_currentbalance)).setText("");
				findViewById(R.id.lolrcbal_currentbalance1).setVisibility(View.INVISIBLE);				
				((EditText) findViewById(R.id.lolrcbal_membernumber)).setText("");
			}
		});

		findViewById(R.id.lolrcbal_btnSubmit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String myLOLNumber = ((EditText) findViewById(R.id.lolrcbal_membernumber)).getText().toString();

				boolean showError = false;
				String showErrorMessage = "";
				
				// Only an empty string is rejected; text made only of spaces passes and is sent as
				// typed.
				if (myLOLNumber.equals("")) {
					showError = true;
					showErrorMessage = "Your must enter a member number.  Please try again.";
				}

				if (showError) {
					AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
					builder.setMessage(showErrorMessage)
					       .setTitle("Missing Member Number")
					       .setPositiveButton("OK", null);

					AlertDialog dialog = builder.create();
					dialog.show();	
				} else {
					// A new task is made for each press because an AsyncTask instance can be
					// executed only once.
					InfoDownLoadTask getDataInfo = new InfoDownLoadTask(myACT);
					getDataInfo.execute(myLOLNumber);
				}
			}
		});
	}

    public void ScanItem() {
        Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
        // onActivityResult tests for request code 0 to recognise the scan result.
        QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
        startActivityForResult(QRDataIntent, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty grantResults array means the request was interrupted; a denial leaves
                // the screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ScanItem();
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		EditText memberNumberField = (EditText) findViewById(R.id.lolrcbal_membernumber);
		try {
	        // The scanned text in the SCAN_RESULT extra fills the field and starts the lookup at
	        // once, without a press of submit.
	        if (requestCode == 0) {
	            if (resultCode == RESULT_OK) {
	                String contents = intent.getStringExtra("SCAN_RESULT");
	                memberNumberField.setText(contents);
	                dontResetOnResume = true;
					InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
					getDataInfo.execute(memberNumberField.getText().toString());
	            } else if (resultCode == RESULT_CANCELED) {
	            	memberNumberField.setText("");
	            }
	        }
		} catch (Exception e) {
			memberNumberField.setText("");
		}
    }

	/**
	 * Runs one balance lookup: onPreExecute shows a blocking spinner, doInBackground returns the
	 * raw reply text or an error sentence, and onPostExecute on the UI thread dismisses the
	 * spinner and fills the screen.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		// We are declaring an activity here so we can get the findViewById to work from
		// in the loadThisPage method
		Activity activity;
		public InfoDownLoadTask(Activity activity) {
			this.activity = activity;
		}
		
		ProgressDialog mDialog;
		
		@Override
		protected void onPreExecute() {

			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the screen cannot be used until onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();			
		}

		@Override
		protected String doInBackground(String... urls) {
			// urls[0] is the member number to look up
			EZConnection myWebConn = new EZConnection();
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(activity);

			String myLOLNumber = urls[0];
			
			String myXML = EZMLGenerate.generateXMLForSRBalanceInquiry(mySetupInfo, myLOLNumber);
			
			try {
				return myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
				// This sentence is returned in place of a reply, so it reaches loadThisPage like
				// any other response text.
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss(); // End the progress dialog
				}
				loadThisPage(result);
			} catch (Exception e) {
  				Toast.makeText(EZLOLRCBal.this.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
				((TextView) findViewById(R.id.lolrcbal_currentbalance)).setText("000.00");
			}
		}

		private void loadThisPage(String result) {
			
			String sResponse = "";
			String AuthorizationCode = "";
			String TransactionNumber = "";
			String sCurrentBalance ="";
			String sRInfo1 = "";
			String sRInfo2 = "";
			String sRInfo3 = "";
			
			boolean bShowError = false;
			String errorToShow = "";
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting DOM element
			// When several result elements come back, the loop keeps the values of the last one;
			// with none, every field stays empty.
			NodeList nl = doc.getElementsByTagName("SRBalanceInquiryResult");
			// looping through all item nodes
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				sResponse = (parser.getValue(e, "sResponse"));
				AuthorizationCode = (parser.getValue(e, "AuthorizationCode"));										
				TransactionNumber = (parser.getValue(e, "TransactionNumber"));										
				sCurrentBalance = (parser.getValue(e, "sCurrentBalance"));
				sRInfo1 = (parser.getValue(e, "sRInfo1"));					
				sRInfo2 = (parser.getValue(e, "sRInfo2"));
				sRInfo3 = (parser.getValue(e, "sRInfo3"));
			}
			
			// Three outcomes: no sResponse shows 000.00 with a generic message, any text other
			// than SUCCESS is itself shown as the error, and SUCCESS shows the balance and its
			// label. For example, SUCCESS with sCurrentBalance "12.50" displays 12.50 and no
			// dialog.
			if (sResponse.equals("")) {
				((TextView) findViewById(R.id.lolrcbal_currentbalance)).setText("000.00");
				findViewById(R.id.lolrcbal_currentbalance1).setVisibility(View.INVISIBLE);				
				bShowError = true;
				errorToShow = "Unable to process you request at this time.";
			} else if (!sResponse.equals("SUCCESS")) {
				((TextView) findViewById(R.id.lolrcbal_currentbalance)).setText("");
				findViewById(R.id.lolrcbal_currentbalance1).setVisibility(View.INVISIBLE);				
				bShowError = true;
				errorToShow = sResponse;
			} else	{
				((TextView) findViewById(R.id.lolrcbal_currentbalance)).setText(sCurrentBalance);
				findViewById(R.id.lolrcbal_currentbalance1).setVisibility(View.VISIBLE);				
			}
			
			if (bShowError) {
				// Now put up a dialog box for the errors
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(errorToShow)
				       .setTitle("Could not get balance.")
				       .setPositiveButton("OK", null);
	
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}
}
