/*
 * Builds an input row for a certificate or promo number: a numeric text field followed by a
 * barcode button. Tapping the button, or the field itself when autoTouchON is "Y", clears the
 * field and starts a scan through CaptureActivity. On API 23+ it first requests the camera
 * permission if that is not yet granted. Each scan stores the row index and a row tag in the
 * RRHolder singleton, so the code that receives the activity result can find this row. The
 * permission and activity result methods here run only when the owning code passes its results on;
 * they restart the scan after a grant and put the scanned text into the field.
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
import android.text.InputType;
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

public class EZLOLTranCertPromoRow extends TableRow {
	
	TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.MATCH_PARENT );
	
	TableRow.LayoutParams innerParams1 = new TableRow.LayoutParams(
			100,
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
		
	EditText myedit, myedit2;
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

	public EZLOLTranCertPromoRow(final Context context, int theRow, String autoTouchON) {
        super(context);
        // Not shown; the check methods write to it.
        check = new CheckBox(context);
        myContext1 = context;
        myACT = (Activity) context;
        myROW = theRow;
        setLayoutParams(rowParams);
        setWeightSum(1);
        Resources r = getResources();
		// The field width starts at 200 dp, converted to pixels with the display density, e.g. 400
		// px at density 2.0.
		Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
		// The checks run in order and the first match wins. Portrait with smallest width of at
		// least 600 dp gives 450 dp. Landscape with smallest width of at least 720 dp gives 500
		// dp. Other landscape screens at least 1024 dp wide give 400 dp. Anything else keeps 200
		// dp.
		if(myACT.getResources().getConfiguration().orientation ==
			    Configuration.ORIENTATION_PORTRAIT && myACT.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, r.getDisplayMetrics());
		} else if (myACT.getResources().getConfiguration().orientation ==
			    Configuration.ORIENTATION_LANDSCAPE && myACT.getResources().getConfiguration().smallestScreenWidthDp >= 720) {
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, r.getDisplayMetrics());
		} else if (myACT.getResources().getConfiguration().orientation ==
			    Configuration.ORIENTATION_LANDSCAPE && myACT.getResources().getConfiguration().screenWidthDp >= 1024) {
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, r.getDisplayMetrics());
		}
		// intValue truncates toward zero, e.g. 337.5 px becomes 337.
		int ipx = px.intValue();
		
		// The scan icon is looked up by resource name at run time; getIdentifier yields 0 if no
		// drawable has that name.
		int i_btnScan = context.getResources().getIdentifier("barcode_icon_50x50", "drawable", context.getPackageName());
		arrowButton = new ImageButton(context);
		innerParams2.weight = 1;
		arrowButton.setLayoutParams(innerParams2);
		arrowButton.setImageResource(i_btnScan);
		arrowButton.setBackgroundColor(Color.TRANSPARENT);
    	arrowButton.setOnClickListener(new OnClickListener() {

        	@Override
		    public void onClick(View v) {
        		// The field is cleared before anything else, so it stays empty while the
        		// permission prompt or the scanner is showing.
        		myedit.setText(""); 
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				    // Asking permission for the camera on Marshmallow or greater
		        	if (ContextCompat.checkSelfPermission(myACT, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
		        		// When permission is missing, this tap only shows the prompt; the scan
		        		// starts later from onRequestPermissionsResult if the user grants it.
		        		myACT.requestPermissions(
		        				new String[]{android.Manifest.permission.CAMERA},
		        	            REQUEST_CAMERA);
		        	} else {
		        		ScanCertPromo();
		        	}
		        } else {
				    // Below API 23 the camera permission is granted at install time, so the scan
				    // starts directly.
				    ScanCertPromo();
		        }
        	}
        });
		
		myedit = new EditText(context);
		innerParams1.weight = 1;
		myedit.setLayoutParams(innerParams4);
		myedit.setText("");
		// setWidth fixes the width in pixels from ipx, so the wrap-content width of innerParams4
		// does not decide the field's size.
		myedit.setWidth(ipx);
		myedit.setInputType(InputType.TYPE_CLASS_NUMBER);
		myedit.setTextAppearance(myContext1, R.style.input1_text_box);
		// Keeps the soft keyboard from switching to a full-screen editor, which it otherwise can
		// do in landscape.
		myedit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// The match is exact and case-sensitive: only "Y" makes a tap on the field clear it and
		// start a scan; any other value leaves a plain numeric input.
		if (autoTouchON.equals("Y")) {
			myedit.setOnClickListener(new OnClickListener() {
	
	        	@Override
			    public void onClick(View v) {
	        		myedit.setText("");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					    // Asking permission for the camera on Marshmallow or greater
			        	if (ContextCompat.checkSelfPermission(myACT, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			        		myACT.requestPermissions(
			        				new String[]{android.Manifest.permission.CAMERA},
			        	            REQUEST_CAMERA);
			        	} else {
			        		ScanCertPromo();
			        	}
			        } else {
					    ScanCertPromo();
			        }
	        	}
	        });
		}
				
		// categoryTitle is created here but never added to the row.
		categoryTitle = new TextView(context);
		categoryTitle.setGravity(Gravity.CENTER);
	    innerParams3.weight = 0.7f;
        categoryTitle.setLayoutParams(innerParams3);
        categoryTitle.setTextAppearance(context, android.R.style.TextAppearance_Large );
    	        
	    // Add views to the table layout row
		addView(myedit);
		addView(arrowButton);
	}
	
	/**
	 * Every scan path in this class goes through here, so the row index and the tag
	 * "ezloltrancertpromorow" are always stored in RRHolder before the scanner opens.
	 */
	public void ScanCertPromo() {
		// Remember which row started the scan so the result can be routed back to it
    	RRHolder.getInstance().addTranRowClicked = myROW;
    	RRHolder.getInstance().addTranClicked = "ezloltrancertpromorow";
    	Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
	  	QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
	  	// Request code 0 is the value onActivityResult below checks for.
	  	myACT.startActivityForResult(QRDataIntent, 0);
	}
	
	/**
	 * The scan is retried only when the first result is a grant; a denial or a cancelled prompt
	 * leaves the field empty and starts nothing.
	 */
	public void onRequestPermissionsResult(int requestCode,
		                                   String permissions[], int[] grantResults) {
		    switch (requestCode) {
		        case REQUEST_CAMERA: {
		            // If request is cancelled, the result arrays are empty.
		            if (grantResults.length > 0
		                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		                ScanCertPromo();
		            }
		            return;
		        }
		    }
		}
	
	/**
	 * RESULT_OK copies the SCAN_RESULT extra into the field and RESULT_CANCELED clears it. Other
	 * result codes leave the field unchanged. Any exception, such as one from a null intent, also
	 * clears the field.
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
