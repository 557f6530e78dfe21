/*
 * Shows the additional members tied to one member number and lets the user edit one of them.
 * onCreate reads the member number from the launching intent and starts getListOfADTLMembers. That
 * task posts a request built by EZMLGenerate to the shared URL off the main thread, parses the XML
 * reply and fills the table with one row per member. Tapping a row's edit control copies that
 * member into the form panel and binds the submit button to validate the form and start
 * InfoSubmitTask_updatemember for that member's key. A successful update clears the form and, once
 * OK is pressed, runs a fresh list task so the table is rebuilt.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;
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

public class lollistadtlmembers extends EZActivity {
	/**
	 * Every request in this screen, list and update alike, is posted to this one endpoint.
	 */
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
	private Activity myACT;
	private LayoutInflater inflater;
    private TableLayout tl;
    /**
     * The member whose additional members are listed; set from the intent extra and sent with both
     * the list request and the update request.
     */
    private String memberNumberToUse = "";
    /**
     * Setup loaded in onCreate decides whether the demo banner shows; the background tasks load
     * their own copies.
     */
    private RRSetupInfo mySetupInfo = new RRSetupInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lollistadtlmembers);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The launching intent must carry extras; with none, getExtras returns null and this line
		// throws. A missing key leaves the number null.
		memberNumberToUse = getIntent().getExtras().getString("memberNumbertoUse");
		myACT = this;
		mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(myACT);
		
		// The edit panel stays hidden until a row's edit control is tapped.
		myACT.findViewById(R.id.lollistadtlmembers_slayout3).setVisibility(View.GONE);

		// Check if we are in demo mode
		if (mySetupInfo.isDemoMerchant()) {
 			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.demo).setVisibility(View.GONE);
		}
		
		// Touching any of the three layouts hides the keyboard; returning false leaves the touch
		// unconsumed, so views beneath still receive it.
		findViewById(R.id.lollistadtlmembers_layout).setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View view, MotionEvent ev) {
	            hideKeyboard(view);

	            return false;
	        }
	    });
		findViewById(R.id.lollistadtlmembers_layout2).setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View view, MotionEvent ev) {
	            hideKeyboard(view);

	            return false;
	        }
	    });
		findViewById(R.id.lollistadtlmembers_layout3).setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View view, MotionEvent ev) {
	            hideKeyboard(view);

	            return false;
	        }
	    });		
		
		// Kept for loadThisPage, which inflates one row layout per member.
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tl = (TableLayout) findViewById(R.id.lollistadtlmembers_adtlmemlist);
        // An AsyncTask instance can run only once, so each load, here and after a successful
        // update, makes a new task.
        getListOfADTLMembers oGetADTL = new getListOfADTLMembers();
        oGetADTL.execute();
        for (int i = 0; i < 0; i++) {
            View row1 = inflater.inflate(R.layout.lollistadtlmembersrow1, null, false);

            TextView tv = (TextView) row1.findViewById(R.id.adtlrow1_fulllname);
            tv.setText("Sample Member " + String.valueOf(i));

            tv = (TextView) row1.findViewById(R.id.adtlrow1_email);
            tv.setText("Email " + String.valueOf(i));

            tv = (TextView) row1.findViewById(R.id.adtlrow1_mobile);
            tv.setText(String.format("(%s) %s",String.valueOf(i),"abc")); 
				
			row1.findViewById(R.id.adtlrow1_editadtmem).setOnClickListener(new OnClickListener()
			{
			  @Override
			  public void onClick(View v) {
				  ((EditText) myACT.findViewById(R.id.lollistadtlmembers_lastname)).setText("");
				  ((EditText) myACT.findViewById(R.id.lollistadtlmembers_firstname)).setText("");
				  ((EditText) myACT.findViewById(R.id.lollistadtlmembers_mi)).setText("");
				  ((TextView) myACT.findViewById(R.id.lollistadtlmembers_membdate)).setText("");
				  ((EditText) myACT.findViewById(R.id.lollistadtlmembers_email)).setText("");
					((EditText) myACT.findViewById(R.id.lollistadtlmembers_mphone1)).setText("");
					((EditText) myACT.findViewById(R.id.lollistadtlmembers_mphone2)).setText("");
					myACT.findViewById(R.id.lollistadtlmembers_btnSubmit).setOnClickListener(new OnClickListener()
					{
						  @Override
						  public void onClick(View v) {
						  }  // Click SubmitButton
					}); // setOnClick
			  } // Click Row
			}); 
            
			tl.addView(row1);
        }
	}

	/**
	 * Fetches and displays the additional-member list. Control goes to onPreExecute on the UI
	 * thread, then doInBackground off it for the network call, then onPostExecute back on the UI
	 * thread, where the reply is parsed and rows are built.
	 */
	private class getListOfADTLMembers extends AsyncTask<String, Void, String> {
        
		ProgressDialog mDialog;
		
		public getListOfADTLMembers(){}
		
		@Override
        protected void onPreExecute()
        { 
            // Clearing the table first keeps a reload from stacking a second copy of the rows
            // under the old ones.
            tl.removeAllViews();
			mDialog = new ProgressDialog(myACT);
            mDialog.setMessage("Please wait...");
            // The spinner is not cancelable, so the user cannot interact until the reply is
            // handled.
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }
		@Override
		protected String doInBackground(String... urls) {
			EZConnection myWebConn;
			myWebConn = new EZConnection();
			// A local setup copy is loaded here, shadowing the activity's field.
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(myACT);
			
			String myXML;
			myXML = EZMLGenerate.generateXMLForGetADTLMembers(mySetupInfo, memberNumberToUse);
			
			// If downloadUrl throws IOException, this text is returned instead and is handed to
			// loadThisPage as if it were the reply.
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
			try {
				// The spinner is dismissed before parsing, so a parsing failure cannot leave it on
				// screen.
				if (mDialog.isShowing()) {
	                mDialog.dismiss();
	            }
				// Any exception from parsing or building the page ends in the toast below rather
				// than a crash.
				loadThisPage(result);	
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(),
						"Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Parses the list reply. The GetADTLMembersResult children go into map as tag to value,
		 * and each AdditionalMembers element becomes its own map in listMembers. An iResult of 1
		 * shows the panel and builds rows; otherwise sResponse picks the dialog. Dialog choice is
		 * held in the flags, so one dialog is shown at the end.
		 */
		private void loadThisPage(String result) {
			RRHash<String, String> map = new RRHash<String, String>();
			List<RRHash<String, String>> listMembers = new ArrayList<RRHash<String, String>>();
			int i;
			 
			boolean bShowError = false;
			boolean bShowADDQ = false;
			String dialogMSG = "";
			String dialogTitle = "";
			
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(result); // getting DOM element

				// Get result node
				NodeList resultNodes = doc.getElementsByTagName("GetADTLMembersResult");
				// If several result elements exist, later tags overwrite earlier ones in the same
				// map.
				for (i = 0; i < resultNodes.getLength(); i++) {
					Element element = (Element) resultNodes.item(i);
					// getting child nodes.
					NodeList childNodes = element.getChildNodes();
					// looping through all child nodes one by one
					for (int j = 0; j < childNodes.getLength(); j++) {
						// The cast assumes every child node is an element; a text node between
						// tags would throw ClassCastException, which onPostExecute reports with a
						// toast.
						Element child = (Element) childNodes.item(j);
						// adding the node value to the hashmap with the specific tag name
						map.put(child.getTagName(), parser.getValue(element, child.getTagName()));
					}
				}
				
				// Only the exact string 1 counts as success.
				if (map.get("iResult").equals("1")) {
					// Get the additional members
					NodeList nlMem = doc.getElementsByTagName("AdditionalMembers");
					for (i = 0; i < nlMem.getLength(); i++) {
						Element element = (Element) nlMem.item(i);
						 
						// A new map per member keeps each row's listener bound to its own values.
						RRHash<String, String> map2 = new RRHash<String, String>();
			
						// getting child nodes.
						NodeList childNodes = element.getChildNodes();
						// looping through all child nodes one by one
						for (int j = 0; j < childNodes.getLength(); j++) {
							Element child = (Element) childNodes.item(j);
							// adding the node value to the hashmap with the specific tag name
							map2.put(child.getTagName(), parser.getValue(element, child.getTagName()));
						}
						
						// adding HashMap to ArrayList
						listMembers.add(map2);
					}
					
					// This count is overwritten right away by the loop below.
					 //
					 // Show the panel
					 //
					 myACT.findViewById(R.id.lollistadtlmembers_layout3).setVisibility(View.VISIBLE);
			 			
					try {
						// Any exception while building rows is caught below: rows added before the
						// failing member stay on screen, and an error dialog says the list is not
						// whole.
						for (i = 0; i < listMembers.size(); i++) {
							// Final so that the row's click listener captures this member; every
							// later edit and submit started from that row uses it.
							final RRHash<String, String> myMemberInfo = listMembers.get(i);
				            View row1 = inflater.inflate(R.layout.lollistadtlmembersrow1, null, false);

				            String sAddMemAdd = "";
				            // Trimming the joined name drops the gap when one part is empty; for
				            // example, first name Ann with an empty last name gives Ann.
				            sAddMemAdd = String.format("%s %s",myMemberInfo.get("firstName").trim(),myMemberInfo.get("lastName").trim());
				            TextView tv = (TextView) row1.findViewById(R.id.adtlrow1_fulllname);
				            tv.setText(sAddMemAdd.trim());
				            
				            tv = (TextView) row1.findViewById(R.id.adtlrow1_email);
				            tv.setText(myMemberInfo.get("eMail").trim());

				            tv = (TextView) row1.findViewById(R.id.adtlrow1_mobile);
				            // Shows the two phone fields as (phone1) phone2; for example, 555 and
				            // 1234567 become (555) 1234567.
				            tv.setText(String.format("(%s) %s",myMemberInfo.get("mobilePhone1").trim(),myMemberInfo.get("mobilePhone2").trim())); 
				            
							row1.findViewById(R.id.adtlrow1_editadtmem).setOnClickListener(new OnClickListener()
							{
							  @Override
							  public void onClick(View v) {
								  // Tapping a row fills the form with that member and reveals the
								  // edit panel.
								  myACT.findViewById(R.id.lollistadtlmembers_slayout3).setVisibility(View.VISIBLE);
								  
								  ((EditText) myACT.findViewById(R.id.lollistadtlmembers_lastname)).setText(myMemberInfo.get("lastName").trim());
								  ((EditText) myACT.findViewById(R.id.lollistadtlmembers_firstname)).setText(myMemberInfo.get("firstName").trim());
								  ((EditText) myACT.findViewById(R.id.lollistadtlmembers_mi)).setText(myMemberInfo.get("miName").trim());
								  ((TextView) myACT.findViewById(R.id.lollistadtlmembers_membdate)).setText(myMemberInfo.get("birthDate").trim());
								  ((EditText) myACT.findViewById(R.id.lollistadtlmembers_email)).setText(myMemberInfo.get("eMail").trim());
									// Y checks opt-in, N checks opt-out, and any other value
									// checks the third button. The submit handler maps them back
									// to Y, N and empty.
									if (myMemberInfo.get("emailOPT").trim().equals("Y")) {
										((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_emailopt_oi)).setChecked(true);
									} else if (myMemberInfo.get("emailOPT").trim().equals("N")) {
										((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_emailopt_oo)).setChecked(true);
									} else {
										((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_emailopt_nr)).setChecked(true);
									}

									((EditText) myACT.findViewById(R.id.lollistadtlmembers_mphone1)).setText(myMemberInfo.get("mobilePhone1").trim());
									((EditText) myACT.findViewById(R.id.lollistadtlmembers_mphone2)).setText(myMemberInfo.get("mobilePhone2").trim());
									if (myMemberInfo.get("mobilePhoneOPT").trim().equals("Y")) {
										((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_mobileopt_oi)).setChecked(true);
									} else if (myMemberInfo.get("mobilePhoneOPT").trim().equals("N")) {
										((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_mobileopt_oo)).setChecked(true);
									} else {
										((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_mobileopt_nr)).setChecked(true);
									}									
									// The submit button gets a new listener on each row tap,
									// replacing the one before, so it updates the member most
									// recently tapped.
									myACT.findViewById(R.id.lollistadtlmembers_btnSubmit).setOnClickListener(new OnClickListener()
										{
										  @Override
										  public void onClick(View v) {
											  Boolean doTheSubmit = true;
											  String warningMessage = "";
												
											  Calendar calCurrent = Calendar.getInstance();
											  calCurrent.setTime(new java.util.Date());
											  
											  String sADTLKey;
											  
												// The date is read from the form, so a date picked
												// or cleared after the tap is what gets checked and
												// sent.
												String birthDate = ((TextView) findViewById(R.id.lollistadtlmembers_membdate)).getText().toString().trim();
												
												// The key comes from the tapped member, not from the
												// form, and goes with the update to pick the record.
												sADTLKey = myMemberInfo.get("addlKey").trim();
												
												// An empty birth date skips the check and is sent
												// empty.
												if (!birthDate.trim().equals("")) {
													// DateFormat parsing is lenient by default, so
													// out-of-range fields roll over: 02/30/1999 becomes
													// March 2 1999 and passes. Only the year is checked.
													DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
										            Date date;
													try {
														date = format.parse(birthDate);
														Calendar cal = Calendar.getInstance();
														cal.setTime(date);
														int dbyear = cal.get(Calendar.YEAR);
														
														// Years 1900 through the current year pass, both
														// ends included; 05/14/1899 fails, as does any date
														// in a later year.
														if ((dbyear > calCurrent.get(Calendar.YEAR)) || (dbyear < 1900)) {
															doTheSubmit = false;
															warningMessage += "Invalid Birth Date.  Must be between 1900 and current year.\n";
														}
						
													} catch (ParseException e) {
														// Text that does not parse at all gives the same
														// message as an out-of-range year.
														doTheSubmit = false;
														warningMessage += "Invalid Birth Date.  Must be between 1900 and current year.\n";
													}

												}    		

												// At least one field required
												if ((((EditText) myACT.findViewById(R.id.lollistadtlmembers_firstname)).getText().toString().trim().equals("")) && 
														(((EditText) myACT.findViewById(R.id.lollistadtlmembers_lastname)).getText().toString().trim().equals("")) && 
														(((EditText) myACT.findViewById(R.id.lollistadtlmembers_email)).getText().toString().trim().equals(""))) {
													// Messages accumulate, so a bad date together with
													// empty names shows both lines in one dialog.
													doTheSubmit = false;
													warningMessage += "You must supply a First Name, Last Name, or Email Address \n";
												}
												 
												 if (doTheSubmit) {
														String sEmailOpt = "";
														// If none of the three buttons is checked, the value
														// stays empty, the same as for the third button.
														if (((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_emailopt_oi)).isChecked()) {
															sEmailOpt = "Y";
														} else if (((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_emailopt_oo)).isChecked()) {
															sEmailOpt = "N";
														} else if (((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_emailopt_nr)).isChecked()) {
															sEmailOpt = "";
														}
														
														String sSMSOpt = "";
														if (((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_mobileopt_oi)).isChecked()) {
															sSMSOpt = "Y";
														} else if (((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_mobileopt_oo)).isChecked()) {
															sSMSOpt = "N";
														} else if (((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_mobileopt_nr)).isChecked()) {
															sSMSOpt = "";
														}
														
														InfoSubmitTask_updatemember addADTLMem = new InfoSubmitTask_updatemember(
																((EditText) myACT.findViewById(R.id.lollistadtlmembers_firstname)).getText().toString().trim(),
																((EditText) myACT.findViewById(R.id.lollistadtlmembers_lastname)).getText().toString().trim(),
																((EditText) myACT.findViewById(R.id.lollistadtlmembers_mi)).getText().toString().trim(),
																((EditText) myACT.findViewById(R.id.lollistadtlmembers_email)).getText().toString().trim(),
																
																sEmailOpt,
																((TextView) myACT.findViewById(R.id.lollistadtlmembers_membdate)).getText().toString().trim(),
																// Card check #
																((EditText) myACT.findViewById(R.id.lollistadtlmembers_firstname)).getText().toString().trim(),
																
																// Phone 1/2
																((EditText) myACT.findViewById(R.id.lollistadtlmembers_mphone1)).getText().toString().trim(),
																((EditText) myACT.findViewById(R.id.lollistadtlmembers_mphone2)).getText().toString().trim(),
																sSMSOpt,
																sADTLKey
																);
														addADTLMem.execute();
												 } else {
														// Nothing is sent while any check fails; the
														// collected messages are shown and the form keeps
														// its values.
														AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
														builder.setMessage(warningMessage).setTitle("Error").setPositiveButton("OK", null);
														AlertDialog dialog = builder.create();
														dialog.show();    					 
												
												 }
										  } // Click SubmitButton
									}); // setOnClick
							  } // Click Row
							}); 
				            
							// A row is added only after its fields and listener are set, so a
							// member that throws adds no partial row.
							tl.addView(row1);
						}				
					} catch (Exception ex) {
						bShowError = true;
						dialogMSG = "We were not able to process you request, please try again.";
						dialogTitle = "Unable To Process Request";
					}
				} else {
						// A non-empty sResponse is shown to the user as the error text. An empty
						// one reaches the none-found dialog that offers to add a member.
						if (!map.get("sResponse").equals("")) {
							bShowError = true;
							dialogMSG = String.format("Please try again.\n\n %s", map.get("sResponse"));
							dialogTitle = "Error";
						} else if (!map.get("sResponse").equals("10")) {
							bShowADDQ = true;
							dialogMSG = String.format("No additional members found for this member.\n\n");
							dialogTitle = "None found";
						} else {
							bShowError = true;
							dialogMSG = "We were not able to process you request, please try again.";
							dialogTitle = "Unable To Process Request";
						}
				}
	   
   		   // Error takes priority, so at most one dialog is shown per load.
   		   if (bShowError) {
				AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
				builder.setMessage(dialogMSG).setTitle(dialogTitle).setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();   		   
   		   } else if (bShowADDQ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
					builder.setMessage(dialogMSG).setTitle(dialogTitle).setPositiveButton("OK", new DialogInterface.OnClickListener() {
									           public void onClick(DialogInterface dialog, int id) {
									               // User clicked OK button
									           }
									       }
									       )
										   .setNegativeButton("Add Additional Member", new DialogInterface.OnClickListener() {
									           public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
													// The add screen receives the member number under
													// the same extra key this screen reads.
													Intent newActivity = new Intent(myACT, lolmemadtladd.class);
													newActivity.putExtra("memberNumbertoUse",memberNumberToUse);
                									startActivity(newActivity);									        
									           }
									       });
						AlertDialog dialog = builder.create();
						dialog.show();
   		   
   			}
		} // LoadThisPage	
	}
	
	/**
	 * Clears the form after a successful update and resets both opt groups to the opt-in button.
	 * The panel is hidden again until another row is tapped.
	 */
	private void resetfields () {
		
		((EditText) myACT.findViewById(R.id.lollistadtlmembers_firstname)).setText("");
		((EditText) myACT.findViewById(R.id.lollistadtlmembers_lastname)).setText("");
		((EditText) myACT.findViewById(R.id.lollistadtlmembers_mi)).setText("");
		((EditText) myACT.findViewById(R.id.lollistadtlmembers_email)).setText("");
		((TextView) myACT.findViewById(R.id.lollistadtlmembers_membdate)).setText("");
							
		((EditText) myACT.findViewById(R.id.lollistadtlmembers_mphone1)).setText("");
		((EditText) myACT.findViewById(R.id.lollistadtlmembers_mphone2)).setText("");
		
		((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_emailopt_oi)).setChecked(true);
		((RadioButton) myACT.findViewById(R.id.lollistadtlmembers_mobileopt_oi)).setChecked(true);


		myACT.findViewById(R.id.lollistadtlmembers_slayout3).setVisibility(View.GONE);
	}
	
	/**
	 * Returns the input with parentheses, dashes, dots and spaces removed, and an empty string for
	 * null; (555) 123-4567 gives 5551234567. Other characters, such as letters or a plus sign, are
	 * kept.
	 */
	private String cleanPhone (String phoneTest) {
		String stestReturn = "";
		if (phoneTest == null) {
			return "";
		} else {
			stestReturn = phoneTest;
		}

		if (stestReturn.length() != 0 ) {
			stestReturn = stestReturn.replace("(", "");
		} 

		if (stestReturn.length() != 0 ) {
			stestReturn = stestReturn.replace(")", "");
		} 

		if (stestReturn.length() != 0 ) {
			stestReturn = stestReturn.replace("-", "");
		} 

		if (stestReturn.length() != 0 ) {
			stestReturn = stestReturn.replace(".", "");
		} 

		if (stestReturn.length() != 0 ) {
			stestReturn = stestReturn.replace(" ", "");
		} 

		return stestReturn;

	}	
	
	/**
	 * Opens the date picker fragment, passing the birth-date view id as a long under myitemID.
	 */
	public void showDatePickerDialogBD(View v) {
		FragmentManager myFM = getFragmentManager();
		Bundle oBundle = new Bundle(1);
		oBundle.putLong("myitemID", R.id.lollistadtlmembers_membdate);
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.setArguments(oBundle);
		newFragment.show(myFM, "datePicker");		
    }	

   /**
    * Clears the birth date, which the submit check then treats as no date.
    */
   public void doDelBD(View v) {
          TextView myTV = null;
          myTV = (TextView) findViewById(
                        R.id.lollistadtlmembers_membdate);
          myTV.setText("");
    }

	/**
	 * Sends the edited fields for one additional member and reports the outcome. Values are
	 * captured in the constructor on the UI thread, so the background call does not read the
	 * views.
	 */
	private class InfoSubmitTask_updatemember extends AsyncTask<String, Void, String> {
 		ProgressDialog mDialog;
 		String myLOLNumber = "";
 		String myLOLNumberSup = "";
 		String sFName = "";
 		String sLName = "";
 		String sMIName = "";
 		String sEmail = "";
 		String sEmailOpt = "";
 		String sBDay = "";
 		String sCardCheck = "";
 		String sMobile1 = "";
 		String sMobile2 = "";
 		String sMobileSMSOPT = "";
 		String sADTLKey = "";
 		
 		public InfoSubmitTask_updatemember(String msFName, String msLName, String msMIName
 				,String msEmail, String msEmailOpt, String msBDay
 				,String msCardCheck, String msMobile1, String msMobile2
 				,String msMobileSMSOPT, String msADTLKey){
 			sFName = msFName;
 			sLName = msLName;
 			sMIName = msMIName;
 			sEmail = msEmail;
 			sEmailOpt = msEmailOpt;
 			sBDay = msBDay;
 			sCardCheck = msCardCheck;
 			sMobile1 = msMobile1;
 			sMobile2 = msMobile2;
 			sMobileSMSOPT  = msMobileSMSOPT ;
 			sADTLKey  = msADTLKey ;
 			
 		}
 		@Override
         protected void onPreExecute()
         { 
 			mDialog = new ProgressDialog(myACT);
             mDialog.setMessage("Please wait...");
             mDialog.setCancelable(false);
             mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
             mDialog.show();
         }
 		@Override
 		protected String doInBackground(String... urls) {
 			EZConnection myWebConn;
 			myWebConn = new EZConnection();
 			RRSetupInfo mySetupInfo = new RRSetupInfo();
 			mySetupInfo.loadSetupInfo(myACT);
 			
 			String myXML;
 			// The parent member number is taken from the activity, not from the constructor.
 			myXML = EZMLGenerate.generateXMLForUpdateADTLMem(mySetupInfo
 					, memberNumberToUse, sFName, sLName, sMIName, sEmail, sEmailOpt, sBDay
 									, sCardCheck, sMobile1, sMobile2, sMobileSMSOPT, sADTLKey);
 			
 			
 			// Same fallback as the list task: on IOException this text is parsed as the reply.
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
 			try {
 				if (mDialog.isShowing()) {
 	                mDialog.dismiss();
 	            }
 				loadThisPage(result);				 			
 			} catch (Exception ex) {
 				Toast.makeText(getApplicationContext(),
 						"Unable to retrieve process request at this time", Toast.LENGTH_LONG).show();
 			}
 		}

 		/**
 		 * Collects the UpdateADTLMemResult children into map, then chooses between an error dialog
 		 * and success based on returnResponse.
 		 */
 		private void loadThisPage(String result) {
 			String errFoundMessage = "";
 			Boolean errFound = false;
 			HashMap<String, String> map = new HashMap<String, String>();
 			
 			XMLParser parser = new XMLParser();

			Document doc = parser.getDomElement(result); // getting DOM element
			NodeList resultNodes;
			int i;
			
			resultNodes = doc.getElementsByTagName("UpdateADTLMemResult");
			for (i = 0; i < resultNodes.getLength(); i++) {
				Element element = (Element) resultNodes.item(i);
				// getting child nodes.
				NodeList childNodes = element.getChildNodes();
				// looping through all child nodes one by one
				for (int j = 0; j < childNodes.getLength(); j++) {
					Element child = (Element) childNodes.item(j);
					// adding the node value to the hashmap with the specific tag name
					map.put(child.getTagName(), parser.getValue(element, child.getTagName()));
				}
			}
			
			// A missing returnResponse, for example when the reply had no result element, counts
			// as failure.
			if (map.get("returnResponse") != null) {
				if (map.get("returnResponse").equals("1")) {
					errFound = false;
				} else {
					// Any code other than 1 is an error. Codes 11, 12, 13 and 2 get their own
					// text; any other code keeps the generic update message.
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
					
					if (map.get("returnResponse").equals("2")) {
						errFoundMessage = "Unable to add information.  Please try again.\n";
					}
				}
			} else {
				errFound = true;
				errFoundMessage = "Unable to update information.  Please try again.\n";
			}
			
			if (errFound) {
				AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
				builder.setMessage(errFoundMessage).setTitle("Error").setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();   					
		    } else {
		    	// Resetfields
		    	 resetfields();
				 // The form is cleared before the dialog, and the list reload waits until the user
				 // presses OK.
				 AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
				 builder.setMessage("Information updated").setTitle("Success").setPositiveButton("OK", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								               // User clicked OK button, reload the list
								        	   getListOfADTLMembers oGetADTL = new getListOfADTLMembers();
								        	   // A new list task rebuilds the table so the edited
								        	   // values show.
								        	   oGetADTL.execute();
								           }
								       });
				 AlertDialog dialog = builder.create();
				 dialog.show();
		    }
 		}
 	}
}
