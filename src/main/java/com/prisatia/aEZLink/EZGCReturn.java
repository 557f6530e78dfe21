/*
 * Runs the gift card return screen: it collects a card number, either typed or scanned with the
 * ZXing capture activity, plus an optional amount, and sends them to the web service through a
 * background task. onCreate wires the buttons and the optional auto-decimal formatter, and the
 * scan buttons ask for camera permission first. The scan result arrives in onActivityResult, which
 * sets a flag so the next onResume keeps the fields instead of clearing them. The task posts the
 * generated XML, parses the reply, and on SUCCESS passes every parsed field to EZGCResponse;
 * otherwise it shows a toast.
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
import android.view.View.OnTouchListener;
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

public class EZGCReturn extends EZActivity {
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
	Activity myACT;
    private static final int REQUEST_CAMERA = 22;
	/**
	 * Set by onActivityResult and cleared by each onResume, so it protects only the one resume
	 * that follows a scanner return.
	 */
	private boolean dontResetOnResume;

  	/**
  	 * onActivityResult runs before this on return from the scanner, so the scanned number survives
  	 * and focus moves to the amount; any other resume blanks both fields.
  	 */
  	protected void onResume() {
  		
  	   super.onResume();
  	   
  		if (!dontResetOnResume) {
	  		((EditText)findViewById(R.id.gcreturn_gcnum)).setText("");
	  		((EditText)findViewById(R.id.gcreturn_damount)).setText("");
  		} else {
        	findViewById(R.id.gcreturn_damount).requestFocus();
        }
  		
  		dontResetOnResume = false;
  	  	RRHolder.getInstance().helpPageToShow = "EZGCReturn";
  	}
  	
  	protected void onPause() {

  		super.onPause();

  	}
  	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.gcreturn);
		
		myACT = this;

	    SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		String sDemo = settings.getString("merchantID", "");
		
		// Three hard-coded merchant IDs from shared preferences decide whether the demo view is
		// visible.
		if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")) {
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.demo).setVisibility(View.GONE);
		}

		LinearLayout mainL = (LinearLayout) findViewById(R.id.gcreturn_layout);
        // Returning false lets the touch keep propagating after the keyboard is hidden, so the
        // layout's children still get their events.
        mainL.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	hideKeyboard(v);
                return false;
            }
        });
		
		ImageButton btnScanButton = (ImageButton)findViewById(R.id.gcreturn_btnScan);
		btnScanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runtime permission checks exist only from Android M; older versions grant the
				// camera at install, so they scan directly. If permission is missing, scanning
				// resumes in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int haveCameraPermission = ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA);
					if (haveCameraPermission != PackageManager.PERMISSION_GRANTED) {
	                	myACT.requestPermissions(new String[] {Manifest.permission.CAMERA},
							    REQUEST_CAMERA);
	                } else {
	            		ScanItem();
					}
				} else {
					ScanItem();
				}				
			}
		});
		
		// When the auto camera entry setting is "Y", tapping the card number field opens the
		// scanner the same way the scan button does.
		if (settings.getString("merchSettingsAutoCameraEntry", "N").equals("Y") ) {
			EditText gcNumberField = (EditText)findViewById(R.id.gcreturn_gcnum);
			gcNumberField.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int haveCameraPermission = ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA);
						if (haveCameraPermission != PackageManager.PERMISSION_GRANTED) {
		                	myACT.requestPermissions(new String[] {Manifest.permission.CAMERA},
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

		findViewById(R.id.gcreturn_btnClear).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		  		((EditText)findViewById(R.id.gcreturn_gcnum)).setText("");
		  		((EditText)findViewById(R.id.gcreturn_damount)).setText("");
			}
		});

		findViewById(R.id.gcreturn_btnSubmit).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				String myGCNumber = ((EditText)findViewById(R.id.gcreturn_gcnum)).getText().toString();
				String myDoAmount = ((EditText)findViewById(R.id.gcreturn_damount)).getText().toString();
				// The transaction type goes to the task as its third parameter, after the card
				// number and amount.
				String myTranType = "04";
				
  				boolean showError = false;
  				String showErrorMessage = "";
  				
				// Only the card number is checked; an empty amount is still sent.
				if (myGCNumber.equals("")) {
					showError = true;
					showErrorMessage = "Your must enter a gift card number.  Please try again.";
				}
	  		    	
				if (showError) {
					AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
					builder.setMessage(showErrorMessage)
					.setTitle("Error")
					.setPositiveButton("OK", null);
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {

					InfoDownLoadTask getDataInfo = new InfoDownLoadTask(myACT);
					getDataInfo.execute(myGCNumber, myDoAmount, myTranType);
				}
			}
		});
		
		RRSetupInfo mySetupInfo = new RRSetupInfo();
	    mySetupInfo.loadSetupInfo(myACT);
	    
		EditText myedit_amount = ((EditText)findViewById(R.id.gcreturn_damount));
		// Only when tranAutoDecimal is "Y" does the amount field treat typed digits as cents.
		if (mySetupInfo.tranAutoDecimal.equals("Y")) {
			myedit_amount.addTextChangedListener(new TextWatcher() {
			    public void onTextChanged(CharSequence s, int start, int before, int count) {

			        if(s.toString().length()>0)
			        {
			           // The listener is detached while it rewrites the text, because setText
			           // would otherwise call onTextChanged again and recurse.
			           myedit_amount.removeTextChangedListener(this);
			           // Text that is already a dollar-prefixed amount is left alone; anything
			           // else, including the "0.00" this code writes, is rebuilt from its digits.
			           if (s.toString().matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$") == false) {
				           
			              // Example: typing 1 after "0.00" gives "0.001", the digits "0001", the
			              // value 1, and after the division below "0.01".
			              String userInput= ""+s.toString().replaceAll("[^\\d]", "");
			              if (userInput.length()>7)
			              {
		            			// Leading digits are dropped until seven remain, so "12345678"
		            			// becomes "2345678" and displays as "23456.78".
		            			while (userInput.length()>7) {
		            				userInput= userInput.substring(1);
		            			}
			              }
			              
			              // With no digits left, parseFloat would throw, so "0" stands in and
			              // produces "0.00".
			              if (userInput.length()==0) { userInput="0"; }
			              Float in=Float.parseFloat(userInput);
			              float percen = in/100;
			              // Locale.US keeps a period as the decimal separator whatever the device
			              // locale is.
			              String outputS = String.format(Locale.US, "%.2f", percen);
			              if (outputS.equals("0.0")) outputS = "0.00";
			              myedit_amount.setText(outputS);
			              myedit_amount.setSelection(myedit_amount.getText().toString().length());
			           }
			           myedit_amount.addTextChangedListener(this);
			        } else
			        {
			           // Clearing the field resets it to "0.00" instead of leaving it empty.
			           myedit_amount.removeTextChangedListener(this);
			           myedit_amount.setText("0.00");
			           myedit_amount.setSelection(myedit_amount.getText().toString().length());
			           myedit_amount.addTextChangedListener(this);
			       }
			    }

			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    }

			    public void afterTextChanged(Editable s) {
			    }
			});
		} 
		
	}

	
	/**
	 * Request code 0 is the value onActivityResult checks to find the scan result.
	 */
	public void ScanItem() {
        Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
        QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
        startActivityForResult(QRDataIntent, 0);
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
            {
                // An empty grant array, as when the request is interrupted, counts as a denial,
                // and nothing is scanned.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	ScanItem();
                }
                return;
            }
        }
    }
	
	
	/**
	 * A successful scan fills the card number from the "SCAN_RESULT" extra; a cancelled scan
	 * clears it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (requestCode == 0) {
	      if (resultCode == RESULT_OK) {
	    	  try {
	    	        String contents = intent.getStringExtra("SCAN_RESULT");
	    	        // Handle successful scan

			  		EditText b2 = (EditText)findViewById(R.id.gcreturn_gcnum);
			  		b2.setText(contents);
	    	  } catch (Exception e) {

			  		((EditText)findViewById(R.id.gcreturn_gcnum)).setText("");
	    	  }
	      } else if (resultCode == RESULT_CANCELED) {
	    	  try {
			  		((EditText)findViewById(R.id.gcreturn_gcnum)).setText("");
	    	  } catch (Exception e) {
			  		((EditText)findViewById(R.id.gcreturn_gcnum)).setText("");
	    	  }

	      }
	    }

		// Set for any returning request code, so the following onResume keeps the field contents.
		dontResetOnResume = true;
	}

	
	/**
	 * Runs the network call off the UI thread; its parameters are card number, amount and
	 * transaction type, in that order.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		    ProgressDialog mDialog;

			Activity activity;
			public InfoDownLoadTask(Activity activity) {
				  this.activity = activity;
			}
			
		    /**
		     * Written in doInBackground and read in onPostExecute so the transaction type can go
		     * to the response screen.
		     */
		    String myTranType = "";
		    
		    protected void onPreExecute()
		    {
		        mDialog = new ProgressDialog(activity);
		        mDialog.setMessage("Please wait...");
		        // The spinner cannot be cancelled, so the user waits until onPostExecute dismisses
		        // it.
		        mDialog.setCancelable(false);
		        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        mDialog.show();
		    }

		    @Override
		    protected String doInBackground(String... urls) {
		    	
		        EZConnection myWebConn = new EZConnection();

		        RRSetupInfo mySetupInfo = new RRSetupInfo();
		        mySetupInfo.loadSetupInfo(activity);
		        
		        // The request date is today's date in yyyyMMdd form, taken from the device clock.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); 
		        String currentDateandTime = sdf.format(new Date());

		        String myGCNum = urls[0];
		        String myDoAmount = urls[1];
		        myTranType = urls[2];
		        String myXML = EZMLGenerate.generateXMLFordoGiftCardTransaction(mySetupInfo, myGCNum, currentDateandTime, myDoAmount, myTranType);

		        try {
		            return myWebConn.downloadUrl(mUrl, myXML);
		        } catch (IOException e) {
		            // On an IOException the error text itself becomes the result and is handed to
		            // the parser; any exception that causes there is caught in onPostExecute and
		            // shown as a generic toast.
		            return "Unable to retrieve web page. URL may be invalid.";
		        }
		    }

		    @Override
		    protected void onPostExecute(String result) {

	            // A failure while parsing or starting the next screen ends in a toast, not a
	            // crash.
	            try {
	            	if (mDialog.isShowing()) {
	            		mDialog.dismiss();
	            	}
	            	
	            	loadThisPage(result);
	            } catch (Exception e) {
	                Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
	            }

		    }

		    
			/**
			 * Reads the fields of each GiftCardTransactionResult node, then chooses a toast or the
			 * response screen based on sResponse.
			 */
			private void loadThisPage(String result)
			{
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
				Document doc = parser.getDomElement(result); // getting DOM element

				// If several result nodes arrive, each one overwrites the variables, so the last
				// node decides the outcome.
				NodeList nl = doc.getElementsByTagName("GiftCardTransactionResult");
				// looping through all result nodes
				for (int i = 0; i < nl.getLength(); i++) {

					try {
						Element e = (Element) nl.item(i);

						sResponse = parser.getValue(e, "sResponse"); 
						
						GiftCardNumber = parser.getValue(e, "GiftCardNumber");
						AuthorizationCode = parser.getValue(e, "AuthorizationCode");
						TransactionNumber = parser.getValue(e, "TransactionNumber");
						
						sPreviousBalance = parser.getValue(e, "sPreviousBalance");
						sCurrentBalance = parser.getValue(e, "sCurrentBalance");
						sTranSubmitAmount = parser.getValue(e, "sTranSubmitAmount");
						sTranAmountUsed = parser.getValue(e, "sTranAmountUsed");
						sBalanceDue = parser.getValue(e, "sBalanceDue");
						
						sRInfo1 = parser.getValue(e, "sRInfo1");
						sRInfo2 = parser.getValue(e, "sRInfo2");
						sRInfo3 = parser.getValue(e, "sRInfo3");
						
						} catch (Exception e)  	{
						
						// A node that fails to parse blanks only sResponse, which leads to the
						// generic error toast even though the other fields may already hold
						// values.
						sResponse = "";
						
					}
					
				}
				
				// An empty sResponse, including when no result node was found, gives the generic
				// message.
				if ( sResponse.equals("")) {
					Toast.makeText(getApplicationContext(), "Unable to process your request at this time.", Toast.LENGTH_LONG).show();
				} else if (sResponse == null) {
					Toast.makeText(getApplicationContext(), "Unable to process your request at this time.", Toast.LENGTH_LONG).show();
				} else if (!sResponse.equals("SUCCESS")) {
					Toast.makeText(getApplicationContext(), sResponse, Toast.LENGTH_LONG).show();
				} else {
					// On SUCCESS, every parsed value and the transaction type are sent to
					// EZGCResponse as extras named after their fields.
					Intent i = new Intent(activity, EZGCResponse.class);

					i.putExtra("sResponse", sResponse);
	
					// Set Transaction Info
					String sResponseMSG = "";
					
					sResponseMSG = "Gift Card Return Successful";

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
