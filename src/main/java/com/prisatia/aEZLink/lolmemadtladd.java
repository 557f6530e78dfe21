/*
 * Collects an additional member's name, email, birth date, two mobile numbers and email/SMS opt-in
 * choices, checks them, and sends them to a server in a background task. onCreate reads the member
 * number and back-page name from the launching intent and wires up the submit button. The submit
 * handler validates the input and starts InfoSubmitTask_updatemember. That task builds XML with
 * EZMLGenerate, sends it to the fixed URL with downloadUrl, and reads the AddADTLMemResult reply.
 * It then shows an error dialog, or a success dialog whose buttons either leave the screen or
 * clear the form for another entry.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity for the add-member screen; state set in onCreate is read later by the click handler,
 * the background task and the success dialog.
 */
public class lolmemadtladd extends EZActivity {

	/**
	 * Set to this in onCreate; anonymous listeners and the task use it as the dialog context and
	 * for view lookups, so it is null before onCreate runs.
	 */
	private Activity myACT;
	/**
	 * Sent with every submission as the member the additional member is added under.
	 */
	private String memberNumberToUse = "";
	/**
	 * Read only by the success dialog's OK button: "EZLOLMemAdd" opens EZLOLTranAdd, any other
	 * value just finishes this screen.
	 */
	private String backPage = "";
	/**
	 * Replaced by a fresh instance in onCreate before it is loaded.
	 */
	private RRSetupInfo mySetupInfo = new RRSetupInfo();
	/**
	 * Endpoint shared by all submissions from this screen.
	 */
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lolmemadtladd);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// getExtras() is dereferenced directly, so the launching intent must carry extras; a
		// missing key gives null here, which the success dialog later turns into "".
		memberNumberToUse = getIntent().getExtras().getString("memberNumbertoUse");
		backPage = getIntent().getExtras().getString("backPage");

		myACT = this;
		mySetupInfo = new RRSetupInfo();
		// Must load before isDemoMerchant is read just below.
		mySetupInfo.loadSetupInfo(myACT);

		if (mySetupInfo.isDemoMerchant()) { 
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.demo).setVisibility(View.GONE);
		}
		
		// Touching either background layout hides the soft keyboard; returning false lets the
		// touch continue to normal handling.
		final LinearLayout keyboardHider = (LinearLayout) findViewById(R.id.lolmemadtladd_layout);
		final LinearLayout keyboardHider2 = (LinearLayout) findViewById(R.id.lolmemadtladd_layout2);
        keyboardHider2.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			hideKeyboard(v);
    			return false;
    		}
        });
        keyboardHider.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			hideKeyboard(v);
    			return false;
    		}
        });
		
		((RadioButton) findViewById(R.id.lolmemadtladd_emailopt_oi)).setChecked(true);
		((RadioButton) findViewById(R.id.lolmemadtladd_mobileopt_oi)).setChecked(true);

		// Collects every validation failure into one message so the user sees all problems in a
		// single dialog rather than one at a time.
		findViewById(R.id.lolmemadtladd_btnSubmit).setOnClickListener(
			     new View.OnClickListener()
			     {
			         @Override
			         public void onClick(final View v)
			         {
					 	Boolean doTheSubmit = true;
					 	String warningMessage = "";
						 //do some data validations
				        Calendar calCurrent = Calendar.getInstance();
			            calCurrent.setTime(new Date());
						// An empty birth date is allowed and skips the date check entirely.
						String birthDate = ((TextView) findViewById(R.id.lolmemadtladd_membdate)).getText().toString().trim();
				        if (!birthDate.trim().equals("")) {
				        	// Only the parsed year is range-checked, e.g. 02/15/1899 gives 1899
				        	// and is rejected, while 02/15/1985 passes.
				        	DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
				                Date date;
								try {
									date = format.parse(birthDate);
		                			Calendar cal = Calendar.getInstance();
		                			cal.setTime(date);
		                			int dbyear = cal.get(Calendar.YEAR);
			                		// The current year itself is accepted; a year after it or
			                		// before 1900 is not.
			                		if (((dbyear > calCurrent.get(Calendar.YEAR)) || (dbyear < 1900))) {
			                			doTheSubmit = false;
			                			warningMessage += "Invalid Birth Date.  Must be between 1900 and current year.\n";
			                		}
								} catch (ParseException e) {
									// Text that does not parse as MM/dd/yyyy gets the same message
									// as an out-of-range year.
									doTheSubmit = false;
		                			warningMessage += "Invalid Birth Date.  Must be between 1900 and current year.\n";
								}
				        }
				        
					 	// Submission is blocked only when first name, last name and email are all
					 	// blank; any one of them is enough.
					 	if (((EditText) myACT.findViewById(R.id.lolmemadtladd_firstname)).getText().toString().trim().equals("")) {
				        	 if (((EditText) myACT.findViewById(R.id.lolmemadtladd_lastname)).getText().toString().trim().equals("")) {
				        		 if (((EditText) myACT.findViewById(R.id.lolmemadtladd_email)).getText().toString().trim().equals("")) {
			        				 doTheSubmit = false;
						        	 warningMessage = warningMessage + "You must supply a First Name, Last Name, or Email Address \n";
						         }
				        	 }
				         }

				         if (doTheSubmit) {
				        	// Each opt choice maps to "Y", "N" or "" depending on which radio
				        	// button is checked; if none is checked the value stays "".
				        	String sEmailOpt = "";
				        	 if (((RadioButton) myACT.findViewById(R.id.lolmemadtladd_emailopt_oi)).isChecked()) {
				        		 sEmailOpt = "Y";
				        	 }
				        	 else if (((RadioButton) myACT.findViewById(R.id.lolmemadtladd_emailopt_oo)).isChecked()) {
				        		 sEmailOpt = "N";
				        	 }
				        	 else if (((RadioButton) myACT.findViewById(R.id.lolmemadtladd_emailopt_nr)).isChecked()) {
				        		 sEmailOpt = "";
				        	 }
				        	 
				        	String sSMSOpt = "";
				        	 if (((RadioButton) myACT.findViewById(R.id.lolmemadtladd_mobileopt_oi)).isChecked()) {
				        		 sSMSOpt = "Y";
				        	 }
				        	 else if (((RadioButton) myACT.findViewById(R.id.lolmemadtladd_mobileopt_oo)).isChecked()) {
				        		 sSMSOpt = "N";
				        	 }
				        	 else if (((RadioButton) myACT.findViewById(R.id.lolmemadtladd_mobileopt_nr)).isChecked()) {
				        		 sSMSOpt = "";
				        	 }
				        	 // Arguments are positional and must match the constructor order;
				        	 // values are read from the views at click time and stored in the
				        	 // task.
				        	 InfoSubmitTask_updatemember addADTLMem = new 
								 InfoSubmitTask_updatemember(
									 ((EditText) myACT.findViewById(R.id.lolmemadtladd_firstname)).getText().toString().trim(), 
									 ((EditText) myACT.findViewById(R.id.lolmemadtladd_lastname)).getText().toString().trim(), 
									 ((EditText) myACT.findViewById(R.id.lolmemadtladd_mi)).getText().toString().trim(), 
									 ((EditText) myACT.findViewById(R.id.lolmemadtladd_email)).getText().toString().trim(), 
									 sEmailOpt, 
									 ((TextView) myACT.findViewById(R.id.lolmemadtladd_membdate)).getText().toString().trim(), 
									 ((EditText) myACT.findViewById(R.id.lolmemadtladd_firstname)).getText().toString().trim(), 
									 ((EditText) myACT.findViewById(R.id.lolmemadtladd_mphone1)).getText().toString().trim(), 
									 ((EditText) myACT.findViewById(R.id.lolmemadtladd_mphone2)).getText().toString().trim(), 
									 sSMSOpt);
							// execute() runs onPreExecute on the UI thread to show the spinner
							// before the network call starts.
							addADTLMem.execute();
				         }
				         else {
			        		 // Validation failed: the form keeps its contents and nothing is sent.
			        		 AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
				            	 builder.setMessage(warningMessage)
				            	     .setTitle("Error")
				            	     .setPositiveButton("OK", null);
					            	 builder.create().show();
				         }
			       }
			 });		
		
	}

	/**
	 * Clears every input and restores the same opt-in defaults onCreate sets, then puts focus on
	 * the last name; called after a successful add and again by "Add Another".
	 */
	private void resetfields(){
	
		((EditText) myACT.findViewById(R.id.lolmemadtladd_firstname)).setText("");
		((EditText) myACT.findViewById(R.id.lolmemadtladd_lastname)).setText("");
		((EditText) myACT.findViewById(R.id.lolmemadtladd_mi)).setText("");
		((EditText) myACT.findViewById(R.id.lolmemadtladd_email)).setText("");
		((TextView) myACT.findViewById(R.id.lolmemadtladd_membdate)).setText("");
		((EditText) myACT.findViewById(R.id.lolmemadtladd_mphone1)).setText("");
		((EditText) myACT.findViewById(R.id.lolmemadtladd_mphone2)).setText("");
		
		((RadioButton) findViewById(R.id.lolmemadtladd_emailopt_oi)).setChecked(true);
		((RadioButton) findViewById(R.id.lolmemadtladd_mobileopt_oi)).setChecked(true);

		myACT.findViewById(R.id.lolmemadtladd_lastname).requestFocus();
		
	}

	// strips brackets, dashes, dots and spaces from a phone number
	private String cleanPhone(String phoneTest) {
		// Null becomes ""; otherwise each separator is removed in turn, e.g. "(555) 123-4567"
		// becomes "5551234567".
		String stestReturn;
		if (phoneTest == null) {
			stestReturn = "";
		} else {
			stestReturn = phoneTest;
			if (stestReturn.length() != 0) {
				stestReturn = stestReturn.replace("(", "");
			}
			if (stestReturn.length() != 0) {
				stestReturn = stestReturn.replace(")", "");
			}
			if (stestReturn.length() != 0) {
				stestReturn = stestReturn.replace("-", "");
			}
			if (stestReturn.length() != 0) {
				stestReturn = stestReturn.replace(".", "");
			}
			if (stestReturn.length() != 0) {
				stestReturn = stestReturn.replace(" ", "");
			}
		}
		return stestReturn;
	}

	/**
	 * One-shot background submission: the constructor stores the form values, onPreExecute shows a
	 * blocking spinner, doInBackground sends the request, and onPostExecute dismisses the spinner
	 * and handles the reply on the UI thread.
	 */
	private class InfoSubmitTask_updatemember extends AsyncTask<String, Void, String> {
	    ProgressDialog mDialog;
	    String 	myLOLNumber = "";
	    String 	myLOLNumberSup = "";
	    String	sFName = "";
	    String	sLName = "";
	    String	sMIName = "";
	    String	sEmail = "";
	    String	sEmailOpt = "";
	    String	sBDay = "";
	    String	sCardCheck = "";
	    String	sMobile1 = "";
	    String	sMobile2 = "";
	    String	sMobileSMSOPT = "";
	
	    public InfoSubmitTask_updatemember(String msFName, String msLName, String msMIName, String msEmail, 
	    		String msEmailOpt, String msBDay, String msCardCheck, String msMobile1, String msMobile2,
	    		String msMobileSMSOPT) {
	        super();
	        sFName 			= msFName;
	        sLName 			= msLName;
	        sMIName 		= msMIName;
	        sEmail 			= msEmail;
	        sEmailOpt 		= msEmailOpt;
	        sBDay 			= msBDay;
	        sCardCheck 		= msCardCheck;
	        sMobile1 		= msMobile1;
	        sMobile2 		= msMobile2;
	        sMobileSMSOPT 	= msMobileSMSOPT;
	    }
	
	    @Override
	    protected void onPreExecute() {
	        // Non-cancelable, so the user cannot interact with the form until onPostExecute
	        // dismisses it.
	        mDialog = new ProgressDialog(myACT);
	        mDialog.setMessage("Please wait...");
	        mDialog.setCancelable(false);
	        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mDialog.show(); 
	    }
	
	    @Override
	    protected String doInBackground(String... urls) {
	        EZConnection myWebConn = new EZConnection();			
			// A fresh RRSetupInfo is loaded here rather than reading the activity's field; this
			// local shadows that field inside the method.
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(myACT);
			String myXML = EZMLGenerate.generateXMLForAddADTLMem(mySetupInfo, memberNumberToUse, 
					sFName, sLName, sMIName, sEmail, 
					sEmailOpt, sBDay, sCardCheck, 
					sMobile1, sMobile2, sMobileSMSOPT);

	        // If downloadUrl throws IOException, the exception is ignored and this text is
	        // returned, so onPostExecute receives it in place of a server reply.
	        String s = "Unable to retrieve web page. URL may be invalid.";
	        try {
	            s = myWebConn.downloadUrl(mUrl, myXML);
	        } catch (IOException e) {}
	        return s;
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	    	// Any exception while dismissing the spinner or handling the reply ends in a toast
	    	// instead of a dialog.
	    	try {
	    		if (mDialog.isShowing()) {
	    			mDialog.dismiss();
	    		}
	    		loadThisPage(result);
	    	}
	        catch (Exception e) {
				 Toast.makeText(getApplicationContext(), "Unable to retrieve process request at this time", Toast.LENGTH_LONG).show();
	        }
	    }
	    
		private void loadThisPage(String result){
			// Starts as true, so a reply with no returnResponse element shows the error dialog
			// with an empty message.
			boolean errFound = true; 
			String errFoundMessage ="";
		    HashMap<String, String> map = new HashMap<String, String>();
		    XMLParser parser = new XMLParser();
		    Document doc = parser.getDomElement(result); // getting DOM element
		    NodeList nl = doc.getElementsByTagName("AddADTLMemResult");
		    // Flattens the children of each AddADTLMemResult into name/value pairs; a repeated tag
		    // name overwrites the earlier value.
		    for (int i = 0; i < nl.getLength(); i++) {
		        Element e = (Element) nl.item(i);
		        NodeList childNodes = e.getChildNodes();
		        for(int j=0; j<childNodes.getLength(); j++){
		            Element childElement = (Element) childNodes.item(j);
		            String childElementName = childElement.getTagName();
		            String childElementValue = parser.getValue(e, childElement.getTagName());
		            map.put(childElementName, childElementValue);
		        }
		    }
		    
		    if (map.get("returnResponse") != null) {
		    	// "1" means success; "11", "12", "13" and "2" get specific messages, and any other
		    	// code keeps the generic one set first.
		    	if (map.get("returnResponse").equals("1")) {// all is good
		    		errFound = false;
		    	}
		    	else {
		    		errFound = true;
		    		errFoundMessage = "Unable to update information.  Please try again.\n";
				    if (map.get("returnResponse").equals("11")) {
	    	    		errFoundMessage = "Invalid Birthday";
				    }
				    if (map.get("returnResponse").equals("12")) {
	    	    		errFoundMessage = "Invalid Anniversary";
				    }
				    if (map.get("returnResponse").equals("13")) {
	    	    		errFoundMessage = "You are over the allowed number of additional members";
				    }
		    		if (map.get("returnResponse").equals("2")) { // Problem Adding Information.
		    			errFoundMessage = "Unable to add information.  Please try again.\n";
		    		}
		    	}
		    }

		    // Failure: only an OK button; the form is left as entered so the user can correct it.
		    if (errFound) { // error found, show the reason
	        	 AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
	        	 builder.setMessage(errFoundMessage)
	        	     .setTitle("Error")
	        	     .setPositiveButton("OK", null);
	        	 AlertDialog dialog = builder.create();
	        	 dialog.show();
		    } else { // update successful
		    	    // Fields are cleared before the dialog appears, so both buttons start from an
		    	    // empty form.
		    	    resetfields();
		    	 	errFoundMessage = "Additional Member Information Added";
					AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
					builder.setMessage(errFoundMessage)
						   .setTitle("Success")
						   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   // Guards against a missing intent extra before the string
								   // comparison.
								   if (backPage == null) {backPage = "";}
								   if (backPage.equals("EZLOLMemAdd")) {
										Intent intent = new Intent(myACT, EZLOLTranAdd.class);
										// CLEAR_TOP removes activities stacked above EZLOLTranAdd
										// if it is already in the task, instead of adding another
										// copy on top.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent); 					   
								   } else {
									   finish();	   
								   }
							   }
						   })
						   .setNegativeButton("Add Another", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {dialog.cancel(); resetfields();}});	

					AlertDialog dialog = builder.create();
					dialog.show();			
		    }			
		}
	}

	/**
	 * Passes the birth-date view id under "myitemID" so the picker fragment knows which field it
	 * targets.
	 */
	public void showDatePickerDialogBD(View v) {
	    FragmentManager fm = this.getFragmentManager();
	    Bundle args = new Bundle(1);
	    args.putLong("myitemID",R.id.lolmemadtladd_membdate);
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.setArguments(args);
	    newFragment.show(fm, "datePicker");
	}

	/**
	 * Clearing the date leaves it empty, which makes the submit handler skip birth-date
	 * validation.
	 */
	public void doDelBD(View v) {
		((TextView) findViewById(R.id.lolmemadtladd_membdate)).setText("");
	}

}
