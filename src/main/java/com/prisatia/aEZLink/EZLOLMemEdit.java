/*
 * Lets a user edit an existing loyalty member's record. It fetches the member from the web
 * service, fills a form, checks the user's edits on submit, and posts the update back. onCreate
 * reads the member number from the launching intent, loads setup info, hides the form, wires the
 * buttons and then starts the fetch task. The fetch task fills the fields and builds the VIP level
 * lists, which share selectedVIPKey, usesVIP and the two lists with the submit task. The submit
 * reply shows either an error dialog or a success dialog whose OK button closes the screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen for one member's record. The form and the submit button stay hidden until the fetch reply
 * carries sResponse SUCCESS.
 */
public class EZLOLMemEdit extends EZActivity {
	
	/**
	 * All three tasks post to this one endpoint. Each request differs only in the XML body that
	 * EZMLGenerate builds.
	 */
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value(); /// URL of the web mobile service
	
	
	private Activity myACT;
	private boolean dontResetOnResume = false;
	/**
	 * Cleared when setup info says the phone number is the member identifier.
	 */
	private boolean requireMemNumber = true;
	/**
	 * Set alongside the flag above. It makes the home phone mandatory during validation and picks
	 * the "Phone Number in use" wording for a type 2 / extended 1 submit reply.
	 */
	private boolean requirePhone = false;
	/**
	 * Taken from the "memberNumbertoUse" intent extra. It is sent in both the fetch and the
	 * update, and forwarded to both additional-member screens.
	 */
	private String memberNumberToUse = "";
	private RRSetupInfo mySetupInfo = new RRSetupInfo();
	
	
	/**
	 * Key of the level picked in the VIP spinner. "-1" means no change, and in that case the
	 * submit task sends vipUse "N".
	 */
	private String selectedVIPKey = "-1";
	/**
	 * Parallel to listviplevelkeys, so spinner position i maps to the key at index i. Both lists
	 * must always be added to and cleared together.
	 */
	private List<String> listviplevelnames = new ArrayList<String>();
	private List<String> listviplevelkeys = new ArrayList<String>();
	/**
	 * Set to true only when at least one offered VIP level is found; nothing in this class sets it
	 * back to false.
	 */
	private boolean usesVIP = false;
	
