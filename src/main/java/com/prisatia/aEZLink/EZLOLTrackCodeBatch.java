/*
 * Screen for entering a batch of tracking codes with amounts, sending them in one request, and
 * showing which codes the server accepted or rejected. onCreate fills a TableLayout whose child 0
 * stays in place and whose children from index 1 are EZLOLTrackCodeBatchRow entries. iRow holds
 * the index of the last entry row, and the Clear, Add Row and Submit handlers and loadThisPage all
 * rely on a row's child index equalling its row number. Submit turns every row with a code into an
 * XML fragment and hands the joined fragments to InfoDownLoadTask, which posts them off the UI
 * thread and then rebuilds the table from the reply. Scan results come back through
 * onActivityResult, using the row index that the row stored in RRHolder before it launched the
 * scanner.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EZLOLTrackCodeBatch extends EZActivity {
	
	/**
	 * Cleared at the end of every onResume, so setting it true affects only the next resume.
	 */
	private boolean dontResetOnResume = false;

	@Override
	protected void onResume() { 
    	
	    super.onResume();

	    if (!dontResetOnResume){

	    	
	    }
	    dontResetOnResume = false;
	    // Records this screen's key in the shared holder on each resume, so the help page shown
	    // matches the screen now in front.
	    RRHolder.getInstance().helpPageToShow = "EZLOLTrackCodeBatch";

	}
	
	/**
	 * Endpoint that every batch request is posted to; read once when the class loads.
	 */
	private static final String mUrl = EZConstants.StringConstant.EZ_URL
			.value();

	/**
	 * Entry table; child 0 is kept, and entry rows start at child 1.
	 */
	TableLayout tl;
	/**
	 * Child index of the last entry row: 1 after onCreate or Clear, and after a reply the count of
	 * re-added rejected rows, or 1 if there were none.
	 */
	int iRow = 1;
	/**
	 * "Y" makes each new row open the scanner when its code field is tapped, and makes Clear open
	 * the scanner at once for the fresh row; read from settings in onCreate.
	 */
	public String certPromoAutoCamera = "N";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.loltrackcodebatch);

		SharedPreferences settings = getSharedPreferences(
				EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		
    	String sDemo = settings.getString("merchantID", "");
    	// The demo view is shown only for the three listed merchant IDs from settings; any other
    	// value, including the empty default, hides it.
    	if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")) {
    		findViewById(R.id.demo).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.demo).setVisibility(View.GONE);
    	}


		certPromoAutoCamera = settings.getString("merchSettingsAutoCameraEntryCertPromo", "N");

	    LinearLayout rl = (LinearLayout)findViewById(R.id.loltrackcodebatch_layout); 
	    // Touching the background hides the keyboard; returning false leaves the touch unconsumed,
	    // so other handling still runs.
	    rl.setOnTouchListener(new View.OnTouchListener() {
	    	public boolean onTouch(View v, MotionEvent event) {
	    		hideKeyboard(v);          		
	    		return false;
	    	}
	    });		
	    
	    LinearLayout rl2 = (LinearLayout)findViewById(R.id.loltrackcodebatch_layout2); 
	    rl2.setOnTouchListener(new View.OnTouchListener() {
	    	public boolean onTouch(View v, MotionEvent event) {
	    		hideKeyboard(v);          		
	    		return false;
	    	}
	    });		

		iRow = 1;
		tl = (TableLayout)findViewById(R.id.loltrackcodebatch_table1);	
		// The first entry row goes in at child 1, which matches iRow = 1.
		EZLOLTrackCodeBatchRow categoryRow = new EZLOLTrackCodeBatchRow(EZLOLTrackCodeBatch.this, iRow, certPromoAutoCamera);
		tl.addView(categoryRow);
	    // Sets a listener on the same layout as rl, replacing the one set above with an identical
	    // one.
	    LinearLayout rl3 = (LinearLayout)findViewById(R.id.loltrackcodebatch_layout); 
	    rl3.setOnTouchListener(new View.OnTouchListener() {
	    	public boolean onTouch(View v, MotionEvent event) {
	    		hideKeyboard(v);          		
	    		return false;
	    	}
	    });		
	    // Named reference to the activity, because inside the anonymous listeners "this" would be
	    // the listener.
	    final EZLOLTrackCodeBatch batch = this;
	    
	    findViewById(R.id.loltrackcodebatch_btnClear).setOnClickListener(
				new View.OnClickListener()
					{
						public void onClick(View v) {
							
							// Removing index 1 once per entry row drops every entry row and keeps
							// child 0; e.g. 4 children give 3 removals and leave 1.
							int iRowCount = tl.getChildCount();
							
							for (int i = 1; i < iRowCount; i++) {
								tl.removeViewAt(1);
							}

							iRow = 1;
							EZLOLTrackCodeBatchRow categoryRow = new EZLOLTrackCodeBatchRow(batch, iRow,certPromoAutoCamera);
							tl.addView(categoryRow);
							
							// A row's children are the code field (0), the scan button (1) and the
							// amount field (2), in the order EZLOLTrackCodeBatchRow adds them.
							TableRow tr = (TableRow)tl.getChildAt(iRow);
							EditText et = (EditText)tr.getChildAt(0);
							ImageButton ib2 = (ImageButton)tr.getChildAt(1);
							et.requestFocus();

							if (certPromoAutoCamera.equals("Y")) {
								// Clicking the new row's scan button runs the same permission
								// check and scanner launch that a user tap would.
								ib2.performClick();
							}

				    	}
					}
				);	    
	    
	    findViewById(R.id.loltrackcodebatch_addrow).setOnClickListener(
				new View.OnClickListener()
					{
						public void onClick(View v) {
							// Incremented before the add, so the new row's child index equals
							// iRow, which getChildAt relies on; e.g. with rows at 1 and 2, the new
							// row is child 3.
							iRow++;
							TableLayout tl = (TableLayout)findViewById(R.id.loltrackcodebatch_table1);	
							EZLOLTrackCodeBatchRow categoryRow = new EZLOLTrackCodeBatchRow(batch,iRow,certPromoAutoCamera);
							tl.addView(categoryRow);
							TableRow tr = (TableRow)tl.getChildAt(iRow);
							EditText et = (EditText)tr.getChildAt(0);
							et.requestFocus();
				    	}
					}
				);	    
	    findViewById(R.id.loltrackcodebatch_btnSubmit).setOnClickListener(
	    		new View.OnClickListener()
	    		{
	    			public void onClick(View v) {
	    				
	    				String errorMSG = "";
	    				String theTrackCodes = "";

	    				// Formatted once per submit, so every row in the batch carries the same
	    				// 14-digit timestamp, from year down to second.
	    				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	    				String currentDateandTime = sdf.format(new Date());	    			
	    				
	    				TableLayout tl1 = (TableLayout)findViewById(R.id.loltrackcodebatch_table1);	    			
	    				
	    				for (int i = 1; i< tl1.getChildCount(); i++) {
	    					
	    					// A row whose trimmed code is empty is skipped entirely, and its
	    					// amount is not checked; a row with a code is appended even when its
	    					// amount is invalid, but in that case nothing is sent.
	    					TableRow tr = (TableRow)tl1.getChildAt(i);
	    					EditText et = (EditText)tr.getChildAt(0);
	    					EditText et2 = (EditText)tr.getChildAt(2);
	    					// Clears any red mark left by an earlier submit before the row is
	    					// checked again.
	    					et2.setBackgroundColor(Color.TRANSPARENT);
	    					// Check amount
	    					if (!et.getText().toString().trim().equals("")) {
	    						try {
	    						    // Only whether the text parses matters; the parsed value is
	    						    // discarded and the trimmed text is sent as typed. An empty
	    						    // amount fails here and adds an "Invalid Amount:" message with
	    						    // nothing after it.
	    						    Double.valueOf(et2.getText().toString().trim());
	    						} catch (Exception e) {
	    						    // amount is not a number
	    							et2.setBackgroundColor(Color.RED);	
	    							errorMSG += String.format("Invalid Amount:  %s", et2.getText().toString().trim()); 
	    						}
	    						
	    						theTrackCodes += "<TrackingCodeRed>";
	    						// a "]]>" in the code would end the CDATA section early
	    						theTrackCodes += String.format("<sTrackingCode><![CDATA[%s]]></sTrackingCode>", et.getText().toString().trim().replace("]]>", "]]]]><![CDATA[>"));
	    						theTrackCodes += String.format("<decTrackingAmount><![CDATA[%s]]></decTrackingAmount>",et2.getText().toString().trim());
	    						theTrackCodes += String.format("<sDateyyyMMddhhmmss><![CDATA[%s]]></sDateyyyMMddhhmmss>", currentDateandTime);
	    						theTrackCodes += "</TrackingCodeRed>";
	    					}
	    				}
	    					
	    				// Nothing is sent when no row has a code or when any amount failed; the
	    				// dialog below reports why, and all rows stay as typed.
	    				if (theTrackCodes.equals("")) {
	    					errorMSG = "No tracking codes entered.";
	    				} else if (errorMSG.equals(""))
	    				{
	    					
		    				EZLOLTrackCodeBatch.InfoDownLoadTask getDataInfo = new EZLOLTrackCodeBatch.InfoDownLoadTask(
	    							batch);
		    				// The task runs asynchronously; the table is rebuilt later, in
		    				// loadThisPage.
		    				getDataInfo.execute(theTrackCodes);
	    					
	    				}
	    				
	    				if (!errorMSG.equals("")) { 
	       					AlertDialog.Builder builder2 = new AlertDialog.Builder(batch);
		    				builder2.setMessage(errorMSG)
		    				.setTitle("Invalid Information")
		    				.setPositiveButton("OK", null);
		            		AlertDialog dialog2 = builder2.create();
		            		dialog2.show();
	    					
	    				}
	    				
	    			}
	    		}	    		
	    	);	    
	}

	/**
	 * Builds a four-column label row (code, blank spacer, Amount, Date) and appends it to tl.
	 * Widths are in pixels. The weight 17 passed to each constructor is replaced by 3 for the code
	 * label and by 1 for Amount and Date, which share one params object, while the spacer keeps
	 * 17. Any exception from addView is swallowed, leaving the table as it was.
	 */
	public void addFirstRowHeader(Activity myACT) {

		// Create The Inner First Row Layout
	    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
	    TableRow.LayoutParams innerParams1 = new TableRow.LayoutParams(100, TableRow.LayoutParams.MATCH_PARENT, 17);
	    TableRow.LayoutParams innerParams1a= new TableRow.LayoutParams(200, TableRow.LayoutParams.MATCH_PARENT, 17);
	    TableRow.LayoutParams innerParams2 = new TableRow.LayoutParams(50, TableRow.LayoutParams.MATCH_PARENT, 17);

	    TableRow myNewRow = new TableRow(myACT);
		innerParams1.weight = 1;
		
		myNewRow.setLayoutParams(rowParams);
		myNewRow.setWeightSum(1);
	    
		TextView mytext = new TextView(myACT);
		
		innerParams1a.weight = 3;
		mytext.setLayoutParams(innerParams1a);	 	 
		mytext.setText("Tracking Code To Redeem");
		mytext.setTextAppearance(this, R.style.input1_label);

		innerParams1.weight = 1;

		TextView mytext1a = new TextView(myACT);
		mytext1a.setLayoutParams(innerParams2);
		mytext1a.setText("");
		mytext1a.setTextAppearance(this, R.style.input1_label);

		TextView mytext2 = new TextView(myACT);
		mytext2.setLayoutParams(innerParams1);
		mytext2.setText("Amount");
		mytext2.setTextAppearance(this, R.style.input1_label);

		TextView mytext3 = new TextView(myACT);
		mytext3.setLayoutParams(innerParams1);
		mytext3.setText("Date (dd/mm/yyyy)");
		mytext3.setTextAppearance(this, R.style.input1_label);

		
		myNewRow.addView(mytext);
		myNewRow.addView(mytext1a);
		myNewRow.addView(mytext2);
		myNewRow.addView(mytext3);
		

		try {
			tl.addView(myNewRow);			
		} 
		catch (Exception ex) {
		}
		
		
		
	}

	/**
	 * Posts a batch off the UI thread while a non-cancelable spinner is shown, then rebuilds the
	 * entry table from the reply on the UI thread.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
		ProgressDialog mDialog;

		Activity activity;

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

			final EZConnection myWebConn = new EZConnection();
			final RRSetupInfo mySetupInfo = new RRSetupInfo();
			// Setup info is loaded on the background thread, and EZMLGenerate wraps it around the
			// row fragments; urls[0] holds the joined fragments, not a URL.
			mySetupInfo.loadSetupInfo(activity);
			String myXML = EZMLGenerate.generateXMLForRedeemBatchTrackingCodes(mySetupInfo, (urls[0]));
			
			try {
				String myResponse = myWebConn.downloadUrl(
						mUrl, myXML);
				return myResponse;
			} catch (IOException e) {
				// This message is passed on as the result, so loadThisPage tries to parse it as a
				// reply.
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The spinner is dismissed first; any exception from loadThisPage, such as a parse
				// failure or a bad cast, ends in the toast below instead.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				loadThisPage(result);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Unable to retrieve information at this time.",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Parses the reply, replaces every entry row with one row per rejected code, and shows
		 * summary dialogs. A reply of exactly "err" only shows a toast and leaves the table
		 * untouched.
		 */
		private void loadThisPage(String result) {
			
			RRHash<String, String> acceptedCodes = new RRHash<String,String>();
			RRHash<String, String> rejectedCodes = new RRHash<String,String>();
			
			String acceptReason = "";
			
			if (result.equals("err")) {
				Toast.makeText(getApplicationContext(),
						"Unable to process information at this time",
						Toast.LENGTH_LONG).show();		
			} else {
					
				// Now populate the page; a reply that is not XML fails here, before any row is
				// removed.
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(result); // getting DOM
				// element

				NodeList nl, nl_1;
				Node nlx;

				nl = doc.getElementsByTagName("listAccepted");

				// Every entry row is removed, accepted ones included; only rejected codes come
				// back as rows.
				int iRowCount = tl.getChildCount();
				
				for (int i = 1; i < iRowCount; i++) {
					tl.removeViewAt(1);
				}

				// 0 here means no row has been added yet; each rejected code increments it before
				// its row is added.
				iRow = 0;

				NodeList nlRejected;
				Element codeElement;
				
				if (nl != null && nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						nlx = nl.item(i);

						nl_1 = nlx.getChildNodes();
						for (int j = 0; j < nl_1.getLength(); j++) {
							// Each child of a listAccepted element is cast to Element, so the
							// reply must nest only elements there; any other kind of child node
							// makes the cast throw.
							codeElement = (Element) nl_1.item(j);
							String trackingCodeNumber = parser.getElementValue(codeElement);
							
							if (!trackingCodeNumber.equals("")) {
								// acceptReason stays empty, so only the codes are used later.
								acceptedCodes.put(trackingCodeNumber, acceptReason);
							}
						}
						
					}
				}

			
				nlRejected = doc.getElementsByTagName("listRejected");
				
				if (nlRejected != null && nlRejected.getLength() > 0) {
					for (int i = 0; i < nlRejected.getLength(); i++) {
						nlx = nlRejected.item(i);

						nl_1 = nlx.getChildNodes();
						for (int j = 0; j < nl_1.getLength(); j++) {
							codeElement = (Element) nl_1.item(j);
							String trackingCodeNumber = parser.getElementValue(codeElement);
							// The reason is always empty here, so each rejected line reads as the
							// code followed by " - ".
							String trackCodeRejectReason = "";
							if (!trackingCodeNumber.equals("")) {
								rejectedCodes.put(trackingCodeNumber, trackCodeRejectReason);

								iRow++;
								// The re-added row has the rejected code filled in and a fresh
								// amount of 0.00, not the amount that was submitted.
								EZLOLTrackCodeBatchRow categoryRow = new EZLOLTrackCodeBatchRow(activity,iRow,certPromoAutoCamera);
								tl.addView(categoryRow);
								TableRow tr = (TableRow)tl.getChildAt(iRow);
								EditText et = (EditText)tr.getChildAt(0);
								
								et.setText(trackingCodeNumber);
								
								et.requestFocus();

							}
						}
						
					}
				}
				
				
				// Now process all rejected tracking codes in order to display the information.
				String rejectedText = "";
				if (rejectedCodes.size() > 0) {
				
					// Builds one line per rejected code; e.g. codes A1 and B2 give "A1 - \nB2 -
					// \n".
					for (Map.Entry<String, String> entry : rejectedCodes.entrySet()) {
						String trackingCode = entry.getKey();
						String rejectReason = entry.getValue();
						rejectedText +=  String.format("%s - %s\n", trackingCode, rejectReason);
					}
				}
				
				String acceptedText = "";
				if (acceptedCodes.size() > 0) {
					acceptedText = "Tracing Codes Accepted:\n\n";
					for (Map.Entry<String, String> entry : acceptedCodes.entrySet()) {
						
						String trackingCode = entry.getKey();
						
						acceptedText +=  String.format("%s\n", trackingCode); 
					}
				}
				
				// When nothing was rejected, the table is left with one empty row at child 1, and
				// iRow points at it.
				if (iRow == 0) {
					iRow = 1;
					EZLOLTrackCodeBatchRow categoryRow = new EZLOLTrackCodeBatchRow(activity,1,certPromoAutoCamera);
					tl.addView(categoryRow);
				}
				
				// One reply can bring up two dialogs, one for rejected and one for accepted codes;
				// each appears only when its text is non-empty.
				if (!rejectedText.equals("")) { 
   					AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
    				builder2.setMessage(rejectedText)
    				.setTitle("Tracking Codes Rejected")
    				.setPositiveButton("OK", null);
            		final AlertDialog dialog2 = builder2.create();
            		dialog2.show();
				}

				if (!acceptedText.equals("")) { 
   					AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
    				builder2.setMessage(acceptedText)
    				.setTitle("Tracking Codes Accepted")
    				.setPositiveButton("OK", null);
            		final AlertDialog dialog2 = builder2.create();
            		dialog2.show();
				}

				
			}
		}
	}

	
	/**
	 * Receives scanner results for whichever row launched the scan, using the row index that the
	 * row's click stored in RRHolder to pick the child. Request code 0 matches the one ScanItem
	 * uses, and a cancel clears that row's code field. Any exception, such as a null intent or an
	 * index with no row behind it, is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {


		try {

			TableLayout tl;

			tl = (TableLayout) findViewById(R.id.loltrackcodebatch_table1);

			int myRow = RRHolder.getInstance().iRowClicked;
			TableRow tr = (TableRow) tl.getChildAt(myRow);
			EditText et = (EditText) tr.getChildAt(0);

			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT");
					et.setText(contents);
				} else if (resultCode == RESULT_CANCELED) {
					et.setText("");
				}
			}
		} catch (Exception e) {}
	}	
	
}
