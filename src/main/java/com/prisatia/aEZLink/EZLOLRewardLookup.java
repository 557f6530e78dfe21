/*
 * Lets the user look up a reward certificate by typing or scanning its number. Submitting, or a
 * successful scan, runs InfoDownLoadTask, which builds a verifyCertificate XML request from the
 * stored setup info, posts it to the web service off the UI thread, parses the
 * VerifyCertificateResult reply and shows it in a dialog. Scanning follows a
 * permission-then-CaptureActivity path using request codes 22 and 0. The dontResetOnResume flag
 * links onActivityResult with the onResume that follows a return from the scanner, so a scanned
 * number is not wiped. The number field is cleared again after a lookup that reports the
 * certificate as valid.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLRewardLookup extends EZActivity {

    // Root URL of our web service
    private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
    /**
     * Request code sent with the camera permission request and checked again in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_CAMERA = 22;


    Activity myACT;

    /**
     * Set only after a successful scan; Android calls onActivityResult before onResume, so the
     * flag is already set when the resume that follows arrives.
     */
    private boolean dontResetOnResume = false;
    @Override
    protected void onResume() {
        super.onResume();
        // The field is cleared on every resume except the one right after a scan; the flag is
        // reset straight away, so only that single resume is skipped.
        if (!dontResetOnResume) {
            ((EditText)findViewById(R.id.lolrewardlookup_rewardnumber)).setText("");
        }
        dontResetOnResume = false;

        // Records this screen's name in the shared RRHolder instance as the help page to show.
        RRHolder.getInstance().helpPageToShow = "EZLOLRewardLookup";

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lolrewardlookup);
        final SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);


        myACT = this;



        // The merchant ID comes from shared preferences and defaults to an empty string; the demo
        // view is shown only for the three IDs listed here and is hidden for any other.
        String sDemo = settings.getString("merchantID","");
        if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")) {
            findViewById(R.id.demo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.demo).setVisibility(View.GONE);
        }


        LinearLayout mylayout = (LinearLayout) findViewById(R.id.lolrewardlookup_layout);

        // Touching the layout background hides the keyboard; returning false leaves the touch
        // event unconsumed so it can still reach other handlers.
        mylayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {

                hideKeyboard(v);
                return false;
            }
        });

        ImageButton btnScanButton = (ImageButton) findViewById(R.id.lolrewardlookup_btnScan);
        btnScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission is needed only on Android 6.0 and later; if it is missing,
                // the scan waits for onRequestPermissionsResult.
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

        // The setting defaults to "N"; only the exact value "Y" makes tapping the number field
        // open the scanner instead of just focusing it.
        String autoCamera = settings.getString("merchSettingsAutoCameraEntryCertPromo","N");
        if (autoCamera.equals("Y")) {
            EditText myEdit = (EditText) findViewById(R.id.lolrewardlookup_rewardnumber);
            myEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

        View btnClearButton = findViewById(R.id.lolrewardlookup_btnClear);
        btnClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editRewardNumber = (EditText) findViewById(R.id.lolrewardlookup_rewardnumber);
                editRewardNumber.setText("");
            }
        });


        View btn = findViewById(R.id.lolrewardlookup_btnSubmit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editRewardNumber = (EditText) findViewById(R.id.lolrewardlookup_rewardnumber);
                String myLOLReward = editRewardNumber.getText().toString();
                boolean showError = false;
                String showErrorMessage = "";

                // Only a fully empty field is rejected, so a number of spaces passes this check.
                if (myLOLReward.equals("")) {
                    showError = true;
                    showErrorMessage = "Your must enter a reward certificate number.  Please try again.";
                }
                if (showError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(myACT);
                    builder.setMessage(showErrorMessage)
                            .setTitle("Missing Reward Number")
                            .setPositiveButton("OK", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    // An AsyncTask can run only once, so each submit creates a new task.
                    InfoDownLoadTask getDataInfo = new InfoDownLoadTask(myACT);
                    getDataInfo.execute(myLOLReward);
                }
            }
        });
    }

    public void ScanItem (){
        Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
        QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
        // Uses this activity's own startActivityForResult, so the result comes back to
        // onActivityResult below with request code 0.
        startActivityForResult(QRDataIntent, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA : {
                // Only the first grant result is checked, since one permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ScanItem();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The field is looked up before the try, so the catch block can still clear it.
        EditText myedit = (EditText) findViewById(R.id.lolrewardlookup_rewardnumber);
        try {
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    myedit.setText(contents);
                    // Set before the lookup so the onResume that follows this callback keeps the
                    // scanned number in the field.
                    dontResetOnResume = true;
                    // After a successful scan the lookup starts on its own, without the user
                    // pressing submit.
                    InfoDownLoadTask getDataInfo = new InfoDownLoadTask(this);
                    getDataInfo.execute(myedit.getText().toString());
                } else if (resultCode == RESULT_CANCELED) {
                    myedit.setText("");
                }
            }
        } catch (Exception e) {
            myedit.setText("");
        }
    }


    // Verifies a reward certificate with the web service in the background.
    private class InfoDownLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Spinner dialog created in onPreExecute and dismissed in onPostExecute, both on the UI
         * thread.
         */
        ProgressDialog mDialog;
        Activity activity;
        public InfoDownLoadTask(Activity activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            // Initialize a progress dialog
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage("Please wait...");
            // Non-cancelable, so the user cannot leave the spinner until the request finishes.
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }
        @Override
        protected String doInBackground(String... urls) {
            EZConnection myWebConn = new EZConnection();

            RRSetupInfo mySetupInfo = new RRSetupInfo();
            // Setup info is loaded from the activity on the background thread and fed into the XML
            // request with the reward number passed to execute.
            mySetupInfo.loadSetupInfo(activity);
            String myRewardNumber = urls[0];
            String myXML = EZMLGenerate.generateXMLForverifyCertificate(mySetupInfo,myRewardNumber);

            // This default text is returned unchanged when downloadUrl throws an IOException, and
            // it is then handed to the parser like any reply.
            String responseText = "Unable to retrieve web page. URL may be invalid.";
            try {
                responseText = myWebConn.downloadUrl(mUrl,myXML);
            } catch (IOException e) {

            }
            return responseText;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            try {
                // The spinner is dismissed before the result dialog is built, so both are never
                // shown together.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Any exception while parsing or showing the reply is caught here and reported
                // with a long toast instead.
                loadThisPage(result);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
            }
        }

        private void loadThisPage(String result) {
            String theResponseMSG = "";

            String certCertPromoEnterd = "";
            String certValid = "";
            String certDescription = "";

            String certExpirationDate = "";
            String certRedeemedDate = "";

            String certIssuedToName = "";
            String certIssuedToMemberNumber = "";

            String certInvalidResponse = "";


            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(result); // getting DOM element

            NodeList resultNodes = doc.getElementsByTagName("VerifyCertificateResult");
            // looping through all result nodes
            for (int i = 0; i < resultNodes.getLength(); i++) {
                Element resultElement = (Element) resultNodes.item(i);
                certCertPromoEnterd = parser.getValue(resultElement, "CertPromoEnterd");
                certValid = parser.getValue(resultElement, "Valid");
                certDescription = parser.getValue(resultElement, "Description");

                certExpirationDate = parser.getValue(resultElement, "ExpirationDate");
                certRedeemedDate = parser.getValue(resultElement, "RedeemedDate");

                certIssuedToName = parser.getValue(resultElement, "IssuedToName");
                certIssuedToMemberNumber = parser.getValue(resultElement, "IssuedToMemberNumber");

                certInvalidResponse = parser.getValue(resultElement, "InvalidResponse");

            }
            // A null redeemed date is replaced with the text "N/A" before the message is built.
            if (certRedeemedDate == null) {
                certRedeemedDate = "N/A";
            }

            String sShowTitle = "";
            boolean bShowError = false;

            // "T" builds the valid-certificate message, "F" shows the service's InvalidResponse
            // text, and any other value, including the empty string left when no result node was
            // found, shows a generic failure.
            if (certValid.equals("T")) {
                sShowTitle = "Reward Certificate Found";

                theResponseMSG =  theResponseMSG + String.format("Status:  VALID");

                // Each optional field is appended only when it is non-null and not the literal
                // text "(null)".
                if (certCertPromoEnterd != null) {
                    if (!certCertPromoEnterd.equals("(null)")) {
                        theResponseMSG = theResponseMSG + String.format("\nReward Number:  %s",certCertPromoEnterd);
                    }
                }
                if (certIssuedToMemberNumber != null) {
                    if (!certIssuedToMemberNumber.equals("(null)")) {
                        theResponseMSG = theResponseMSG + String.format("\nMember Number:  %s",certIssuedToMemberNumber);
                    }
                }
                if (certIssuedToName != null) {
                    if (!certIssuedToName.equals("(null)")) {
                        theResponseMSG = theResponseMSG + String.format("\nMember Name:  %s",certIssuedToName);
                    }
                }
                if (certExpirationDate != null) {
                    if (!certExpirationDate.equals("(null)")) {
                        theResponseMSG = theResponseMSG + String.format("\nExpiration Date:  %s",certExpirationDate);
                    }
                }
                if (certRedeemedDate != null) {
                    if (!certRedeemedDate.equals("(null)")) {
                        // A non-empty redeemed date also changes the title to mark the certificate
                        // as already redeemed.
                        if (!certRedeemedDate.equals("")) {
                            sShowTitle = "Already Redeemed - Reward Certificate Found";
                            theResponseMSG = theResponseMSG + String.format("\nDate Redeemed:  %s",certRedeemedDate);
                        }
                    }
                }
                if (certDescription != null) {
                    if (!certDescription.equals("(null)")) {
                        if (!certDescription.equals("")) {
                            theResponseMSG = theResponseMSG + String.format("\nCertificate Information:\n  %s",certDescription);
                        }
                    }
                }
            } else if (certValid.equals("F")) {
                // bShowError keeps the entered number in the field, so the user can correct it and
                // try again.
                bShowError = true;
                sShowTitle = "Reward Certificate Information";
                theResponseMSG =  theResponseMSG + String.format("Status:  %s",certInvalidResponse);
            } else {
                sShowTitle = "Not Successful";
                bShowError = true;
                theResponseMSG = theResponseMSG + "Unable to process request, please try again.";
            }
            // The field is cleared only on the "T" path; both error paths leave it intact.
            if (!bShowError) {
                EditText editRewardNumber = (EditText) findViewById(R.id.lolrewardlookup_rewardnumber);
                editRewardNumber.setText("");
            }
            // The dialog is built on the task's activity and shown for every outcome, with a
            // single OK button that just closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(theResponseMSG)
                    .setTitle(sShowTitle)
                    .setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }


}
