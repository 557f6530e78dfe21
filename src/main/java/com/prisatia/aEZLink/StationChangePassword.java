/*
 * Lets the user set, change or wipe the password stored under "merchSettingsPassword" in the app's
 * private shared preferences. onCreate reads the saved password once, only to decide whether the
 * current-password field is shown. Each submit reads it again, so a reset done on this screen
 * takes effect at once. Submit needs both new entries to match and be non-blank, and the typed
 * current password to equal the saved one, before it writes the new value. Reset clears the whole
 * preferences file after the user confirms.
 */
package com.prisatia.aEZLink;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class StationChangePassword extends EZActivity {
	
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to the foreground, so helpPageToShow on the RRHolder singleton
    	// always names the screen now in view.
    	RRHolder.getInstance().helpPageToShow = "StationChangePassword";
    }
    
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setupchangepassword);
        // Kept in a final local so the anonymous listeners can pass the activity as the dialog
        // context; inside them, this is the listener.
        final StationChangePassword activity = this;
        String passCSaved;
        
        try{
      		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
      		String sDemo = settings.getString("merchantID", "");
            // Only these three merchant IDs show the demo view; any other ID, including the empty
            // default when none is saved, hides it.
            if ( sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022") )
            	findViewById(R.id.demo).setVisibility(View.VISIBLE);
            else
            	findViewById(R.id.demo).setVisibility(View.GONE);
            
      		passCSaved = settings.getString("merchSettingsPassword", "");
      		// Guards the trim() below. A blank, null or failed read all end as an empty string,
      		// which this screen treats as no password set.
      		if ( passCSaved == null ) {
      			passCSaved = "";
      		}
      		passCSaved = passCSaved.trim();
        } catch (Exception e) {
        	// A failed read, such as a ClassCastException when the key holds a non-string, is
        	// treated the same as having no password.
        	passCSaved = "";
        }
        
        // No saved password yet: the current password field is not needed
        if ( passCSaved.equals("") ) {
            // The hidden field is also emptied because submit still reads it. An empty current
            // entry then equals the empty saved password and passes the check.
            findViewById( R.id.setupchangepassword_txtcurrentpassword ).setVisibility(View.GONE);
        	((EditText)findViewById( R.id.setupchangepassword_txtcurrentpassword ) ).setText("");
        }
        
        findViewById( R.id.setupchangepassword_btnReset ).setOnClickListener
	        (new View.OnClickListener() {
	            public void onClick(View v) {
	            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        	
	            	builder.setMessage("Resetting the password will delete all stored data within the application. Continue?")
                		   .setTitle("Warning")
	                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int which) {
	                          		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
	                          		SharedPreferences.Editor prefEditor = settings.edit();
	                          		// clear() removes every key in this preferences file, not only
	                          		// the password; merchantID, read above, goes too. commit()
	                          		// writes it synchronously before the dialogs below.
	                          		prefEditor.clear();
	                          		prefEditor.commit();
	                          		
	                          		// After the wipe the saved password is blank, so the
	                          		// current-password field is hidden and emptied just as
	                          		// onCreate does.
	                          		findViewById( R.id.setupchangepassword_txtcurrentpassword ).setVisibility(View.GONE);
	                          		((EditText)findViewById( R.id.setupchangepassword_txtcurrentpassword ) ).setText("");
	                            	
	                                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);        	
	                               	builder2.setMessage("The password to access the Station Settings has been reset to blank.")
	                                    	   .setTitle("Success")
	                                           .setPositiveButton("OK", null);
	                               	AlertDialog dialog2 = builder2.create();
	                               	dialog2.show();
	                           }
	                       })
	                       .setNegativeButton("No", null);
	            	AlertDialog dialog = builder.create();
	            	dialog.show();

	            }
	        });

        findViewById( R.id.setupchangepassword_btnSubmit ).setOnClickListener
	        (new View.OnClickListener() {
	            public void onClick(View v) {	
	            	boolean warnState = false;
	            	String warnMsg = "";
	            	// Read even when the field is hidden; in that case it holds "", which matches
	            	// an empty saved password.
	            	String passC = ((EditText)findViewById( R.id.setupchangepassword_txtcurrentpassword ) ).getText().toString();
	            	String passN1 = ((EditText)findViewById( R.id.setupchangepassword_txtnewpassword1 ) ).getText().toString();
	            	String passN2 = ((EditText)findViewById( R.id.setupchangepassword_txtnewpassword2 ) ).getText().toString();
	            	String passCSaved;
	            	
	            	// All entries are trimmed, as the saved value is when read and stored. For
	            	// example, typing " abc " matches a saved "abc".
	            	passN1 = passN1.trim();
	            	passN2 = passN2.trim();
	            	passC = passC.trim();
	            	
	            	// Read again on each press rather than reusing the onCreate value, so an
	            	// earlier reset or change made on this screen is seen.
	            	try{
	            		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
	            		passCSaved = settings.getString("merchSettingsPassword", "");
	            		if ( passCSaved == null ) {
	            			passCSaved = "";
	            		}
	            		passCSaved = passCSaved.trim();
	            	} catch (Exception e) {
	            		passCSaved = "";
	            	}
	            	
	            	// The checks run in order and only the first failure is reported. For example,
	            	// new entries "a" and "b" give the mismatch message even if the current
	            	// password is also wrong.
	            	if ( !passN1.equals(passN2) ) {
	            			warnState = true;
	            			warnMsg = "New 'Station Setup' access passwords do not match";
	            			((EditText)findViewById( R.id.setupchangepassword_txtnewpassword2 ) ).setText("");
	            			((EditText)findViewById( R.id.setupchangepassword_txtnewpassword1 ) ).setText("");
	            	} else if ( passN1.equals("") ) {
	            		// Reached only when both new entries are equal, so this means both are
	            		// blank after trimming.
	            		warnState = true;
            			warnMsg = "You new passwords cannot be blank";
            			((EditText)findViewById( R.id.setupchangepassword_txtnewpassword2 ) ).setText("");
            			((EditText)findViewById( R.id.setupchangepassword_txtnewpassword1 ) ).setText("");
	            	} else if ( !passC.equals(passCSaved) ) {
	            		// Only the current-password field is cleared here, so the user keeps the
	            		// new entries they have already typed.
	            		warnState = true;
            			warnMsg = "Current 'Station Setup' access password does not match currently saved password.  Please try again.";
            			((EditText)findViewById( R.id.setupchangepassword_txtcurrentpassword ) ).setText("");
	            	} 
	            	
	            	if ( warnState ) {
	                     AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);        	
	                     builder2.setMessage( warnMsg )
	                             .setTitle("Warning")
	                             .setPositiveButton("OK", null);
	                     AlertDialog dialog2 = builder2.create();
	                     dialog2.show();
	            	} else {
	            		// Once a password exists, the current-password field is shown so the next
	            		// change must supply it.
	            		findViewById( R.id.setupchangepassword_txtcurrentpassword ).setVisibility(View.VISIBLE);
	            		
	            		((EditText)findViewById( R.id.setupchangepassword_txtnewpassword2 ) ).setText("");
	            		((EditText)findViewById( R.id.setupchangepassword_txtnewpassword1 ) ).setText("");
	            		((EditText)findViewById( R.id.setupchangepassword_txtcurrentpassword ) ).setText("");
	            		
	            		SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
		            	SharedPreferences.Editor prefEditor = settings.edit();
		            	// passN1 is already trimmed and equal to passN2, so either one could be
		            	// stored.
		            	prefEditor.putString("merchSettingsPassword", passN1);
		            	prefEditor.commit();
	            		
	                     AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);        	
	                     builder2.setMessage( "Your 'Station Settings' access password has been changed." )
	                             .setTitle("Success")
	                             .setPositiveButton("OK", null);
	                     AlertDialog dialog2 = builder2.create();
	                     dialog2.show();
	            	}

	            }
	        });
	}
    
    
}
