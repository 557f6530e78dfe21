/*
 * Lets the user enter a new loyalty member's details and send them to the server at mUrl, then
 * reports the server's answer in a dialog. onCreate loads setup info, wires the scan, clear and
 * submit buttons, and starts InfoDownLoadTask_corpVIPInfo, whose result fills the VIP level
 * spinner and sets usesVIP and selectedVIPKey. Submit checks the phone, mobile and member number
 * locally, and only when every check passes does InfoSubmitTask read the form, build the request
 * and parse the POSTMemResult reply. Until the VIP result is applied, usesVIP stays false and a
 * submit sends "N" and "0" for the VIP fields. Scanning goes through the camera permission
 * request, then the request code 0 activity result, into the member number box.
 */
package com.prisatia.aEZLink;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLMemAdd extends EZActivity
{
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it is
	 * separate from the code 0 used for the scanner's activity result.
	 */
	private static final int REQUEST_CAMERA = 22;
	
	Activity myACT;
	/**
	 * Set to true in onActivityResult for every result that comes back.
	 */
	private boolean dontResetOnResume = false;
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
	/**
	 * While true, submit rejects a member number of three characters or fewer after cleaning.
	 */
	private boolean requireMemNumber = true;
	/**
	 * Turned on in onCreate when the setup's oeUsePhoneNumber is "Y"; it makes the phone field
	 * mandatory and changes the wording of the server's response code 2 error.
	 */
	private boolean requirePhone = false;
	private RRSetupInfo mySetupInfo = new RRSetupInfo();
	/**
	 * Key of the VIP level picked in the spinner; "0" is the key paired with the "NONE" entry and
	 * is also the value after each VIP load.
	 */
	private String selectedVIPKey = "0";
	/**
	 * Parallel lists: the spinner shows names[i] and the submit sends keys[i], so both must be
	 * filled and cleared together to keep positions aligned.
	 */
	private List<String> listviplevelnames = new ArrayList<String>();
	private List<String> listviplevelkeys = new ArrayList<String>();
	/**
	 * Becomes true only when the download yields at least one level with use flag 0, 1 or 2; it
	 * decides whether the submit sends the spinner's key.
	 */
	private boolean usesVIP = false;
	@Override
	protected void onResume()
	{
		super.onResume();
	    // Records which help page applies while this screen is in front.
	    RRHolder.getInstance().helpPageToShow = "EZLOLMEMADD";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lolmemadd);
		myACT = this;
		
		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		String sDemo = settings.getString("merchantID","");
		// The demo view is shown only for these three merchant IDs; any other value, including the
		// empty default, hides it.
		if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")){
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.demo).setVisibility(View.GONE);
		}
		
		// Touching the background of either layout hides the soft keyboard; returning false lets
		// the touch go on to other handlers.
		findViewById(R.id.lolmemadd_layout).setOnTouchListener(new OnTouchListener() {
	        public boolean onTouch(View view, MotionEvent me) {
	        	hideKeyboard(view);
	        	return false;
	        }
	    });
		findViewById(R.id.lolmemadd_layout2).setOnTouchListener(new OnTouchListener() {
	        public boolean onTouch(View view, MotionEvent me) {
	        	hideKeyboard(view);
	        	return false;
	        }
	    });
		// Replaces the instance from the field initializer and loads it with this activity; its
		// oeUsePhoneNumber flag is read here and allowLoyalAdditionalMember is read later in the
		// success dialog.
		mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(myACT);
		if (mySetupInfo.oeUsePhoneNumber.equals("Y")) {
			requirePhone = true;
		}
		
		
		ImageButton btnScanButton = (ImageButton) findViewById(R.id.lolmemadd_btnScan);
		btnScanButton.setOnClickListener(new OnClickListener(){
			@Override
		    public void onClick(View v) {
				// On API 23 and up the camera permission is checked at runtime; if it is missing
				// the request goes out and scanning resumes in onRequestPermissionsResult only if
				// granted. Older versions start the scanner at once.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
					// Marshmallow+
					if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
					} else {
						ScanItem();
					}
				} else { // Pre-Marshmallow
					ScanItem();
				}
		     }
		});
		
		// With auto camera entry set to "Y", tapping the member number box opens the scanner
		// through the same permission path as the scan button.
		String autoCameraEntry = settings.getString("merchSettingsAutoCameraEntry", "N");
		if (autoCameraEntry.equals("Y")) {
			EditText txtNumber = (EditText) findViewById(R.id.lolmemadd_membernumber);
			txtNumber.setOnClickListener(new OnClickListener() {
		        @Override
			    public void onClick(View v) {
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
						// Marshmallow+
						if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
						} else {
							ScanItem();
						}
					} else { // Pre-Marshmallow
						ScanItem();
					}
			    }
			});
		}
		
		
		// Clear empties the text fields only; the VIP spinner and country choice keep their
		// current selection.
		findViewById(R.id.lolmemadd_btnClear).setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	 resetScreen();
		    }
		});
		findViewById(R.id.lolmemadd_btnSubmit).setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		         Boolean doTheSubmit = true;
		         String warningMessage="";
		         
		         // Each value is trimmed and then stripped by cleanPhone before the length checks,
		         // so "(555) 123-4567" becomes "5551234567", 10 characters, and passes.
		         String myPhoneA  =((EditText)findViewById(R.id.lolmemadd_phone)).getText().toString().trim();
		         String myMobileA = ((EditText)findViewById(R.id.lolmemadd_mobilephone)).getText().toString().trim();
		         String myMemNum =  ((EditText)findViewById(R.id.lolmemadd_membernumber)).getText().toString().trim();
		         myPhoneA = cleanPhone(myPhoneA);
		         myMobileA = cleanPhone(myMobileA);
		         // The member number goes through the same stripping, so "AB-12 34" is checked as
		         // "AB1234".
		         myMemNum = cleanPhone(myMemNum);
		         
		         if (requireMemNumber) {
			         // Example: "123" is rejected, "1234" passes.
			         if (myMemNum.length() <= 3) {
			        	 doTheSubmit=false;
			             warningMessage= warningMessage + "Member Number is invalid" + "\n";
			         }
		         }
		         
		         // The phone must be exactly 10 characters when required; when not required it may
		         // also be empty. Not required: "" passes, "12345" fails. Required: "" fails.
		         if ((myPhoneA.length() != 10) && ((requirePhone) || (myPhoneA.length() != 0))) {
		        	 doTheSubmit=false;
		             warningMessage= warningMessage + "Phone Number must be 10 digits" + "\n";
		         }
		         // The mobile number is always optional: it must be empty or exactly 10
		         // characters.
		         if ((myMobileA.length() != 10)  && ( myMobileA.length() != 0)) {
		        	 doTheSubmit = false;
		             warningMessage= warningMessage + "Mobile Number must be 10 digits" + "\n";
		         }
		         
		         // Every failing check appends its own line to one message, so a single dialog
		         // lists all problems and nothing is sent.
		         if (doTheSubmit){
		 			InfoSubmitTask getDataInfo = new InfoSubmitTask(myACT);
		 			getDataInfo.execute();
		         } else {
		       	     AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
			         builder.setMessage(warningMessage).setTitle("Error").setPositiveButton("OK", null);
			         AlertDialog dialog = builder.create();
			         dialog.show(); 	   
		         }
		    }
		});
		
		// Started as the last step of onCreate; its progress dialog cannot be cancelled and stays
		// up until the reply is handled.
		InfoDownLoadTask_corpVIPInfo myInfoDownLoadTask_corpVIPInfo= new InfoDownLoadTask_corpVIPInfo(myACT);
		myInfoDownLoadTask_corpVIPInfo.execute();

	}
	/**
	 * Opens the bundled capture activity with request code 0; the scanned text comes back through
	 * onActivityResult.
	 */
	public void ScanItem(){
		Intent QRDataIntent;
		QRDataIntent = new Intent(myACT, CaptureActivity.class);
		QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(QRDataIntent, 0);	
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the camera request is handled; a denial or an empty result array starts nothing,
		// and the user must tap again.
		switch (requestCode) {
			case REQUEST_CAMERA:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ScanItem();
				}
				break;
		}
	}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Only request code 0 is handled. OK copies SCAN_RESULT into the member number box,
			// and if reading it throws the box is cleared. Cancel also clears the box, so a number
			// typed before scanning is lost.
			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					String contents;
			    	try {
			    		contents = intent.getStringExtra("SCAN_RESULT");
			    		EditText memberNumberBox = (EditText) findViewById(R.id.lolmemadd_membernumber);
						 memberNumberBox.setText(contents);
		    		} catch (Exception e) { 
		    			EditText memberNumberBox = (EditText) findViewById(R.id.lolmemadd_membernumber);
		    			memberNumberBox.setText("");
		    		}
		    		
			    } else if (resultCode == RESULT_CANCELED) {
			    	try {
			    		EditText memberNumberBox = (EditText) findViewById(R.id.lolmemadd_membernumber);
		    			memberNumberBox.setText("");
		    		} catch (Exception e) { 
		    			EditText memberNumberBox = (EditText) findViewById(R.id.lolmemadd_membernumber);
		    			memberNumberBox.setText("");
		    		}
			    }
			}
			// Set for every activity result, whatever the request code or outcome.
			dontResetOnResume = true;
		}
	/**
	 * Puts the birthdate view's ID, as a long under "myitemID", into the picker's arguments;
	 * showDatePickerDialogAN does the same for the anniversary view. The View parameter is not
	 * used.
	 */
	public void showDatePickerDialogBD(View v) {
	    FragmentManager fm = getFragmentManager();
	    Bundle args = new Bundle(1);
	    args.putLong("myitemID", R.id.lolmemadd_membdate);
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.setArguments(args);
	    newFragment.show(fm, "datePicker");
	}
	/**
	 * Null becomes ""; otherwise every "(", ")", "-", "." and space is removed and all other
	 * characters stay, so "+1 555" becomes "+1555". The length guards only skip work once the
	 * string is empty.
	 */
	private String cleanPhone(String phoneTest) {
		String stestReturn;
		if  (phoneTest==null) {
			stestReturn="";
		} else {
			stestReturn = phoneTest;
			if (stestReturn.length() != 0) stestReturn  = stestReturn.replace("(", "");
			if (stestReturn.length() != 0) stestReturn  = stestReturn.replace(")", "");
			if (stestReturn.length() != 0) stestReturn  = stestReturn.replace("-", "");
			if (stestReturn.length() != 0) stestReturn  = stestReturn.replace(".", "");
			if (stestReturn.length() != 0) stestReturn  = stestReturn.replace(" ", "");
		}
		return stestReturn;
	}
    /**
     * Empties the birthdate text, which is then sent as an empty string.
     */
    public void doDelBD(View v) {
    	 ((TextView) findViewById(R.id.lolmemadd_membdate)).setText("");
    }
	public void showDatePickerDialogAN(View v) {
	    FragmentManager fm = getFragmentManager();
	    Bundle args = new Bundle(1);
	    args.putLong("myitemID", R.id.lolmemadd_memadate);
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.setArguments(args);
	    newFragment.show(fm, "datePicker");
	}
    public void doDelAN(View v) {
    	 ((TextView) findViewById(R.id.lolmemadd_memadate)).setText("");
    }
   	@Override
	protected void onPause()
	{
		super.onPause();
	}
   	
   	/**
   	 * Called by the clear button and after a successful add.
   	 */
   	private void resetScreen() {
   		 ((TextView)findViewById(R.id.lolmemadd_membernumber)).setText("");
   		 ((TextView)findViewById(R.id.lolmemadd_firstname)).setText("");
   		 ((TextView)findViewById(R.id.lolmemadd_lastname)).setText("");
   		 ((TextView)findViewById(R.id.lolmemadd_address1)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_address2)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_city)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_state)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_zip)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_email)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_phone)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_mobilephone)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_membdate)).setText("");
    	 ((TextView)findViewById(R.id.lolmemadd_memadate)).setText("");
   	}
   	/**
   	 * Sends the add-member request: shows a spinner that cannot be cancelled, builds and sends the
   	 * request in doInBackground, then dismisses the spinner and shows the server's result.
   	 */
   	private class InfoSubmitTask extends AsyncTask<String, Void, String> {
   		ProgressDialog mDialog;
   		Activity activity;
   		String myLOLNumber = "";
   		String myLOLNumberSup ="";
   		public InfoSubmitTask(Activity activity) {
   			this.activity = activity;
   		}
   		@Override
   		protected void onPreExecute() {
   			//initializing loading dialog
   			mDialog = new ProgressDialog(activity);
   			mDialog.setMessage("Please wait...");
   			mDialog.setCancelable(false);
   			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   			mDialog.show();
   			
   			
   		}
   		@Override
   		protected String doInBackground(String... urls) {
   			// this method does the work on the background. The things here will run in an different thread from the UI
   			EZConnection myWebConn = new EZConnection();
   			String returnList="";
   			// This local setup object hides the activity's field; loadThisPage reads the field
   			// loaded in onCreate, not this one.
   			RRSetupInfo mySetupInfo = new RRSetupInfo();
   			mySetupInfo.loadSetupInfo(activity);
   			String myPhoneA  =((EditText)findViewById(R.id.lolmemadd_phone)).getText().toString().trim();
	         	String myMobileA = ((EditText)findViewById(R.id.lolmemadd_mobilephone)).getText().toString().trim();
	         	myPhoneA = cleanPhone(myPhoneA);
	         	myMobileA = cleanPhone(myMobileA);
	         	String memphone1 = "";
		    	String memphone2 = "";
		    	String memphone3 = "";
	         	// The phone is split 3-3-4 only when it is exactly 10 characters, e.g.
	         	// "5551234567" gives "555", "123", "4567"; anything else, including empty, sends
	         	// three empty parts.
	         	if (myPhoneA.length() == 10) {
	         		memphone1 = myPhoneA.substring(0, 3);
	         		memphone2 = myPhoneA.substring(3, 6);
	         		memphone3 = myPhoneA.substring(6, 10);
	         	}
	         	
	         	String mobileOpt = "";
	         	String mobile1="";
	         	String mobile2="";
	         	String mobile3="";
	         	// A 10-character mobile also sets mobileOpt to "Y"; otherwise the opt flag and all
	         	// three parts stay empty.
	         	if (myMobileA.length() == 10) {
	         		mobileOpt = "Y";
	         		mobile1 = myMobileA.substring(0, 3);
	         		mobile2 = myMobileA.substring(3, 6);
	         		mobile3 = myMobileA.substring(6, 10);
	         	}
	         	
	         	String birthDate =  ((TextView) activity.findViewById(R.id.lolmemadd_membdate)).getText().toString().trim();
	         	String annDate =  ((TextView) activity.findViewById(R.id.lolmemadd_memadate)).getText().toString().trim();
	         	String emailOpt = "";
	         	// emailOpt is "Y" whenever the trimmed email is not blank, and empty otherwise.
	         	if (!((EditText)findViewById(R.id.lolmemadd_email)).getText().toString().trim().isEmpty()) emailOpt = "Y";
	         	//lolmemadd_countryselect
	         	int checkedButtonID ;
	         	int indexOfChild;
	         	String memCountry;
	         	// The country comes from the checked button's position in the group, not its ID: 0
	         	// is USA, 1 is CAN, 2 is OTH. Any other index, and a layout without the group,
	         	// gives USA.
	         	if (findViewById(R.id.lolmemadd_countryselect)!=null){
	         		checkedButtonID=((RadioGroup) findViewById(R.id.lolmemadd_countryselect)).getCheckedRadioButtonId();
	         		indexOfChild = ((RadioGroup) findViewById(R.id.lolmemadd_countryselect)).indexOfChild(
						findViewById(checkedButtonID));
			
	         		switch (indexOfChild) {
						case 0:
							memCountry = "USA";
							break;
						case 1:
							memCountry = "CAN";
							break;
						case 2:
							memCountry = "OTH";
							break;
						default:
							memCountry = "USA";
							break;
					}
	         	} else{ memCountry = "USA";}
	         	
	         	// The VIP fields are sent as "N" and "0" unless usesVIP was set by the download;
	         	// then the spinner's key is sent, which is "0" while NONE is selected.
	         	String memVIPChoose = "N";
	            String memVIPKey = "0";
	            if (usesVIP) {
	            	memVIPChoose = "Y";
	            	memVIPKey = selectedVIPKey;
	            }
	         	
   			// Names, address, city, state, zip and email are sent trimmed but otherwise as typed;
   			// the member number here is trimmed only, not passed through cleanPhone as in
   			// validation.
   			String myXML = EZMLGenerate.generateXMLForPOSTMem(mySetupInfo
   					, ((EditText)findViewById(R.id.lolmemadd_membernumber)).getText().toString().trim()
					,((EditText)findViewById(R.id.lolmemadd_firstname)).getText().toString().trim()
					,((EditText)findViewById(R.id.lolmemadd_lastname)).getText().toString().trim()
					,((EditText)findViewById(R.id.lolmemadd_address1)).getText().toString().trim()
					,((EditText)findViewById(R.id.lolmemadd_address2)).getText().toString().trim()
					,((EditText)findViewById(R.id.lolmemadd_city)).getText().toString().trim()
					,((EditText)findViewById(R.id.lolmemadd_state)).getText().toString().trim()
					,((EditText)findViewById(R.id.lolmemadd_zip)).getText().toString().trim()
					, memCountry
					,((EditText)findViewById(R.id.lolmemadd_email)).getText().toString().trim()
					, emailOpt
					, birthDate
					, annDate
					, mobile1
					, mobile2
					, mobile3
					, mobileOpt
					, memphone1
					, memphone2
					, memphone3
					, memVIPChoose
					,memVIPKey
					);
			

			   			
   			// On IOException the result becomes a plain message; onPostExecute still passes it to
   			// loadThisPage, and any exception during parsing ends in the generic toast.
   			try {
   				returnList = myWebConn.downloadUrl(mUrl, myXML);
   			} catch (IOException e) {
   				returnList= "Unable to retrieve web page. URL may be invalid.";
   			}
   			return returnList;
   		}
   		// onPostExecute displays the results of the doInBackground() and also we can hide the progress dialog.
   		@Override
   		protected void onPostExecute(String result) {
   			// The spinner is dismissed before parsing, so a parse exception still leaves it closed
   			// and shows a toast instead of a dialog.
   			try {
   				if(mDialog.isShowing()){
   				    mDialog.dismiss();
   				}
   				loadThisPage(result);
   			} catch (Exception e){
   				
   				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time"
   						, Toast.LENGTH_LONG).show();
   			}
   		}
   		/**
   		 * Copies the child elements of each POSTMemResult into a map from tag name to value; a
   		 * later tag with the same name overwrites the earlier one. errFound starts true, so a
   		 * reply without returnResponse shows the error dialog with an empty message.
   		 */
   		private void loadThisPage(String result) {
   			boolean errFound = true;
   			String errFoundMessage = "";
   			String memNumber = "";
   			HashMap<String, String> map = new HashMap<String, String>();
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); 
			NodeList postResults = doc.getElementsByTagName("POSTMemResult");
			
			for (int i = 0; i < postResults.getLength(); i++) {
				 Element postResult = (Element) postResults.item(i); 
				 NodeList children = postResult.getChildNodes();
			     for (int j = 0; j < children.getLength(); j++)  {
			    	 Element child = (Element) children.item(j);
			    	 map.put(child.getTagName(), parser.getValue(postResult, child.getTagName()) );
			     }
			}
			
			if (map.get("returnResponse") != null) {
				// "1" is success. Other codes give a general message, except "11" birthday, "12"
				// anniversary, and "2" with extended "1", whose text depends on requirePhone.
				if (map.get("returnResponse").equals("1")) {
   					errFound= false;
   					// memNumber is kept for the additional-member screen, memNumberD is what the
   					// user sees, and the form is cleared.
   					memNumber = map.get("memNumber").toString().trim();
   					String memberNumberDisplay = map.get("memNumberD").toString().trim();
   					errFoundMessage = String.format("Member information has been added successfully!\n\n Member Number is: %s", memberNumberDisplay);
   					resetScreen();
   				} else {
   					errFound= true;
   					errFoundMessage = "Unable to add information.  Please try again.\n";
   					if (map.get("returnResponse").equals("11")) {
   						errFoundMessage = "Invalid Birthday";
   					}
   					if (map.get("returnResponse").equals("12")) {
   						errFoundMessage = "Invalid Anniversary";
   					}
   					if (map.get("returnResponse").equals("2")) {
   						if (map.get("returnResponseExtended").equals("1")){
   							if (requirePhone) {
   								errFoundMessage = "Phone Number in use or not able to add.\n";
   							} else {
   								errFoundMessage = "Invalid member number.\n";
   							}
   						} else {
   							errFoundMessage = "Unable to add information.  Please try again.\n";
   						}
   					}
   				}
   			} 
			
			// Final copy so the dialog listener below can capture it.
			final String memNumber1 = memNumber;
   			//  now with response
   			if (errFound)	 {
   				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
   		        builder.setMessage(errFoundMessage).setTitle("Error").setPositiveButton("OK", null);
   		        AlertDialog dialog = builder.create();
   		        dialog.show();
   				
   			} else { 
   				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      	        // On success OK closes this screen; after an error the form is kept so the user
      	        // can correct it.
      	        builder.setMessage(errFoundMessage).setTitle("Success").setPositiveButton("OK", new DialogInterface.OnClickListener() {
      	        	public void onClick(DialogInterface dialog, int id) {
      	        		finish();
                	   }
      	           });
   				
   				// Uses the activity's setup field loaded in onCreate to decide whether to offer
   				// the additional-member button.
   				if (mySetupInfo.allowLoyalAdditionalMember.equals("Y")) {
   					builder.setNegativeButton("Add An Additional Member", new DialogInterface.OnClickListener() {
           	        	public void onClick(DialogInterface dialog, int id) {
		      	            	 dialog.cancel();
		      	            	 Intent intent;
		      	            	 // Opens the additional-member screen with the new member's number
		      	            	 // and this page's name as backPage.
		      	            	 intent = new Intent(myACT, lolmemadtladd.class);
		      	            	 intent.putExtra("backPage", "EZLOLMemAdd");
		      	            	 intent.putExtra("memberNumbertoUse", memNumber1 );
		      					 startActivity(intent);
                         }
                     });
   				}
   				AlertDialog dialog = builder.create();
   				dialog.show();
   			}
   		}
   	}
   /**
    * Downloads the corporate VIP levels, using the same spinner, dismiss and toast pattern as the
    * submit task.
    */
   private class InfoDownLoadTask_corpVIPInfo extends AsyncTask<String, Void, String> {
	   ProgressDialog mDialog;
	   Activity activity;
	   public InfoDownLoadTask_corpVIPInfo(Activity activity) {
   			this.activity = activity;
   		}
	   
	   @Override
		protected void onPreExecute() {
			//initializing loading dialog
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}
	   @Override
		protected String doInBackground(String... urls) {

			EZConnection myWebConn = new EZConnection();
			String returnList="";
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(activity);
			String myXML = EZMLGenerate.generateXMLForGetCorpVIPLevels(mySetupInfo);

			try {
				returnList = myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
				returnList= "Unable to retrieve web page. URL may be invalid.";
			}
			return returnList;
		}
	   @Override
		protected void onPostExecute(String result) {
			try {
				if(mDialog.isShowing()){
				    mDialog.dismiss();
				}
				loadThisPage(result);
			} catch (Exception e){
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time"
						, Toast.LENGTH_LONG).show();
			}
		}
	   /**
	    * Resets selectedVIPKey and both lists before refilling them, so spinner positions and keys
	    * stay in step even if the task runs again.
	    */
	   private void loadThisPage(String result) {
		   VipLevels myVipLevels  = new VipLevels();
		   myVipLevels.LoadXML(result);
		   selectedVIPKey="0";
		   
		   Spinner vipLevelSpinner = (Spinner) myACT.findViewById(R.id.lolmemadd_viplevelnew);
		   listviplevelnames.clear();
		   listviplevelkeys.clear();
		   
		   // Levels are used only when bUsesVIP is "Y" and iResult is "1"; otherwise the lists
		   // stay empty, usesVIP keeps its value and the labels are left as they are.
		   if (myVipLevels.bUsesVIP.equals("Y")&& myVipLevels.iResult.equals("1")) {
			   for (VipLevel myVIPLevel : myVipLevels.levels) {
				   // Only use flags 0, 1 and 2 count. "NONE" with key "0" is inserted once, before
				   // the first accepted level, so two accepted levels A and B give names [NONE, A,
				   // B] and keys [0, kA, kB].
				   if  (myVIPLevel.vipUseFlag.equals("0") || myVIPLevel.vipUseFlag.equals("1") ||myVIPLevel.vipUseFlag.equals("2") )  {
					   usesVIP = true;
					   if (listviplevelnames.size()==0){
		   					listviplevelnames.add("NONE");
		   					listviplevelkeys.add("0");
		   				}
					   listviplevelnames.add( myVIPLevel.vipName);
	        		   listviplevelkeys.add( myVIPLevel.vipKey);
				   }
	           }
			
				// When no level qualifies the list is empty and no adapter is set, yet the labels
				// below are still made visible.
				if (listviplevelnames.size()>0) {
		        	// Creating adapter for spinner
		        	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(myACT, android.R.layout.simple_spinner_item, listviplevelnames);
		            // Drop down layout style
		        	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		            // attaching data adapter to spinner
		        	vipLevelSpinner.setAdapter(dataAdapter);
		        	vipLevelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		        		public void onItemSelected(
	        				    AdapterView<?> parent, View view, int position, long id) {
		        			// The spinner position indexes the keys list directly, which works
		        			// because both lists were filled in the same order.
		        			selectedVIPKey = listviplevelkeys.get(position);
	        			}
	        			public void onNothingSelected(AdapterView<?> parent) {
	        				 //do nothing from here
	        			}
	        		});
					
				}
				myACT.findViewById(R.id.lolmemadd_viplabel1).setVisibility(View.VISIBLE);	
				myACT.findViewById(R.id.lolmemadd_viplabel2).setVisibility(View.VISIBLE);	
		   }
		   	
	    }
	   
	}

		
}
