/*
 * Runs a gift card recharge: the user gives a card number, typed or scanned with the bundled zxing
 * scanner, and an amount, then submits. The submit button checks the card number and starts
 * InfoDownLoadTask. The task builds a request XML with type code "03" and posts it to the fixed
 * endpoint. It then parses the reply and either shows the server's error text or opens
 * EZGCResponse with the parsed values. The dontResetOnResume flag ties onActivityResult to
 * onResume: the fields are cleared on each resume except the one right after a scan. When the
 * merchant's auto-decimal setting is on, a TextWatcher reformats the amount as cents.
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

public class EZGCRecharge extends EZActivity {
	/**
	 * The endpoint is read once when the class loads and is used by every request this screen
	 * sends.
	 */
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
	/**
	 * Request code for the camera permission prompt, matched in onRequestPermissionsResult. The
	 * scanner itself uses request code 0.
	 */
	private static final int REQUEST_CAMERA = 22;
	/**
	 * Kept so the anonymous listeners and the download task can use the activity as a Context for
	 * dialogs, permission checks and intents.
	 */
	Activity myACT;
	/**
	 * onActivityResult sets this flag, and Android calls onActivityResult before onResume when the
	 * scanner closes. This stops that next onResume from wiping the card number that was just
	 * scanned.
	 */
	private boolean dontResetOnResume=false;
	
	@Override
	protected void onPause(){
		super.onPause();
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();		
		// A normal resume, such as first launch or coming back from the receipt screen, clears
		// both fields so a finished recharge is not sent again by mistake. After a scan, the
		// amount field gets focus instead.
		if (dontResetOnResume==false){
			((EditText) findViewById(R.id.gcrecharge_gcnum)).setText("");
			((EditText) findViewById(R.id.gcrecharge_damount)).setText("");
		}else{
			EditText accNumber = (EditText) findViewById(R.id.gcrecharge_damount); 	  
			accNumber.requestFocus();
		}
		// The flag is reset here so that only the single resume right after a scan keeps the
		// fields.
		dontResetOnResume=false;
		RRHolder.getInstance().helpPageToShow = "EZGCRecharge";
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcrecharge);
		myACT=this;
		
		//========demo version button hide and show============
		SharedPreferences settings = 
	            getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		String sDemo=settings.getString("merchantID", "");
		if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022"))
		{
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.demo).setVisibility(View.GONE);	
		}
		//======================================================
		
		
		//hide keyboard if you touch anywhere on the layout
        LinearLayout LL=(LinearLayout)findViewById(R.id.gcrecharge_layout);
        // Returning false lets the touch go on to other handlers after the keyboard is hidden.
        LL.setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {
            	hideKeyboard(v);
            	return false;
            }
        });  
		
        
        //SCAN button
        ImageButton btnScanButton =  (ImageButton) findViewById(R.id.gcrecharge_btnScan);
        btnScanButton.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {    
            	// Marshmallow+ needs the camera permission at runtime
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When permission is missing, the request is asynchronous. The scan then
                    // starts later from onRequestPermissionsResult, not from this listener.
                    if (ContextCompat.checkSelfPermission(myACT,android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
                        myACT.requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                    }else{
                    	ScanItem();
                    }
                }else{
                	ScanItem();
                }
                      
            }
        });
        //auto start camera on gift card entry box if that is a setting
        if (settings.getString("merchSettingsAutoCameraEntry", "N").equals("Y")){
        	
        	findViewById(R.id.gcrecharge_gcnum).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					  // Marshmallow+ needs the camera permission at runtime
		                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		                    if (ContextCompat.checkSelfPermission(myACT,android.Manifest.permission.CAMERA)
		                            != PackageManager.PERMISSION_GRANTED) {
		                        myACT.requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
		                    } else {
		                    	ScanItem();
		                    }
		                }else{
		                	ScanItem();
		                }
				}
			});
        	
        }
        
        
        
        
        //Clear button   
        View btnClear = findViewById(R.id.gcrecharge_btnClear); 
        // Empties both fields but does not touch dontResetOnResume.
        btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	((EditText) findViewById(R.id.gcrecharge_gcnum)).setText("");
                	((EditText) findViewById(R.id.gcrecharge_damount)).setText("");
                }});          
        
        
        
        //Submit button   
        View btnSend = findViewById(R.id.gcrecharge_btnSubmit); 
        btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	String myGCNumber = ((EditText) findViewById(R.id.gcrecharge_gcnum)).getText().toString();
                	String myDoAmount = ((EditText) findViewById(R.id.gcrecharge_damount)).getText().toString();
                	// EZGCResponse treats "03" as recharge. The code goes into the task, then into
                	// the request XML, then onto the receipt intent.
                	String myTranType="03";
                	
                	// show error messages if need be               	
                    boolean showError=false;
                    String showErrorMessage="";                                             
                    // Only the card number is checked. An empty amount is sent as it is.
                    if (myGCNumber.equals("")) {showError = true;showErrorMessage="Your must enter a gift card number.  Please try again.";}
                    
           		  
            	   	if (showError==true){
            	   		 AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
        	             builder.setMessage(showErrorMessage).setTitle("Error").setPositiveButton("OK", null);
        	             AlertDialog dialog = builder.create();
        	             dialog.show();    
            	   	}else{
            	   		
           		  
						// Go do some work and get the XML
						InfoDownLoadTask getDataInfo  = new InfoDownLoadTask(myACT);
						// The arguments are read by position: doInBackground takes the card
						// number, amount and type code as index 0, 1 and 2.
						getDataInfo.execute(myGCNumber,myDoAmount,myTranType);
            	   	}
    		  
                }});          
        
        
        //Get the Merchant Settings
        RRSetupInfo mySetupInfo = new RRSetupInfo();         
  		// Loaded here only to decide whether to attach the auto-decimal formatter. The task loads
  		// its own copy when it builds the request.
  		mySetupInfo.loadSetupInfo(myACT);
  		
  		
  		    		
  		final EditText myedit_amount = (EditText) findViewById(R.id.gcrecharge_damount); 
        // With auto-decimal on, the typed digits count as cents: each edit removes non-digits and
        // shows the value divided by 100 with two decimals.
        if (mySetupInfo.tranAutoDecimal.equals("Y")) { 	
        	//number filter      	
			myedit_amount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {   }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
						
			        if(s.toString().length()>0) {	
			            // The listener removes itself while it rewrites the text, because setText
			            // would otherwise call onTextChanged again and recurse. Both branches add
			            // it back afterward.
			            myedit_amount.removeTextChangedListener(this);
			            // Only text that starts with a dollar sign and fits this pattern is left
			            // alone. Plain text such as "0.05" never matches, so it always goes
			            // through the reformatting below.
			            if (s.toString().matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")){}else{
			            	// Example: the field shows "0.05" and the user types 1, giving
			            	// "0.051". Removing the non-digits leaves "0051".
			            	String userInput = ""+s.toString().replaceAll("[^\\d]", "");
			            	if (userInput.length()==0) { userInput="0"; }
			            	// trim it to 7 characters
			            	
			            	if (userInput.length()>7) { while ( userInput.length() >7 )  { 
				            		userInput=userInput.substring(1);
				            	}
			            	}
			            	
			            	Float in = Float.parseFloat(userInput); 
				            // Continuing the example, 0051 parses as 51, and 51 / 100 gives 0.51,
				            // shown as "0.51". Text with no digits at all becomes 0 and shows as
				            // "0.00".
				            Float percen = in / 100;
				            String outputS = String.format(Locale.US, "%.2f", percen);
				            if (outputS.equals("0.0")){outputS = "0.00";}
				            myedit_amount.setText(outputS);
				            // The cursor moves to the end so the next digit is appended, which the
				            // cents shift depends on.
				            myedit_amount.setSelection(myedit_amount.getText().toString().length());
				          }
			            myedit_amount.addTextChangedListener(this);
			       } else {
			    	   myedit_amount.removeTextChangedListener(this);
			    	   // Deleting everything puts "0.00" back instead of leaving the field empty.
			    	   myedit_amount.setText("0.00");
			    	   myedit_amount.setSelection(myedit_amount.getText().toString().length());
			    	   myedit_amount.addTextChangedListener(this);
			       }
					
			
			}
			@Override
			public void afterTextChanged(Editable s) {    }});
    	}
         
     
	}

	/**
	 * Starts the bundled zxing CaptureActivity with request code 0. The scanned text comes back
	 * through onActivityResult.
	 */
	public void ScanItem(){
		Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
		QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(QRDataIntent,0); 
		
	}
	
	 @Override
	    public void onRequestPermissionsResult(int requestCode,
	            String permissions[], int[] grantResults) {
	        switch (requestCode) {
	        	case REQUEST_CAMERA:
	        		// If grantResults is empty (the request was interrupted) or the permission was
	        		// denied, no scan starts and no message is shown.
	        		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        			ScanItem();
	        		}
	        		break;
	        }
	    }
		
	//return value from zxing
	 @Override
     public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try{
			// Results with other request codes are ignored, but they still set dontResetOnResume
			// below.
			if (requestCode == 0) {
				// A cancelled scan clears the card number field.
				if (resultCode == RESULT_OK) {
					
					// A successful scan replaces whatever was in the card number field.
					String contents = intent.getStringExtra("SCAN_RESULT");
					
					EditText b2 = (EditText) findViewById(R.id.gcrecharge_gcnum);
					b2.setText(contents);
					
			    } else if (resultCode == RESULT_CANCELED) {
			    	((EditText) findViewById(R.id.gcrecharge_gcnum)).setText("");
			    }
			}		
		}catch(Exception ex){	
			// error reading the data from zxing
			((EditText) findViewById(R.id.gcrecharge_gcnum)).setText("");
		}
		// This is set for every result, including cancels, so the next onResume keeps the field
		// contents and moves focus to the amount.
		dontResetOnResume=true;
	} 
	

		
	/**
	 * Runs one recharge request in three steps: a blocking spinner on the UI thread, the network
	 * call on a background thread, then parsing and navigation back on the UI thread.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String>  {		  
            ProgressDialog mDialog;
            Activity activity;
            /**
             * Filled from the third argument in doInBackground and read later in loadThisPage, so
             * the receipt gets the same type code that was sent.
             */
            String myTranType="";
            
            public InfoDownLoadTask(Activity activity){
                  this.activity = activity;
            }
            
            @Override
            protected void onPreExecute() {
                  mDialog = new ProgressDialog(activity);
                  mDialog.setMessage("Please wait...");
                  // The dialog cannot be cancelled, so the user cannot leave the screen during a
                  // request. onPostExecute dismisses it.
                  mDialog.setCancelable(false);
                  mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                  mDialog.show();
                  
            }
            
            @Override
            protected String doInBackground(String... urls) {
                                   
            		
            	//Connect to the website and get back the XML
            	EZConnection myWebConn = new EZConnection();
            	
            	//Get the Setup Information
            	RRSetupInfo mySetupInfo = new RRSetupInfo();         
      		    mySetupInfo.loadSetupInfo(activity);
            				   
		       	//generate current date
		       	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		       	// Today's date as eight digits: year, then month, then day.
		       	String currentDateandTime = sdf.format(new Date());
			            			
		       	String myGCNum = urls[0];
		       	String myDoAmount = urls[1];
			    myTranType = urls[2];
		       	
		       	// Builds the request from the stored merchant setup plus the card number, date,
		       	// amount and type code.
		       	String myXML = EZMLGenerate.generateXMLFordoGiftCardTransaction(mySetupInfo, myGCNum, currentDateandTime, myDoAmount,myTranType);
            	
		       	// If downloadUrl throws IOException, this fallback text is returned and passed to
		       	// the parser in place of XML.
		       	String s="Unable to retrieve web page. URL may be invalid.";
                try {
                	
                	s = myWebConn.downloadUrl(mUrl,myXML);
                } catch (IOException e) {
                	
                }
                return s;
            }
            
            @Override
            protected void onPostExecute(final String result) {
                  // Any exception from parsing or navigation ends in the generic toast in the
                  // catch block below.
                  try{ 
                	// Check if the dialog is showing.
	                 if (mDialog.isShowing()) {
	                       //Get rid of the dialog
	                       mDialog.dismiss();
	                 }  
                  
	                 // put down method here to load the details page 
	                 loadThisPage(result);
		            
		            
	                 
                     
                  }  
                  catch (Exception e)
                  {
                      Toast.makeText(getApplicationContext(),"Unable to retrieve information at this time",Toast.LENGTH_LONG).show();
                                            
                  } 
            }
            //=========================================================================
            private void loadThisPage(String result) {
	               
                String sResponse="";
	            String GiftCardNumber="";
			   	String TransactionNumber="";
				String AuthorizationCode="";
			   	String sCurrentBalance="";
			   	String sPreviousBalance="";
			   	String sTranSubmitAmount="";
			   	String sTranAmountUsed="";
			   	String sBalanceDue="";
			   	String sRInfo1="";
			   	String sRInfo2="";
			   	String sRInfo3="";
			   	 
			   	
	            //use XMLParser to return right stuff
	            //========================================================================
				XMLParser parser = new XMLParser();
			
			    Document doc = parser.getDomElement(result); // getting DOM element
			    // Each GiftCardTransactionResult node is read in turn, so when there are several,
			    // the last node's values win. When there are none, sResponse stays empty.
			    NodeList nl = doc.getElementsByTagName("GiftCardTransactionResult");
			   
			    // looping through all nodes <GiftCardTransactionResult>
			    for (int i = 0; i < nl.getLength(); i++) {
			    	try{	
			            Element e = (Element) nl.item(i);
			               
			            sResponse     = parser.getValue(e, "sResponse");
			            GiftCardNumber     = parser.getValue(e, "GiftCardNumber");
			            AuthorizationCode     = parser.getValue(e, "AuthorizationCode");
			            TransactionNumber     = parser.getValue(e, "TransactionNumber");
			            sPreviousBalance     = parser.getValue(e, "sPreviousBalance");
			            sCurrentBalance     = parser.getValue(e, "sCurrentBalance");
			            sTranSubmitAmount     = parser.getValue(e, "sTranSubmitAmount");
			            sTranAmountUsed     = parser.getValue(e, "sTranAmountUsed");
			            sBalanceDue     = parser.getValue(e, "sBalanceDue");
			            sRInfo1     = parser.getValue(e, "sRInfo1");
			            sRInfo2     = parser.getValue(e, "sRInfo2");
			            sRInfo3     = parser.getValue(e, "sRInfo3");
			          					
			    	}catch (Exception e){sResponse="";}				    
				}//close for loop
			    
			    	
			   	// ===UPDATE ONSCREEN DATA from the XML Object====
			   	if (sResponse.equals("")){
			   			// An empty response means no usable result node was found.
			   			Toast.makeText(getApplicationContext(),"Unable to process your request at this time.",Toast.LENGTH_LONG).show();
			   	}else if (sResponse==null){
		   			Toast.makeText(getApplicationContext(),"Unable to process your request at this time.",Toast.LENGTH_LONG).show();
		   		}else if (!sResponse.equals("SUCCESS")){
		   			//transaction did not work.  Show the Webpage Error
					Toast.makeText(getApplicationContext(),sResponse,Toast.LENGTH_LONG).show();
		   		}else{
		   			//transaction was approved.   Load Response Page
		   			Intent i = new Intent(activity, EZGCResponse.class);
		   			
		   			//reused data
		   			i.putExtra("sResponse",sResponse);
		   			// Fixed headline that EZGCResponse shows as its response message.
		   			String sResponseMSG="Gift Card Recharge Successful";
		   			i.putExtra("sResponseMSG", sResponseMSG);
			   			   			
		   			// EZGCResponse uses this type code to choose which rows to show.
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

		   			
		   			// The recharge screen stays underneath. When the user returns to it, onResume
		   			// clears the fields.
		   			startActivity(i);//moves to receipt screen
		   		}	
			   	
			   
		   
			 
         }
            
           
	}//end of InfodownloadTask
}
