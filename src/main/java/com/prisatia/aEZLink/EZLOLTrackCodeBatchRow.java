/*
 * Builds one entry row for the batch screen: a code field, a scan button and an amount field,
 * added in that order so the screen can read them as children 0, 1 and 2. The scan button, and
 * also the code field when auto camera entry is "Y", clears the code, stores this row's index in
 * RRHolder, checks camera permission and launches the zxing capture activity from the host
 * activity. The scan result goes back to that activity, which uses the stored index to fill the
 * right row.
 */
package com.prisatia.aEZLink;

import android.Manifest;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

public class EZLOLTrackCodeBatchRow extends TableRow {

	EditText myedit, myedit2;
    TextView categoryTitle;

    LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    LayoutParams innerParams1 = new LayoutParams(100, LayoutParams.WRAP_CONTENT);
    LayoutParams innerParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    LayoutParams innerParams3 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
    LayoutParams innerParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    ImageButton scanButton;
    Context mycontext1;
    Activity myACT; 
    CheckBox check;

    /**
     * This row's child index in the table, handed to RRHolder before each scan.
     */
    int myROW;
    
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int REQUEST_CAMERA = 22;
    
	public EZLOLTrackCodeBatchRow(Context context, int theRow, String autoTouchON) {
		super(context);
		// Not shown; setCategoryTitle and the check methods write to these.
		categoryTitle = new TextView(context);
		check = new CheckBox(context);
		 	
		setLayoutParams(rowParams);
		setWeightSum(1);
		
		mycontext1 = context;
		// The context must be an Activity; any other Context makes this cast throw.
		myACT = (Activity)context;
		
		myROW = theRow;
		
		int i_btnScan;
		
		// Determine the width of the EditText Box.
		Resources res = getResources();
		int iSize = 0;

		// The code field's width in dp depends on orientation: 250 in landscape, 140 in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			iSize = 250; 
		} else {
			iSize = 140; 
		}
		
		// Converts dp to pixels for the current density; e.g. 140 dp at density 2.0 gives 280.0,
		// which intValue truncates to 280.
		Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iSize, res.getDisplayMetrics());
		int ipx = px.intValue();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The scan icon drawable is looked up by name, with a larger one in landscape.
			i_btnScan = context.getResources().getIdentifier("barcode_icon_50x50", "drawable", context.getPackageName());
		} else {
			i_btnScan = context.getResources().getIdentifier("barcode_icon_30x30", "drawable", context.getPackageName());
		}
		
		 
		scanButton = new ImageButton(context);
		innerParams2.weight = 1;
		scanButton.setLayoutParams(innerParams2);
		scanButton.setImageResource(i_btnScan);
		scanButton.setBackgroundColor(Color.TRANSPARENT);

		scanButton.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
	
				// The field is cleared first, so a cancelled or failed scan leaves it empty; the
				// stored row index lets the activity's onActivityResult find this row.
				myedit.setText("");

				
				RRHolder.getInstance().iRowClicked = myROW;

				// check the camera permissions
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			    	// On API 23 and later without camera permission, only the request is made and
			    	// no scan starts here; a scan follows only if the grant reaches
			    	// onRequestPermissionsResult with code 22.
			    	if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			    		myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
			    	} else {
			    		ScanItem();
			    	}
			    } else {
		    		ScanItem();
			    }

			}
		});
		
		myedit = new EditText(context);
		myedit.setLayoutParams(innerParams4);			
		myedit.setText("");
		myedit.setWidth(ipx);
		myedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		myedit.setTextAppearance(context, R.style.input1_text_box);
		myedit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);			

		// With auto camera entry on, tapping the code field opens the scanner.
		if (autoTouchON.equals("Y")) {
			myedit.setOnClickListener(new View.OnClickListener() {
				
				
				public void onClick(View v) {
		
					// Same steps as the scan button's listener.
					myedit.setText("");
	
					
					RRHolder.getInstance().iRowClicked = myROW;
	
					// check the camera permissions
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				    	if (ContextCompat.checkSelfPermission(myACT, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				    		myACT.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
				    	} else {
				    		ScanItem();
				    	}
				    } else {
			    		ScanItem();
				    }
	
				}
			});
		
		}

		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			iSize = 150;
		} else {
			iSize = 100;
		}

		// The amount field is 100 dp wide in either orientation, e.g. 200 px at density 2.0.
		ipx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, res.getDisplayMetrics())).intValue();
		
		myedit2 = new EditText(context);
		myedit2.setLayoutParams(innerParams4);			
		myedit2.setWidth(ipx);
		// Starts at 0.00, which passes the screen's Double.valueOf check until the user edits it.
		myedit2.setText("0.00");
		myedit2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		myedit2.setTextAppearance(context, R.style.input1_text_box);
		myedit2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);			
		
		addView(myedit);
		addView(scanButton);		
		addView(myedit2);
		
	}
	
	
	/**
	 * Started from the host activity with request code 0, so the result goes to that activity's
	 * onActivityResult, which checks for 0.
	 */
	public void ScanItem() {
        Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
        QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
        myACT.startActivityForResult(QRDataIntent, 0);
	}
	
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CAMERA:
                // Only the first grant result is checked; an empty array, as when the prompt is
                // interrupted, starts no scan.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                ScanItem();
                }
                break;
        }
    }
	/**
	 * Writes a scan result into this row's code field; an exception, such as a null intent with
	 * RESULT_OK, clears the field instead.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		try {
			if (requestCode == 0) {
				if (resultCode == Activity.RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT");
					myedit.setText(contents);
	
				} else if (resultCode == Activity.RESULT_CANCELED) {
					myedit.setText("");
				}
			}
		} catch (Exception e) {
			myedit.setText("");

		}
	}	

	public void setCategoryTitle(String title) {
    	categoryTitle.setText(title);
    }

    public void checkCategory(){
    	check.setChecked(true);
    }

    public void unCheckCategory(){
    	check.setChecked(false);
    }
}
