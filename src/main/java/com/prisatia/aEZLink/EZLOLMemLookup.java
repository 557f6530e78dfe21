/*
 * Lets the user look up loyalty members by one criterion (name, phone, email or member number) and
 * pick one. The radio buttons show one criterion's rows and empty the others. submitTheSearch then
 * sends all five trimmed fields to InfoDownLoadTask. The task posts generated XML to the server
 * off the main thread and, back on it, turns the reply into one EZLOLMemLookupRow per member in
 * the results table. Choosing a member returns its number to the caller and closes the screen;
 * editing opens EZLOLMemEdit and sets refreshTheData, so onResume reruns the same search when the
 * user comes back.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLMemLookup extends EZActivity {

	/**
	 * Server endpoint read once from EZConstants; every download in doInBackground posts to it.
	 */
	private final static String mUrl = EZConstants.StringConstant.EZ_URL.value();

	private Activity myACT;
	RRSetupInfo mySetupInfo;

	private boolean dontResetOnResume = false;
	TableLayout tl;

	/**
	 * Set by a row's edit button just before EZLOLMemEdit starts. onResume reruns the search once
	 * and then clears it, so the list reflects any edit. It starts false, so the onResume that
	 * follows onCreate does not search.
	 */
	private boolean refreshTheData = false;
	
	private String lastScanButtonPress = "";

	@Override
	protected void onResume() {
		super.onResume();

		// Written on every resume, not only in onCreate, so the shared holder names this screen
		// again after the user returns from another screen.
		RRHolder.getInstance().helpPageToShow = "EZLOLMemLookup";
		
		if (refreshTheData) {
			submitTheSearch();
		}
		refreshTheData = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		memNumberUse = "";

		setContentView(R.layout.lolmemlookup);

		myACT = this;

		mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(myACT);

		// The demo banner appears only for these three merchant IDs; any other ID hides it.
		if (mySetupInfo.merchantID.equals("30027")	|| mySetupInfo.merchantID.equals("30028") || mySetupInfo.merchantID.equals("30022")) {
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.demo).setVisibility(View.GONE);
		}

		( (RadioButton) findViewById(R.id.lolmemlookup_rdName)).setChecked(true);
		// Start in name mode: the name rows show, the other criterion rows hide and their fields
		// are emptied, matching the name radio button checked just above.
		findViewById(R.id.lolmemlookup_rowName1).setVisibility(View.VISIBLE);
		findViewById(R.id.lolmemlookup_rowName2).setVisibility(View.VISIBLE);
		findViewById(R.id.lolmemlookup_rowEmail).setVisibility(View.GONE);
		findViewById(R.id.lolmemlookup_rowPhone).setVisibility(View.GONE);
		findViewById(R.id.lolmemlookup_rowMemberNumber).setVisibility(View.GONE);
		( (EditText) findViewById(R.id.lolmemlookup_email) ).setText("");
		( (EditText) findViewById(R.id.lolmemlookup_phone) ).setText("");
		( (EditText) findViewById(R.id.lolmemlookup_MemberNumber) ).setText("");

		// The results panel stays hidden until loadThisPage receives a reply whose sResponse is
		// SUCCESS.
		findViewById(R.id.lolmemlookup_layoutright).setVisibility(View.GONE);

		// tl is the results table; submitTheSearch empties it and loadThisPage appends one row per
		// member.
		tl = ( (TableLayout) findViewById(R.id.lolmemlookup_results1));


		  // Touch listener to hide the keyboard
			 findViewById(R.id.lolmemlookup_layout)
							 .setOnTouchListener(new View.OnTouchListener() {
								 // Returning false leaves the touch unconsumed, so the layout's
								 // normal touch handling still runs after the keyboard is hidden.
								 public boolean onTouch(View view, MotionEvent ev) {

								 hideKeyboard(view);
								 return false;
							 }
							 });

		 // Touch listener to hide the keyboard
			 findViewById(R.id.lolmemlookup_layoutleft)
							 .setOnTouchListener(new View.OnTouchListener() {
								 public boolean onTouch(View view, MotionEvent ev) {

								 hideKeyboard(view);
								 return false;
							 }
							 });
			 
			
			 // Button listeners	---------------------------------------------------------------------------			 
		findViewById(R.id.lolmemlookup_btnClear).setOnClickListener(
				new View.OnClickListener() {
					// Empties every criterion field, hidden ones included, but leaves the radio
					// selection and any shown results as they are.
					public void onClick(View v) {

						( (EditText) findViewById(R.id.lolmemlookup_fname) ).setText("");
						( (EditText) findViewById(R.id.lolmemlookup_lname) ).setText("");
						( (EditText) findViewById(R.id.lolmemlookup_phone) ).setText("");
						( (EditText) findViewById(R.id.lolmemlookup_email) ).setText("");
						( (EditText) findViewById(R.id.lolmemlookup_MemberNumber) ).setText("");
						
						
					}
				});

		findViewById(R.id.lolmemlookup_btnSubmit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						submitTheSearch();
					}
				});


	}

	/**
	 * Reads all five fields whatever mode is selected; the radio handler keeps the hidden ones
	 * empty, so normally only the visible criterion carries text. The execute arguments are in the
	 * order doInBackground reads urls: last name, first name, phone, email, member number.
	 */
	private void submitTheSearch() {

		String searchLName = ( (EditText) findViewById(R.id.lolmemlookup_lname) ).getText().toString().trim();
		String searchFName = ( (EditText) findViewById(R.id.lolmemlookup_fname) ).getText().toString().trim();
		String searchEmail = ( (EditText) findViewById(R.id.lolmemlookup_email) ).getText().toString().trim();
		String searchPhone = ( (EditText) findViewById(R.id.lolmemlookup_phone) ).getText().toString().trim();
		String searchMemberNumber = ( (EditText) findViewById(R.id.lolmemlookup_MemberNumber) ).getText().toString().trim();

		boolean showError = false;
		String showErrorMessage = "";

		if (showError) {
			AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
			builder
						.setMessage( showErrorMessage )
						.setTitle("Missing Information")
						.setPositiveButton("OK", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			
			
		} else {

			// Old rows are removed before the request, so a failed or empty search leaves no stale
			// members on screen.
			tl.removeAllViews();

			( new InfoDownLoadTask(myACT) ).execute(searchLName, searchFName,
					searchPhone, searchEmail, searchMemberNumber);
		}

	}

	/**
	 * Each branch acts only when its button becomes checked. It shows that criterion's rows, hides
	 * the rest and empties the hidden fields, so submitTheSearch sends just one criterion. It then
	 * moves focus to the visible field.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ( (RadioButton) view ).isChecked();

		// Check which radio button was clicked
		if (view.getId() == R.id.lolmemlookup_rdName) {
			if (checked) {

				findViewById(R.id.lolmemlookup_rowName1).setVisibility(View.VISIBLE);
				findViewById(R.id.lolmemlookup_rowName2).setVisibility(View.VISIBLE);
				findViewById(R.id.lolmemlookup_rowEmail).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowPhone).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowMemberNumber).setVisibility(View.GONE);
				( (EditText) findViewById(R.id.lolmemlookup_email) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_phone) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_MemberNumber) ).setText("");

				findViewById(R.id.lolmemlookup_lname).requestFocus();
			}
		}

		else if (view.getId() == R.id.lolmemlookup_rdPhone) {
			if (checked) {

				findViewById(R.id.lolmemlookup_rowName1).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowName2).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowEmail).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowPhone).setVisibility(View.VISIBLE);
				findViewById(R.id.lolmemlookup_rowMemberNumber).setVisibility(View.GONE);
				( (EditText) findViewById(R.id.lolmemlookup_fname) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_lname) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_email) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_MemberNumber) ).setText("");
				findViewById(R.id.lolmemlookup_phone).requestFocus();
			}
		}

		else if (view.getId() == R.id.lolmemlookup_rdEmail) {
			if (checked) {

				findViewById(R.id.lolmemlookup_rowName1).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowName2).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowEmail).setVisibility(View.VISIBLE);
				findViewById(R.id.lolmemlookup_rowPhone).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowMemberNumber).setVisibility(View.GONE);
				( (EditText) findViewById(R.id.lolmemlookup_fname) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_lname) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_phone) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_MemberNumber) ).setText("");

				findViewById(R.id.lolmemlookup_email).requestFocus();
			}
		}

		else if (view.getId() == R.id.lolmemlookup_rdMemberNumber) {
			if (checked) {

				findViewById(R.id.lolmemlookup_rowName1).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowName2).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowEmail).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowPhone).setVisibility(View.GONE);
				findViewById(R.id.lolmemlookup_rowMemberNumber).setVisibility(View.VISIBLE);
				( (EditText) findViewById(R.id.lolmemlookup_fname) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_lname) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_phone) ).setText("");
				( (EditText) findViewById(R.id.lolmemlookup_email) ).setText("");

				findViewById(R.id.lolmemlookup_MemberNumber).requestFocus();
			}
		}

	}

	// --------------------------------------------------------------------------------------------------------------

	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		/**
		 * Created and shown in onPreExecute on the UI thread, dismissed in onPostExecute before
		 * the reply is parsed.
		 */
		ProgressDialog mDialog;
		Activity activity;

		public InfoDownLoadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {

			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Please wait...");
			// Not cancelable, so the spinner blocks the screen until the reply arrives.
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		// ======================================================================================================

		@Override
		protected String doInBackground(String... urls) {

			// Runs off the main thread. It loads its own RRSetupInfo instead of reading the
			// activity's field, and builds the request XML from it plus the five criteria in
			// urls[0] to urls[4].
			EZConnection myWebConn = new EZConnection();

			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(activity);

			String myXML = EZMLGenerate.generateXMLForGetMemberInfoSearch(
					mySetupInfo, urls[0], urls[1], urls[2], urls[3], urls[4]);

			// Send the search request
			String s = "Unable to retrieve web page. URL may be invalid.";

			// If downloadUrl throws IOException, s keeps the fallback text above, and that text is
			// what onPostExecute hands to loadThisPage.
			try {
				s = myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {

			try {

				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}

				// Any exception while parsing ends up here. The user sees a generic toast, and the
				// dialog has already been dismissed.
				loadThisPage(result);

			} catch (Exception e) {

				Toast.makeText(getApplicationContext(),
						"Unable to retrieve information at this time",
						Toast.LENGTH_LONG).show();

			}
		}

		// ======================================================================================================

		private void loadThisPage(String result) {

			// map collects the children of GetMemberInfoSearchResult by tag name, which supplies
			// sResponse and FoundCount; listMembers gets one map per ReturnMemberSearchResult
			// element.
			RRHash<String, String> map = new RRHash<String, String>();
			List<RRHash<String, String>> listMembers = new ArrayList<RRHash<String, String>>();

			boolean bShowError = false;
			String dialogMSG = "";
			String dialogTitle = "";

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement( result ); // getting DOM
															// element
			NodeList nl = doc
					.getElementsByTagName("GetMemberInfoSearchResult");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				NodeList nl2 = e.getChildNodes();

				for (int i2 = 0; i2 < nl2.getLength(); i2++) {
					// Every child node is cast to Element, so these elements may contain only
					// element children. Any other node type throws, and the exception ends in the
					// toast in onPostExecute.
					Element e2 = (Element) nl2.item(i2);

					map.put(e2.getTagName(), parser.getValue(e, e2.getTagName()));
				}
			}

			// Branches on sResponse: SUCCESS builds rows, any other non-empty text becomes an
			// error dialog, and an empty value gets the generic message.
			if (map.get("sResponse").equals("SUCCESS")) {

				NodeList nlMem = doc.getElementsByTagName("ReturnMemberSearchResult");
				for (int i = 0; i < nlMem.getLength(); i++) {
					Element e = (Element) nlMem.item(i);
					RRHash<String, String> mapMember = new RRHash<String, String>();
					NodeList nl2 = e.getChildNodes();

					for (int i2 = 0; i2 < nl2.getLength(); i2++) {
						Element e2 = (Element) nl2.item(i2);
						mapMember.put(e2.getTagName(), parser.getValue(e, e2.getTagName()));
					}
					listMembers.add(mapMember);

				}


				findViewById(R.id.lolmemlookup_layoutright).setVisibility(
						View.VISIBLE);

				try {

					for (int i = 0; i < listMembers.size(); i++) {

						// Final so the three click listeners below each capture this member's own
						// map.
						final RRHash<String, String> myMemberInfo = listMembers.get(i);

						Button myMemberTranBut = new Button(activity);
						myMemberTranBut.setText("Use For Transaction");

						Button myMemberEditBut = new Button(activity);
						myMemberEditBut.setText("Edit Member");

						// A blank display number hides the edit button; EZLOLMemLookupRow may also
						// leave the button out, depending on a merchant setting.
						if (myMemberInfo.get("sMemberNumberDisplay").trim().equals("")) {
							myMemberEditBut.setVisibility(View.GONE);						
						}
						
						// mySetupInfo here is the activity's field loaded in onCreate, not the
						// local copy made in doInBackground.
						EZLOLMemLookupRow categoryRow = new EZLOLMemLookupRow (activity,
																	i,
																	myMemberInfo,
																	mySetupInfo,
																	myMemberTranBut,
																	myMemberEditBut);
						

						// Tapping the row and tapping the transaction button do the same thing:
						// return the trimmed sMemberNumberDisplay under memberNumbertoUse with
						// RESULT_OK, then finish.
						categoryRow.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {						

								Intent intent = new Intent();
								intent.putExtra("memberNumbertoUse", myMemberInfo.get( "sMemberNumberDisplay" ).trim() );
								setResult(RESULT_OK,intent);
								finish();

							}
						});
						myMemberTranBut.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {						

								Intent intent = new Intent();
								intent.putExtra("memberNumbertoUse", myMemberInfo.get( "sMemberNumberDisplay" ).trim() );
								setResult(RESULT_OK,intent);
								finish();

							}
						});
						myMemberEditBut.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {						
								
								// Set before startActivity so that the onResume that runs on
								// return repeats the search. The edit screen is given
								// sMemberNumberUse, a different field from the one returned for
								// transactions.
								refreshTheData = true;
								Intent intent = new Intent(activity, EZLOLMemEdit.class);
								intent.putExtra("memberNumbertoUse", myMemberInfo.get( "sMemberNumberUse" ).trim() );
								startActivity(intent);
						      
							}
						});
						
						tl.addView(categoryRow);
					}

				} catch (Exception e) {

				// Rows added before the failure stay in the table, and the error dialog is shown
				// over them.
				bShowError = true;
				dialogMSG = "We were not able to process you request, please try again.";
				dialogTitle = "Unable To Process Request";
				}
			}

			else if (!map.get("sResponse").equals("")) {

				bShowError = true;

				// Matching is by case-insensitive substring, so extra server text around the
				// phrase still matches. Example: "Error: too many results found" selects the Too
				// Many Matches dialog, with FoundCount filled into the %s.
				if ( map.get("sResponse").toLowerCase().contains(("Too many results found").toLowerCase()) ) {
					
					
					dialogTitle = "Too Many Matches";
					dialogMSG = String.format("There were too many matches found (%s).\nPlease try again with different search criteria.",map.get("FoundCount"));
				}
				
				else if ( map.get("sResponse").toLowerCase().contains(("No matches found").toLowerCase()) ) {
					dialogTitle = "No Matches Found";
					dialogMSG = String.format("There were no matches found.\nPlease try again with different search criteria.");			
				}

				else {
					// Any other server text is shown as received, after "Please try again.".
					dialogMSG = String.format("Please try again.\n\n %s",map.get("sResponse"));						
					dialogTitle = "Error";
				}
				
			}
			else {
				// Reached when sResponse is empty.
				bShowError = true;
				dialogMSG = "We were not able to process you request, please try again.";
				dialogTitle = "Unable To Process Request";
			}
			
			
			if (bShowError) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
				builder2
						.setMessage( dialogMSG )
						.setTitle(dialogTitle)
						.setPositiveButton("OK", null);
				AlertDialog dialog2 = builder2.create();
				dialog2.show();
			}

		}

	}

}
