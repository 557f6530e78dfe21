/*
 * Shows the terms screen with the same demo-banner rule on the stored merchant ID. It also shows
 * the optional merchant logo: the file named in shared preferences is loaded from the app's
 * external files directory and scaled to a fifth of the screen height, with its width scaled by
 * the same ratio. The logo view is hidden when decoding returns nothing.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class EZTerms extends EZActivity {

	Activity myACT;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);     
          setContentView(R.layout.ezterms);
          myACT = this;
		  
          SharedPreferences settings = getSharedPreferences(EZConstants.StringConstant.EZ_SHAREDNAME.value(), MODE_PRIVATE);
          String merchantId = settings.getString("merchantID", "");
          if (merchantId.equals("30027") || merchantId.equals("30028") || merchantId.equals("30022")) {
              findViewById(R.id.demo).setVisibility(View.VISIBLE);
          } else {
        	  findViewById(R.id.demo).setVisibility(View.GONE);
          }
        
          // load logo
          String imageName =  settings.getString("merchantwl_image", "");
          // With no stored image name, the logo view's visibility is left as the layout sets it.
          if (!imageName.equals("")) {
        	  Bitmap logo = loadImageFromLocalStore(imageName);
        	  if (logo != null) {
        		  int imgWidth =  logo.getWidth();
                  int imgHeight =  logo.getHeight();
                  
                  // resize image based on device screen resolution
                  DisplayMetrics metrics = new DisplayMetrics();
                  getWindowManager().getDefaultDisplay().getMetrics(metrics);
                  int screenHeight = metrics.heightPixels;
                  
                  // resize size by device info
                  int imgHeightNew = screenHeight/5;
                  // Example: on a 1280-pixel-high screen the target height is 256, so a 400x200
                  // logo gets a ratio of 1.28 and becomes 512x256.
                  double newPer =  (double) imgHeightNew / (double) imgHeight; 
                  int imgWidthNew =  (int) (imgWidth*newPer);
                 
                  logo = getResizedBitmap(logo, imgWidthNew, imgHeightNew);
                  
        		  ImageView imageView = (ImageView) myACT.findViewById(R.id.ezterms_logo);
        		  imageView.setImageBitmap(logo);

        		  myACT.findViewById(R.id.ezterms_logo).setVisibility(View.VISIBLE);
        	  } else {
        		  myACT.findViewById(R.id.ezterms_logo).setVisibility(View.GONE);
        	  }
          }
       
    }
 
    private Bitmap loadImageFromLocalStore(String imageName)
	{
		// Stays null when the file cannot be decoded or any exception is thrown, which makes the
		// caller hide the logo view.
		Bitmap bitmap = null;
		try {
		    File file = new File(this.getExternalFilesDir(null),  imageName);
		    bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		catch (Exception ex) {
			
		}
		return bitmap;
   }

   /**
    * Scales each axis separately to exactly newWidth by newHeight without filtering; bm is
    * recycled unless createBitmap returned it as is, so callers must use only the returned bitmap.
    */
   public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
     int width = bm.getWidth();
     int height = bm.getHeight();
     float scaleWidth = ((float) newWidth) / width;
     float scaleHeight = ((float) newHeight) / height;
     // create a matrix for the manipulation
     Matrix matrix = new Matrix();
     // resize the bit map
     matrix.postScale(scaleWidth, scaleHeight);
     // recreate the new Bitmap
     Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
     // recycle the old bitmap unless createBitmap handed back the same one
     if (resizedBitmap != bm) {
         bm.recycle();
     }
     return resizedBitmap;
   }
  
}