	/**
	 * Each time the screen returns to the foreground, stores this screen's tag in the shared
	 * RRHolder singleton.
	 */
	protected void onResume() {
		super.onResume();
		RRHolder.getInstance().helpPageToShow = "EZLOLMEMEDIT"; 
	}  	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lolmemedit);
		
		//Get Member Number When this page is called.
		memberNumberToUse = getIntent().getExtras().getString("memberNumbertoUse");
		
		// Kept so the anonymous listeners and the inner tasks can reach this activity.
		myACT = this;
		// This setup info drives the demo banner, the phone row order and whether the
		// additional-member section is shown.
		mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(EZLOLMemEdit.this);
		
		if (mySetupInfo.isDemoMerchant()) {
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.demo).setVisibility(View.GONE);
		}	
		
		// Hide the form until the member information is loaded
		findViewById(R.id.lolmemedit_table_memadd).setVisibility(View.INVISIBLE); // ENROLLMENT FORM
		findViewById(R.id.lolmemedit_btnSubmit).setVisibility(View.INVISIBLE); // ENROLL Button
		findViewById(R.id.lolmemedit_warning).setVisibility(View.INVISIBLE); // WARNING Message
		
		
		// Hide Keyboard is someone presses outside of the display area. 
		findViewById(R.id.lolmemedit_layout).setOnTouchListener(new View.OnTouchListener() {
				// Returning false leaves the touch unconsumed, so child views still receive it
				// after the keyboard is hidden.
				public boolean onTouch(View view, MotionEvent ev) {
					hideKeyboard(view);
					return false;
			}});  
		
		findViewById(R.id.lolmemedit_layout2).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent ev) {
				hideKeyboard(view);
				return false;
		}});		
		   
		// Using the phone number as the identifier makes the member number optional and the home
		// phone required.
		if (mySetupInfo.oeUsePhoneNumber.equals("Y")) { // Member number is not required.
			requireMemNumber = false;
			if (mySetupInfo.oeUsePhoneNumber.equals("Y")) { // If we should use PHONE NUMBER as identifier, then show Phone Number First, Mem Number second
				requirePhone = true;
				
				TableLayout enrollTable = (TableLayout) findViewById(R.id.lolmemedit_table_memadd);
				TableRow row1 = (TableRow) findViewById(R.id.lolmemedit_row_phone1);
				TableRow row2 = (TableRow) findViewById(R.id.lolmemedit_row_phone2);
				// Both rows are removed, then each is inserted at index 2. Row 2 goes in first, so
				// inserting row 1 at the same index pushes row 2 to index 3. The phone rows end up
				// as row 1 then row 2, starting at index 2.
				enrollTable.removeView(row1);
				enrollTable.removeView(row2);
				enrollTable.addView(row2, 2);
				enrollTable.addView(row1, 2);
			}
		}
		
		// Only the exact value "Y" shows the additional-member buttons; any other value, including
		// empty, hides them.
		if (mySetupInfo.allowLoyalAdditionalMember.equals("Y")) {
			myACT.findViewById(R.id.memedit_adtmem_layout).setVisibility(View.VISIBLE);
		} else {
			myACT.findViewById(R.id.memedit_adtmem_layout).setVisibility(View.GONE);
		}
		
		// Both additional-member screens get the same member number under the same extra key this
		// screen was started with.
		findViewById(R.id.memedit_addadtmem).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(myACT, lolmemadtladd.class);
				intent.putExtra("memberNumbertoUse", memberNumberToUse);
				startActivity(intent); 
			}
		});
		
		findViewById(R.id.memedit_editadtmem).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(myACT, lollistadtlmembers.class);
				intent.putExtra("memberNumbertoUse", memberNumberToUse);
				startActivity(intent); 
			}
		});		
		
				
		// Validates information and then calls the next method to submit the information.  
		Activity edit=this;
		// Every failed check appends a line to one message, so the user sees all problems at once.
		// The update task starts only when no check failed.
		findViewById(R.id.lolmemedit_btnSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean doTheSubmit = true;
				String warningMessage = "";
				
				String myPhoneA = ((EditText) 	findViewById(R.id.lolmemedit_phone)).getText().toString().trim();
				String myMobileA = ((EditText) 	findViewById(R.id.lolmemedit_mobilephone)).getText().toString().trim();
				
				// cleanPhone strips brackets, dashes, dots and spaces. For example, "(555)
				// 123-4567" becomes "5551234567", which has 10 characters.
				myPhoneA = cleanPhone(myPhoneA);
				myMobileA = cleanPhone(myMobileA);

				if (myPhoneA.length() !=0 ) { 
					myPhoneA = myPhoneA.replace("(", "");
				}
				
				// validate the field
				if ((myPhoneA.length() != 10) && (requirePhone || myPhoneA.length() != 0)) {
					doTheSubmit = false;
					warningMessage = warningMessage + "Phone Number must be 10 digits\n";
				}
				// The mobile number is always optional, but if present it must be exactly 10
				// characters after cleaning.
				if ((myMobileA.length() != 10  && myMobileA.length() != 0)) {
					doTheSubmit = false;
					warningMessage = warningMessage + "Mobile Number must be 10 digits\n";
				}					
				
				// Validate Dates
				Calendar calCurrent = Calendar.getInstance();
				calCurrent.setTime(new Date());
				
				// Birth Date
				String birthDate = ((TextView) 	findViewById(R.id.lolmemedit_membdate)).getText().toString().trim(); 
				String annDate = ((TextView) 	findViewById(R.id.lolmemedit_memadate)).getText().toString().trim(); 
				// An empty date is optional and is skipped. The date picker or the clear button
				// fills or empties this field.
				if (!birthDate.trim().equals("")) {
					int dbyear = 2000;
					// SimpleDateFormat is lenient by default, so an out-of-range month or day
					// rolls over into another date instead of throwing. Only the resulting year is
					// checked.
					DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
					try {
						Date date = format.parse(birthDate);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						dbyear = cal.get(Calendar.YEAR);
						// The empty branch accepts years from 1900 through the current year.
						// "01/15/1985" passes, while "01/15/1899" fails.
						if ( (dbyear <= calCurrent.get(Calendar.YEAR)) && (dbyear >= 1900)) {
						} else {
							doTheSubmit = false;
							warningMessage = warningMessage + "Invalid Birth Date.  Must be between 1900 and current year.\n";
						}
					} catch (ParseException e) {
						doTheSubmit = false;
						warningMessage = warningMessage + "Invalid Birth Date.  Must be between 1900 and current year.\n";
					}							
				}
				
				// Annivesarry Date
				if (!annDate.trim().equals("")) {
					int dbyear = 2000;
					DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
					try {
						Date date = format.parse(annDate);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						dbyear = cal.get(Calendar.YEAR);
						if ( (dbyear <= calCurrent.get(Calendar.YEAR)) && (dbyear >= 1900)) {
						} else {
							doTheSubmit = false;
							warningMessage = warningMessage + "Invalid Anniversary Date.  Must be between 1900 and current year.\n";
						}
					} catch (ParseException e) {
						doTheSubmit = false;
						warningMessage = warningMessage + "Invalid Anniversary Date.  Must be between 1900 and current year.\n";
					}							
				}	
				
				
				if (doTheSubmit) {
					InfoSubmitTask_updatemember getDataInfo = new InfoSubmitTask_updatemember(edit);
					getDataInfo.execute();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(edit);
					builder.setMessage(warningMessage).setTitle("Error").setPositiveButton("OK", null);
					AlertDialog dialog = builder.create();
					dialog.show();		
				}
			}
		});		
		// The fetch starts last, after every listener is wired. The hidden form appears only when
		// its reply is handled.
		InfoDownLoadTask_membergetinfo getDataInfo = new InfoDownLoadTask_membergetinfo(EZLOLMemEdit.this);
		getDataInfo.execute();			
	}
	
	// Remove unwanted characters from phone number
	private String cleanPhone(String phoneTest) {
		String stestReturn;
		if (phoneTest == null) {
			stestReturn = "";
		} else {
			stestReturn = phoneTest;
			if (stestReturn.length() !=0 ) { 
				stestReturn = stestReturn.replace("(", "");
			}
			if (stestReturn.length() !=0 ) { 
				stestReturn = stestReturn.replace(")", "");
			}
			if (stestReturn.length() !=0 ) { 
				stestReturn = stestReturn.replace("-", "");
			}
			if (stestReturn.length() !=0 ) { 
				stestReturn = stestReturn.replace(".", "");
			}
			if (stestReturn.length() !=0 ) { 
				stestReturn = stestReturn.replace(" ", "");
			}
		}
		return stestReturn;
	}	
	
	// Birthday Date
	public void showDatePickerDialogBD(View v) {
		FragmentManager fm = getFragmentManager();
		Bundle args = new Bundle(1);
		args.putLong("myitemID", R.id.lolmemedit_membdate);
		android.app.DialogFragment newFragment = new DatePickerFragment();
		newFragment.setArguments(args);
		newFragment.show(fm, "datePicker");		
	}
	/**
	 * Clearing the field makes validation skip the birth date, and the update sends it blank.
	 */
	public void doDelBD(View v) {
		((TextView) findViewById(R.id.lolmemedit_membdate)).setText("");
	}
	
	// Anniversary Date
	public void showDatePickerDialogAN(View v) {
		FragmentManager fm = getFragmentManager();
		Bundle args = new Bundle(1);
		args.putLong("myitemID", R.id.lolmemedit_memadate);
		android.app.DialogFragment newFragment = new DatePickerFragment();
		newFragment.setArguments(args);
		newFragment.show(fm, "datePicker");		
	}
	public void doDelAN(View v) {
		((TextView) findViewById(R.id.lolmemedit_memadate)).setText("");
	}	
	
	
	protected void onPause() {
		super.onPause();
	
	}
	
	
	/**
	 * Fetches the member. onPreExecute shows a non-cancelable spinner, doInBackground posts the
	 * GetMTD request off the UI thread, and onPostExecute dismisses the spinner and fills the
	 * page.
	 */
	private class InfoDownLoadTask_membergetinfo extends AsyncTask<String, Void, String>  {
		ProgressDialog mDialog;
		Activity activity;
		public InfoDownLoadTask_membergetinfo(Activity activity) {
		    this.activity = activity;
		}
		@Override
		protected void onPreExecute(){
			mDialog = new ProgressDialog(activity);
	        mDialog.setMessage("Please wait...");
	        mDialog.setCancelable(false);
	        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mDialog.show();
	    }		 
		@Override
		protected String doInBackground(String... urls) {
			EZConnection myWebConn = new EZConnection();
			// Builds its own setup info from the activity passed in rather than using the outer
			// field.
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(activity);
			String myXML = EZMLGenerate.generateXMLForGetMTD(mySetupInfo, memberNumberToUse);
			// If downloadUrl throws IOException, the exception is swallowed and this plain text is
			// returned in place of the XML reply.
			String response = "Unable to retrieve web page. URL may be invalid.";
	        try {
	        	response = myWebConn.downloadUrl(mUrl,myXML);
	        } catch (IOException e) {
	        }        			
			return response;
		}
		@Override
		protected void onPostExecute(String result) {   
			// Any exception while dismissing or loading the page ends in the same generic toast.
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				loadThisPage(result);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
			}
		}
		
		private void loadThisPage(String result) {
			RRHash<String, String> map = new RRHash<String, String>();
			boolean bShowError;
			String responseMessages = "";
			
	        XMLParser parser = new XMLParser();
	        Document doc = parser.getDomElement(result); // getting DOM element
	       
	        // For each GetMTDResult element, sResponse is read and every child is copied into the
	        // map by tag name. A later element with the same tag overwrites an earlier one.
	        NodeList getMTDResults = doc.getElementsByTagName("GetMTDResult");
	        for (int i = 0; i < getMTDResults.getLength(); i++) {
	            Element getMTDResult = (Element) getMTDResults.item(i);
	            responseMessages = parser.getValue(getMTDResult, "sResponse" ); 
	         
	            NodeList childNodes = getMTDResult.getChildNodes();
	            for (int j = 0; j < childNodes.getLength(); j++) {
		            Element childElement= (Element) childNodes.item(j);
	            	map.put(childElement.getTagName(), parser.getValue(getMTDResult, childElement.getTagName() ));
	            }
	        }
	        
	        // A missing or empty sResponse counts as a failure with a generic message. Any value
	        // other than SUCCESS is reported as no matching member.
	        if (responseMessages == null) { responseMessages = ""; }
	        if (responseMessages.equals("")) {
	        	bShowError = true;
	        	responseMessages = "Unable to process you request at this time.";
	        } else {
	        	if (responseMessages.equals("SUCCESS")) {
			        bShowError = false;
			        ((TextView)activity.findViewById(R.id.lolmemedit_membernumber)).setText(map.get("sMemberNumber").trim());
			        ((EditText)activity.findViewById(R.id.lolmemedit_firstname)).setText(map.get("sFirstName").trim());
			        ((EditText)activity.findViewById(R.id.lolmemedit_lastname)).setText(map.get("sLastName").trim());
			        ((EditText)activity.findViewById(R.id.lolmemedit_address1)).setText(map.get("sAddress1").trim());
			        ((EditText)activity.findViewById(R.id.lolmemedit_address2)).setText(map.get("sAddress2").trim());
			        ((EditText)activity.findViewById(R.id.lolmemedit_city)).setText(map.get("sCity").trim());
			        ((EditText)activity.findViewById(R.id.lolmemedit_state)).setText(map.get("sState").trim());
			        ((EditText)activity.findViewById(R.id.lolmemedit_zip)).setText(map.get("sZIPPostalCode").trim());
			        
			        // A blank VIP level name is shown as "None".
			        String currentVIPLevelDESC = map.get("VIPLevelName").trim();
			        if (currentVIPLevelDESC.equals("")) {
			        	currentVIPLevelDESC = "None";
			        }
			        
			        // The country is compared after upper-casing, so "canada" selects Canada.
			        // Blank or unknown values fall back to USA.
			        switch (map.get("sCountry").trim().toUpperCase()) {
				        case "USA":
					        ((RadioButton) activity.findViewById(R.id.lolmemedit_countryusa)).setChecked(true);
					        break;
				        case "CANADA":
					        ((RadioButton) activity.findViewById(R.id.lolmemedit_countrycan)).setChecked(true);
					        break;
				        case "OTHER":
					        ((RadioButton) activity.findViewById(R.id.lolmemedit_countryoth)).setChecked(true);
					        break;
				        default:
					        ((RadioButton) activity.findViewById(R.id.lolmemedit_countryusa)).setChecked(true);
					        break;			        	
			        }        
			        ((EditText)activity.findViewById(R.id.lolmemedit_phone)).setText(String.format("%s%s", map.get("sHomePhoneAreaCode").trim(), map.get("sHomePhoneNumber").trim()));
			        ((EditText)activity.findViewById(R.id.lolmemedit_mobilephone)).setText(String.format("%s%s", map.get("sMobilePhoneAreaCode").trim(), map.get("sMobilePhoneNumber").trim()));
			        ((EditText)activity.findViewById(R.id.lolmemedit_email)).setText(map.get("sEmail").toLowerCase().trim());
			        ((TextView)activity.findViewById(R.id.lolmemedit_membdate)).setText(map.get("sBirthday").trim());
			        ((TextView)activity.findViewById(R.id.lolmemedit_memadate)).setText(map.get("sAnniversary").trim());
			        
			        // Reached only on SUCCESS. The home phone above is the area code and number
			        // joined with no separator, so "555" plus "1234567" shows as "5551234567" and
			        // passes the ten-digit check if submitted unchanged.
			        activity.findViewById(R.id.lolmemedit_btnSubmit).setVisibility(View.VISIBLE); // Displays ENROLL Button
					activity.findViewById(R.id.lolmemedit_table_memadd).setVisibility(View.VISIBLE); // Displays ENROLLMENT FORM
					activity.findViewById(R.id.lolmemedit_warning).setVisibility(View.VISIBLE); // Displays the WARNING Message      
					
			        ///// V I P  D A T A /////
				    VipLevels myVipLevels = new VipLevels();
				    // The same reply text is parsed a second time by VipLevels for the VIP data.
				    // Nothing below runs unless bUsesVIP is "Y".
				    myVipLevels.LoadXML(result);
					if (myVipLevels.bUsesVIP.equals("Y")) {
						((TextView)activity.findViewById(R.id.lolmemedit_vipcurrent)).setText(currentVIPLevelDESC);

						// The key is reset and both lists are cleared, so a repeat load starts
						// empty instead of appending duplicates.
						selectedVIPKey = "-1";
						Spinner vipLevelSpinner = (Spinner) myACT.findViewById(R.id.lolmemedit_viplevelnew);
						listviplevelnames.clear();
						listviplevelkeys.clear();
						
				        // Levels are offered only when the VIP reply's iResult is "1".
				        if (myVipLevels.bUsesVIP.equals("Y") && myVipLevels.iResult.equals("1")) {
							for (VipLevel myVIPLevel : myVipLevels.levels) {
								// Only levels whose use flag is "1" or "2" go into the spinner.
								if (myVIPLevel.vipUseFlag.equals("1") || myVIPLevel.vipUseFlag.equals("2")) {
									usesVIP = true;
									
									// Two header entries are added once, before the first offered
									// level. Position 0 is "Select To Change" with key "-1", and
									// position 1 is "NONE" with key "0". Two qualifying levels A
									// and B give keys [-1, 0, A, B].
									if (listviplevelnames.size() == 0) {
										listviplevelnames.add("Select To Change");
										listviplevelkeys.add("-1");

										listviplevelnames.add("NONE");
										listviplevelkeys.add("0");										
									}
									
									listviplevelnames.add(myVIPLevel.vipName);
									listviplevelkeys.add(myVIPLevel.vipKey);
								}
							}
						
							// An adapter is attached only when at least one level was added.
							if (listviplevelnames.size() > 0) {
								ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(myACT, android.R.layout.simple_spinner_item, listviplevelnames);
								dataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_item);
								vipLevelSpinner.setAdapter(dataAdapter);
								vipLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										  // Setting the adapter fires an initial selection at
										  // position 0, so selectedVIPKey starts at "-1" and nothing
										  // changes until the user picks a level.
										  selectedVIPKey = listviplevelkeys.get(position);
						        	}
						        	@Override
						        	public void onNothingSelected(AdapterView<?> parent) { 
						        		
						        	}
					        	});							
							}
							
							// Both VIP rows are shown whenever iResult is "1".
							myACT.findViewById(R.id.lolmemedit_tr_vip1).setVisibility(View.VISIBLE);
							myACT.findViewById(R.id.lolmemedit_tr_vip2).setVisibility(View.VISIBLE);
							
				        }
					} 		        
	        	} else {
			        // A non-empty response other than SUCCESS is reported as no matching member.
			        bShowError = true;
			        responseMessages = "Unable to find matching member information";
	        	}
	        }

	        // On any error the submit button is set GONE. The form stays hidden because it was
	        // never made visible.
	        if (bShowError) {
				activity.findViewById(R.id.lolmemedit_btnSubmit).setVisibility(View.GONE); // If can't find member then removes enroll button.  
				Toast.makeText(getApplicationContext(), responseMessages, Toast.LENGTH_LONG).show();	
	        }
		}
	}
	
	/**
	 * Posts a corporate VIP levels request and parses the reply with VipLevels. It uses the same
	 * spinner-dialog and toast handling as the member fetch.
	 */
	private class InfoDownLoadTask_corpVIPInfo extends AsyncTask<String, Void, String>  {
		ProgressDialog mDialog;
		Activity activity;
		public InfoDownLoadTask_corpVIPInfo(Activity activity) {
		    this.activity = activity;
		}
		@Override
		protected void onPreExecute(){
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
			String myXML = EZMLGenerate.generateXMLForGetCorpVIPLevels(mySetupInfo);
			String response = "Unable to retrieve web page. URL may be invalid.";
	        try {
	        	response = myWebConn.downloadUrl(mUrl,myXML);
	        } catch (IOException e) {
	        }
			return response;
		}
		@Override
		protected void onPostExecute(String result) {   
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				loadThisPage(result);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
			}
		}
		
		private void loadThisPage(String result) {
		    VipLevels myVipLevels = new VipLevels();
		    myVipLevels.LoadXML(result);
		}
	}	
	
	/**
	 * Sends the edited member. Form values are read in doInBackground, the PUTMem XML is posted,
	 * and onPostExecute turns the reply code into a success or error dialog.
	 */
	private class InfoSubmitTask_updatemember extends AsyncTask<String, Void, String>  {
		ProgressDialog mDialog;
		Activity activity;
		String myLOLNumber = "";
		String myLOLNumberSup = "";		
		public InfoSubmitTask_updatemember(Activity activity) {
		    this.activity = activity;
		}
		@Override
		protected void onPreExecute(){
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
			
			// The phone values are cleaned again in the same way as during validation, so the
			// server gets digits without separators.
			String myPhoneA = ((EditText) 	findViewById(R.id.lolmemedit_phone)).getText().toString().trim();
			String myMobileA = ((EditText) 	findViewById(R.id.lolmemedit_mobilephone)).getText().toString().trim();
			
			myPhoneA = cleanPhone(myPhoneA);
			myMobileA = cleanPhone(myMobileA);

			String birthDate = ((TextView) 	activity.findViewById(R.id.lolmemedit_membdate)).getText().toString().trim(); 
			String annDate = ((TextView) 	activity.findViewById(R.id.lolmemedit_memadate)).getText().toString().trim(); 
			
			
			String memCountry;
			if (findViewById(R.id.lolmemedit_countryselect) != null) {
				// Finds the checked radio button's position in the group: 0, 1 and 2 map to the
				// codes USA, CAN and OTH. With nothing checked, the id is -1, the lookup gives
				// null, indexOfChild returns -1, and the default USA applies.
				int index = ((RadioGroup) findViewById(R.id.lolmemedit_countryselect)).indexOfChild(findViewById(	((RadioGroup) findViewById(R.id.lolmemedit_countryselect)).getCheckedRadioButtonId()));
				switch (index) {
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
			} else {
				// If the layout has no country group, the country sent is USA.
				memCountry = "USA";
			}
			
			// With usesVIP true, spinner position 1 ("NONE") sends vipUse "Y" with key "0".
			// Position 0 sends vipUse "N" with key "-1".
			String vipUse     = "N";
			String vipNewKey  = "-1"; // No Selection for VIP Level
			
			// If VIP is used and a new level was selected (selectedVIPKey <> "-1"), send vipUse = "Y" with the selected key
			if (usesVIP) {
				vipUse     = "Y";
				vipNewKey  = selectedVIPKey;
				if (selectedVIPKey.equals("-1")) {
					vipUse     = "N";
				}
			}
			
			// Arguments are positional, so their order must match generateXMLForPUTMem. The member
			// number comes from the intent extra, not from the displayed member number field.
			String myXML = EZMLGenerate.generateXMLForPUTMem(mySetupInfo, memberNumberToUse, ((EditText) 	findViewById(R.id.lolmemedit_firstname)).getText().toString().trim(), 
																					((EditText) 	findViewById(R.id.lolmemedit_lastname)).getText().toString().trim(), 
																					((EditText) 	findViewById(R.id.lolmemedit_address1)).getText().toString().trim(), 
																					((EditText) 	findViewById(R.id.lolmemedit_address2)).getText().toString().trim(), 
																					((EditText) 	findViewById(R.id.lolmemedit_city)).getText().toString().trim(), 
																					((EditText) 	findViewById(R.id.lolmemedit_state)).getText().toString().trim(), 
																					((EditText) 	findViewById(R.id.lolmemedit_zip)).getText().toString().trim(), 
																					memCountry, 
																					((EditText) 	findViewById(R.id.lolmemedit_email)).getText().toString().trim(), 
																					birthDate, annDate, myPhoneA, myMobileA, vipUse, vipNewKey);
			
			// An IOException is swallowed here too, and this text is returned in place of the
			// reply.
			String response = "Unable to retrieve web page. URL may be invalid.";
	        try {
	        	response = myWebConn.downloadUrl(mUrl,myXML);
	        } catch (IOException e) {
	        }             			
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			// Any exception while parsing the submit reply shows a toast.
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				loadThisPage(result);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
			}
		}

		private void loadThisPage(String result) {
			// Starts as an error with an empty message, so a reply without returnResponse shows an
			// empty error dialog.
			boolean errFound = true;
			String errFoundMessage = "";
	        HashMap<String, String> map = new HashMap<String, String>();
	        XMLParser parser = new XMLParser();

	        Document doc = parser.getDomElement(result); // getting DOM element
	       
	        // Every child of each PUTMemResult element is copied into the map by tag name.
	        NodeList putMemResults = doc.getElementsByTagName("PUTMemResult");
	        for (int i = 0; i < putMemResults.getLength(); i++) {
	            Element putMemResult = (Element) putMemResults.item(i);
	            NodeList childNodes = putMemResult.getChildNodes();
	            for (int j = 0; j < childNodes.getLength(); j++) {
		            Element childElement= (Element) childNodes.item(j);
	            	map.put(childElement.getTagName(), parser.getValue(putMemResult, childElement.getTagName() ));
	            }
	        }
	        if (map.get("returnResponse") != null) {
		        // Only returnResponse "1" counts as success. Any other code shows an error.
		        if (map.get("returnResponse").equals("1")) {
		        	errFound = false;
		        	String memberNumber = 	map.get("memNumberD").toString().trim();
		        	errFoundMessage = String.format("Member information has been updated! ");
	        } else {
	        	// Starts with the generic message, which the checks below override. Code 11 is a
	        	// bad birthday and 12 a bad anniversary. Code 2 with extended code 1 means the
	        	// phone is in use or the member number is invalid, depending on requirePhone.
	        	errFound = true;
	        	errFoundMessage = "Unable to update information.  Please try again.\n";
	        	if (map.get("returnResponse").equals("11")) {
	        		errFoundMessage = "Invalid Birthday";
	        	} 
	        	if (map.get("returnResponse").equals("12")) {
	        		errFoundMessage = "Invalid Anniversary";
	        	}
	        	
	        	if (map.get("returnResponse").equals("2")) {
		        	if (map.get("returnResponseExtended").equals("1")) {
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
	        
        	// The error dialog only dismisses, leaving the form open for another try. The success
        	// dialog's OK button calls finish and leaves this screen.
        	if (errFound) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(errFoundMessage).setTitle("Error").setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();
        	} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(errFoundMessage).setTitle("Success").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
	        		finish();
				}});
				AlertDialog dialog = builder.create();
				dialog.show();
        	}
		}
	}	
}
