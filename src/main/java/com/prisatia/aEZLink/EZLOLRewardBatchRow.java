/*
 * Builds one table row that holds a numeric entry box and a barcode scan button. Pressing the
 * button, or tapping the box when autoTouchON is "Y", clears the box and stores this row's number
 * in RRHolder's iRowClicked. It then asks for the camera permission on Android 6.0 and later if
 * needed, or starts the ZXing CaptureActivity through the hosting Activity. The row never receives
 * results on its own: the host must forward onRequestPermissionsResult and onActivityResult to it,
 * and those write the scanned text into the box or clear it.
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

public class EZLOLRewardBatchRow extends TableRow {

    CheckBox check;
    /**
     * Request code sent with the camera permission request; onRequestPermissionsResult starts a
     * scan only when it is handed this same code back.
     */
    private final static int REQUEST_CAMERA = 22;
    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    TableRow.LayoutParams innerParams1 = new TableRow.LayoutParams(100, LayoutParams.WRAP_CONTENT);
    TableRow.LayoutParams innerParams2 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    TableRow.LayoutParams innerParams3 = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
    TableRow.LayoutParams innerParams4 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    TextView categoryTitle;
    Context mycontext1;
    Activity myACT;
    int myROW;
    ImageButton scanButton;
    EditText myedit;
    EditText myedit2;

    /**
     * The context must be an Activity, because it is cast to one below and a ClassCastException is
     * thrown otherwise; autoTouchON must be non-null, since equals is called on it.
     */
    public EZLOLRewardBatchRow(final Context context, int theRow, String autoTouchON) {
        super(context);
        // Not shown; the check methods write to it.
        check = new CheckBox(context);

        this.setLayoutParams(rowParams);
        this.setWeightSum(1f);
        myROW = theRow;
        mycontext1 = context;
        myACT = (Activity)context;
        Resources res = getResources();
        int iSize;
        // The entry box width depends on orientation, 250 dp in landscape and 140 dp in portrait,
        // and is converted to pixels with the display density; for example, 140 dp at density 2.0
        // gives 280 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            iSize = 250;
        } else {
            iSize = 140;
        }
        Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iSize, res.getDisplayMetrics());
        // intValue truncates the float pixel value toward zero.
        int ipx = px.intValue();

        int i_btnScan;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The icon is looked up by resource name at runtime; getIdentifier returns 0 when no
            // drawable has that name.
            i_btnScan = context.getResources().getIdentifier("barcode_icon_50x50", "drawable", context.getPackageName());
        } else {
            i_btnScan = context.getResources().getIdentifier("barcode_icon_30x30", "drawable", context.getPackageName());
        }

        scanButton = new ImageButton(context);
        innerParams2.weight = 1.0f;
        scanButton.setLayoutParams(innerParams4);
        scanButton.setImageResource(i_btnScan);
        scanButton.setBackgroundColor(Color.TRANSPARENT);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myedit is created later in the constructor, but this runs only on a click, so
                // the field is assigned by then; clearing first means a cancelled scan leaves the
                // box empty.
                myedit.setText("");
                RRHolder.getInstance().iRowClicked = myROW;
                // Runtime permission checks exist only from Android 6.0 (M); on older versions the
                // permission is granted at install, so the scan starts straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(myACT, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The request is asynchronous: the scan starts later only if the host
                        // activity passes the result to this row's onRequestPermissionsResult.
                        myACT.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    } else {
                        ScanItem();
                    }
                } else {
                    ScanItem();
                }
            }
        });


        myedit = new EditText(context);
        innerParams1.weight= 1.0f;
        myedit.setLayoutParams(innerParams4);
        myedit.setText("");
        myedit.setWidth(ipx);
        // Numeric input type shows a number keypad, although a scan can still write any text into
        // the box.
        myedit.setInputType(InputType.TYPE_CLASS_NUMBER);

        myedit.setTextAppearance(context, R.style.input1_text_box);
        // IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor from covering the row in
        // landscape.
        myedit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (autoTouchON.equals("Y")) {
            myedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myedit.setText("");
                    RRHolder.getInstance().iRowClicked = myROW;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(myACT, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            myACT.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
                        } else {
                            ScanItem();
                        }
                    } else {
                        ScanItem();
                    }
                }
            });
        }

        categoryTitle = new TextView(context);
        categoryTitle.setGravity(Gravity.CENTER);
        innerParams3.weight= 0.7f;
        categoryTitle.setLayoutParams(innerParams3);
        categoryTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);

        // Only the entry box and scan button are added, in that left-to-right order.
        this.addView(myedit);
        this.addView(scanButton);


    }

    /**
     * Launches through myACT, so the result goes to the Activity's onActivityResult with request
     * code 0, not to this view.
     */
    public void ScanItem (){
        Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
        QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
        myACT.startActivityForResult(QRDataIntent, 0);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA : {
                // Only the first entry of grantResults is checked, matching the single permission
                // requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ScanItem();
                }
                break;
            }
        }
    }

    /**
     * Request code 0 matches ScanItem; the SCAN_RESULT extra carries the decoded text, other
     * result codes leave the box unchanged, and any exception, such as a null intent, clears it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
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

    public void setCategoryTitle(String text){
        categoryTitle.setText(text);
    }

    public void checkCategory(){
        check.setChecked(true);
    }

    public void unCheckCategory(){
        check.setChecked(false);
    }
}
