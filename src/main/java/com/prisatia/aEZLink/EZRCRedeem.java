/*
 * Redeems a stored rewards balance. The screen takes a member number, typed or scanned as a
 * barcode, and a dollar amount, and sends them as a sale to a web service. The submit handler
 * checks that both fields are filled, then runs InfoDownLoadTask. That task builds an XML request
 * off the UI thread, posts it to the configured URL, and turns the parsed reply into a result
 * dialog. The flag dontResetOnResume is shared between onActivityResult and onResume so that a
 * scanned number survives the resume that follows the scanner; any other resume clears both
 * fields.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZRCRedeem extends EZActivity {


	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it
	 * differs from the code 0 used for the scanner's activity result.
	 */
	private static final int REQUEST_CAMERA = 22;
    private static final String  mUrl = EZConstants.StringConstant.EZ_URL.value();
	Activity myACT;
	/**
	 * Set only after a successful scan; onResume reads it and then resets it, so it skips exactly
	 * one clearing of the fields.
	 */
	private boolean dontResetOnResume = false;
    @Override
    protected void onResume(){
        super.onResume();
        // When the scanner returns, onActivityResult runs before onResume, so the flag set there
        // is seen here; the scanned number is then kept and focus moves to the amount.
        if (!dontResetOnResume) {
        	EditText myText3 = (EditText) findViewById(R.id.lolrcredeem_membernumber);
        	myText3.setText("");
        	EditText myText = (EditText) findViewById(R.id.lolrcredeem_amount);
        	myText.setText("");
        } else {
        	EditText myText2 = (EditText) findViewById(R.id.lolrcredeem_amount);
        	myText2.requestFocus();
        }
        // Reset every time, so any later resume clears the fields again.
        dontResetOnResume = false;
        RRHolder.getInstance().helpPageToShow = "EZRCRedeem";
   }
    

    @Override
    protected void onPause() {
        super.onPause();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.lolrcredeem);
          myACT = this;
			
          SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
          
          // show the demo banner for demo merchants
          String merchantId = settings.getString("merchantID", "");
          if (merchantId.equals("30027") || merchantId.equals("30028") || merchantId.equals("30022")) {
              findViewById(R.id.demo).setVisibility(View.VISIBLE);
          } else {
        	  findViewById(R.id.demo).setVisibility(View.GONE);
          }

          // A setting of "1" lets the member number field take text without suggestions; any other
          // value, including the default "0" when unset, limits it to digits.
          String merchSettingsKeyboard = settings.getString("merchSettingsKeyboard", "0");
          if (merchSettingsKeyboard.equals("1")) {
        	  ((EditText) findViewById(R.id.lolrcredeem_membernumber)).setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_CLASS_TEXT);
          } else {
        	  ((EditText) findViewById(R.id.lolrcredeem_membernumber)).setInputType(InputType.TYPE_CLASS_NUMBER);
          }
          
          ImageButton btnScanButton = (ImageButton)findViewById(R.id.lolrcredeem_btnScan);
          btnScanButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  // Runtime permission checks exist only from API 23 (M); on older versions the
            	  // scanner opens directly. If the permission is missing, the scan waits for
            	  // onRequestPermissionsResult.
            	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            		  if (ContextCompat.checkSelfPermission(myACT,
            		            Manifest.permission.CAMERA)
            		            != PackageManager.PERMISSION_GRANTED) {
            		    	myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            		      } else {
            		    	  ScanItem();
            		      }
            	  } else {
            		  ScanItem();
            	  }
              }
          });
          
          
          LinearLayout myLayout = (LinearLayout) findViewById(R.id.lolrcredeem_layout);
          // Touching the background hides the keyboard; returning false leaves the event
          // unconsumed, so normal touch handling continues.
          myLayout.setOnTouchListener(new View.OnTouchListener() {
              public boolean onTouch(View view, MotionEvent ev)
              {
                  hideKeyboard(view);
                  return false;
              }
          });
          
          View btnClear = findViewById(R.id.lolrcredeem_btnClear);
          btnClear.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
              	EditText myText = (EditText) findViewById(R.id.lolrcredeem_membernumber);
              	myText.setText("");
              	EditText myText1 = (EditText) findViewById(R.id.lolrcredeem_amount);
              	myText1.setText("");
              	EditText myText2 = (EditText) findViewById(R.id.lolrcredeem_membernumber);
              	myText2.requestFocus();
              }
          });

          View btnDone = findViewById(R.id.lolrcredeem_btnSubmit);
          btnDone.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  
            	 boolean showError = false;
                 String showErrorMessage = "";
                 
                 String myLOLNumber = ((EditText)findViewById(R.id.lolrcredeem_membernumber)).getText().toString();
                 String myDoAmount = ((EditText)findViewById(R.id.lolrcredeem_amount)).getText().toString();
                 // The member number is compared as typed, but the amount is trimmed first, so an
                 // amount made only of spaces counts as missing. Only the first missing field is
                 // reported.
                 if (myLOLNumber.equals("")) {
                	 showError = true;
                	 showErrorMessage = "Your must enter a Member Number.  Please try again.";
                 } else if (myDoAmount.trim().equals("")) {
                	 showError = true;
                	 showErrorMessage = "Your must enter a Dollar Amount.  Please try again.";
                 }
                 
                 if (showError) {
                 	 // Use the Builder class for convenient dialog construction
              		AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
              		builder.setMessage(showErrorMessage)
              		       .setTitle("Error")
              		       .setPositiveButton("OK", null);
              		AlertDialog dialog = builder.create();
              		dialog.show();
                 } else {
                     // A new task is created per tap, because an AsyncTask can be executed only
                     // once; the two arguments arrive in doInBackground as urls[0] and urls[1].
                     InfoDownLoadTask getDataInfo = new InfoDownLoadTask(myACT);
                     getDataInfo.execute(myLOLNumber,  myDoAmount);	 
                 }
              }
          });
    }


    /**
     * Launches the bundled ZXing capture activity with request code 0; the scanned text comes back
     * through onActivityResult.
     */
    public void ScanItem() {
  	  Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
  	  QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
  	  startActivityForResult(QRDataIntent, 0);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                           String permissions[], int[] grantResults) {
      // Only the camera request is handled. The scan starts if the first result is a grant; a
      // denial or an empty result array does nothing.
      switch (requestCode) {
        case REQUEST_CAMERA: {
          // If request is cancelled, the result arrays are empty.
          if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        	  ScanItem();
          }
          return;
        }
      }
    }
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
        EditText myText = (EditText) findViewById(R.id.lolrcredeem_membernumber);
        // Any exception, such as a null intent arriving with RESULT_OK, clears the member number
        // field.
        try {
        	 if (requestCode == 0) {
        	        if (resultCode == RESULT_OK) {
        		        String contents = intent.getStringExtra("SCAN_RESULT");
        	            myText.setText(contents);
        	            // Stops the onResume that follows from wiping the scanned number.
        	            dontResetOnResume = true;
        	        } else if (resultCode == RESULT_CANCELED) {
        	        	myText.setText("");
        	        }
        	     }
        }
        catch (Exception e) {
        	myText.setText("");
        }
        
    }
    
    // Submits a stored rewards sale (member number and amount) off the UI thread
    // and shows the server's answer in a dialog.
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
    		
    		/**
    		 * Activity used to build the progress and result dialogs and to load the setup info.
    		 */
    		Activity activity;
    		/**
    		 * Member number saved in doInBackground so that the success message in loadThisPage
    		 * can show it.
    		 */
    		String myLOLNum = "";
    		/**
    		 * Spinner shown in onPreExecute and dismissed in onPostExecute; it is not cancelable,
    		 * so it blocks the screen until the request finishes.
    		 */
    		ProgressDialog mDialog;

    		public InfoDownLoadTask(Activity activity) {
    			this.activity = activity;
    		}
    		
    		@Override
    		protected void onPreExecute() {
                mDialog = new ProgressDialog(activity);
                mDialog.setMessage("Please wait...");
                mDialog.setCancelable(false);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.show();
    		}
    		
    	    @Override
    	    protected String doInBackground(String... urls) {
    	    	
                    EZConnection myWebConn = new EZConnection();
                    RRSetupInfo mySetupInfo = new RRSetupInfo();
                    mySetupInfo.loadSetupInfo(activity);
                    // Today's date as year, month and day digits with no separators, passed to the
                    // XML builder.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String currentDateandTime = sdf.format(new Date());	  
                    
                    // urls[0] is the member number, urls[1] the amount
                    myLOLNum = urls[0];
                    String myDoAmount = urls[1];
                    // Transaction type code, passed to the XML builder with the setup info, member
                    // number, date and amount.
                    String theType = "02";
                    String myXML = EZMLGenerate.generateXMLForSRTransaction(mySetupInfo, myLOLNum, currentDateandTime, theType, myDoAmount);
                           
    	            // If downloadUrl throws IOException, this fallback text is returned and passed
    	            // to loadThisPage as if it were the reply.
    	            String response = "Unable to retrieve web page. URL may be invalid.";
    	            try {
    	                response = myWebConn.downloadUrl(mUrl, myXML);
    	            } catch (IOException e) {
    	            }
    	            return response;
    	    }

    	    
    	    // onPostExecute displays the results of the AsyncTask.
    	    @Override
    	    protected void onPostExecute(String result) {
    	    	// An exception thrown while dismissing the spinner or inside loadThisPage ends in
    	    	// a generic toast rather than escaping to the framework.
    	    	try {
    	    		if (mDialog.isShowing()) mDialog.dismiss(); 
    	        	loadThisPage(result);
    	    	} catch (Exception ex) {
                    Toast theToast = Toast.makeText(getApplicationContext(),"Unable to retrieve information at this time", Toast.LENGTH_LONG);
                    theToast.show(); 	    		
    	    	}
    	    }
    	   
    	    /**
    	     * Reads the fields of every SRTransactionResult element, so the values of the last one
    	     * win. It then picks the outcome from sResponse: an empty value means no usable reply,
    	     * any value other than SUCCESS is a failure shown as a toast, and SUCCESS builds a
    	     * receipt-style message and clears the form.
    	     */
    	    private void loadThisPage(String result) {
    	    	
    	    	boolean bShowError = true;
    	        String theResponseMSG = "";
       	        String sResponse= "";
    	        String AuthorizationCode= "";
    	        String TransactionNumber= "";
    	        String sPreviousBalance= "";
    	        String sCurrentBalance= "";
    	        String sAmountSubmitted= "";
    	        String sAmountUsed= "";
    	        String sBalanceDue= "";
    	        String sRInfo1= "";
    	        String sRInfo2= "";
    	        String sRInfo3= "";
    	        
    	        
    	    	XMLParser parser = new XMLParser();
    	    	Document doc = parser.getDomElement(result); // getting DOM element

    	        NodeList nl = doc.getElementsByTagName("SRTransactionResult");
    	        // looping through all result nodes
    	        for (int i = 0; i < nl.getLength(); i++) {
    	        	// If reading an element fails, sResponse is blanked so the reply counts as
    	        	// unusable; other fields may keep values read before the failure.
    	        	try {
    	        	 Element e = (Element) nl.item(i);
    	             sResponse = parser.getValue(e, "sResponse");
    	             AuthorizationCode = parser.getValue(e, "AuthorizationCode");
    	             TransactionNumber = parser.getValue(e, "TransactionNumber");
    	             sPreviousBalance = parser.getValue(e, "sPreviousBalance");
    	             sCurrentBalance = parser.getValue(e, "sCurrentBalance");
    	             sAmountSubmitted = parser.getValue(e, "sAmountSubmitted");
    	             sAmountUsed = parser.getValue(e, "sAmountUsed");
    	             sBalanceDue = parser.getValue(e, "sBalanceDue");
    	             sRInfo1 = parser.getValue(e, "sRInfo1");
    	             sRInfo2 = parser.getValue(e, "sRInfo2");
    	             sRInfo3 = parser.getValue(e, "sRInfo3");
    	        	} catch (Exception ex) {
    	        		sResponse = "";
    	        	}
    	        }	 	
    	        
    		   String dialogTitle = "Not Successful";
    	       // Also covers a reply with no SRTransactionResult element, because sResponse then
    	       // keeps its initial empty value.
    	       if (sResponse.equals("")) {
	              Toast theToast = Toast.makeText(getApplicationContext(),"Unable to process your request at this time.", Toast.LENGTH_LONG);
	              theToast.show(); 
    	       	dialogTitle = "Not Successful";
    	       } else if (sResponse == null) {
    	           Toast theToast = Toast.makeText(getApplicationContext(),"Unable to process your request at this time.", Toast.LENGTH_LONG);
    	           theToast.show(); 
       	       	   dialogTitle = "Not Successful";
    	       } else if (!sResponse.equals("SUCCESS")) {
    	    	   	String tempResponse = sResponse;
    	    	   	// Strips the prefix and puts each pipe-separated part on its own line; for
    	    	   	// example, "FAILURE:  Card inactive | See desk" becomes "Card inactive \nSee
    	    	   	// desk".
    	    	   	tempResponse = tempResponse.replace("FAILURE:  ", "");
    	    	   	tempResponse = tempResponse.replace(" | ", " \n");
    	    	   	tempResponse = String.format("Unable to process request:\n\n%s", tempResponse);
    	            Toast theToast = Toast.makeText(getApplicationContext(),tempResponse, Toast.LENGTH_LONG);
    	            theToast.show(); 
    	       	    dialogTitle = "Not Successful";
    	       } else {
    	    	  bShowError = false;
    	       	  dialogTitle = "Stored Rewards Sale Successful";
    	    	  theResponseMSG = String.format("Card #:  %s  ", myLOLNum);
    	    	  theResponseMSG +=  String.format("\nPrevious Balance:  %s  ",sPreviousBalance);  
    	    	  theResponseMSG +=  String.format("\nAmount Used:  %s  ",sAmountUsed);  
    	    	  theResponseMSG +=  String.format("\n-----------------------------------");
    	    	  theResponseMSG +=  String.format("\nNew Balance:  %s  ",sCurrentBalance);  
    	    	  
    	    	  // A due amount is shown only when it is present and is not the exact string "0"
    	    	  // or "0.00"; for example, "12.50" adds a line and changes the title.
    	    	  if (!sBalanceDue.equals("") && !sBalanceDue.equals("0.00") && !sBalanceDue.equals("0")) {
    	    		  theResponseMSG +=  String.format("\n\nRemaining Balance Due:  %s  ",sBalanceDue);	 
    	       	   	  dialogTitle = "Amount Due - Stored Rewards Sale Successful";
    	    	  }
    	       }
    	       // Fields are cleared only on success, so a failed sale can be resubmitted without
    	       // retyping.
    	       if (!bShowError) {
    	    	   EditText myText3 = (EditText) findViewById(R.id.lolrcredeem_membernumber);
    	    	   myText3.setText("");
    	    	   EditText myText = (EditText) findViewById(R.id.lolrcredeem_amount);
    	    	   myText.setText("");
    	    	   EditText myText2 = (EditText) findViewById(R.id.lolrcredeem_membernumber);
    	    	   myText2.requestFocus();
    	       }
    		   // Use the Builder class for convenient dialog construction
    		   AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		   // On failure the message is still empty, so this dialog shows only the title
    		   // alongside the toast.
    		   builder.setMessage(theResponseMSG)
    		          .setTitle(dialogTitle)
    		          .setPositiveButton("OK",null);
    		   
    		   AlertDialog myDialog = builder.create();
    		   myDialog.show();
    	    }
    		
    	 } 
}
