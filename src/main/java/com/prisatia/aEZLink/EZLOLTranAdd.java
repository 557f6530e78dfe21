/*
 * Runs a loyalty transaction entry screen. The user enters a member number, an optional employee
 * ID, product-code/amount rows and certificate or promo codes, then submits them to the web
 * service. When the member number field loses focus, InfoDownLoadTask_memberinfo posts a lookup to
 * the same URL. Its reply fills a member panel with status, balance, address and tappable cert and
 * promo rows, and tapping one copies its code into the cert/promo table. Submit runs
 * InfoDownLoadTask, which reads both tables into transaction XML and, on SUCCESS, resets the
 * screen through ClearPage. The counters iRowPCAmount and iRowCertPromo are shared by the add-row
 * buttons, the fillers and the scan handler, and each must equal the child index of the last row
 * in its table.
 */
package com.prisatia.aEZLink;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EZLOLTranAdd extends EZActivity {

	/**
	 * Request code sent with the camera permission request; onRequestPermissionsResult matches it
	 * and starts the member number scan once the permission is granted.
	 */
	private final static int REQUEST_CAMERA = 22;
	private boolean dontResetOnResume = false;
	/**
	 * Set by onActivityResult when a member number comes back from the search screen. The next
	 * onResume moves focus off the member number field and then clears it.
	 */
	private boolean employeeIDFocus = false;
	/**
	 * Child index of the last product-code/amount row. Index 0 holds the header row, so this
	 * starts at 1, and the add-row handler increments it before adding so that
	 * getChildAt(iRowPCAmount) is always the newest row.
	 */
	int iRowPCAmount = 0;
	/**
	 * Child index of the last cert/promo row. That table has no header, so it starts at 0.
	 * addCertLineLineCert and the promo row taps fill this row when it is blank, and otherwise
	 * append a row and increment this counter.
	 */
	int iRowCertPromo = 0;
	/**
	 * Member number the last lookup was started for. getMemberInfo skips a lookup while the field
	 * still holds this value unless it is forced, and every path that clears the field also resets
	 * this to empty.
	 */
	private String theLastMemberNumberLookup = "";
	/**
	 * "Y" when at least one of the member, cert or promo panels is enabled in settings; the member
	 * number focus listener only starts a lookup while this is "Y".
	 */
	public String gettheMemberInformation = "Y";
	/**
	 * Email typed into the add-email dialog. When it is not blank, submission sends it and sets
	 * emailOut to "Y". It is reset by a new lookup, by Cancel in the dialog and by ClearPage.
	 */
	public String addMemberEmail = "";
	/**
	 * Read once in onCreate, defaulting to "N", and passed to every EZLOLTranCertPromoRow created
	 * on this screen.
	 */
	public String certPromoAutoCamera = "N";
	/**
	 * Setup loaded in onCreate and read by doHideShow, AddPCAmountRowInit and the member reply
	 * handler; both background tasks load their own copy inside doInBackground instead.
	 */
	private RRSetupInfo mySetupInfo = new RRSetupInfo();
	/**
	 * Endpoint that both the member lookup and the transaction submission post their XML to.
	 */
	private static final String mUrl = EZConstants.StringConstant.EZ_URL.value();

	/**
	 * Holds this activity, set first in onCreate, so listeners and inner tasks can use it as a
	 * context and for view lookups.
	 */
	private Activity myACT;
	/**
	 * Product-code/amount table, captured by AddPCAmountRowInit; ClearPage empties it before
	 * rebuilding.
	 */
	TableLayout tl;
	/**
	 * Cert/promo table captured in onCreate; addCertLineLineCert and the promo row taps read its
	 * last row through iRowCertPromo.
	 */
	TableLayout tl_certpromo;
	/**
	 * Add-email button; it is hidden once the dialog accepts a non-blank email.
	 */
	private Button button;
	/**
	 * The no-receipt label, which the email dialog reuses to display the entered address.
	 */
	private TextView result;
	final Context context = this;
	
	
	/**
	 * Set true just before the edit-member or banked-offers screen opens; the next onResume then
	 * forces a fresh lookup and clears the flag.
	 */
	private boolean refreshMemberData = false;
	
	@Override
	 protected void onResume() 
	 {
		super.onResume();
		if (!dontResetOnResume)
		{
		}
		
		// A cert chosen on another screen arrives through the SpendBankedToRedeemed singleton. Its
		// flag and value are reset before the cert is added, so a later resume does not add the
		// same cert again.
		if (SpendBankedToRedeemed.getInstance().needToAdd.equals("Y"))
		{
			String sCertNumber = SpendBankedToRedeemed.getInstance().certToAdd;
			SpendBankedToRedeemed.getInstance().needToAdd = "N";
			SpendBankedToRedeemed.getInstance().certToAdd = "";
			addCertLineLineCert(sCertNumber);
		}
		
		// The Submit click handler disables the button while a submission runs; each resume makes
		// it clickable again.
		myACT.findViewById(R.id.loltranadd_btnSubmit).setClickable(true);
		
		doHideShow();
		
		// Moves focus after a member number came back from the search screen. It goes to the
		// employee ID field when that is shown, otherwise to whatever view focusSearch finds below
		// the member number.
		if (employeeIDFocus)
		{	
			if (myACT.findViewById(R.id.loltranadd__employeeid).isShown())
			{
				findViewById(R.id.loltranadd__employeeid).requestFocus();
			}
			else
			{
				// focusSearch can return null when no view lies below; the resulting exception is
				// swallowed and focus stays where it was.
				try
				{
					View nextField = myACT.findViewById(R.id.loltranadd_membernumber).focusSearch(View.FOCUS_DOWN);
					nextField.requestFocus();
				}
				catch (Exception ex)
				{}				
			}
		}
		// Both flags are one-shot and act only on the resume right after they were set.
		employeeIDFocus = false;
		dontResetOnResume = false;
		
		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		// Recomputed on every resume from the same three settings. Each defaults to "Y", so
		// lookups stop only when all three are "N".
		if (
				(settings.getString("merchSettingsLOLViewMem", "Y").equals("Y")) 
				||		(settings.getString("merchSettingsLOLViewCert", "Y").equals("Y")) 
				||		(settings.getString("merchSettingsLOLViewPromo", "Y").equals("Y")) 
			 )
		{
			gettheMemberInformation = "Y";
		}
		else
		{
			gettheMemberInformation = "N";			
		}

		// Key stored in the RRHolder singleton naming the help page for this screen.
		RRHolder.getInstance().helpPageToShow = "EZLOLTranAdd";
		
		
    	// forceRepull bypasses the same-number check in getMemberInfo, so details edited on the
    	// screen just closed are fetched again.
    	if(refreshMemberData) {
    		getMemberInfo(this,true);
    	}
		refreshMemberData = false;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		myACT = this;
		setContentView(R.layout.loltranadd2);

		// Screens with density below 1.0 get a wider member number field; other screens change
		// width only in wide landscape.
		Float density = getResources().getDisplayMetrics().density;
        
		mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(myACT);
		
		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);

		if (mySetupInfo.isDemoMerchant())
        {
        	findViewById(R.id.demo).setVisibility(View.VISIBLE);
        }
        else
        {
        	findViewById(R.id.demo).setVisibility(View.GONE);
        }
        
        // Example at density 0.75: 250dp becomes 187.5 px, truncated to 187, then times 1.5 gives
        // 280 px. On a landscape screen at least 1024dp wide it becomes 400dp instead, which is
        // 300 px.
        if (density < 1.0)
        {
        	EditText myEd = ((EditText) findViewById(R.id.loltranadd_membernumber));
		    Resources res = getResources();
		    Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, res.getDisplayMetrics());
		    int ipx = px.intValue();
		    ipx = (int)( ipx * 1.5);
			if (myACT.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
	        	if (myACT.getResources().getConfiguration().screenWidthDp >= 1024)
	        	{
	    		    ipx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, res.getDisplayMetrics()));
	        	}
			}			 
		    myEd.setWidth(ipx);              
        }
        else
        {
        	 Resources res = getResources();
        	 Float px = 0f;
        	 
        	px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 225, res.getDisplayMetrics());
        	
        			
        			// Only landscape screens at least 1024dp wide resize here. The member number
        			// and employee ID fields both get 400dp, which is 800 px at density 2.
        			if (myACT.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        			{
        	        	if (myACT.getResources().getConfiguration().screenWidthDp >= 1024)
        	        	{
        	        	    px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, res.getDisplayMetrics());
        	        	    ((EditText) findViewById(R.id.loltranadd_membernumber)).setWidth(px.intValue());
        	        	    ((EditText) findViewById(R.id.loltranadd__employeeid)).setWidth(px.intValue());
        	        	}
        			}
        			
        }

        // For forced-portrait setups on large or extra-large screens, portlay1 and the member info
        // label take the full screen width and the portlay0 frame takes twice that, e.g. 1600 px
        // on an 800 px screen. A missing view or a different layout params type throws, and the
        // catch leaves the layout as inflated.
        if (mySetupInfo.merchSettingsLOLForcePortrait.equals("Y"))
        {
        	// Masks out the screen size bits and compares them against LARGE, so extra-large
        	// screens pass too.
        	if ((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) 
        	{
        		if ((findViewById(R.id.loltranadd2_portlay1) != null))
        		{
		        	try
		            {
			        	  DisplayMetrics metrics = getResources().getDisplayMetrics();
			        	  
			        	  LinearLayout.LayoutParams mylayout1 = (LinearLayout.LayoutParams) findViewById(R.id.loltranadd2_portlay1).getLayoutParams();
			        	  mylayout1.width = metrics.widthPixels;
		            	  findViewById(R.id.loltranadd2_portlay1).setLayoutParams(mylayout1);

			        	  LinearLayout.LayoutParams mylayout2 = (LinearLayout.LayoutParams) findViewById(R.id.loltranadd2_portlay1).getLayoutParams();
			        	  mylayout2.width = metrics.widthPixels;
		            	  findViewById(R.id.loltranadd2_portlay1).setLayoutParams(mylayout2);

		            	  FrameLayout.LayoutParams mylayout0 = (FrameLayout.LayoutParams) findViewById(R.id.loltranadd2_portlay0).getLayoutParams();
			        	  mylayout0.width = metrics.widthPixels * 2;
		            	  findViewById(R.id.loltranadd2_portlay0).setLayoutParams(mylayout0);
		            	  
		            	  ViewGroup.LayoutParams mylayoutX = findViewById(R.id.loltranadd2_lblmemberinfo).getLayoutParams();
		            	  mylayoutX.width = metrics.widthPixels;
		            	  findViewById(R.id.loltranadd2_lblmemberinfo).setLayoutParams(mylayoutX);
		            	  
		            }
		            catch(Exception e)
		            {}
        		}
        	}
        }
        
        // Email controls and the member panel start hidden; the member lookup reply shows
        // whichever of them apply.
        findViewById(R.id.loltranadd_btnAddEmail).setVisibility(View.GONE);
        findViewById(R.id.loltranadd_emailreceipt).setVisibility(View.GONE);
        findViewById(R.id.loltranadd_emailnoreceipt).setVisibility(View.GONE);
		((CheckBox)findViewById(R.id.loltranadd_emailreceipt)).setChecked(false);
        
        addMemberEmail = "";
        theLastMemberNumberLookup = "";
        findViewById(R.id.loltranadd_layoutmemberinfo).setVisibility(View.GONE);
		// Single-line mode hides both add-row buttons, so each table keeps exactly one entry row.
		if (mySetupInfo.tranSingleLine.equals("Y"))
		{
			findViewById(R.id.loltranadd_pcamounttable_addrow).setVisibility(View.GONE);
			findViewById(R.id.loltranadd_certpromotable_addrow).setVisibility(View.GONE);
		}
		certPromoAutoCamera = settings.getString("merchSettingsAutoCameraEntryCertPromo", "N");

		// The field is set here and again in every onResume, and the focus listener below reads it.
		if (
			(settings.getString("merchSettingsLOLViewMem", "Y").equals("Y")) 
		||		(settings.getString("merchSettingsLOLViewCert", "Y").equals("Y")) 
		||		(settings.getString("merchSettingsLOLViewPromo", "Y").equals("Y")) 
		 )
		{
			gettheMemberInformation = "Y";
		}
		else
		{
			gettheMemberInformation = "N";			
		}
		

		// Keyboard setting "1" allows free text without suggestions; any other value, including
		// the default "0", limits the field to digits.
		if (settings.getString("merchSettingsKeyboard", "0").equals("1"))
		{
			((EditText) findViewById(R.id.loltranadd_membernumber)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		else
		{
			((EditText) findViewById(R.id.loltranadd_membernumber)).setInputType(InputType.TYPE_CLASS_NUMBER);			
		}
		
		
		// Opens the member search for a result. onActivityResult recognises the reply by its
		// memberNumbertoUse extra, not by request code 1.
		findViewById(R.id.loltranadd_memsearch).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intentAdd = new Intent(myACT, EZLOLMemLookup.class);
				startActivityForResult(intentAdd, 1);
			}
		});		

		
		findViewById(R.id.loltranadd_gomember).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intentAdd = new Intent(myACT, EZLOLNav1.class);
				startActivity(intentAdd);
			}
		});		

		findViewById(R.id.loltranadd_gorewards).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intentAdd = new Intent(myACT, EZLOLNav2.class);
				startActivity(intentAdd);
			}
		});		


		
        // Builds both tables fresh: the product table gets its header plus row 1, and the
        // cert/promo table gets row 0.
        AddPCAmountRowInit(myACT);
    	iRowCertPromo = 0;
    	tl_certpromo = (TableLayout)findViewById(R.id.loltranadd_certpromotable);
    	EZLOLTranCertPromoRow certPromoRow = new EZLOLTranCertPromoRow(this, iRowCertPromo, certPromoAutoCamera);
    	certPromoRow.setCategoryTitle("");
		// In single-line mode, the Done key on the only cert/promo field asks for confirmation and
		// then submits directly. Returning false lets the keyboard's default Done handling still
		// run.
		if (mySetupInfo.tranSingleLine.equals("Y"))
		{
			EditText et = (EditText)certPromoRow.getChildAt(0);
			
			et.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					AlertDialog.Builder builder2 = new AlertDialog.Builder(myACT);
					builder2.setMessage("Submit Transaction Now?")
					       .setTitle("Submit Transaction")
					  .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.cancel();
					        	   Toast.makeText(myACT, "Submitting the transaction", Toast.LENGTH_LONG).show();
				  					InfoDownLoadTask getDataInfo = new InfoDownLoadTask();
									getDataInfo.execute();
					           }
					       })
					       .setCancelable(false)
					  .setNegativeButton("Do Not Submit Yet", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					
					AlertDialog dialog2 = builder2.create();
					dialog2.show();

					
				} 
				
				return false;
			}
			}
			
			);
		}
    	
		
    	tl_certpromo.addView(certPromoRow);
        
        // Tapping on an empty part of these layouts hides the soft keyboard.
        findViewById(R.id.loltranadd_layoutmemberinfo).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View view, MotionEvent ev) {
	                EZLOLTranAdd.this.hideKeyboard(view);
	                // Return false so other touch event will still be
	                // dispatched
	                return false;
	            }
	        });
        
        findViewById(R.id.loltranadd_layoutmemberinfo).post(new Runnable() {
			
			@Override
			public void run() {
			}
		});
        
        findViewById(R.id.loltranadd_layout2).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View view, MotionEvent ev) {
	                EZLOLTranAdd.this.hideKeyboard(view);
	                // Return false so other touch event will still be
	                // dispatched
	                return false;
	            }
	        });
		
        findViewById(R.id.loltranadd_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                EZLOLTranAdd.this.hideKeyboard(view);
                // Return false so other touch event will still be
                // dispatched
                return false;
            }
        });
        
        findViewById(R.id.loltranadd_layout2).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                EZLOLTranAdd.this.hideKeyboard(view);
                // Return false so other touch event will still be
                // dispatched
                return false;
            }
        });
		
		
		// On Android 6.0 and later, a missing camera permission is requested first and the scan
		// starts from onRequestPermissionsResult once it is granted; older versions scan at once.
		final ImageButton btnScanButton = (ImageButton) findViewById(R.id.loltranadd_btnScan);
		btnScanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				    if (ContextCompat.checkSelfPermission(myACT,
				            Manifest.permission.CAMERA) !=
				                    PackageManager.PERMISSION_GRANTED) {

				        // No explanation needed; request the permission
				        myACT.requestPermissions(
				                new String[]{Manifest.permission.CAMERA},
				                REQUEST_CAMERA);

				    } else {
						ScanMemberNumber();
				    }
				} else {
					ScanMemberNumber();
				}

			}
		});		
		
		findViewById(R.id.loltranadd_btnClear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClearPage(myACT);
			}
		});		
		
		
		// Increments first, so the new row's child index equals the counter. The header sits at
		// index 0, so the first click makes the counter 2 and focuses child 2.
		findViewById(R.id.loltranadd_pcamounttable_addrow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
            	iRowPCAmount++;
            	TableLayout tl = (TableLayout)findViewById(R.id.loltranadd_pcamounttable);
    			EZLOLTranPCAmountRow categoryRow = new EZLOLTranPCAmountRow(myACT, iRowPCAmount);
    			categoryRow.setCategoryTitle("");
            	tl.addView(categoryRow);
            	
            	
        		TableRow tr = (TableRow)tl.getChildAt(iRowPCAmount);
        		EditText et = (EditText)tr.getChildAt(0);
        		et.requestFocus();
			}
		});		
		
		
		
		
		// Same pattern without a header row: the first click makes the counter 1 and focuses child
		// 1.
		findViewById(R.id.loltranadd_certpromotable_addrow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
            	iRowCertPromo++;
            	TableLayout tl_certpromo = (TableLayout)findViewById(R.id.loltranadd_certpromotable);
    			EZLOLTranCertPromoRow certPromoRow = new EZLOLTranCertPromoRow(myACT, iRowCertPromo, certPromoAutoCamera);
    			certPromoRow.setCategoryTitle("");
            	tl_certpromo.addView(certPromoRow);
            	
        		TableRow tr = (TableRow)tl_certpromo.getChildAt(iRowCertPromo);
        		EditText et = (EditText)tr.getChildAt(0);
        		et.requestFocus();
			}
		});		
		
		
		
		
		// The button stays unclickable until the submission task's finally block or the next
		// onResume turns it back on.
		findViewById(R.id.loltranadd_btnSubmit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				findViewById(R.id.loltranadd_btnSubmit).setClickable(false);
				InfoDownLoadTask getDataInfo = new InfoDownLoadTask();
				getDataInfo.execute();
			}
		});		
		
		
		EditText txtEdit = (EditText)findViewById(R.id.loltranadd_membernumber);
		// A lookup fires when the member number field loses focus, not on each keystroke;
		// getMemberInfo then decides whether a request is needed.
		txtEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					if (gettheMemberInformation.equals("Y"))
					{
						getMemberInfo(myACT,false);
					}
				}
				
				
				
			}
		} );		
		
        
		
		
		
		
		button = (Button) findViewById(R.id.loltranadd_btnAddEmail);
		result = (TextView) findViewById(R.id.loltranadd_emailnoreceipt);
		
		// Prompts for an email for members who have none on record; the value is only stored here
		// and is sent with the next submission.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.singleprompt, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);

				// set prompt view to alertdialog builder
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);

				// set dialog message
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Blank or whitespace-only input clears addMemberEmail and
										// leaves the add button visible; non-blank input is
										// trimmed, shown and stored.
										if (!userInput.getText().toString()
												.trim().equals(""))
										{
											result.setText("Email:  "
												+ userInput.getText().toString().trim());
											result.setVisibility(View.VISIBLE);
										    button.setVisibility(View.GONE);
											addMemberEmail = userInput.getText().toString().trim();
										}
										else
											addMemberEmail = "";

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										addMemberEmail = "";

									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			}
		});		
		
		
        // With auto-camera entry on, tapping the member number field starts the scanner, using the
        // same permission check as the scan button.
        if (settings.getString("merchSettingsAutoCameraEntry", "N").equals("Y"))  
        {
			findViewById(R.id.loltranadd_membernumber).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
    			{
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    				    if (ContextCompat.checkSelfPermission(myACT,
    				            Manifest.permission.CAMERA) !=
    				                    PackageManager.PERMISSION_GRANTED) {

    				        // No explanation needed; request the permission
    				        myACT.requestPermissions(
    				                new String[]{Manifest.permission.CAMERA},
    				                REQUEST_CAMERA);

    				    } else {
    						ScanMemberNumber();
    				    }
    				} else {
    					ScanMemberNumber();
    				}
    			}
    		});		
    	}
	}
	
	/**
	 * Tags RRHolder so onActivityResult treats the scan as a member number rather than a table
	 * row, then launches the scanner with request code 0. onActivityResult only reads SCAN_RESULT
	 * for that request code.
	 */
	public void ScanMemberNumber ()
	{
		RRHolder.getInstance().addTranClicked = "ezloltranaddmembernumber";
		RRHolder.getInstance().addTranRowClicked = 0;
		Intent QRDataIntent = new Intent(myACT, CaptureActivity.class);
		QRDataIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(QRDataIntent, 0);
	}

	/**
	 * Handles only REQUEST_CAMERA. An empty grant array means the request was cancelled; when the
	 * camera is granted, the scan the user asked for starts.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case REQUEST_CAMERA: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	                ScanMemberNumber();

	            }
	        }
	    }
	}	
	/**
	 * Handles three cases. An empty field clears the cert and promo lists, hides the panel and
	 * email controls and forgets the last number. A new number or forceRepull clears the lists,
	 * resets the email state and starts a lookup. The same number without a force does nothing, so
	 * leaving a field that still reads "12345" twice sends only one request.
	 */
	public void getMemberInfo(Activity myACT, boolean forceRepull)
	{
		String myCurrentMemberNumber = ((EditText) myACT.findViewById(R.id.loltranadd_membernumber)).getText().toString().trim();
		
		if (myCurrentMemberNumber.equals(""))
		{
			((TableLayout)myACT.findViewById(R.id.loltranadd_membercertstable)).removeAllViews();
			((TableLayout)myACT.findViewById(R.id.loltranadd_memberpromostable)).removeAllViews();
			findViewById(R.id.loltranadd_layoutmemberinfo).setVisibility(View.GONE);
			myACT.findViewById(R.id.loltranadd_emailreceipt).setVisibility(View.GONE);
			myACT.findViewById(R.id.loltranadd_emailnoreceipt).setVisibility(View.GONE);
			theLastMemberNumberLookup = "";
		}
		else if (!theLastMemberNumberLookup.equals(myCurrentMemberNumber) || forceRepull)
		{
			((TableLayout)myACT.findViewById(R.id.loltranadd_membercertstable)).removeAllViews();
			((TableLayout)myACT.findViewById(R.id.loltranadd_memberpromostable)).removeAllViews();
			// Recorded before the request is sent, so further focus changes while it runs do not
			// start a second lookup for the same number.
			theLastMemberNumberLookup = myCurrentMemberNumber;
			findViewById(R.id.loltranadd_layoutmemberinfo).setVisibility(View.GONE);
			myACT.findViewById(R.id.loltranadd_emailreceipt).setVisibility(View.GONE);
			myACT.findViewById(R.id.loltranadd_emailnoreceipt).setVisibility(View.GONE);
			((CheckBox)myACT.findViewById(R.id.loltranadd_emailreceipt)).setChecked(false);
			addMemberEmail = "";
			
			String theMemberNumber = ((EditText) myACT.findViewById(R.id.loltranadd_membernumber)).getText().toString().trim();
			InfoDownLoadTask_memberinfo getDataInfo = new InfoDownLoadTask_memberinfo(theMemberNumber);
			getDataInfo.execute();
		}
	}
	
	/**
	 * Posts a GetMT request for one member number and turns the reply into the member panel. The
	 * "getting info" message shows while the request runs.
	 */
	private class InfoDownLoadTask_memberinfo extends AsyncTask<String, Void, String> 
	{
		String theMemberNumber="";
		
		public InfoDownLoadTask_memberinfo(String checkMemberNumber)
		{
			theMemberNumber = checkMemberNumber;
		}

		@Override
		protected void onPreExecute() 
		{
			myACT.findViewById(R.id.loltranadd_layoutmemberinfo).setVisibility(View.GONE);
			myACT.findViewById(R.id.loltranadd_memberinfogetmsg).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... urls) 
		{
			// Loads a separate setup copy on the background thread to build the request XML.
			EZConnection myWebConn = new EZConnection();
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(myACT);
			
			String myXML = EZMLGenerate.generateXMLForGetMT(mySetupInfo, 
															theMemberNumber
															);
		     
			// On IOException, s keeps this placeholder text. It holds no GetMTResult element, so
			// the reply ends in the error toast or throws into onPostExecute's catch.
			String s = "Unable to retrieve web page. URL may be invalid.";
		     try {
		      s = myWebConn.downloadUrl(mUrl,myXML);
		     } catch (IOException e) { }
		    
		     return s;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// Any exception while parsing the reply or filling views ends here and shows one
			// generic toast.
			try
			{
				myACT.findViewById(R.id.loltranadd_memberinfogetmsg).setVisibility(View.GONE);
				loadThisPage(result);
			}
			catch (Exception e)
	    	{
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
	    	}
		}

		/**
		 * Parses the reply into a tag-to-text map taken from the children of GetMTResult. An empty
		 * sResponse shows a generic error and SUCCESS fills the panel. Any other response shows
		 * "Unable to find matching member information".
		 */
		private void loadThisPage(String result) 
		{
			boolean bShowError = false;
			RRHash<String, String> map = new RRHash<String, String>();
			String responseMessage = "";		
		     
			((TableLayout)myACT.findViewById(R.id.loltranadd_membercertstable)).removeAllViews();
			((TableLayout)myACT.findViewById(R.id.loltranadd_memberpromostable)).removeAllViews();
			
			SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);

			
			((TextView) myACT.findViewById(R.id.lbltranadd2_btnbankedoffers)).setText(String.format("Banked Offers"));
			myACT.findViewById(R.id.lbltranadd2_btnbankedoffers).setVisibility(View.GONE);

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);
			
			NodeList nl = doc.getElementsByTagName("GetMTResult");
			
			// With several GetMTResult elements, each one overwrites sResponse and any keys it
			// shares with earlier ones, so the last one wins.
			for (int i = 0; i < nl.getLength(); i++) 
			{
				Element e = (Element) nl.item(i);
				responseMessage = parser.getValue(e, "sResponse"); 
				
				NodeList nl2 = e.getChildNodes();
				for (int i2 = 0; i2 < nl2.getLength(); i2++) 
				{
			         Element e2 = (Element) nl2.item(i2);
			         map.put(e2.getTagName(), parser.getValue(e, e2.getTagName()));
				}
			}
		     
			if (responseMessage == null)
		          responseMessage = "";
		    
		     
		    // The edit-member button is hidden first and shown again only on SUCCESS while member
		    // modification is enabled.
		    if ((myACT.findViewById(R.id.loltranadd2_editmember) != null))
		     	myACT.findViewById(R.id.loltranadd2_editmember).setVisibility(View.GONE);

		     
		     if (responseMessage.equals(""))
		     {
					bShowError = true;
					responseMessage = "Unable to process you request at this time.";
		     }
		     else if (responseMessage.equals("SUCCESS"))
		     {
		    	 	// Final so the edit and banked-offers listeners below can capture it.
		    	 	final String memberNumberToUse = (map.get("sMemberNumbertoUse")).trim();
			     	
		    	 	if ((myACT.findViewById(R.id.loltranadd2_editmember) != null))
		    	 	{
		    	 		if (mySetupInfo.merchSettingsLOLMemMod.equals("Y"))
		    	 		{
		    	 			myACT.findViewById(R.id.loltranadd2_editmember).setVisibility(View.VISIBLE);
							myACT.findViewById(R.id.loltranadd2_editmember).setOnClickListener(new OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									refreshMemberData = true;
									Intent intent = new Intent(myACT, EZLOLMemEdit.class);
									intent.putExtra("memberNumbertoUse", memberNumberToUse);
									startActivity(intent);
								}
							});

		    	 		}
		    	 		else
		    	 		{
		    	 			myACT.findViewById(R.id.loltranadd2_editmember).setVisibility(View.GONE);
		    	 		}
			         	
		    	 	}

		    	 	// Example: isSpendBankedAvailCount "3" gives the label "Banked Offers(3
		    	 	// Available)", while "0" keeps the plain label. The button is shown either
		    	 	// way.
		    	 	if ((map.get("isSpendBankedActive")).trim().equals("Y"))
				     {
			     		myACT.findViewById(R.id.lbltranadd2_btnbankedoffers).setVisibility(View.VISIBLE);
				     	if (!(map.get("isSpendBankedAvailCount")).trim().equals("0"))
				     	{
				     		((TextView) myACT.findViewById(R.id.lbltranadd2_btnbankedoffers)).setText(String.format("Banked Offers(%s Available)", (map.get("isSpendBankedAvailCount")).trim()));
				     	}
				     	else
				     		((TextView) myACT.findViewById(R.id.lbltranadd2_btnbankedoffers)).setText(String.format("Banked Offers"));


				     	myACT.findViewById(R.id.lbltranadd2_btnbankedoffers).setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								refreshMemberData = true;
								Intent intent = new Intent(myACT, EZLOLMemBanked.class);
								intent.putExtra("memberNumbertoUse", memberNumberToUse);
								startActivity(intent);
							}
						});
				     }
		    	 	
		    	 	// Status codes map as follows: A is Active, or Suspended when the sub-status
		    	 	// is S; X is Active with no mailing information; S, D and E map to Suspended,
		    	 	// Deleted and Expired. Any other code leaves the status blank.
		    	 	String memberStatus = "";
		    	 	String memberWarningMessage = "";
		 			if ((map.get("sMemberStatus")).trim().equals("A"))
	        		{
		 				if ((map.get("sMemberSubStatus")).trim().equals("S"))
		 					memberStatus = "Suspended";
		 				else
		 					memberStatus = "Active";
	        		}
		 			else if ((map.get("sMemberStatus")).trim().equals("X"))
	        		{
	        			memberStatus = "Active /\n  No Mailing Information";
	        		}
	        		else if ((map.get("sMemberStatus")).trim().equals("S"))
	        		{
	        			memberStatus = "Suspended";
	        		}
	        		else if ((map.get("sMemberStatus")).trim().equals("D"))
	        		{
	        			memberStatus = "Deleted";
	        		}
	        		else if ((map.get("sMemberStatus")).trim().equals("E"))
	        		{
	        			memberStatus = "Expired";
	        		}
	        		
	        		// Status X gives the not-mailable warning. A hold_mail_flag of Y then replaces
	        		// it: not mailable when addr_std is U, mail hold otherwise.
	        		if ((map.get("sMemberStatus")).trim().equals("X"))
	        			memberWarningMessage = "Warning:  \n  * Member's Address\n      Is Not Mailable";
	
	        		if ((map.get("hold_mail_flag")).trim().equals("Y"))
	        		{
	        			if ((map.get("addr_std")).trim().equals("U"))
	        				memberWarningMessage = "Warning:  \n  * Member's Address\n      Is Not Mailable";
	        			else
	        				memberWarningMessage = "Warning:  \n  * Member is\n      currently on \n      mail hold";
	        		}
		            
		            // With no warning the status shows on a transparent background; a warning is
		            // appended below the status on red.
		            if (memberWarningMessage.equals(""))
		            {
			            ((TextView)myACT.findViewById(R.id.loltranadd_info_status)).setText(memberStatus);
			     		myACT.findViewById(R.id.loltranadd_info_status).setBackgroundColor(Color.TRANSPARENT);
		            }
		            else
		            {
			            ((TextView)myACT.findViewById(R.id.loltranadd_info_status)).setText(String.format("%s \n%s",memberStatus,memberWarningMessage));
			            myACT.findViewById(R.id.loltranadd_info_status).setBackgroundColor(Color.RED);		            	
		            }
		            ((TextView)myACT.findViewById(R.id.loltranadd_info_points)).setText((map.get("sCurrentBalance")).trim());
	            	((TextView)myACT.findViewById(R.id.loltranadd_infolastvisit)).setText((map.get("sLastVisit")).trim());
	            	
	            	// The year-to-date points row is cleared and hidden, and shown again only for
	            	// that one merchant ID.
	            	findViewById(R.id.loltranadd_tr_ytdpts).setVisibility(View.GONE);
	            	((TextView)myACT.findViewById(R.id.loltranadd_info_ytdpoints)).setText("");
	            	if (mySetupInfo.merchantID.equals("33116"))
	            	{
	            		((TextView)myACT.findViewById(R.id.loltranadd_info_ytdpoints)).setText((map.get("sYTDPoints")).trim());
	            		findViewById(R.id.loltranadd_tr_ytdpts).setVisibility(View.VISIBLE);
	            	}
		            
	            	// The VIP row is cleared and hidden first, then shown only for a non-blank
	            	// level name; an exception while reading it hides it again.
	            	findViewById(R.id.loltranadd_tr_viplevelname).setVisibility(View.GONE);
	            	((TextView)myACT.findViewById(R.id.loltranadd_viplevelname)).setText("");
		            try
		            {
		            	String myVIPLevel = map.get("VIPLevelName");
		            	if (myVIPLevel != null)
		            	{
		            		if (myVIPLevel.trim().length() > 0)
		            		{
		            			findViewById(R.id.loltranadd_tr_viplevelname).setVisibility(View.VISIBLE);
		            			((TextView)myACT.findViewById(R.id.loltranadd_viplevelname)).setText(myVIPLevel.trim());
		            		}
		            	}
		            }
		            catch(Exception e)
		            {
		            	findViewById(R.id.loltranadd_tr_viplevelname).setVisibility(View.GONE);
		            }
        		
		     		// Trimmed after formatting, so a blank first or last name leaves no stray
		     		// space around the other.
		     		String sMemberName = String.format("%s %s", map.get("sFirstName"), map.get("sLastName")).trim();
        		
        			((TextView)myACT.findViewById(R.id.loltranadd_infoname)).setText(sMemberName);

        			String sEmail = (map.get("sEmail")).trim();
        			
        			String sAddress1 = (map.get("sAddress1")).trim();
        			String sAddress2 = (map.get("sAddress2")).trim();
        					        	
        			String sCity = (map.get("sCity")).trim();
				     String sState = (map.get("sState")).trim();
				     String sZIPPostalCode = (map.get("sZIPPostalCode")).trim();
				     // Example: Address1 "1 Main St", no Address2, City "Springfield", State "IL"
				     // and ZIP "62701" give "1 Main St", a line break, then "Springfield, IL
				     // 62701". Blank parts add nothing.
				     String sFullAddress = "";
				     if (!sAddress1.equals(""))
				         sFullAddress = String.format("%s\n", sAddress1);
				     if (!sAddress2.equals(""))
				         sFullAddress += String.format("%s\n", sAddress2);
				     if (!sCity.equals(""))
				         sFullAddress += String.format("%s, ", sCity);
				     if (!sState.equals(""))
				         sFullAddress += String.format("%s  ", sState);
				     if (!sZIPPostalCode.equals(""))
				         sFullAddress += String.format("%s", sZIPPostalCode);
				     
				     ((TextView)myACT.findViewById(R.id.loltranadd_infoaddress)).setText(sFullAddress);
				     if (sEmail == null)
				    	 sEmail = "";
				     ((TextView)myACT.findViewById(R.id.loltranadd_infoemail)).setText(sEmail);
        			
				     responseMessage = String.format("The Transaction has been processed.");

				     // Every MemberCertInfo element anywhere in the reply becomes one map of its
				     // child tag names to their text.
				     List<RRHash<String, String>> listcerts = new ArrayList<RRHash<String, String>>();
				     NodeList nl_cert = doc.getElementsByTagName("MemberCertInfo");
				     for (int i_cert = 0; i_cert < nl_cert.getLength(); i_cert++) 
		    		{
		    			RRHash<String, String> map_cert = new RRHash<String, String>();
		                Element e_cert = (Element) nl_cert.item(i_cert);
		                NodeList nl2_cert = e_cert.getChildNodes();
		                for (int i2_cert = 0; i2_cert < nl2_cert.getLength(); i2_cert++) 
		                {
		                	Element e2_cert = (Element) nl2_cert.item(i2_cert);
		                	map_cert.put(e2_cert.getTagName(), parser.getValue(e_cert, e2_cert.getTagName()));
		                }
		                listcerts.add(map_cert);
		    		}
				     
				     // Same per-element map for each MemberPromoInfo element.
				     List<RRHash<String, String>> listpromo = new ArrayList<RRHash<String, String>>();
				     NodeList nl_promo = doc.getElementsByTagName("MemberPromoInfo");
				     for (int i_promo = 0; i_promo < nl_promo.getLength(); i_promo++) 
		    		{
		    			RRHash<String, String> map_promo = new RRHash<String, String>();
		                Element e_promo = (Element) nl_promo.item(i_promo);
		                NodeList nl2_promo = e_promo.getChildNodes();
		                for (int i2_promo = 0; i2_promo < nl2_promo.getLength(); i2_promo++) 
		                {
		                	Element e2_promo = (Element) nl2_promo.item(i2_promo);
		                	map_promo.put(e2_promo.getTagName(), parser.getValue(e_promo, e2_promo.getTagName()));
		                }
		                listpromo.add(map_promo);
		    		}
				     
				     
				     int icert = listcerts.size();
				     int ipromo = listpromo.size();
				     
			     	// The member details table is shown unless its view setting is "N".
			     	TableLayout myloltranaddmemberinfo = (TableLayout) myACT.findViewById(R.id.loltranadd_memberinfo);
			     	if (settings.getString("merchSettingsLOLViewMem", "Y").equals("N"))
			     		myloltranaddmemberinfo.setVisibility(View.GONE);
			     	else
			     		myloltranaddmemberinfo.setVisibility(View.VISIBLE);
				     
			     	
				     // Certs are hidden when the cert view setting is "N" or stored rewards are
				     // allowed; otherwise both headings show and one row is added per cert.
				     TableLayout mycertsformember = (TableLayout) myACT.findViewById(R.id.loltranadd_membercertstable);
				     if (
				    		 		(settings.getString("merchSettingsLOLViewCert", "Y").equals("N"))
				     		|| (settings.getString("allowStoredRewards", "N").equals("Y"))
				     		)
				     {
				    	 mycertsformember.setVisibility(View.GONE);
			    		 myACT.findViewById(R.id.loltranadd_membercerts1).setVisibility(View.GONE);
	        			 myACT.findViewById(R.id.loltranadd_membercerts2).setVisibility(View.GONE);
				     }
				     else
				     {
				    	 mycertsformember.setVisibility(View.VISIBLE);
			    		 myACT.findViewById(R.id.loltranadd_membercerts1).setVisibility(View.VISIBLE);
	        			 myACT.findViewById(R.id.loltranadd_membercerts2).setVisibility(View.VISIBLE);
			        	 	
		        	 	if (icert > 0)
		        	 	{
		                	 
				        	 for (int i_cert = 0; i_cert < listcerts.size(); i_cert++) 
				        	 {
			                	 final RRHash<String, String> myMemberCert = listcerts.get(i_cert); 
			                	 EZLOLTranAddCertsRow mycertsRow = new EZLOLTranAddCertsRow(myACT, i_cert, myMemberCert);
			                	 
			                	 // Tapping a cert row copies its sCertNumber into the cert/promo
			                	 // table through addCertLineLineCert.
			                	 mycertsRow.setOnClickListener(new OnClickListener()
			                	 {
									@Override
									public void onClick(View v) 
			                	 	{	
										
										addCertLineLineCert((myMemberCert.get("sCertNumber")).trim());

										
				        	 		}
			                	 });
					        	 mycertsformember.addView(mycertsRow);
				        	 }
		        	 	}
				     }
                	 
				     TableLayout mypromosformember = (TableLayout) myACT.findViewById(R.id.loltranadd_memberpromostable);
				     
				     // Promos are hidden when the promo view setting is "N"; otherwise both
				     // headings show and one tappable row is added per promo.
				     if (settings.getString("merchSettingsLOLViewPromo", "Y").equals("N"))
		     		{
				    	 mypromosformember.setVisibility(View.GONE);
	            		 myACT.findViewById(R.id.loltranadd_memberpromos1).setVisibility(View.GONE);
	        			 myACT.findViewById(R.id.loltranadd_memberpromos2).setVisibility(View.GONE);
		     		}
		     		else
		     		{
		     			mypromosformember.setVisibility(View.VISIBLE);
	            		 myACT.findViewById(R.id.loltranadd_memberpromos1).setVisibility(View.VISIBLE);
	        			 myACT.findViewById(R.id.loltranadd_memberpromos2).setVisibility(View.VISIBLE);
	            		 
				        	 if (ipromo > 0)
				        	 {
					        	 for (int i_promo = 0; i_promo < listpromo.size(); i_promo++) 
					        	 {
				                	 final RRHash<String, String> myMemberPromo = listpromo.get(i_promo); 
				                	 EZLOLTranAddPromosRow mypromosRow = new EZLOLTranAddPromosRow(myACT, i_promo, myMemberPromo);
	
				                	 
				                	 mypromosRow.setOnClickListener(new OnClickListener()
				                	 {
										@Override
										public void onClick(View v) 
				                	 	{
				                	 		
			                	 		
					                	 	 // Uses the same rule as addCertLineLineCert with
					                	 	 // PromoCode: fill the last cert/promo row if it is
					                	 	 // blank, else append a row, increment iRowCertPromo
					                	 	 // and fill the new row.
					                	 	 TableRow tr2 = (TableRow)tl_certpromo.getChildAt(iRowCertPromo);
				                			 EditText et2 = (EditText)tr2.getChildAt(0);
				                			 if (et2.getText().toString().trim().equals(""))
				                			 {
				                				 et2.setText((myMemberPromo.get("PromoCode")).trim());
				                			 }
				                			 else
				                			 {
				                				 	iRowCertPromo++;
				                	            	TableLayout tl_certpromo = (TableLayout)findViewById(R.id.loltranadd_certpromotable);
				                	    			EZLOLTranCertPromoRow certPromoRow = new EZLOLTranCertPromoRow(myACT, iRowCertPromo, certPromoAutoCamera);
				                	    			certPromoRow.setCategoryTitle("");
				                	            	tl_certpromo.addView(certPromoRow);
				                	                 
				                	    		TableRow tr = (TableRow)tl_certpromo.getChildAt(iRowCertPromo);
				                	    		EditText et = (EditText)tr.getChildAt(0);
				                	    		et.setText((myMemberPromo.get("PromoCode")).trim());
				                	    		
				                			 }
					        	 		}
				                	 });
						        	 mypromosformember.addView(mypromosRow);
					        	 }
				        	 }
		     		}
        	 	
		     	
		     	// All receipt controls are reset here, so a stale choice from the previous member
		     	// never carries over.
		     	myACT.findViewById(R.id.loltranadd_emailreceipt).setVisibility(View.GONE);
				myACT.findViewById(R.id.loltranadd_emailnoreceipt).setVisibility(View.GONE);
				myACT.findViewById(R.id.loltranadd_btnAddEmail).setVisibility(View.GONE);
		     	((CheckBox) myACT.findViewById(R.id.loltranadd_emailreceipt)).setChecked(false);

				// With receipts enabled, the result depends on the member. A status other than A
				// shows "No mailing information". Status A with no email shows the add-email
				// button when allowed, else a notice. An email without opt-in "Y" shows
				// "Opted-out". Otherwise the receipt checkbox appears. With receipts disabled, all
				// of them stay hidden.
				if (settings.getString("merchSettingsLOLTranReceipt", "N").equals("Y"))
		     	{
					if ((map.get("sMemberStatus")).trim().equals("A"))
	        		{
						if ((map.get("sEmail")).trim().equals(""))
						{
							if (settings.getString("merchSettingsLOLTranEmailAdd", "N").equals("Y"))
							{
								myACT.findViewById(R.id.loltranadd_btnAddEmail).setVisibility(View.VISIBLE);							}
							else
							{
								((TextView) myACT.findViewById(R.id.loltranadd_emailnoreceipt)).setText("No email on record - receipt unavailable");
								myACT.findViewById(R.id.loltranadd_emailnoreceipt).setVisibility(View.VISIBLE);
							}
						}
						else if (!(map.get("sEmailOPTIN")).trim().equals("Y"))
						{
							((TextView) myACT.findViewById(R.id.loltranadd_emailnoreceipt)).setText("Opted-out of email - receipt unavailable");
							myACT.findViewById(R.id.loltranadd_emailnoreceipt).setVisibility(View.VISIBLE);
						}
						else
						{
							myACT.findViewById(R.id.loltranadd_emailreceipt).setVisibility(View.VISIBLE);
						}
	        		}
					else
					{
						((TextView) myACT.findViewById(R.id.loltranadd_emailnoreceipt)).setText("No mailing information - receipt unavailable");
		        		myACT.findViewById(R.id.loltranadd_emailnoreceipt).setVisibility(View.VISIBLE);
					}
		     		
		     		
		     	}
	            // The panel is shown only after every field and list above has been filled.
	            myACT.findViewById(R.id.loltranadd_layoutmemberinfo).setVisibility(View.VISIBLE);
				

		     }
		     else
		     {
					bShowError = true;
					responseMessage = "Unable to find matching member information";
		     }

			
			// A SUCCESS reply always ends with "Member Information Available"; both error cases
			// toast their own message instead.
			if (bShowError)
			{
            	Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Member Information Available", Toast.LENGTH_LONG).show();
			}
			
 		}
	}

	
	/**
	 * Shows or hides the employee ID field and its label together, following the setup flag.
	 */
	private void doHideShow() 
	{
		if (mySetupInfo.tranHideEmployeeID.equals("Y"))
		{
			myACT.findViewById(R.id.loltranadd__employeeid).setVisibility(View.GONE);
			myACT.findViewById(R.id.label_tranadd__employeeid).setVisibility(View.GONE);
		}
		else
		{
			myACT.findViewById(R.id.loltranadd__employeeid).setVisibility(View.VISIBLE);
			myACT.findViewById(R.id.label_tranadd__employeeid).setVisibility(View.VISIBLE);
		}		
	}


	
	/**
	 * Hides the member panel, blanks its name, address, status, last visit and VIP fields and
	 * empties the cert and promo lists.
	 */
	public void clearMemberInfo(Activity myACT)
	{
		myACT.findViewById(R.id.loltranadd_layoutmemberinfo).setVisibility(View.GONE);
		((TextView)myACT.findViewById(R.id.loltranadd_info_status)).setText("");
		((TextView)myACT.findViewById(R.id.loltranadd_infolastvisit)).setText("");
		
		((TextView)myACT.findViewById(R.id.loltranadd_viplevelname)).setText("");
		myACT.findViewById(R.id.loltranadd_viplevelname).setVisibility(View.GONE);
		
    	((TextView)myACT.findViewById(R.id.loltranadd_infoname)).setText("");
		((TextView)myACT.findViewById(R.id.loltranadd_infoaddress)).setText("");
		((TableLayout)myACT.findViewById(R.id.loltranadd_membercertstable)).removeAllViews();
		((TableLayout)myACT.findViewById(R.id.loltranadd_memberpromostable)).removeAllViews();
	}
	
	/**
	 * Adds the header at index 0 and entry row 1, and sets iRowPCAmount to 1. The table must be
	 * empty beforehand, so ClearPage calls removeAllViews on it first.
	 */
	public void AddPCAmountRowInit(Activity myACT)
	{
		iRowPCAmount = 1;
    	
    	tl = (TableLayout)findViewById(R.id.loltranadd_pcamounttable);

	    EZLOLTranPCAmountRowHDR rowPCAmountHDR = new EZLOLTranPCAmountRowHDR(myACT);
	    tl.addView(rowPCAmountHDR);
	    
    	EZLOLTranPCAmountRow rowPCAmount = new EZLOLTranPCAmountRow(this, 1);
    	rowPCAmount.setCategoryTitle("");
        tl.addView(rowPCAmount);
        
        // Hiding product codes hides only the add-row button; the single entry row stays.
        if (mySetupInfo.tranHideProductCode.equals("Y"))
		{
        	myACT.findViewById(R.id.loltranadd_pcamounttable_addrow).setVisibility(View.GONE);
		}
	}

	/**
	 * A reply with a memberNumbertoUse extra comes from the member search and fills the member
	 * number. Anything else is a scanner reply whose target comes from RRHolder: a cert/promo or
	 * product row tag fills that row's first field, and any other tag fills the member number.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	 {
		 super.onActivityResult(requestCode, resultCode, intent);
		 // A null intent or null extras throws at getExtras, and the catch below leaves every
		 // field unchanged.
		 try 
		 {
			 	String scanBarCode = "";
	         if (intent.getExtras().containsKey("memberNumbertoUse"))
	         {
	    			findViewById(R.id.loltranadd_membernumber).requestFocus();
	    			((EditText) findViewById(R.id.loltranadd_membernumber)).setText(intent.getStringExtra("memberNumbertoUse"));
	    			employeeIDFocus = true;
	         }
	         else
	         {
		         // Only request code 0 with RESULT_OK yields scanned text; in every other case the
		         // empty string is written into the target field.
		         if (requestCode == 0) 
		         {
		             if (resultCode == RESULT_OK) 
		             {
		            	 scanBarCode = intent.getStringExtra("SCAN_RESULT");
	
		             } 
		             else if (resultCode == RESULT_CANCELED)
		             {
		            	 scanBarCode = "";
		             }
		         }
		         if (RRHolder.getInstance().addTranClicked.equals("ezloltrancertpromorow"))
		         {	        	
		        	 	TableLayout tl = (TableLayout)findViewById(R.id.loltranadd_certpromotable);
			    		int myRow = RRHolder.getInstance().addTranRowClicked;
			    		TableRow tr = (TableRow)tl.getChildAt(myRow);
		    			 EditText et = (EditText)tr.getChildAt(0);
	    				 et.setText(scanBarCode);
		         }
		         else if (RRHolder.getInstance().addTranClicked.equals("ezloltranpcamountrow"))
		         {	        	
		        	 	TableLayout tl = (TableLayout)findViewById(R.id.loltranadd_pcamounttable);
			    		int myRow = RRHolder.getInstance().addTranRowClicked;
			    		TableRow tr = (TableRow)tl.getChildAt(myRow);
		    			 EditText et = (EditText)tr.getChildAt(0);
	    				 et.setText(scanBarCode);
		         }
		         else
		         {
		        	 // Setting the text does not run a lookup by itself. Moving focus to the
		        	 // employee ID field makes the member number field lose focus, which triggers
		        	 // one if it held focus.
		        	 EditText b2 = (EditText) findViewById(R.id.loltranadd_membernumber);
					 b2.setText(scanBarCode);
					 
					 if (myACT.findViewById(R.id.loltranadd__employeeid).isShown())
					 {
						 findViewById(R.id.loltranadd__employeeid).requestFocus();
					 }
		         }
	         }
		}
		catch (Exception e)
		{ }
		
	}	
	
	/**
	 * Returns the screen to its starting state. It blanks both input fields, forgets the last
	 * lookup, hides the member panel and email controls, rebuilds both tables with one entry row
	 * each, scrolls to the top and focuses the member number.
	 */
	public void ClearPage(Activity myACT)
	{

		
		 	((EditText) myACT.findViewById(R.id.loltranadd_membernumber)).setText("");   
		 	theLastMemberNumberLookup = "";

		 	((EditText) myACT.findViewById(R.id.loltranadd__employeeid)).setText("");


			findViewById(R.id.loltranadd_layoutmemberinfo).setVisibility(View.GONE);
			((TableLayout)myACT.findViewById(R.id.loltranadd_membercertstable)).removeAllViews();
			((TableLayout)myACT.findViewById(R.id.loltranadd_memberpromostable)).removeAllViews();
			((CheckBox)myACT.findViewById(R.id.loltranadd_emailreceipt)).setChecked(false);
			
	        addMemberEmail = "";
	        findViewById(R.id.loltranadd_btnAddEmail).setVisibility(View.GONE);
	        findViewById(R.id.loltranadd_emailnoreceipt).setVisibility(View.GONE);
	        findViewById(R.id.loltranadd_emailreceipt).setVisibility(View.GONE);
		 	
			// Must empty the table before AddPCAmountRowInit, which adds the header row again.
			tl.removeAllViews();
	    	AddPCAmountRowInit(myACT);
	    	
			tl_certpromo.removeAllViews();
	    	// Reset to 0 to match the single new row at child index 0.
	    	iRowCertPromo = 0;
	    	EZLOLTranCertPromoRow certPromoRow = new EZLOLTranCertPromoRow(myACT, iRowCertPromo, certPromoAutoCamera);
	    	certPromoRow.setCategoryTitle("");
	    	tl_certpromo.addView(certPromoRow);
	    	((ScrollView) myACT.findViewById(R.id.loltranadd_scroll1)).fullScroll(View.FOCUS_UP);
		 	myACT.findViewById(R.id.loltranadd_membernumber).requestFocus();
	}	
		 
	
	/**
	 * Fills the last cert/promo row when it is blank; otherwise it appends a row and fills that.
	 * Example: row 0 holds "ABC" with the counter at 0, so the cert goes into new row 1 and the
	 * counter becomes 1. Blank rows earlier in the table are not reused.
	 */
	public void addCertLineLineCert(String certNumber)
	{
		TableRow tr2 = (TableRow)tl_certpromo.getChildAt(iRowCertPromo);
		 EditText et2 = (EditText)tr2.getChildAt(0);
		 if (et2.getText().toString().trim().equals(""))
		 {
			 et2.setText(certNumber.trim());
		 }
		 else
		 {
			 	iRowCertPromo++;
            	TableLayout tl_certpromo = (TableLayout)findViewById(R.id.loltranadd_certpromotable);
    			EZLOLTranCertPromoRow certPromoRow = new EZLOLTranCertPromoRow(myACT, iRowCertPromo, certPromoAutoCamera);
    			certPromoRow.setCategoryTitle("");
            	tl_certpromo.addView(certPromoRow);
                 
    		TableRow tr = (TableRow)tl_certpromo.getChildAt(iRowCertPromo);
    		EditText et = (EditText)tr.getChildAt(0);
    		 et.setText(certNumber.trim());
			 
    		}
	}	
	
	
	
	/**
	 * Collects the whole screen into add-transaction XML on the background thread, posts it, then
	 * reports the result in a dialog and clears the screen on success.
	 */
	private class InfoDownLoadTask extends AsyncTask<String, Void, String> 
	{
		
		public InfoDownLoadTask()
		{
		}
		 /**
		  * Modal spinner shown from onPreExecute until onPostExecute dismisses it.
		  */
		 ProgressDialog mDialog;
		
		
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
		protected String doInBackground(String... urls) 
		{
			EZConnection myWebConn = new EZConnection();
			RRSetupInfo mySetupInfo = new RRSetupInfo();
			mySetupInfo.loadSetupInfo(myACT);
			
			 // Timestamp of the submission in the device's local time, e.g. "2000-01-31 14:05:09".
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 String currentDateandTime = sdf.format(new Date());
			String theCerts = "";
			String thePromos = "";
			String theMyTransactions = "";
			String emailOut = "N";
			String emailAdd = ""; 
			
			String theMemberNumber = ((EditText)myACT.findViewById(R.id.loltranadd_membernumber)).getText().toString().trim();
			String theEmployeeID = ((EditText)myACT.findViewById(R.id.loltranadd__employeeid)).getText().toString().trim();
		
            // emailOut becomes "Y" when the receipt box is checked or an email was added; only an
            // added email fills emailAdd.
            if (((CheckBox)myACT.findViewById(R.id.loltranadd_emailreceipt)).isChecked())
            	emailOut = "Y";

            if (!addMemberEmail.trim().equals(""))
            {
            	emailOut = "Y";
            	emailAdd = addMemberEmail.trim();
            }	
			
			TableLayout tl_certpromos = (TableLayout)findViewById(R.id.loltranadd_certpromotable);
			// Each non-blank cert/promo field is sorted by length: a 9-character code goes into
			// the promo list and a 10-character code into the cert list. Each code is wrapped in a
			// CDATA string element.
			for (int i=0; i<tl_certpromos.getChildCount(); i++)
			{
				TableRow tr = (TableRow)tl_certpromos.getChildAt(i);
				EditText et = (EditText)tr.getChildAt(0);
				
				if (!et.getText().toString().trim().equals(""))
				{
					String theCertPromo = et.getText().toString().trim();
					// codes shorter than 10 characters are promos, longer ones are certificates
					if (theCertPromo.length() < 10)
					{
						thePromos += String.format("<string><![CDATA[%s]]></string>", theCertPromo);
					}
					else
					{
						theCerts += String.format("<string><![CDATA[%s]]></string>",theCertPromo );
					}
				}
			}
			
			TableLayout tl_pcamount = (TableLayout)findViewById(R.id.loltranadd_pcamounttable);
			// Starts at 1 to skip the header. A row with at least three children reads its code
			// from child 0 and its amount from child 2; a shorter row supplies only an amount from
			// child 0.
			for (int i=1; i<tl_pcamount.getChildCount(); i++)
			{
				String thePC = "";
				String theAmount = "";
				TableRow tr = (TableRow)tl_pcamount.getChildAt(i);
				if (tr.getChildCount() >= 3)
				{
					EditText et = (EditText)tr.getChildAt(0);
					EditText et2 = (EditText)tr.getChildAt(2);
					thePC = et.getText().toString().trim();
					theAmount = et2.getText().toString().trim();				
				}
				else
				{
					EditText et2 = (EditText)tr.getChildAt(0);
					theAmount = et2.getText().toString().trim();				
				}
				
				
				// Rows with both code and amount blank are skipped. Code "A1" with amount "5.00"
				// becomes one MyTransaction with quantity fixed at 1.
				if (
						thePC.equals("")
						&& theAmount.equals("")
					)
				{}
				else
				{
					theMyTransactions += String.format("<MyTransaction><ProductCode><![CDATA[%s]]></ProductCode><ProductAmount><![CDATA[%s]]></ProductAmount><ProductQuantity>1</ProductQuantity></MyTransaction>", thePC, theAmount);
				}
			}
			 String myXML = EZMLGenerate.generateXMLForAddTransaction(mySetupInfo, 
	                 theMemberNumber, 
	                 currentDateandTime,
	                 theEmployeeID,
	                 theMyTransactions,
	                 thePromos,
	                 theCerts,
	                 emailOut,
	                 emailAdd
	                 );
		     
		     // On IOException this placeholder has no AddTransactionResult, so the reply shows the
		     // generic "Not Successful" message.
		     String s = "Unable to retrieve web page. URL may be invalid.";
		     try 
		     {
		    	 	
			      s = myWebConn.downloadUrl(mUrl,myXML);
		    		
		     } 
		     catch (IOException e) 
		     { }
		    
		     return s;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
		    	 
				// The spinner is dismissed before parsing, so it closes even when loadThisPage
				// fails.
				if (mDialog.isShowing())
		        	mDialog.dismiss();
		    	 
				loadThisPage(result);
			}
			catch (Exception e)
	    	{
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
	    	}
		}

		/**
		 * Takes sResponse from the last AddTransactionResult. Empty gives a generic failure,
		 * SUCCESS gives the success text, and any other value is shown as sent with the title "Not
		 * Successful".
		 */
		private void loadThisPage(String result) 
		{
			try
			{
				boolean bShowError = false;
				String responseMessage = "";
				String dialogTitle = "";
				
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(result);
			     
			     NodeList nl = doc.getElementsByTagName("AddTransactionResult");
			     for (int i = 0; i < nl.getLength(); i++) 
			     {
			          Element e = (Element) nl.item(i);
			          responseMessage = parser.getValue(e, "sResponse"); 
			     }		     
			     
			     if (responseMessage.equals(""))
			     {
						bShowError = true;
						responseMessage = "Unable to process you request at this time.";
						dialogTitle = "Not Successful";
			     }
			     else if (responseMessage.equals("SUCCESS"))
			     {
						bShowError = false;
						responseMessage = String.format("The transaction has been processed.");
						dialogTitle = "Successful";
			     }
			     else
			     {
						bShowError = true;
						dialogTitle = "Not Successful";
			     }
				
				if (!bShowError)
				{
					// The screen is cleared only on success, so a failed submission keeps its
					// entries for another try.
					ClearPage(myACT);
				}
				
				AlertDialog.Builder builder2 = new AlertDialog.Builder(myACT);
				builder2.setMessage(responseMessage)
				       .setTitle(dialogTitle)
				  .setPositiveButton("OK", null);
				
				AlertDialog dialog2 = builder2.create();
				dialog2.show();

			}
			catch(Exception e)
			{
				Toast.makeText(getApplicationContext(), "Unable to retrieve information at this time", Toast.LENGTH_LONG).show();
			}
			finally
			{
				// Runs even when parsing throws, so the Submit button is never left disabled after
				// a reply.
				myACT.findViewById(R.id.loltranadd_btnSubmit).setClickable(true);
			}
			
		}
		
		
	}



}
