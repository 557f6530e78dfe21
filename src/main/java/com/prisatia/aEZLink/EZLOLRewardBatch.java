/*
 * Collects certificate numbers in table rows, typed or scanned, and sends them as one batch
 * redemption. Each row is an EZLOLRewardBatchRow whose child 0 is the number field and child 1 a
 * button; a scan result returns through onActivityResult into the row whose index RRHolder holds
 * in iRowClicked. Submit runs InfoDownLoadTask, which gathers the non-empty rows into XML and
 * posts it. It then rebuilds the table with one blank row plus one row per rejected certificate,
 * and shows dialogs that list the rejections and acceptances. The add-row handler relies on iRow
 * equalling the index of the last table row.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLRewardBatch extends EZActivity {

	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
	private boolean dontResetOnResume = false;
	/**
	 * Assigned in onCreate and emptied and refilled by the clear button and by loadThisPage.
	 */
	TableLayout tl;
	/**
	 * Index of the last row: 0 after every reset, incremented before each extra row is added.
	 */
	int iRow = 0;
	/**
	 * Read from settings in onCreate and passed to every row; "Y" makes the add-row handler click
	 * the new row's button.
	 */
	public String certPromoAutoCamera = "N";

	@Override
	protected void onResume() {

		super.onResume();
		
		if (!dontResetOnResume) {
		}
		dontResetOnResume = false; // Set this back here
		RRHolder.getInstance().helpPageToShow = "EZLOLRewardBatch";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lolrewardbatch);
		
		
        SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
				
		String sDemo = settings.getString("merchantID", "");					
		if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")) {
			findViewById(R.id.demo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.demo).setVisibility(View.GONE);
		}		

		// Defaults to "N" when the setting was never stored.
		certPromoAutoCamera = settings.getString("merchSettingsAutoCameraEntryCertPromo", "N");

		// this code adds the first row to the screen
		iRow = 0;
		tl = (TableLayout) findViewById(R.id.lolrewardbatch_table1);
		// Row index 0 with an empty title is the starting blank row.
		EZLOLRewardBatchRow categoryRow = new EZLOLRewardBatchRow(this, iRow, certPromoAutoCamera);
		categoryRow.setCategoryTitle("");
		tl.addView(categoryRow);		
		
		findViewById(R.id.lolrewardbatch_layout).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent ev) {
						hideKeyboard(view);
						return false;
					}
				}
			);
		// Both layouts get the same handler, so a tap on either area hides the keyboard.
		findViewById(R.id.lolrewardbatch_layout2).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent ev) {
						hideKeyboard(view);
						return false;
					}
				}
			);		

		// ==========================================================
		// Clear Button
		final Activity batch = this;
		findViewById(R.id.lolrewardbatch_btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Drops all rows, then restores the single blank row at index 0, so the table is
				// never left empty.
				tl.removeAllViews();
				iRow = 0;
				EZLOLRewardBatchRow categoryRow = new EZLOLRewardBatchRow(batch, iRow, certPromoAutoCamera);
				categoryRow.setCategoryTitle("");
				tl.addView(categoryRow);		
			}
		});

		// ==========================================================
		// Add Row Button
		findViewById(R.id.lolrewardbatch_addrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Incremented before adding, so with rows 0 to 2 present the new row gets index 3
				// and getChildAt(iRow) below returns it.
				iRow++;
				TableLayout tl = (TableLayout) findViewById(R.id.lolrewardbatch_table1);
				EZLOLRewardBatchRow categoryRow = new EZLOLRewardBatchRow(batch, iRow, certPromoAutoCamera);
				categoryRow.setCategoryTitle("");
				tl.addView(categoryRow);		

				TableRow tr = (TableRow) tl.getChildAt(iRow);
				EditText et = (EditText) tr.getChildAt(0);
				et.requestFocus();

				ImageButton button = (ImageButton) tr.getChildAt(1);
				if (certPromoAutoCamera.equals("Y")) {
					// performClick runs the button's own click listener at once, as if it had been
					// tapped.
					button.performClick();
				}
				
			}
		});

		// ==========================================================
		// Submit Button
		findViewById(R.id.lolrewardbatch_btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDownLoadTask getDataInfo = new InfoDownLoadTask(batch);
				// No arguments are passed; the task reads the certificates from the table itself.
				getDataInfo.execute();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 0 is handled, and the target row comes from RRHolder's iRowClicked;
		// any failure inside, such as an index with no row or a null intent with RESULT_OK, is
		// caught and ignored.
		try {
	        if (requestCode == 0) { // Result of the scan request
				TableLayout tl = (TableLayout) findViewById(R.id.lolrewardbatch_table1);
				int myRow = RRHolder.getInstance().iRowClicked;
				TableRow tr = (TableRow) tl.getChildAt(myRow);
	            EditText et = (EditText) tr.getChildAt(0);

	        	if (resultCode == RESULT_OK) {
	                String contents = intent.getStringExtra("SCAN_RESULT");
	                et.setText(contents);
	            } else if (resultCode == RESULT_CANCELED) { // The user cancled scanning mode
	        		et.setText("");
	            }
	        }
		} catch (Exception e) {
		}
    }

	private class InfoDownLoadTask extends AsyncTask<String, Void, String> {

		// We are declaring an activity here so we can get the findViewById to work from
		// in the loadThisPage method
		Activity activity;
		public InfoDownLoadTask(Activity activity) {
			this.activity = activity;
		}
		
		ProgressDialog mDialog;
		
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

			String theCerts = "";
			TableLayout tl = (TableLayout) activity.findViewById(R.id.lolrewardbatch_table1);
			// Rows whose trimmed text is empty are skipped; when every row is blank, theCerts
			// stays empty.
			for (int i=0; i<tl.getChildCount(); i++) {
				TableRow tr = (TableRow) tl.getChildAt(i);
	            EditText et = (EditText) tr.getChildAt(0);
	            if (!et.getText().toString().trim().equals("")) {
					// keep the value inside its CDATA section
					String certText = et.getText().toString().trim().replace("]]>", "]]]]><![CDATA[>");
					// Each certificate becomes its own string element, appended in table order.
					theCerts = theCerts + String.format("<string><![CDATA[%s]]></string>", certText);
	            }
			}
			
			String myXML = EZMLGenerate.generateXMLForRedeemBatchCerts(mySetupInfo, theCerts);
			
			try {
				return myWebConn.downloadUrl(mUrl, myXML);
			} catch (IOException e) {
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss(); // End the progress dialog
				}
				loadThisPage(result);
			} catch (Exception e) {
  				Toast.makeText(EZLOLRewardBatch.this.getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
			}
		}

		@SuppressWarnings("unchecked")
		private void loadThisPage(String result) {
			
			String key = "";
			String value;
			
			RRHash<String, String> certAccepted = new RRHash<String, String>();
			RRHash<String, String> certRejected = new RRHash<String, String>();

			// A reply that is not XML fails here, before the table is touched.
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result); // getting DOM element
			NodeList nl = doc.getElementsByTagName("listAccecptedCerts");

			// The table is rebuilt from one blank row at index 0, so rejected rows added below
			// start at index 1.
			tl.removeAllViews();
			iRow = 0;
			EZLOLRewardBatchRow categoryRow = new EZLOLRewardBatchRow(activity, iRow, certPromoAutoCamera);
			categoryRow.setCategoryTitle("");
			tl.addView(categoryRow);		
			
			// looping through all item nodes
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				value = (parser.getValue(e, "string")); 
				if (!value.equals("")) {
					certAccepted.put(value, "");
				}
			}
			
			nl = doc.getElementsByTagName("RejectedCerts");
			// looping through all item nodes
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				key = (parser.getValue(e, "sCertNumber")); 
				value = (parser.getValue(e, "sRejectReason")); 
				// Each rejected certificate goes back into a new row with its number filled in,
				// left in the table for another submit, and focus ends on the last one added. With
				// two rejections, rows 0 (blank), 1 and 2 remain.
				if (!key.equals("")) {
					certRejected.put(key, value);

					iRow++;
					TableLayout tl = (TableLayout) findViewById(R.id.lolrewardbatch_table1);
					EZLOLRewardBatchRow row = new EZLOLRewardBatchRow(activity, iRow, certPromoAutoCamera);
					row.setCategoryTitle("");
					tl.addView(row);		

					EditText et = (EditText) ((TableRow) tl.getChildAt(iRow)).getChildAt(0);
					et.setText(key);
					et.requestFocus();
				}
			}
			
			String certsRejected ="";

			if (certRejected.size() > 0) {
				for(Map.Entry<String, String> entry : certRejected.entrySet()) {
					key = entry.getKey();
					value = entry.getValue();
					// Each rejection becomes one "number - reason" line, for example "1234 -
					// Expired".
					certsRejected += String.format("%s - %s\n", key, value);
				}
			}

			String certsAccepted = "";

			if (certAccepted.size() > 0) {
				for(Map.Entry<String, String> entry : certAccepted.entrySet()) {
					// The heading is added only before the first accepted number, so with no
					// accepted certificates certsAccepted stays empty and its dialog is skipped.
					if (certsAccepted.equals("")) {
						certsAccepted = "Certificates Accepted:\n\n";
					}
					key = entry.getKey();
					value = entry.getValue();
					certsAccepted += String.format("%s\n", key);
				}
			}

			// Either dialog, both or neither may appear, depending on which lists came back
			// non-empty.
			if (!certsRejected.equals("")) {
				// Now put up a dialog box for the errors
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(certsRejected)
				       .setTitle("Certificates Rejected")
				       .setPositiveButton("OK", null);
	
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
			if (!certsAccepted.equals("")) {
				// Now put up a dialog box for the accepted certificates
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(certsAccepted)
				       .setTitle("Certificates Accepted")
				       .setPositiveButton("OK", null);
	
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
		}
	}
}
