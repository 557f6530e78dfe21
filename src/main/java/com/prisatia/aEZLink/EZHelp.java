/*
 * Shows a help page for whichever screen last set RRHolder's helpPageToShow, choosing one fixed
 * text by matching that name. It also shows the demo banner for a fixed set of merchant IDs and an
 * optional merchant logo read from the app's external files directory. The logo is scaled to one
 * fifth of the screen height with its aspect ratio kept, then swapped into the image view.
 */
package com.prisatia.aEZLink;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class EZHelp extends EZActivity {

	@Override
	   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezhelp);
        
        SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
   	   String sDemo = settings.getString("merchantID","");
   	   
   	   // Same merchant ID check as the other screens: only these IDs show the demo banner view.
   	   if (sDemo.equals("30027") || sDemo.equals("30028") || sDemo.equals("30022")){
   		   findViewById(R.id.demo).setVisibility(View.VISIBLE);
   	   } else {
   		   findViewById(R.id.demo).setVisibility(View.GONE);
   	   } 
        
           String imageName = settings.getString("merchantwl_image",""); 
           // With no stored image name, the logo view is left as the layout defines it.
           if (!imageName.equals("")){
	           Bitmap logo = loadImageFromLocalStore(imageName);
	           if (logo != null){
	           		int imgWidth = logo.getWidth();
	           		int imgHeight =  logo.getHeight();
	           		DisplayMetrics metrics = new DisplayMetrics();
	           		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	           		int screenHeight = metrics.heightPixels;		
	           		// The logo takes a fifth of the screen height and its width is scaled by the
	           		// same factor: a 200x100 image on a 1920 pixel high screen gets height 384,
	           		// factor 3.84, and width 768.
	           		int imgHeightNew = screenHeight/5;
	           		double newPer = ((double)imgHeightNew/(double)imgHeight);
	           		int imgWidthNew = (int)(imgWidth*newPer);
	           		
	           		logo = getResizedBitmap(logo,imgWidthNew,imgHeightNew);
	           
	           		((ImageView) findViewById(R.id.ezhelp_logo)).setImageBitmap(logo);
	           		findViewById(R.id.ezhelp_logo).setVisibility(View.VISIBLE);
	           } else {
	           		findViewById(R.id.ezhelp_logo).setVisibility(View.GONE);
	           }
	          
           }
           if (!EZConstants.StringConstant.EZ_SHAREDNAME.value().equals("REPEATREWARDSEZLINK")){
        	   // other builds do not show the extra help text
        	   findViewById(R.id.exhelp_txt2).setVisibility(View.GONE);
        	   findViewById(R.id.exhelp_txt3).setVisibility(View.GONE);
           }
		    
		   // Set by each screen in its onResume; a name that matches no branch below leaves the
		   // help text empty.
		   String pageToHelpWith = RRHolder.getInstance().helpPageToShow.trim();
		   
		   String helpText = "";
		   
		   if (pageToHelpWith.equals("EZGCActivate")){
			   helpText = "Activate a new gift card with a dollar balance.";
		   } else if (pageToHelpWith.equals("EZGCBal")){
			   helpText = "Lookup the dollar balance on a gift card account.";
		   } else if (pageToHelpWith.equals("EZGCHome")){
			   helpText = "Select the gift card option you would like to do.";
		   } else if (pageToHelpWith.equals("EZGCRecharge")){
			   helpText = "Add more money onto a gift card balance.";
		   } else if (pageToHelpWith.equals("EZGCResponse")){
			   helpText = "";
		   } else if (pageToHelpWith.equals("EZGCReturn")){
			   helpText = "Add back money to a gift card balance due to a return.";
		   } else if (pageToHelpWith.equals("EZGCSale")){
			   helpText = "Gift card sale - dollar amount will be subtracted from teh balance.";
		   } else if (pageToHelpWith.equals("EZLOLBalPts")){
			   helpText = "Lookup a member point balance by entering in a member number.";
		   } else if (pageToHelpWith.equals("EZLOLMemLookup")){
			   helpText = "Search for a member in your loyalty database.";
		   } else if (pageToHelpWith.equals("EZLOLNav1")){
			   helpText = "Lookup a member point balance or add a supplemental member number to an account.";
		   } else if (pageToHelpWith.equals("EZLOLNav2")){
			   helpText = "Select the option you would like to view";
		   } else if (pageToHelpWith.equals("EZLOLPromoLookup")){
			   helpText = "Lookup a promo code to verify that it is valid for a member.";
		   } else if (pageToHelpWith.equals("EZLOLRCBal")){
			   helpText = "Get the current money balance of rewards available on the card.";
		   } else if (pageToHelpWith.equals("EZLOLRewardBatch")){
			   helpText = "Redeem a batch of certificate numbers.";
		   } else if (pageToHelpWith.equals("EZLOLRewardLookup")){
			   helpText = "Verify a reward certificate is valid.";
		   } else if (pageToHelpWith.equals("EZLOLSupMemAdd")){
			   helpText = "Add a supplemental member number to a an existing account.";
		   } else if (pageToHelpWith.equals("EZLOLTrackCodeBatch")){
			   helpText = "Redeem multiple tracking codes at once with a optional dollar value.\n\n  All codes will have the current time as the redemption date.";
		   } else if (pageToHelpWith.equals("EZLOLTranAdd")){
			   helpText = "Add a loyalty transaction to a member account.";
		   } else if (pageToHelpWith.equals("EZRCRedeem")){
			   helpText = "Redeem a dollar amount on a member's stored rewards card.";
		   } else if (pageToHelpWith.equals("MainActivity")){
			   helpText = "Select to view/edit 'Station Settings', 'Change Password' for settings page, or click one of the options on the top of the screen.";
		   } else if (pageToHelpWith.equals("StationChangePassword")){
			   helpText = "Create or change the password to access the 'Station Setup' area of this app.\n\n The default is to have no password.";
		   } else if (pageToHelpWith.equals("StationSetup")){
			   helpText = "Change or view the options/settings for this app on this device.\n\n Click 'Test Connection' to verify you have entered in the correct information for contacting our server.\n\n Click 'Submit' to save the information and options to your device.";
			   helpText = helpText + "\n\nTo allow an automatic look-up of loyalty member address and status information on the add transaction screen, turn on View Mem option. ";
			   helpText = helpText + "\n\nTo allow an automatic look-up of loyalty member available reward certificates on the add transaction screen, turn on Allow Cert View option. ";
			   helpText = helpText + "\n\nTo allow an automatic look-up of loyalty member available promotions on the add transaction screen, turn on Allow Cert View option. ";

		   }
		   
		   ((TextView)findViewById(R.id.ezhelp_help1)).setText(helpText);
		   
	}
	
	
	   
	   /**
	    * Decodes the named file from the app's external files directory; a failure or an
	    * unreadable file gives null, which hides the logo view.
	    */
	   private Bitmap loadImageFromLocalStore(String imageName)
       {
		   Bitmap bitmap = null;
		   try{
			   File file = new File(getExternalFilesDir(null), imageName);
			   bitmap = BitmapFactory.decodeFile (file.getPath()); 
		   } catch (Exception e){ }
		   return bitmap;
	   }
	   
	   /**
	    * Scales the bitmap to exactly newWidth by newHeight using separate x and y factors, so the
	    * aspect ratio is kept only if the caller's sizes keep it. The source bitmap is recycled
	    * when a new one is made, so the caller must not use bm afterwards.
	    */
	   public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
           int width = bm.getWidth();
           int height = bm.getHeight();
           float scaleWidth = ((float) newWidth) / width;
           float scaleHeight = ((float) newHeight) / height;
    
           Matrix matrix = new Matrix();
           matrix.postScale(scaleWidth, scaleHeight);
           
           // Filtering is turned off, so the scaled image is not smoothed.
           Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
           // createBitmap may hand back the source itself when no scaling is needed
           if (resizedBitmap != bm) {
               bm.recycle();
           }
           return resizedBitmap;
      }
}
