/*
 * Shows a screen that looks up a member's balance by member number, which the user either types or
 * scans. Submitting, or finishing a scan, starts a background task that posts an XML request built
 * from the stored setup info. The task then parses the GetMemberBalanceResult reply and shows
 * either the balance or an error dialog. Scanning first asks for camera permission on API 23 and
 * later, then launches CaptureActivity with request code 0. The `dontResetOnResume` flag keeps the
 * scanned number in the field when onResume would otherwise clear it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLBalPts extends EZActivity {
	
    /**
     * Read once when the class loads; every balance request is posted to this address.
     */
    private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
    /**
     * Passed with the camera permission request and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 22;
	/**
	 * Set in onCreate so the anonymous listeners can reach the activity for permission checks,
	 * dialogs and tasks.
	 */
	Activity myACT;

    /**
     * Set by onActivityResult after a successful scan. Android delivers that result just before
     * onResume, so the flag stops onResume from wiping the scanned number.
     */
    private boolean dontResetOnResume = false;
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// Keep the scanned number when returning from the scanner
    	if (! dontResetOnResume) {
	    	//Reset all fields
	      ((EditText) findViewById(R.id.lolbalpts_membernumber)).setText("");
	      ((TextView) findViewById(R.id.lolbalpts_currentbalance)).setText("");
	      findViewById(R.id.lolbalpts_currentbalance1).setVisibility(View.INVISIBLE);
    	}

    	// Cleared after each resume, so only the resume that directly follows a scan skips the
    	// reset.
    	dontResetOnResume = false;

    	// Each resume records this screen in the shared holder as the help page to show.
    	RRHolder.getInstance().helpPageToShow = "EZLOLBalPts";
    }
    
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.lolbalpts);
    	
    	myACT = this;
    	
    	
    	//Check for Demo mode
    	SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
    	String sDemo = settings.getString("merchantID", "");
    	
    	// The demo banner is shown only when the stored merchantID equals one of the three listed
    	// values. A missing key defaults to "" and hides it.
    	if ((! sDemo.equals("30027")) && (! sDemo.equals("30028")) && (! sDemo.equals("30022"))) {
    		findViewById(R.id.demo).setVisibility(View.GONE);
    	} else {
    		findViewById(R.id.demo).setVisibility(View.VISIBLE);
    	}
    	
    	//Handle hide keyboard
    	findViewById(R.id.lolbalpts_layout).setOnTouchListener(new View.OnTouchListener() {
          public boolean onTouch(View view, MotionEvent event) {
        		 hideKeyboard(view);
                 // Returning false leaves the touch unconsumed after the keyboard is hidden.
                 return false;
          }
    	});
    	
    	//Set keyboard for member number field
        if (settings.getString("merchSettingsKeyboard", "0").equals("1")) {
         	
        	((EditText) findViewById(R.id.lolbalpts_membernumber)).setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
          	((EditText) findViewById(R.id.lolbalpts_membernumber)).setInputType(InputType.TYPE_CLASS_NUMBER);
        }   	
         		
    	
    	
    	// On API 23 and later, a missing camera permission triggers a request, and the scan then
    	// starts from onRequestPermissionsResult once it is granted. Older versions grant it at
    	// install, so those devices scan directly.
    	ImageButton btnScanButton = (ImageButton) this.findViewById(R.id.lolbalpts_btnScan);
    	btnScanButton.setOnClickListener(
        	new View.OnClickListener() {
            	public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
						} else {
							ScanItem();
						}
					} else {

						ScanItem();
					}
            	}
        	});        
    	    	
    	


		// Only when this setting is "Y" does tapping the member number field also start a scan,
		// with the same permission flow as the scan button.
		if (settings.getString("merchSettingsAutoCameraEntry", "N").equals("Y")) {
			findViewById(R.id.lolbalpts_membernumber)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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
   	
   
    	// Clears the number and balance and hides the balance label, the same reset that onResume
    	// performs.
    	View btnButton = this.findViewById(R.id.lolbalpts_btnClear);
    	btnButton.setOnClickListener(
        	new View.OnClickListener() {
            	public void onClick(View v) {
            		//Reset all fields
                  ((TextView) findViewById(R.id.lolbalpts_currentbalance)).setText("");
                  findViewById(R.id.lolbalpts_currentbalance1).setVisibility(View.INVISIBLE);
                  ((EditText) findViewById(R.id.lolbalpts_membernumber)).setText("");
            	}
        	});
    	
    	View btnSubmit = this.findViewById(R.id.lolbalpts_btnSubmit);
    	btnSubmit.setOnClickListener(
        	new View.OnClickListener() {
            	public void onClick(View v) {

					// The text is used as typed with no trimming, so only a completely empty field
					// fails validation.
					String myLOLNumber = ((EditText) findViewById(R.id.lolbalpts_membernumber)).getText().toString(); 
					 
	            	//Validate
            		boolean showError = false;
            		String showErrorMessage = "";
            		
   	            	if (myLOLNumber.equals("")) {
   	            		showError = true;
   	            		showErrorMessage  = "Your must enter a member number.  Please try again.";
   	            	}

   	            	if (showError) {

   	            			// Build an AlertDialog using the AlertDialog.Builder
   	            		AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
   	            		builder.setMessage(showErrorMessage)
   	            			      .setTitle("Missing Member Number")
   	            			      .setPositiveButton("OK", null);
   	            			// Create the AlertDialog. This does not display the dialog
   	            		AlertDialog dialog = builder.create();
   	            			// Use AlertDialog's show method to display the dialog box
   	            		dialog.show();
   	            		
   	        		   	            	
   	            	} else {

                           //Get Info
                           InfoDownLoadTask getDataInfo= new InfoDownLoadTask(myACT);

                           // A new task is built for every submit because an AsyncTask instance
                           // can be executed only once.
                           getDataInfo.execute(myLOLNumber);
   	            	}   	            		
            		
            		
            	}
        	});
    	
}
    
	public void ScanItem()
	{
		Intent QRDataIntent = new Intent(myACT,CaptureActivity.class);
		
		// The explicit target is CaptureActivity, and request code 0 is the value onActivityResult
		// checks for.
		QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(QRDataIntent, 0);
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case REQUEST_CAMERA:
				// An empty grantResults array, as from an interrupted request, is treated like a
				// denial, and no scan starts.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ScanItem();
				}
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Only results from the scan launched by ScanItem, which uses code 0, are handled
			// here.
			if (requestCode == 0) {

				if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT");


					EditText memberNumberView = (EditText) findViewById(R.id.lolbalpts_membernumber);
					memberNumberView.setText(contents);

					// Keeps the scanned number visible through the onResume call that follows this
					// result.
					dontResetOnResume = true;

					InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);

					// The lookup starts right away from the scanned value, so the user does not
					// need to press submit.
					getDataInfo.execute(memberNumberView.getText().toString());

				} else if (resultCode == RESULT_CANCELED) {
					//* Handle cancel
					((EditText) findViewById(R.id.lolbalpts_membernumber)).setText("");
				}
			}
		} catch (Exception ex) {

((EditText)  findViewById(R.id.lolbalpts_membernumber)).setText("");
		}
	}
	
	
	/**
	 * onPreExecute runs on the UI thread and shows a spinner; doInBackground posts the request off
	 * the UI thread; onPostExecute, back on the UI thread, removes the spinner and renders the
	 * reply.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		Activity activity;
		ProgressDialog mDialog; 
	    public InfoDownLoadTask(Activity activity) 
	    {
	        this.activity = activity;
	    }

	    protected void onPreExecute() 
	    {
	    	//Set the progress dialog
	    	mDialog = new ProgressDialog(activity);

	        mDialog.setMessage("Please wait...");
	    	// The dialog is not cancelable, so the screen stays blocked until onPostExecute
	    	// dismisses it.
	    	mDialog.setCancelable(false);
	    	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mDialog.show();
	    }

	    
	    @Override
	    // doInBackground(Params... params)
	    // Override this method to perform a computation on a background thread. 
	    protected String doInBackground(String... urls) 
	    {
	      EZConnection myWebConn = new EZConnection();	    	
	      RRSetupInfo mySetupInfo = new RRSetupInfo();
	      
	      // Setup info is loaded fresh for each request and supplies the request fields alongside
	      // the member number.
	      mySetupInfo.loadSetupInfo(activity);

	      String myLOLNumber = urls[0];
	      String myXML = EZMLGenerate.generateXMLForgetMemberBalance(mySetupInfo, myLOLNumber);
	    
	    	  
	          // urls[0] is the member number from the execute() call
	          try {
	              // On an IOException, the message string below becomes the result and is handed
	              // to loadThisPage in place of a server reply.
	              return myWebConn.downloadUrl(mUrl, myXML);
	          } catch (IOException e) {
	              return "Unable to retrieve web page. URL may be invalid.";
	          }
	    }
	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) 
	    {
		 	try {
		 		//Dismiss the progress dialog
		 		if (mDialog.isShowing()) {
			 		mDialog.dismiss();
		 		}
		 		
		 		//Show the balance
		 		loadThisPage(result);

		 	} catch (Exception e) {
		 		// Any exception from dismissing, parsing or updating views ends here: a toast is
		 		// shown and the balance is set to the placeholder "000.00".
		 		Toast.makeText(EZLOLBalPts.this.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
		 		((TextView) findViewById(R.id.lolbalpts_currentbalance)).setText("000.00");
		 	}

	    }
	    
	    //Load this page
	    private void loadThisPage (String result)
	    {
			String sResponse = "", sMemberNumber, sCurrentBalanceInfo, sCurrentBalance, sRInfo1, sRInfo2, sRInfo3;
			sResponse = "";
			sCurrentBalance = "";
			boolean bShowError = false;
			String errorToShow = "";

			//Initialize vars
	    	XMLParser parser = new XMLParser();
	    	String xml = result;
	    	Document doc = parser.getDomElement(xml); 

	        // When several result nodes exist, the values from the last one win. When none exist,
	        // sResponse stays "" and the first error branch below runs.
	        NodeList nl = doc.getElementsByTagName("GetMemberBalanceResult");

	        // looping through all result nodes
	        for (int i = 0; i < nl.getLength(); i++) {
	            Element e = (Element) nl.item(i);

	            sResponse = parser.getValue(e, "sResponse");
	            sMemberNumber = parser.getValue(e, "sMemberNumber");
	            sCurrentBalanceInfo = parser.getValue(e, "sCurrentBalanceInfo");
	            sCurrentBalance = parser.getValue(e, "sCurrentBalance");
	            sRInfo1 = parser.getValue(e, "sRInfo1");
	            sRInfo2 = parser.getValue(e, "sRInfo2");
	            sRInfo3 = parser.getValue(e, "sRInfo3");
	        }

						
			//Check to make sure response was valid             
			  if (sResponse.equals("")) {
	              //Could not process request at this time. Please try again later.

				  //Set Balance
				  ((TextView) findViewById(R.id.lolbalpts_currentbalance)).setText("000.00");
				  findViewById(R.id.lolbalpts_currentbalance1).setVisibility(View.INVISIBLE);

				  bShowError = true;
				  errorToShow = "Unable to process you request at this time.";

	    	  } else if (! sResponse.equals("SUCCESS")) {
	              //Display error message
				  //Set Balance
				  ((TextView) findViewById(R.id.lolbalpts_currentbalance)).setText("");
				  findViewById(R.id.lolbalpts_currentbalance1).setVisibility(View.INVISIBLE);

				  bShowError = true;
				  errorToShow = sResponse;
	
	    	  } else {
			      //Set Balance
				  ((TextView) findViewById(R.id.lolbalpts_currentbalance)).setText(sCurrentBalance);
				  findViewById(R.id.lolbalpts_currentbalance1).setVisibility(View.VISIBLE);
	    	  }

		  // Errors are shown only after the view updates above, so the dialog appears over the
		  // already adjusted fields.
		  if (bShowError) {

			  // Build an AlertDialog using the AlertDialog.Builder
			  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			  builder.setMessage(errorToShow)
					  .setTitle("Could not get balance.")
					  .setPositiveButton("OK", null);
			  // Create the AlertDialog. This does not display the dialog
			  AlertDialog dialog = builder.create();
			  // Use AlertDialog's show method to display the dialog box
			  dialog.show();

		  }
	    } 
 	}
}
