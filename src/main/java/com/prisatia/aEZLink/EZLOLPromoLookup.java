/*
 * Lets a user check a promotion code against a member number: both values come from text fields,
 * typed or filled by a barcode scan, and the pair is posted to a web service in the background.
 * Scan buttons, and optionally taps on the fields themselves, record the target field in
 * lastScanButtonPress, ask for the camera permission on Android M and later, then launch the
 * scanner, and onActivityResult writes the scanned text into that field. dontResetOnResume stops
 * onResume from clearing the fields after a scan returns. InfoDownLoadTask sends the request,
 * parses the reply and shows the outcome in a dialog, clearing the fields only on a valid
 * promotion.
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
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLPromoLookup extends EZActivity {

	/**
	 * Request code for the camera permission; onRequestPermissionsResult only reacts to this
	 * value.
	 */
	private static final int REQUEST_CAMERA = 22;
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
	/**
	 * Set by onActivityResult, which runs before the activity resumes from the scanner, so the
	 * next onResume keeps the scanned text; onResume then resets it to false so later resumes
	 * clear the fields again.
	 */
	private boolean dontResetOnResume = false;
	Activity myACT;

	/**
	 * Names the field the next scan result goes to. Only the promo code key selects the promo
	 * field; any other value, including the initial "", sends the result to the member number
	 * field.
	 */
	private String lastScanButtonPress = ""; 
	
	
	@Override
	protected void onResume()
	{ 
		super.onResume();
		if(!dontResetOnResume)
		{
			((EditText) findViewById(R.id.lolpromolookup_promocode)).setText("");
			((EditText) findViewById(R.id.lolpromolookup_membernumber)).setText("");
		}
		dontResetOnResume = false;
		RRHolder.getInstance().helpPageToShow = "EZLOLPromoLookup";
	}

	@Override
	protected void onPause()
	{ 
		super.onPause();
	}

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lolpromolookup);
        
        myACT = this;
		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);		
		
 		//<!-- Show the DEMO button for the demo merchant IDs -->
 		String sDemo = settings.getString("merchantID","");
 		if(sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022"))
 		{
 			findViewById(R.id.demo).setVisibility(View.VISIBLE);
	 	}
 		else
 		{
 			findViewById(R.id.demo).setVisibility(View.GONE);
 		}

 		//<!-- Determine if number keyboard or smart keyboard will be used -->
 		String merchSettingsKeyboard = settings.getString("merchSettingsKeyboard","0");
 		// A value of "1" gives a free-text keyboard without suggestions for the member number; any
 		// other value, including the default "0", restricts it to digits.
 		if(merchSettingsKeyboard.equals("1"))
 		{
			((EditText) findViewById(R.id.lolpromolookup_membernumber)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
 		}
 		else
 		{
 			((EditText) findViewById(R.id.lolpromolookup_membernumber)).setInputType(InputType.TYPE_CLASS_NUMBER);
 		}
 		

		// Tapping the layout background calls hideKeyboard; returning false leaves the touch
		// unconsumed so normal handling continues.
		findViewById(R.id.lolpromolookup_layout).setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent ev) 
		    {
		    	hideKeyboard(view);
		        return false;
		    }
		});
		
		
		ImageButton btnScanButton = (ImageButton) findViewById(R.id.lolpromolookup_btnScansmembernumber);
        btnScanButton.setOnClickListener(new View.OnClickListener() {

            @Override  
            public void onClick(View v) {
            	// The target is stored before the permission check so that, if the permission
            	// dialog appears, the scan started later from onRequestPermissionsResult still
            	// fills this field.
            	lastScanButtonPress = "lolpromolookup_btnScansmembernumber";

        		// Runtime permission checks exist only from Android M; on older versions the
        		// camera permission is granted at install, so the scanner starts directly.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            	{
                    if (ContextCompat.checkSelfPermission(myACT,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) 
                    {

                        // Only asks for the permission here; the scan starts from
                        // onRequestPermissionsResult once it is granted.
                        myACT.requestPermissions(
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    } 
                    else 
                    {
                    	ScanItem();
                    }
            	}
        		else
        		{
            		ScanItem();
        		}
            }
        });
        
		// When auto camera entry is "Y", tapping the member number field itself starts a scan into
		// that field, exactly like its scan button.
		if(settings.getString("merchSettingsAutoCameraEntry","N").equals("Y"))
		{
	        findViewById(R.id.lolpromolookup_membernumber).setOnClickListener(new View.OnClickListener() {
	            @Override  
	            public void onClick(View v) {

	            	lastScanButtonPress = "lolpromolookup_btnScansmembernumber";

	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	            	{
	                    if (ContextCompat.checkSelfPermission(myACT,
	                            Manifest.permission.CAMERA)
	                            != PackageManager.PERMISSION_GRANTED) 
	                    {

	                        myACT.requestPermissions(
	                                new String[]{Manifest.permission.CAMERA},
	                                REQUEST_CAMERA);
	                    } 
	                    else 
	                    {
	                    	ScanItem();
	                    }
	            	}
	        		else
	        		{
	            		ScanItem();
	        		}
	            }
	        });
			
		}
		
        findViewById(R.id.lolpromolookup_btnScanpromocode).setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View v) {

            	lastScanButtonPress = "lolpromolookup_btnScanpromocode";

        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            	{
                    if (ContextCompat.checkSelfPermission(myACT,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) 
                    {

                        myACT.requestPermissions(
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    } 
                    else 
                    {
                    	ScanItem();
                    }
            	}
        		else
        		{
            		ScanItem();
        		}
            }
        });
        
		// A separate setting does the same for the promo code field, so each field can auto-scan
		// independently.
		if(settings.getString("merchSettingsAutoCameraEntryCertPromo","N").equals("Y"))
		{
	        findViewById(R.id.lolpromolookup_promocode).setOnClickListener(new View.OnClickListener() {
	            @Override  
	            public void onClick(View v) {
	            	lastScanButtonPress = "lolpromolookup_btnScanpromocode";

	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	            	{
	                    if (ContextCompat.checkSelfPermission(myACT,
	                            Manifest.permission.CAMERA)
	                            != PackageManager.PERMISSION_GRANTED) 
	                    {

	                        myACT.requestPermissions(
	                                new String[]{Manifest.permission.CAMERA},
	                                REQUEST_CAMERA);
	                    } 
	                    else 
	                    {
	                    	ScanItem();
	                    }
	            	}
	        		else
	        		{
	            		ScanItem();
	        		}
	            }
	        });			
		}

		
		findViewById(R.id.lolpromolookup_btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.lolpromolookup_promocode)).setText("");
				((EditText) findViewById(R.id.lolpromolookup_membernumber)).setText("");

			}
		});

		findViewById(R.id.lolpromolookup_btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean showError = false;
				String myLOLMemNum = ((EditText) findViewById(R.id.lolpromolookup_membernumber)).getText().toString().trim();
				String myLOLPromo = ((EditText) findViewById(R.id.lolpromolookup_promocode)).getText().toString().trim();
				
				String showErrorMessage = "";
				// Both trimmed values must be non-empty; a field holding only spaces counts as
				// empty.
				if(myLOLMemNum.equals("") || myLOLPromo.equals(""))
				{
					showError = true;
					showErrorMessage = "Your must enter a promo code and member number. \nPlease try again.";
				}			
			
				if(showError)
				{
			        AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
			        builder.setMessage(showErrorMessage).setTitle("Missing Information").setPositiveButton("OK",null);
			        AlertDialog dialog = builder.create();
			        dialog.show();
				}
				else
				{
					//Look up the promotion
					InfoDownLoadTask getDataInfo = new InfoDownLoadTask(myACT);
					// The member number and promo code are passed as the task's first and second
					// parameters; doInBackground reads them by that position.
					getDataInfo.execute(myLOLMemNum,myLOLPromo);
				}

			}
		});

		
	}
	
	
	public void ScanItem()
	{
		// Starts the ZXing capture screen with request code 0, which onActivityResult checks
		// before reading the result.
		Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
	    QRDataIntent.setAction( "com.google.zxing.client.android.SCAN" );
	    startActivityForResult( QRDataIntent, 0 );     	
	}
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA: {

            	// An empty result array means the request was interrupted; a denied or interrupted
            	// request starts no scan and leaves the fields unchanged.
            	if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		ScanItem();
                }
                return;
            }
        }
    }
	
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
	   try
	   {	    
	    if (requestCode == 0)
	    {	       
	      if( resultCode==RESULT_OK )
	      {
	         // SCAN_RESULT carries the decoded text returned by the scanner.
	         String contents    = intent.getStringExtra("SCAN_RESULT");
	         
	         EditText targetField = null;
	         
	         if(lastScanButtonPress.equals("lolpromolookup_btnScanpromocode"))
	         {
				targetField = ((EditText) findViewById(R.id.lolpromolookup_promocode));
	         }
	         else
	         {
				targetField = ((EditText) findViewById(R.id.lolpromolookup_membernumber));

	         }
	         
	         targetField.setText(contents);
	         dontResetOnResume = true;
	    	   
	      }
	      else if (resultCode == RESULT_CANCELED)
	      {
	    	  EditText targetField = null;
	    	  
	          if(lastScanButtonPress.equals("lolpromolookup_btnScanpromocode"))
	          {
					targetField = ((EditText) findViewById(R.id.lolpromolookup_promocode));
		      }
	          else
	          {
				targetField = ((EditText) findViewById(R.id.lolpromolookup_membernumber));
		      }
	          targetField.setText("");
	          dontResetOnResume = true;
		  
	      }
	    }

	   }
	   catch(Exception ex)
	   {
		   
	   }
	}		

	
    /**
     * Runs the promotion check off the UI thread: onPreExecute shows a non-cancelable spinner,
     * doInBackground builds and posts the request XML, and onPostExecute, back on the UI thread,
     * dismisses the spinner and renders the reply.
     */
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
        ProgressDialog mDialog;
        Activity activity = null;

        /**
         * Copied from the task parameters in doInBackground so loadThisPage can echo the promo
         * code in the result dialog.
         */
        String myLOLMemberNumber = "";
        String myLOLPromo = "";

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
			
			myLOLMemberNumber = urls[0];
			myLOLPromo = urls[1];

			// The request body combines the setup info just loaded from the activity with the two
			// codes.
			String myXML = EZMLGenerate.generateXMLForverifyPromotion(mySetupInfo, myLOLMemberNumber, myLOLPromo);
			
			// If downloadUrl throws an IOException the response stays this fallback text, which
			// holds no VerifyPromotionResult element, so it can never be shown as a valid
			// promotion.
			String response = "Unable to retrieve web page. URL may be invalid.";
          	try 
			{
          		response = myWebConn.downloadUrl(mUrl, myXML);
			} 
			catch (IOException e) 
			{
				
			}
           return response;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) 
        {               
        	try
        	{
                // Dismissed before rendering so the spinner is already closed if loadThisPage
                // throws and the toast is shown instead.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }    

        		loadThisPage(result);
                
        	}
        	catch(Exception ex)
        	{
	             Toast t = Toast.makeText(getApplicationContext(),"Unable to retrieve information at this time" , Toast.LENGTH_LONG);
	            t.show();         	        		
        	}
   
        }    
        
        private void loadThisPage(String result)
        {
        	boolean bShowError = true;
        	String theResponseMSG = "";
            String promoValid = "";
            String promoDescription = "";
            String promoExpirationDate = "";
            String promoRedeemedDate = "";
            String promoIssuedToMemberNumber = "";
            String promoErrorOcurred = "";
            String dialogTitle;
            
    		XMLParser parser = new XMLParser();
    		Document doc = parser.getDomElement(result);
    		// With several result elements each pass overwrites the values, so the last one wins;
    		// with none, every value stays "" and the reply ends up as Not Successful.
    		NodeList nl = doc.getElementsByTagName("VerifyPromotionResult");
			for (int i = 0; i < nl.getLength(); i++) 
			{
				Element e = (Element) nl.item(i);
				
				promoValid = parser.getValue(e, "Valid"); 
				promoDescription = parser.getValue(e, "Description");
				promoExpirationDate = parser.getValue(e, "ExpirationDate");
				promoRedeemedDate = parser.getValue(e, "RedeemedDate");
				promoIssuedToMemberNumber = parser.getValue(e, "IssuedToMemberNumber");
				promoErrorOcurred = parser.getValue(e, "ErrorOcurred");				
			}
			
			// getValue gives "" for a missing element, so only a null redeemed date becomes "N/A".
			if(promoRedeemedDate == null)
			{
				promoRedeemedDate = "N/A";
			}

						
			// Valid is compared exactly: "T" gives a success dialog, "F" an invalid-promotion
			// dialog, and anything else, such as "", the generic failure.
			if(promoValid.equals("T"))
			{
				bShowError = false;
				dialogTitle = "Promotion Found";
				theResponseMSG += String.format("Status:  VALID");
				theResponseMSG += String.format("\nPromo Code:  %s",myLOLPromo);
				if(promoIssuedToMemberNumber!=null)
				{
					// The literal text "(null)" is treated like an absent value, so no member line
					// is added.
					if(!promoIssuedToMemberNumber.equals("(null)") && !promoIssuedToMemberNumber.equals(""))
					{
						theResponseMSG += String.format("\nMember Number:  %s",promoIssuedToMemberNumber);
					}
				}
				if(promoExpirationDate!=null)
				{
					// Only "(null)" is excluded here; an empty expiration date still adds the
					// label line.
					if(!promoExpirationDate.equals("(null)"))
					{
						theResponseMSG += String.format("\nExpiration Date:  %s",promoExpirationDate);
					}
				}				
				
				
				if(promoRedeemedDate!=null)
				{
					// A redeemed date keeps the status VALID but changes the title. Example:
					// RedeemedDate "" leaves the title Promotion Found, while a real date makes it
					// Already Redeemed and adds a Date Redeemed line.
					if(!promoRedeemedDate.equals("(null)") && !promoRedeemedDate.equals(""))
					{
						dialogTitle = "Already Redeemed - Promotion Found";
						theResponseMSG += String.format("\nDate Redeemed:  %s",promoRedeemedDate);
					}
				}
				if(promoDescription!=null)
				{
					if(!promoDescription.equals("(null)") && !promoDescription.equals(""))
					{
						theResponseMSG += String.format("\nPromotion Information:\n  %s",promoDescription);
					}
				}
			}
			else if (promoValid.equals("F"))
			{
        		bShowError = true;
        		dialogTitle = "Promotion Information";
    			// A non-empty ErrorOcurred value reports the code as invalid; an empty one gives
    			// the generic retry message.
    			if(!promoErrorOcurred.equals(""))
    			{
    				theResponseMSG += String.format("Status:  Invalid Current Promotion");
    			}
    			else
    			{
    				theResponseMSG += "Unable to process request, please try again.";					
    			}
			}
            else
            {
            	bShowError = true;
				dialogTitle = "Not Successful";
    			theResponseMSG += "Unable to process request, please try again.";
            }

			// Fields are cleared only after a valid lookup, so after a failure the user can
			// correct the values and resubmit.
			if(!bShowError)
			{
		        //Clear the fields
		        ((EditText) findViewById(R.id.lolpromolookup_membernumber)).setText("");
		        ((EditText) findViewById(R.id.lolpromolookup_promocode)).setText("");
			}
			
	        // Built on the task's activity, which is this screen as passed in by the submit
	        // handler.
	        AlertDialog.Builder resultBuilder = new AlertDialog.Builder(activity);
	        resultBuilder.setMessage(theResponseMSG).setTitle(dialogTitle).setPositiveButton("OK",null);
	        AlertDialog resultDialog = resultBuilder.create();
	        resultDialog.show();

        }
    }
	

}
