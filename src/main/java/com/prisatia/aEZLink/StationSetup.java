/*
 * Lets a station operator review and change the terminal's stored settings, then confirm them with
 * the server. onCreate loads RRSetupInfo and fills the labels, text fields and toggles from it. It
 * also wires buttons whose dialogs store keyboard and background codes in fields of the activity.
 * Submit runs a background task that posts the username and password and parses the
 * GetSettings2Result reply. On SUCCESS that task writes the server's IDs and flags, plus the
 * choices on screen, to shared preferences, then reloads and redraws the screen. A test button
 * runs a separate ping task, and a white-label image name in the reply starts a download that
 * saves the image into the app's external files folder.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The keyboard, camera and background choices live in the package fields below until a save. The
 * toggle states are not mirrored anywhere; the save step reads them straight from the ToggleButton
 * views.
 */
public class StationSetup extends EZActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById call below looks up views in this layout, so the content view must be
        // set before any of them run.
        setContentView(R.layout.setupchangesettings);

        getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
        // setup is a final local so the dialog builders inside the anonymous click listeners can
        // use it. myActivity is the field the tasks and the variable dialog use, and it is set
        // here before any button can start a task.
        final Activity setup = this;
        myActivity = this;

        // A fresh snapshot of the stored settings; every label and toggle filled below comes from
        // this object, not from later edits.
        RRSetupInfo mySetupInfo = new RRSetupInfo();
        mySetupInfo.loadSetupInfo(this);

        // Only the exact code "0" means Numeric. Any other stored value, for example "2", shows
        // Full Keyboard and sets myKeyboardType to "1", so the next successful save writes "1".
        if (mySetupInfo.merchSettingsKeyboard.equals("0")) {
            ((TextView) findViewById(R.id.setupchangesettings_txtkeyboard)).setText("Numeric");
            myKeyboardType = "0";
        } else {
            ((TextView) findViewById(R.id.setupchangesettings_txtkeyboard)).setText("Full Keyboard");
            myKeyboardType = "1";
        }

        // Codes "0", "1" and "2" map to Blue, White and Gray. Anything else, such as "5" or an
        // empty string, falls back to Blue and resets myBackgroundType to "0", so a later save
        // writes "0" rather than the unknown code.
        if (mySetupInfo.merchAppBackgroundColor.equals("0")) {
            ((TextView) findViewById(R.id.setupchangesettings_txtbkcolor)).setText("Blue");
            myBackgroundType = "0";
        } else if (mySetupInfo.merchAppBackgroundColor.equals("1")) {
            ((TextView) findViewById(R.id.setupchangesettings_txtbkcolor)).setText("White");
            myBackgroundType = "1";
        } else if (mySetupInfo.merchAppBackgroundColor.equals("2")) {
            ((TextView) findViewById(R.id.setupchangesettings_txtbkcolor)).setText("Gray");
            myBackgroundType = "2";
        } else {
            ((TextView) findViewById(R.id.setupchangesettings_txtbkcolor)).setText("Blue");
            myBackgroundType = "0";
        }

        ((TextView) findViewById(R.id.setupchangesettings_txtusername)).setText(mySetupInfo.merchantU);
        ((TextView) findViewById(R.id.setupchangesettings_txtPassword)).setText(mySetupInfo.merchantP);

        // Fills the ID labels and the compact variable line, and attaches the tap handler that
        // opens the detailed variable dialog.
        loadTermInfo(mySetupInfo);
        findViewById(R.id.setupchangesettings_layout).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch on the outer layout after the keyboard is
                // hidden, so the event goes no further.
                hideKeyboard(v);
                return true;
            }
        });

        findViewById(R.id.setupchangesettings_layout2).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The inner layout also hides the keyboard but returns false, so the touch still
                // continues to the view's normal handling.
                hideKeyboard(v);
                return false;
            }
        });

        ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolforceportrait)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle listener below does the same thing: flipping a switch drops focus
                // from the username and password fields. The new state is not recorded here; it is
                // read from the toggle when the settings are saved.
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_toggleMemView )).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_toggleCertView )).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_togglePromoView)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_toggleloltranreceipt)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolemail)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolmemadd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolmemmod)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });


        ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranhideemployeeid)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranhideproductcode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranautodecimal)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_toggletransingleline)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_togglecameraentry)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });
        ((ToggleButton) findViewById(R.id.setupchangesettings_togglecameraentrycertpromo)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cleartheFocus();
            }
        });

        // A stored flag turns its toggle on only when it equals exactly "Y"; "N", "y", an empty
        // string or any other text leaves it off. These calls run after the listeners are
        // attached, so any call that changes a toggle's state also runs cleartheFocus.
        if (mySetupInfo.tranHideEmployeeID.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranhideemployeeid)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranhideemployeeid)).setChecked(false);

        if (mySetupInfo.tranHideProductCode.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranhideproductcode)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranhideproductcode)).setChecked(false);

        if (mySetupInfo.tranAutoDecimal.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranautodecimal)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggletranautodecimal)).setChecked(false);

        if (mySetupInfo.tranSingleLine.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggletransingleline)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggletransingleline)).setChecked(false);

        if (mySetupInfo.merchSettingsLOLViewMem.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggleMemView)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggleMemView)).setChecked(false);

        if (mySetupInfo.merchSettingsLOLViewCert.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggleCertView)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggleCertView)).setChecked(false);

        if (mySetupInfo.merchSettingsLOLViewPromo.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglePromoView)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglePromoView)).setChecked(false);

        if (mySetupInfo.merchSettingsLOLMemAdd.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolmemadd)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolmemadd)).setChecked(false);

        if (mySetupInfo.merchSettingsLOLMemMod.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolmemmod)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolmemmod)).setChecked(false);

        if (mySetupInfo.merchSettingsLOLForcePortrait.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolforceportrait)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolforceportrait)).setChecked(false);

        if (mySetupInfo.merchSettingsLOLTranReceipt.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggleloltranreceipt)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_toggleloltranreceipt)).setChecked(false);

        if (mySetupInfo.merchSettingsLOLTranEmailAdd.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolemail)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglelolemail)).setChecked(false);

        if (mySetupInfo.merchSettingsAutoCameraEntry.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglecameraentry)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglecameraentry)).setChecked(false);

        if (mySetupInfo.merchSettingsAutoCameraEntryCertPromo.equals("Y"))
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglecameraentrycertpromo)).setChecked(true);
        else
            ((ToggleButton) findViewById(R.id.setupchangesettings_togglecameraentrycertpromo)).setChecked(false);


        // Opens a list dialog built from the member_inputtype array resource. Picking an item only
        // updates the label and myKeyboardType; nothing is stored until Submit succeeds.
        findViewById(R.id.setupchangessettings_btnkeyboard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(setup);
                builder.setTitle("How To Enter in Member Number");
                builder.setItems(R.array.member_inputtype, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped item: position 0 gives Numeric and
                        // code "0". Every other position gives Full Keyboard and code "1".
                        if (which == 0) {
                            ((TextView) findViewById(R.id.setupchangesettings_txtkeyboard)).setText("Numeric");
                            myKeyboardType = "0";
                        } else {
                            ((TextView) findViewById(R.id.setupchangesettings_txtkeyboard)).setText("Full Keyboard");
                            myKeyboardType = "1";
                        }

                    }
                });
                builder.create().show();
            }
        });


        findViewById(R.id.setupchangesettings_btnbkcolor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Focus is cleared before the dialog opens so neither credential field keeps the
                // cursor behind it.
                cleartheFocus();

                AlertDialog.Builder builder = new AlertDialog.Builder(setup);
                builder.setTitle("Change App Background Color");
                builder.setItems(R.array.background_color_c, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0, 1 and 2 give Blue, White and Gray with codes "0", "1" and
                        // "2". Any other position falls back to Blue and "0", matching the mapping
                        // used when the screen loads.
                        if (which == 0) {
                            ((TextView) findViewById(R.id.setupchangesettings_txtbkcolor)).setText("Blue");
                            myBackgroundType = "0";
                        } else if (which == 1) {
                            ((TextView) findViewById(R.id.setupchangesettings_txtbkcolor)).setText("White");
                            myBackgroundType = "1";
                        } else if (which == 2) {
                            ((TextView) findViewById(R.id.setupchangesettings_txtbkcolor)).setText("Gray");
                            myBackgroundType = "2";
                        } else {
                            ((TextView) findViewById(R.id.setupchangesettings_txtbkcolor)).setText("Blue");
                            myBackgroundType = "0";
                        }

                    }
                });
                builder.create().show();
            }
        });


        findViewById(R.id.setupchangesettings_btnSubmit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both credentials are trimmed before sending, so " abc " goes out as "abc". On
                // success the save step reads and trims the fields again rather than reusing these
                // locals.
                String merchantU = ((EditText) findViewById(R.id.setupchangesettings_txtusername)).getText().toString().trim();
                String merchantP = ((EditText) findViewById(R.id.setupchangesettings_txtPassword)).getText().toString().trim();

                // A new task is created on every tap because an AsyncTask instance can be executed
                // only once. params[0] carries the username and params[1] the password.
                InfoDownLoadTask_settings getDataInfo = new InfoDownLoadTask_settings(myActivity);
                getDataInfo.execute(merchantU, merchantP);
            }
        });


        findViewById(R.id.setupchangesettings_btnTestConn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ping task takes no parameters; its request is built entirely inside
                // doInBackground.
                AsyncTestConnection getDataInfo = new AsyncTestConnection(myActivity);
                getDataInfo.execute();
            }
        });

    }

    /**
     * Runs on every return to the screen and is also called directly after a successful save. That
     * way the demo view reflects the merchantID just written.
     */
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
        // With no stored merchantID the default "" matches none of the listed IDs, so the demo
        // view is hidden.
        String sDemo = settings.getString("merchantID", "");
        // The demo view is visible only for these three exact merchant ID strings; any other
        // value, including one with extra spaces, hides it.
        if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022"))
            findViewById(R.id.demo).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.demo).setVisibility(View.GONE);

        // Records this screen's name in the shared RRHolder instance every time the screen comes
        // to the front.
        RRHolder.getInstance().helpPageToShow="StationSetup";

    }


    /**
     * Default codes used until onCreate replaces them from stored settings or a dialog choice. All
     * three are written to preferences only by a successful save.
     */
    String myKeyboardType = "0";
    /**
     * Written to merchSettingsCamera on save. Within this class it keeps its "0" default because
     * no dialog here sets it.
     */
    String myCameraType = "0";
    String myBackgroundType = "0";

    /**
     * Shows the merchant, region, location, terminal and CRL values from the given info, then
     * builds the compact variable line. The method is called from onCreate and again after a save,
     * each time with a freshly loaded RRSetupInfo.
     */
    private void loadTermInfo(RRSetupInfo mySetupInfo) {
        ((TextView) findViewById(R.id.setupchangesettings_txtmerchid)).setText(mySetupInfo.merchantID);
        ((TextView) findViewById(R.id.setupchangesettings_txtregionid)).setText(mySetupInfo.merchantRegionID);
        ((TextView) findViewById(R.id.setupchangesettings_txtlocid)).setText(mySetupInfo.merchantLocationID);
        ((TextView) findViewById(R.id.setupchangesettings_txtttermid)).setText(mySetupInfo.merchantTermID);
        ((TextView) findViewById(R.id.setupchangesettings_txtloccrl)).setText(mySetupInfo.merchantLocCRL);


        // build variable line of stuff
        String vars = String.format("%s%s%s%s%s%s%s%s", mySetupInfo.downloaddate, mySetupInfo.oeAllowed, mySetupInfo.oeUsePhoneNumber, mySetupInfo.tranAutoDecimal,
                mySetupInfo.tranHideEmployeeID, mySetupInfo.tranHideProductCode, mySetupInfo.tranSingleLine, mySetupInfo.allowLoyalAdditionalMember);
        ((TextView) findViewById(R.id.setupchangesettings_variables)).setText(vars);
        // Effectively a final copy for the anonymous listener. Each call replaces the earlier
        // listener, so the dialog always shows the info from the latest call.
        final RRSetupInfo mySetupInfo2 = mySetupInfo;
        // Tapping the compact line opens a dialog that labels five of the values. That dialog
        // leaves out oeAllowed, oeUsePhoneNumber and allowLoyalAdditionalMember.
        findViewById(R.id.setupchangesettings_variables).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String vars2 = String.format("Last Refresh Date:  %s\nAuto Decimal:  %s\nHide Employee ID:  %s\nHide Product Code:  %s\nUse Single Line:  %s",
                        mySetupInfo2.downloaddate, mySetupInfo2.tranAutoDecimal, mySetupInfo2.tranHideEmployeeID, mySetupInfo2.tranHideProductCode, mySetupInfo2.tranSingleLine);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(myActivity);
                builder2.setMessage(vars2).setTitle("Station Variable Information").setPositiveButton("OK", null);
                AlertDialog dialog2 = builder2.create();
                dialog2.show();
            }
        });
    }


    void cleartheFocus() {
        // Clearing focus from both credential fields is what every toggle listener and the
        // background button rely on.
        findViewById(R.id.setupchangesettings_txtusername).clearFocus();
        findViewById(R.id.setupchangesettings_txtPassword).clearFocus();
    }

    /**
     * One endpoint shared by the settings task and the connection test, read once when the class
     * is initialised.
     */
    private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();
    /**
     * Set in onCreate and passed to each task as its owning activity for dialogs and view lookups.
     */
    private Activity myActivity;

    // Web connections
    private class InfoDownLoadTask_settings extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; non-cancelable, so the user
         * cannot dismiss it while the request runs.
         */
        ProgressDialog mDialog;
        Activity activity;

        public InfoDownLoadTask_settings(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage("Please wait...");
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Shown on the UI thread before doInBackground starts, so the screen is blocked from
            // the moment the request begins.
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            EZConnection myWebConn = new EZConnection();
            // The request body carries the trimmed username and password passed to execute.
            String myXML = EZMLGenerate.generateXMLForgetSettings2(params[0], params[1]);
            // If downloadUrl throws IOException, this fallback text is returned instead of an XML
            // reply. Parsing it cannot give a SUCCESS response, so nothing is saved.
            String myInfo = "Unable to retrieve information.";

            try {
                // Runs on the background thread. Exceptions other than IOException are not caught
                // here.
                myInfo = myWebConn.downloadUrl(mUrl, myXML);

            } catch (IOException e) {
            }
            return myInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is dismissed before parsing, so it closes even if loadThisPage
                // throws.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // Any exception from parsing, view lookups or saving ends up in the catch below
                // and shows a toast. Preference edits made before the failure are discarded,
                // because they persist only through the commit near the end of loadThisPage.
                loadThisPage(result);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Parses the reply and, only when sResponse is SUCCESS, saves server values and screen
         * choices in one editor. It then commits, reloads and redraws the screen, applies the
         * chosen background and shows a confirmation dialog.
         */
        private void loadThisPage(String result) {

            // Stays empty when the reply has no GetSettings2Result element, which makes the check
            // below fail and show the connection toast.
            String sResponse = "";

            // Service flags start as "N" so any flag the reply never sets is saved as disabled.
            String allowLoyalty = "N";
            String allowGiftCard = "N";
            String allowStoredRewards = "N";
            String allowProductCode = "N";
            String allowMultipleItems = "N";
            String allowLoyalAdditionalMember = "N";
            String corpID = "";
            String regionID = "";
            String locationID = "";
            String lTID = "";
            String crlAlias = "";
            String oeAllowed = "N";
            String oeUsePhoneNumber = "N";

            // White-label values start as "N" and empty, so a reply without them saves a
            // non-white-label setup.
            String isWhiteLabelMerchant = "N";
            String wl_image = "";
            String wl_supportemail = "";
            String wl_supportphone = "";
            String wl_website = "";


            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(result); // getting DOM element
            NodeList nl = doc.getElementsByTagName("GetSettings2Result");

            // Each matching element overwrites every local, so with several GetSettings2Result
            // elements only the last one's values are used.
            for (int i = 0; i < nl.getLength(); i++) {
                try {
                    Element e = (Element) nl.item(i);
                    sResponse = parser.getValue(e, "sResponse");
                    corpID = parser.getValue(e, "corpID");
                    regionID = parser.getValue(e, "regionID");
                    locationID = parser.getValue(e, "locID");
                    lTID = parser.getValue(e, "tTID");
                    crlAlias = parser.getValue(e, "lAlias");

                    oeAllowed = parser.getValue(e, "oeAllowed");
                    oeUsePhoneNumber = parser.getValue(e, "oeUsePhoneNumber");

                    allowLoyalty = parser.getValue(e, "AllowLoyalty");
                    allowGiftCard = parser.getValue(e, "AllowGiftCard");
                    allowStoredRewards = parser.getValue(e, "AllowStoredRewards");
                    allowProductCode = parser.getValue(e, "AllowProductCode");
                    allowMultipleItems = parser.getValue(e, "AllowMultipleItems");
                    allowLoyalAdditionalMember = parser.getValue(e, "AllowLoyalAdditionalMember");

                    // The white-label reads have their own try, so a failure here keeps the IDs
                    // and service flags already read. Any white-label field not yet read keeps its
                    // default.
                    try {
                        isWhiteLabelMerchant = parser.getValue(e, "wl_iswhitelabel");
                        wl_image = parser.getValue(e, "wl_image");
                        wl_supportemail = parser.getValue(e, "wl_supportemail");
                        wl_supportphone = parser.getValue(e, "wl_supportphone");
                        wl_website = parser.getValue(e, "wl_website");
                    } catch (Exception e2) {
                    }

                } catch (Exception e) {
                    // Any failure while reading the core fields forces a value other than SUCCESS,
                    // so the whole save is skipped for this reply.
                    sResponse = "sResponse";
                }
            }

            if (sResponse.equals("SUCCESS")) {

                // All writes below go through one editor and become visible only at commit, so a
                // thrown exception midway leaves stored settings unchanged.
                SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = settings.edit();

                prefEditor.putString("foundInfo", "Y");
                // Credentials are re-read from the fields at save time and trimmed, not taken from
                // the values sent with the request.
                prefEditor.putString("merchantU", ((EditText) findViewById(R.id.setupchangesettings_txtusername)).getText().toString().trim());
                prefEditor.putString("merchantP", ((EditText) findViewById(R.id.setupchangesettings_txtPassword)).getText().toString().trim());
                // Server IDs are trimmed before storing, so a reply value of " 123 " is saved as
                // "123".
                prefEditor.putString("merchantID", corpID.trim());
                prefEditor.putString("merchantRegionID", regionID.trim());
                prefEditor.putString("merchantLocationID", locationID.trim());
                prefEditor.putString("merchantTermID", lTID.trim());
                prefEditor.putString("merchantLocCRL", crlAlias.trim());

                // Only an exact "Y" marks a white-label merchant; "y" or an empty string takes the
                // else branch.
                if (isWhiteLabelMerchant.equals("Y")) {
                    prefEditor.putString("merchantwl_iswhitelabel", "Y");
                    prefEditor.putString("merchantwl_image", wl_image.trim());
                    prefEditor.putString("merchantwl_supportemail", wl_supportemail.trim());
                    prefEditor.putString("merchantwl_supportphone", wl_supportphone.trim());
                    prefEditor.putString("merchantwl_website", wl_website.trim());
                } else {
                    // Clearing the four locals makes the writes just below store empty strings and
                    // keeps the image download from starting.
                    wl_image = wl_supportemail = wl_supportphone = wl_website = "";
                    prefEditor.putString("merchantwl_iswhitelabel", "N");
                    prefEditor.putString("merchantwl_image", "");
                    prefEditor.putString("merchantwl_supportemail", "");
                    prefEditor.putString("merchantwl_supportphone", "");
                    prefEditor.putString("merchantwl_website", "");
                }

                prefEditor.putString("merchantwl_image", wl_image.trim());
                prefEditor.putString("merchantwl_supportemail", wl_supportemail.trim());
                prefEditor.putString("merchantwl_supportphone", wl_supportphone.trim());
                prefEditor.putString("merchantwl_website", wl_website.trim());

                // An image download starts only when a name is present, which can happen only in
                // the white-label branch above.
                if (!wl_image.equals("")) {
                    DownloadMerchImageAsyncTaskA doDownloadImageAsyncTask = new DownloadMerchImageAsyncTaskA(wl_image);
                    doDownloadImageAsyncTask.execute();
                }


                // Stamps the save time as twelve digits: four for the year, then two each for
                // month, day, hour on a 24-hour clock, and minute. This is the value loadTermInfo
                // later shows as the refresh date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                String currentDateandTime = sdf.format(new Date());

                prefEditor.putString("downloaddate", currentDateandTime);

                prefEditor.putString("oeAllowed", oeAllowed.trim());
                prefEditor.putString("oeUsePhoneNumber", oeUsePhoneNumber.trim());

                // These three codes come from the activity fields as last set by onCreate or a
                // dialog choice.
                prefEditor.putString("merchSettingsKeyboard", myKeyboardType);
                prefEditor.putString("merchSettingsCamera", myCameraType);
                prefEditor.putString("merchAppBackgroundColor", myBackgroundType);

                // Each toggle is saved as "Y" when checked and "N" otherwise, the same encoding
                // onCreate reads back.
                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_toggletranhideemployeeid)).isChecked())
                    prefEditor.putString("tranHideEmployeeID", "Y");
                else
                    prefEditor.putString("tranHideEmployeeID", "N");


                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_toggletranhideproductcode)).isChecked())
                    prefEditor.putString("tranHideProductCode", "Y");
                else
                    prefEditor.putString("tranHideProductCode", "N");

                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_toggletranautodecimal)).isChecked())
                    prefEditor.putString("tranAutoDecimal", "Y");
                else
                    prefEditor.putString("tranAutoDecimal", "N");

                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_toggletransingleline)).isChecked())
                    prefEditor.putString("tranSingleLine", "Y");
                else
                    prefEditor.putString("tranSingleLine", "N");


                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_toggleMemView )).isChecked())
                    prefEditor.putString("merchSettingsLOLViewMem", "Y");
                else
                    prefEditor.putString("merchSettingsLOLViewMem", "N");
                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_toggleCertView )).isChecked())
                    prefEditor.putString("merchSettingsLOLViewCert", "Y");
                else
                    prefEditor.putString("merchSettingsLOLViewCert", "N");
                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_togglePromoView)).isChecked())
                    prefEditor.putString("merchSettingsLOLViewPromo", "Y");
                else
                    prefEditor.putString("merchSettingsLOLViewPromo", "N");

                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_togglelolmemadd)).isChecked())
                    prefEditor.putString("merchSettingsLOLMemAdd", "Y");
                else
                    prefEditor.putString("merchSettingsLOLMemAdd", "N");
                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_togglelolmemmod)).isChecked())
                    prefEditor.putString("merchSettingsLOLMemMod", "Y");
                else
                    prefEditor.putString("merchSettingsLOLMemMod", "N");

                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_togglelolforceportrait)).isChecked())
                    prefEditor.putString("merchSettingsLOLForcePortrait", "Y");
                else
                    prefEditor.putString("merchSettingsLOLForcePortrait", "N");


                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_toggleloltranreceipt)).isChecked())
                    prefEditor.putString("merchSettingsLOLTranReceipt", "Y");
                else
                    prefEditor.putString("merchSettingsLOLTranReceipt", "N");
                if (((ToggleButton) activity.findViewById(R.id.setupchangesettings_togglelolemail)).isChecked())
                    prefEditor.putString("merchSettingsLOLTranEmailAdd", "Y");
                else
                    prefEditor.putString("merchSettingsLOLTranEmailAdd", "N");

                // The two camera-entry toggles use the same Y/N encoding, written inline.
                prefEditor.putString("merchSettingsAutoCameraEntry", ((ToggleButton) activity.findViewById(R.id.setupchangesettings_togglecameraentry)).isChecked() ? "Y" : "N");

                prefEditor.putString("merchSettingsAutoCameraEntryCertPromo", ((ToggleButton) activity.findViewById(R.id.setupchangesettings_togglecameraentrycertpromo)).isChecked() ? "Y" : "N");

                // Server flags are accepted only as exact "Y" or "N"; anything else, such as "y",
                // "true" or "", is stored as "N".
                if (allowLoyalty.equals("Y") || allowLoyalty.equals("N"))
                    prefEditor.putString("allowLoyalty", allowLoyalty);
                else
                    prefEditor.putString("allowLoyalty", "N");
                if (allowGiftCard.equals("Y") || allowGiftCard.equals("N"))
                    prefEditor.putString("allowGiftCard", allowGiftCard);
                else
                    prefEditor.putString("allowGiftCard", "N");
                if (allowStoredRewards.equals("Y") || allowStoredRewards.equals("N"))
                    prefEditor.putString("allowStoredRewards", allowStoredRewards);
                else
                    prefEditor.putString("allowStoredRewards", "N");

                if (allowProductCode.equals("Y") || allowProductCode.equals("N"))
                    prefEditor.putString("allowProductCode", allowProductCode);
                else
                    prefEditor.putString("allowProductCode", "N");
                if (allowMultipleItems.equals("Y") || allowMultipleItems.equals("N"))
                    prefEditor.putString("allowMultipleItems", allowMultipleItems);
                else
                    prefEditor.putString("allowMultipleItems", "N");

                if (allowLoyalAdditionalMember.equals("Y") || allowLoyalAdditionalMember.equals("N"))
                    prefEditor.putString("allowLoyalAdditionalMember", allowLoyalAdditionalMember);
                else
                    prefEditor.putString("allowLoyalAdditionalMember", "N");

                // commit writes synchronously on the UI thread, so the reload on the next lines
                // sees the new values.
                prefEditor.commit();

                // Reloads from preferences so the screen shows exactly what was stored, including
                // trimmed IDs and the new refresh stamp.
                RRSetupInfo mySetupInfo = new RRSetupInfo();
                mySetupInfo.loadSetupInfo(activity);

                // Redraws the IDs and variable line and replaces the variable-dialog listener with
                // one bound to the new info.
                loadTermInfo(mySetupInfo);

                // Called directly to re-check demo visibility against the merchantID just stored
                // and to set the help page name again.
                onResume();

                try {
                    // Background code "0" tries a drawable named screen_480x320. Code "1" sets
                    // white, "2" sets a light gray, and any other code leaves the layout
                    // transparent. Failures are swallowed so the confirmation dialog still
                    // appears.
                    if (myBackgroundType.equals("0")) {
                        findViewById(R.id.setupchangesettings_layout).setBackgroundColor(Color.TRANSPARENT);
                        int i_image = activity.getResources().getIdentifier(
                                "screen_480x320",
                                "drawable",
                                activity.getPackageName()
                        );
                        // getIdentifier returns 0 when no drawable has that name. In that case the
                        // layout stays transparent from the line above.
                        if (i_image != 0) {
                            findViewById(R.id.setupchangesettings_layout).setBackgroundResource(i_image);
                        }

                    } else if (myBackgroundType.equals("1"))
                        findViewById(R.id.setupchangesettings_layout).setBackgroundColor(Color.parseColor("#ffffff"));
                    else if (myBackgroundType.equals("2"))
                        findViewById(R.id.setupchangesettings_layout).setBackgroundColor(Color.parseColor("#F0F0F0"));
                    else
                        findViewById(R.id.setupchangesettings_layout).setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                }

                // Confirms the save; the OK button has no listener and just closes the dialog.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                builder2.setMessage("Your new settings have been saved to this device.\n\nGo back to Main EZLink Page to access Loyalty and Gift Card functionality.").setTitle("Your settings are saved.")
                        .setPositiveButton("OK", null);
                AlertDialog dialog2 = builder2.create();
                dialog2.show();

            } else {
                // Reached when no element matched or the response was anything but SUCCESS. Stored
                // settings are left as they were.
                Toast.makeText(getApplicationContext(), "Unable to connect.  Please check screen settings and try again", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Pings the same endpoint and reports success or failure as a toast. It changes no stored
     * settings or views.
     */
    private class AsyncTestConnection extends AsyncTask<String, Void, String> {
        ProgressDialog mDialog;
        Activity activity;

        public AsyncTestConnection(Activity activity) {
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
        protected String doInBackground(String... params) {
            EZConnection myWebConn = new EZConnection();
            // The ping request takes no user input; on IOException the fallback text is returned,
            // as in the settings task.
            String myXML = EZMLGenerate.generateXMLFortestConnection();
            String myInfo = "Unable to retrieve information.";

            try {
                myInfo = myWebConn.downloadUrl(mUrl, myXML);
            } catch (IOException e) {
            }
            return myInfo;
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

            String sResponse = "";

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(result); // getting DOM element
            // Only Pong2Response elements count; a reply with none leaves sResponse empty and
            // shows the failure toast.
            NodeList nl = doc.getElementsByTagName("Pong2Response");

            for (int i = 0; i < nl.getLength(); i++) {
                // Reset for each element so a failed read cannot carry over an earlier element's
                // value; the last element decides the result.
                sResponse = "";
                try {
                    Element e = (Element) nl.item(i);
                    sResponse = parser.getValue(e, "Pong2Result");
                } catch (Exception e) {
                }
            }
            // Only the exact text SUCCESS is treated as a working connection.
            if (sResponse.equals("SUCCESS")) {
                Toast.makeText(getApplicationContext(), "Successfully connected.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unable to connect, please try or check your internet connection.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Writes the bitmap as PNG to the app's external files folder under imageName, replacing any
     * existing file. It returns without writing when the resolved path falls outside that folder.
     */
    private void saveImageToLocalStore(Bitmap finalBitmap, String imageName) {
        // getExternalFilesDir may return null. The check below then measures against the canonical
        // form of an empty path, which is the process's working directory.
        File baseDir = getExternalFilesDir(null);
        File myFile = new File(baseDir, imageName);
        try {
            String basePath = (baseDir == null ? new File("") : baseDir).getCanonicalPath();
            String filePath = myFile.getCanonicalPath();
            // The prefix ends in a separator so a sibling folder cannot pass. With base
            // "/data/files", the prefix is "/data/files/", so "/data/filesX/a.png" fails while
            // "/data/files/a.png" passes. A name like "../a.png" resolves outside and is rejected.
            if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
                return;
        } catch (IOException e) {
            return;
        }
        // An existing file with this name is removed first; the stream below would overwrite it
        // either way.
        if (myFile.exists())
            myFile.delete();
        try (FileOutputStream out = new FileOutputStream(myFile)) {
            // PNG is lossless, so the quality argument of 100 does not change the output. Any
            // write failure is silently dropped and may leave a partial file.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
        }

    }

    /**
     * Downloads a white-label image by name off the UI thread and hands a decoded bitmap to
     * saveImageToLocalStore. The same name is used as the local file name.
     */
    private class DownloadMerchImageAsyncTaskA extends AsyncTask<String, Void, Bitmap> {

        String imageName = "";

        public DownloadMerchImageAsyncTaskA(String thisImageName) {
            imageName = thisImageName;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            // The address is the fixed base plus imageName as given, with no encoding. The execute
            // call passes no arguments, so urls is empty and the name from the constructor is used
            // instead.
            String fileEXTURL = "http://data.vendor-host.example/rrmemimages/wl/" + imageName;

            try {
                URL imageURL = new URL(fileEXTURL);
                try (InputStream imageStream = imageURL.openStream()) {
                    // decodeStream returns null when the data is not a decodable image, and that
                    // null flows to onPostExecute.
                    bitmap = BitmapFactory.decodeStream(imageStream);
                }
            } catch (IOException e) {
                // On an IOException the bitmap stays null and only a log line records the failure.
                Log.e("error", "Downloading Image Failed");
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Nothing is saved when the download or decode failed.
            if (result != null)
                saveImageToLocalStore(result, imageName);

        }
    }

}
