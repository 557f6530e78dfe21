/*
 * Runs the gift card sale screen: the user enters or scans a card number and an amount, and submit
 * sends a sale request to the server off the UI thread. A camera scan goes through a runtime
 * permission check before launching the capture activity, and its result is written back into the
 * card field. The dontResetOnResume flag is shared between onActivityResult and onResume so the
 * fields are cleared on a normal return but kept after a scan. On a SUCCESS reply the parsed
 * fields are passed to EZGCResponse; any other outcome is shown as a toast.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZGCSale extends EZActivity {
	 /**
	  * Server endpoint that every sale request is posted to.
	  */
	 private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
	 Activity myACT;
	 public String myResponse = "";
	 String theFilePath = "";
	 private Button btnSwipe;
	 private static final int REQUEST_CAMERA = 22;
	 /**
	  * Set in onActivityResult and cleared in onResume; onActivityResult runs before onResume, so
	  * returning from the scanner keeps the scanned number instead of wiping it.
	  */
	 private boolean dontResetOnResume = false;
	 
	
	@Override
	protected void onResume() {
        super.onResume();
        
        // A normal return clears both fields; after a scan, focus moves to the amount because the
        // card number is already filled in.
        if (dontResetOnResume  == false){
	        ((EditText)findViewById(R.id.gcsale_gcnum)).setText("");
	        ((EditText)findViewById(R.id.gcsale_damount)).setText(""); 
        } else {
        	findViewById(R.id.gcsale_damount).requestFocus();
        }
        dontResetOnResume = false;
        // Tells EZHelp which help text to show if help is opened from this screen.
        RRHolder.getInstance().helpPageToShow = "EZGCSale";
	}
	@Override
	protected void onPause() {
        super.onPause();
	}
	
	
	@Override
	   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.gcsale);
       myACT = this;
       
       SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
   	   String sDemo = settings.getString("merchantID","");
   	   
   	   // Only this fixed set of merchant IDs shows the demo banner view; any other value,
   	   // including an empty one, hides it.
   	   if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")){
   		   findViewById(R.id.demo).setVisibility(View.VISIBLE);
   	   } else {
   		   findViewById(R.id.demo).setVisibility(View.GONE);
   	   } 
       
       ImageButton btnScanButton = (ImageButton) findViewById(R.id.gcsale_btnScan);      
       btnScanButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   // Runtime permissions exist only from Android M on; earlier versions get the camera
        	   // permission at install time and scan directly.
        	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
       		      
        		   if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                       // The scan then starts from onRequestPermissionsResult once the user grants
                       // access.
                       myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                   } else {
                	   ScanItem();
                   }
        	   } else {
        		   ScanItem();
        	   }
           }
       });
       String merchSettingsAutoCameraEntry = settings.getString("merchSettingsAutoCameraEntry","N");
       
       // With auto camera entry on, tapping the card number field opens the scanner exactly as the
       // scan button does.
       if (merchSettingsAutoCameraEntry.equals("Y")){
	       findViewById(R.id.gcsale_gcnum).setOnClickListener(new OnClickListener() {
	        	 public void onClick(View v) {
	                  // Perform action on click   
	        		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	               		      
	        			   if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
	                               myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
	                           } else {
	                        	   ScanItem();
	                           }
	        		  	} else {
	        		  		ScanItem();
	        		  	}           
	        	 } 
	        });
       }
		    findViewById(R.id.gcsale_layout).setOnTouchListener(new OnTouchListener(){
	        	public boolean onTouch(View view, MotionEvent ev) {
	        		hideKeyboard(view);
	        		// Returning false lets the touch go on to other handlers after the keyboard is
	        		// hidden.
	        		return false;
	        	}
	        });
		    
		    findViewById(R.id.gcsale_btnClear).setOnClickListener(new View.OnClickListener() {
		    	 public void onClick(View v) {
		    		 ((EditText)findViewById(R.id.gcsale_gcnum)).setText("");
		    		 ((EditText)findViewById(R.id.gcsale_damount)).setText(""); 		    		 
		    	 }
		    });
		    
		    findViewById(R.id.gcsale_btnSubmit).setOnClickListener(new View.OnClickListener() {

		    	 public void onClick(View v) { 
		    		 
		    		 String myGCNumber = ((EditText)findViewById(R.id.gcsale_gcnum)).getText().toString();
		    		 String myDoAmount = ((EditText)findViewById(R.id.gcsale_damount)).getText().toString();
		    		 // Transaction type code sent to the server; EZGCResponse also receives it.
		    		 String myTranType = "02";//SALE
		    		 
		    		 boolean showError = false;
	    			 String showErrorMessage = "";
	    			
	    			 // Only the card number is required; an empty amount is still sent as an empty
	    			 // string.
	    			 if (myGCNumber.equals("")){
	    				 showError = true;
	    				 showErrorMessage = "Your must enter a gift card number.  Please try again.";
	    			 }
	    			 
		    		
		    		 if (showError){
			    	        AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
			    	        builder.setMessage(showErrorMessage)
			    	               .setTitle("Error")
			    	               .setPositiveButton("OK", null);
		    		 
			    	        AlertDialog dialog = builder.create();
		    		 
			    	        dialog.show();
		    		 
		    		 }else {
		    		 
		    			 // Arguments are passed in the order card number, amount, type, which
		    			 // doInBackground reads back by index.
		    			 InfoDownLoadTask getDataInfo = new InfoDownLoadTask(myACT);
		    			 getDataInfo.execute(myGCNumber,myDoAmount,myTranType);
		    		 }  
		    	 }
		    });	 
		    
			RRSetupInfo mySetupInfo = new RRSetupInfo(); 
			mySetupInfo.loadSetupInfo(myACT);
			final EditText myedit_amount = (EditText) findViewById(R.id.gcsale_damount);
			
			// With auto decimal on, every keystroke is turned into a fixed two-decimal amount
			// whose last two digits are cents.
			if (mySetupInfo.tranAutoDecimal.equals("Y")){
				myedit_amount.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
											
					
					if (s.toString().length() > 0){
							// The listener is removed before setText so the rewrite does not call
							// onTextChanged again, and re-added afterwards.
							myedit_amount.removeTextChangedListener(this);
														
							if (!s.toString().matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
								// Strips everything but digits and treats them as cents: typing 1,
								// 2, 3, 4 gives "1234", then 12.34, shown as "12.34".
								String userInput= ""+s.toString().replaceAll("[^\\d]", "");
								if (userInput.length()> 7){
									// Keeps only the last seven digits, so the largest amount is
									// 99999.99; for example "12345678" becomes "2345678", that is
									// 23456.78.
									while (userInput.length()>7 ){
										userInput = userInput.substring(1);
									}			
								}	
								
								if (userInput.length() == 0) { userInput = "0"; }
								Float in=Float.parseFloat(userInput);
								Float percen = in/100;
								String outputS = String.format(Locale.US, "%.2f", percen);
								if (outputS.equals("0.0")){
									outputS = "0.00";
								}
								
								myedit_amount.setText(outputS);
								// Puts the cursor at the end so the next typed digit is appended.
								myedit_amount.setSelection(myedit_amount.getText().toString().length());
								
							}		
							myedit_amount.addTextChangedListener(this);
					} else {
						// Clearing the field, for example with Clear or onResume, shows "0.00"
						// instead of an empty box.
						myedit_amount.removeTextChangedListener(this);
						myedit_amount.setText("0.00");
						myedit_amount.setSelection(myedit_amount.getText().toString().length());
						myedit_amount.addTextChangedListener(this);
					}
	
					}//end onTextChanged
	

					@Override
					public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
					}
	

					@Override
					public void afterTextChanged(Editable s) {
					}
			});  
		}//Only if Auto Decimal is on.
	}
	
	public void ScanItem(){
		Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
		// Request code 0 ties the result to the check in onActivityResult.
		QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(QRDataIntent, 0);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CAMERA:            
            //Checking the request code of our request
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	ScanItem();
            }
            break;
        }
    }

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (requestCode == 0) {
    		if (resultCode == RESULT_OK) {
    			try {
    				// Handle successful scan
    				String contents = intent.getStringExtra("SCAN_RESULT");
    				EditText b2 = (EditText) findViewById(R.id.gcsale_gcnum);
    				b2.setText(contents);
    				
    			} catch (Exception e){
    				((EditText)findViewById(R.id.gcsale_gcnum)).setText("");
    			}
    		} else if (resultCode == RESULT_CANCELED) {
    			//Handle cancel
    			try {
    				((EditText)findViewById(R.id.gcsale_gcnum)).setText("");
    			} catch (Exception e){
    				((EditText)findViewById(R.id.gcsale_gcnum)).setText("");
    		}
    	}
    }
    // Set for any result, including a cancel, so onResume keeps the current entries.
    dontResetOnResume  = true;
}
	   	
	/**
	 * Posts the sale request in the background and, back on the UI thread, parses the XML reply
	 * and opens the response screen or shows an error.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
			Activity activity;
			ProgressDialog mDialog;
			/**
			 * Written in doInBackground and read in loadThisPage; AsyncTask runs onPostExecute
			 * after doInBackground finishes, so the value is set by then.
			 */
			String myTranType = "";
			
		    public InfoDownLoadTask(Activity act) {
		        activity = act;
		    }
			@Override
	         protected void onPreExecute() {
	           mDialog = new ProgressDialog(activity);
	           mDialog.setMessage("Please wait...");
	           // Not cancelable, so the user cannot leave the dialog while the request is running.
	           mDialog.setCancelable(false);
	           mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	           mDialog.show();
	         }
			
			@Override
			protected String doInBackground(String... urls) {
				EZConnection myWebConn = new EZConnection();
				RRSetupInfo mySetupInfo = new RRSetupInfo();
				mySetupInfo.loadSetupInfo(activity);
				
				// Today's date as yyyyMMdd goes into the request XML.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String currentDateandTime = sdf.format(new Date());
				String myGCNum = urls[0];
				String myDoAmount = urls[1];
				myTranType = urls[2];
				
				String myXML = EZMLGenerate.generateXMLFordoGiftCardTransaction(mySetupInfo,myGCNum,currentDateandTime,myDoAmount,myTranType);
				// On an IOException this text is returned in place of XML; it then fails parsing,
				// and the exception is caught in onPostExecute and shown as a toast.
				String s = "Unable to retrieve web page. URL may be invalid.";
				try {
					s = myWebConn.downloadUrl(mUrl,myXML);
				} catch (IOException e) {
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
			         if (mDialog.isShowing()) mDialog.dismiss();
			         
			         // Any exception while parsing or building the next screen ends in a generic
			         // toast instead of a crash.
			         loadThisPage(result);

				} catch (Exception e){
						
					Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time",Toast.LENGTH_LONG).show();
				}
			}

			private void loadThisPage(String result){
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
				NodeList nl = doc.getElementsByTagName("GiftCardTransactionResult");
				// If the reply holds more than one GiftCardTransactionResult element, the last
				// one's values are used.
				for (int i = 0; i < nl.getLength(); i++) {
					try {
					    Element e = (Element) nl.item(i);
					    sResponse = parser.getValue(e, "sResponse"); 
					
					    GiftCardNumber = parser.getValue(e,"GiftCardNumber"); 
					    AuthorizationCode = parser.getValue(e,"AuthorizationCode");
					    TransactionNumber = parser.getValue(e,"TransactionNumber");
					    sPreviousBalance = parser.getValue(e,"sPreviousBalance");
					    sCurrentBalance = parser.getValue(e,"sCurrentBalance");
					    sTranSubmitAmount = parser.getValue(e,"sTranSubmitAmount");
					    sTranAmountUsed = parser.getValue(e,"sTranAmountUsed");
					    sBalanceDue = parser.getValue(e,"sBalanceDue");
					    sRInfo1 = parser.getValue(e,"sRInfo1");
					    sRInfo2 = parser.getValue(e,"sRInfo2");
					    sRInfo3 = parser.getValue(e,"sRInfo3");	
					} catch (Exception ex){
						// A failure reading an element clears the response so that the reply is
						// handled as a failed request.
						sResponse = "";
			        }
				}
				if (sResponse.equals("")){
					 Toast.makeText(getApplicationContext(), "Unable to process your request at this time.",Toast.LENGTH_LONG).show();
				} else if (sResponse == null){
					 Toast.makeText(getApplicationContext(), "Unable to process your request at this time.",Toast.LENGTH_LONG).show();
				} else if (!sResponse.equals("SUCCESS")){
					Toast.makeText(getApplicationContext(), sResponse,Toast.LENGTH_LONG).show();
				} else {
					// Every parsed field is passed on as an extra under its XML tag name for the
					// response screen to show.
					Intent i = new Intent(activity, EZGCResponse.class);
					i.putExtra("sResponse", sResponse);
					String sResponseMSG = "Gift Card Sale Successful";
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
