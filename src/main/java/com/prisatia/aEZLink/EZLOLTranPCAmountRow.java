/*
 * Builds a transaction input row with a product code field, a barcode button and an amount field.
 * Setup values loaded through RRSetupInfo decide two things. If tranHideProductCode is "Y", the
 * row shows only the amount field. If tranAutoDecimal is "Y", a watcher keeps the amount shown as
 * digits with two implied decimals. Pressing the button stores this row's index and tag in
 * RRHolder, then requests the camera permission on API 23+ or starts CaptureActivity directly. The
 * permission and activity result methods run only when the owning code passes its results on; a
 * successful scan fills the product code field.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.Locale;

public class EZLOLTranPCAmountRow extends TableRow {
	
	TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.MATCH_PARENT );
	
	TableRow.LayoutParams innerParams1 = new TableRow.LayoutParams(
			60,
	        TableRow.LayoutParams.WRAP_CONTENT);
	
	TableRow.LayoutParams innerParams2 = new TableRow.LayoutParams(
	        TableRow.LayoutParams.WRAP_CONTENT,
	        TableRow.LayoutParams.WRAP_CONTENT);
	
	TableRow.LayoutParams innerParams3 = new TableRow.LayoutParams(
	        0,
	        TableRow.LayoutParams.MATCH_PARENT);
	
	TableRow.LayoutParams innerParams4 = new TableRow.LayoutParams(
	        TableRow.LayoutParams.WRAP_CONTENT,
	        TableRow.LayoutParams.WRAP_CONTENT);
	
	TableRow.LayoutParams innerParams4a = new TableRow.LayoutParams(
	        TableRow.LayoutParams.WRAP_CONTENT,
	        TableRow.LayoutParams.WRAP_CONTENT);
	
	TableRow.LayoutParams innerParams4b = new TableRow.LayoutParams(
	        TableRow.LayoutParams.WRAP_CONTENT,
	        TableRow.LayoutParams.WRAP_CONTENT);
	
	TableRow.LayoutParams innerParams4c = new TableRow.LayoutParams(
	        TableRow.LayoutParams.WRAP_CONTENT,
	        TableRow.LayoutParams.WRAP_CONTENT);
	
	EditText myedit, myedit2;
	EditText myedit_amount;
	Context myContext1;
	Activity myACT;
	int myROW;
	/**
	 * Request code for the camera permission prompt; onRequestPermissionsResult acts only on this
	 * value.
	 */
	private static final int REQUEST_CAMERA = 22; 
	ImageButton arrowButton;
	CheckBox check;
	TextView categoryTitle;

	public EZLOLTranPCAmountRow(final Context context, int theRow) {
        super(context);
        // Not shown; the check methods write to it.
        check = new CheckBox(context);
        myContext1 = context;
        myACT = (Activity) context;
        myROW = theRow;
        setLayoutParams(rowParams);
        setWeightSum(1);
    	
    	Resources r = getResources();
  		// The product code width defaults to 225 dp, e.g. 337 px at density 1.5 after truncation.
  		// Portrait screens with smallest width of at least 600 dp get 300 dp, and landscape
  		// screens at least 1024 dp wide get 265 dp.
  		Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 225, r.getDisplayMetrics());
  		if(myACT.getResources().getConfiguration().orientation ==
  			    Configuration.ORIENTATION_PORTRAIT && myACT.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
  			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
  		} else if (myACT.getResources().getConfiguration().orientation ==
  			    Configuration.ORIENTATION_LANDSCAPE && myACT.getResources().getConfiguration().screenWidthDp >= 1024) {
  			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 265, r.getDisplayMetrics());
  		}
  		int ipx = px.intValue();
  		
  		
		int i_btnScan = context.getResources().getIdentifier("barcode_icon_50x50", "drawable", context.getPackageName());
		arrowButton = new ImageButton(context);
		innerParams2.weight = 1;
		arrowButton.setLayoutParams(innerParams4);
		arrowButton.setImageResource(i_btnScan);
		arrowButton.setBackgroundColor(Color.TRANSPARENT);
    	arrowButton.setOnClickListener(new OnClickListener() {

        	@Override
		    public void onClick(View v) {
        		// The row index and tag are stored here on every tap, before the permission check,
        		// because ScanItem does not store them. A scan started later from
        		// onRequestPermissionsResult relies on these values already being set.
        		myedit.setText("");
        		// Remember which row started the scan so the result can be routed back to it
        		RRHolder holder = RRHolder.getInstance();
        		holder.addTranRowClicked = theRow;
            	holder.addTranClicked = "ezloltranpcamountrow"; 
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				    // Asking permission for the camera on Marshmallow or greater
		        	if (ContextCompat.checkSelfPermission(myACT, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
		        		// When permission is missing, this tap only shows the prompt; the scan
		        		// starts from onRequestPermissionsResult if the user grants it.
		        		myACT.requestPermissions(
		        				new String[]{android.Manifest.permission.CAMERA},
		        	            REQUEST_CAMERA);
		        	} else {
		        		ScanItem();
		        	}
		        } else {
				    // Below API 23 the permission is granted at install time, so the scan starts
				    // directly.
				    ScanItem();
		        }
        	}
        });
		
		myedit = new EditText(context);
		innerParams4a.weight = 3;
		myedit.setLayoutParams(innerParams4);
		myedit.setText("");
		myedit.setWidth(ipx);
		myedit.setInputType(InputType.TYPE_CLASS_NUMBER);
		myedit.setTextAppearance(myContext1, R.style.input1_text_box);
		myedit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// The amount width is chosen separately and reuses px: 200 dp for portrait with smallest
		// width of at least 600 dp, 170 dp for landscape at least 1024 dp wide, and 110 dp
		// otherwise.
		if(myACT.getResources().getConfiguration().orientation ==
  			    Configuration.ORIENTATION_PORTRAIT && myACT.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
  			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
  		} else if (myACT.getResources().getConfiguration().orientation ==
  			    Configuration.ORIENTATION_LANDSCAPE && myACT.getResources().getConfiguration().screenWidthDp >= 1024) {
  			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, r.getDisplayMetrics());
  		} else {
  			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, r.getDisplayMetrics());
  		}
  		ipx = px.intValue();
		
		myedit_amount = new EditText(context);
		innerParams4b.weight = 1;
		myedit_amount.setLayoutParams(innerParams4);
		myedit_amount.setText("");
		myedit_amount.setWidth(ipx);
		// The signed and decimal flags let the numeric keypad offer "-" and "." as well as digits.
		myedit_amount.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		myedit_amount.setTextAppearance(myContext1, R.style.input1_text_box);
		myedit_amount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		Float someDensity = getResources().getDisplayMetrics().density;
		// On screens with density below 1.0 the amount field is widened by 1.75. For example, 110
		// dp at density 0.75 is 82 px, which becomes 143 px.
		if (someDensity < 1.0f) {
			int adjustedWidth = (int) (px.intValue() * 1.75);
			myedit_amount.setWidth(adjustedWidth);
		}
		
		// loadSetupInfo has to run before tranAutoDecimal and tranHideProductCode are read below.
		RRSetupInfo mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(myACT);
		String moneyFormat = "0.00";
		if (mySetupInfo.tranAutoDecimal.equals("Y")) {
			// With auto decimal on, the field starts as "0.00" with the cursor at its end, so
			// typed digits are appended.
			myedit_amount.setText(moneyFormat);
			myedit_amount.setSelection(myedit_amount.getText().toString().length());
			myedit_amount.addTextChangedListener(new TextWatcher() {
		        public void afterTextChanged(Editable s) {
		        }
		        public void beforeTextChanged(CharSequence s, int start,
		                int count, int after) {
		        }
    	     	public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
		        	if (s.length() > 0) {
			        	// The watcher removes itself while it rewrites the text, so its own
			        	// setText does not call onTextChanged again; it is added back afterwards.
			        	myedit_amount.removeTextChangedListener(this);
			            // Reformat the digits as an amount with two implied decimal places
			            if (!s.toString().matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
			                // Only text starting with "$" that fits the money pattern is kept as
			                // typed; text written here never has "$", so other edits are
			                // reformatted. All non-digits, including "." and "-", are stripped,
			                // e.g. typing 5 after "0.00" gives "0.005", then "0005".
			                String userInput = "" + s.toString().replaceAll("[^\\d]", "");
			                // Only the last seven digits are kept, dropping from the front, e.g.
			                // "12345678" becomes "2345678", shown as "23456.78".
			                if(userInput.length() > 7){
			                	while(userInput.length() > 7 ){
			                		userInput = userInput.substring(1);
			                	}
			                }
			                // Input with no digits, e.g. only "-", becomes "0", shown as "0.00".
			                if (userInput.length() == 0) { userInput = "0"; }
			                // For example, "0005" parses to 5 and divides to 0.05. The US locale
			                // formats it as "0.05", so the separator is "." whatever the device
			                // locale.
			                Float in = Float.parseFloat(userInput);
			                float percen = in / 100;
			                String outputS = String.format(Locale.US, "%.2f", percen);
			                if (outputS.equals("0.0")) {
			                	outputS = "0.00";
			                }
			                myedit_amount.setText(outputS);
			                // The cursor moves to the end so the next digit is appended after the
			                // reformatted amount.
			                myedit_amount.setSelection(myedit_amount.getText().toString().length());
			                
			            }
			            myedit_amount.addTextChangedListener(this);
		        	} else {
		        		// Clearing the field completely resets it to "0.00", with the watcher
		        		// removed around the change to avoid re-entering it.
		        		myedit_amount.removeTextChangedListener(this);
		        		myedit_amount.setText(moneyFormat);
		        		myedit_amount.addTextChangedListener(this);
		        	}
		        }
		    });
		}
		
		categoryTitle = new TextView(context);
		categoryTitle.setGravity(Gravity.CENTER);
	    innerParams4c.weight = 2;
        categoryTitle.setLayoutParams(innerParams4);
        categoryTitle.setTextAppearance(context, android.R.style.TextAppearance_Large );
    	        
	    // Add views to the table layout row
		if (mySetupInfo.tranHideProductCode.equals("Y") == false) {
			addView(myedit);
			addView(arrowButton);
		}
		addView(myedit_amount);
	}
	
	/**
	 * ScanItem only launches the scanner with request code 0. The RRHolder values must already be
	 * set, as the button's click handler does.
	 */
	public void ScanItem() {
    	Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
	  	QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
	  	myACT.startActivityForResult(QRDataIntent, 0);
	}
	
	/**
	 * The scan is retried only when the first result is a grant; a denial or a cancelled prompt
	 * starts nothing.
	 */
	public void onRequestPermissionsResult(int requestCode,
		                                   String permissions[], int[] grantResults) {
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
	
	/**
	 * RESULT_OK copies the SCAN_RESULT extra into the product code field and RESULT_CANCELED
	 * clears it. Other result codes leave it unchanged. Any exception, such as one from a null
	 * intent, also clears it; the amount field is never touched.
	 */
	@Override 
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
        try {
	        if (requestCode == 0) { 
	              if (resultCode == Activity.RESULT_OK) { 
	                  String contents = intent.getStringExtra("SCAN_RESULT");
	                  // Handle successful scan
	                  myedit.setText(contents);
	              } else if (resultCode == Activity.RESULT_CANCELED) { 
	                  // Handle cancel
	                  myedit.setText("");
	              } 
	        }
        } catch (Exception e) {
        	myedit.setText("");
        }
    }
	
	public void setCategoryTitle(String myName) {
		categoryTitle.setText(myName);
	}
	
	public void checkCategory() { 
		check.setChecked(true); 
	}
		
	public void unCheckCategory() { 
		check.setChecked(false); 
	}

}
