/*
 * Builds one read-only table row that shows a promotion taken from a string map, laid out like the
 * certificate row. The constructor puts the promo code in a top text view and a dates line plus
 * the description in a second one. It stacks them in a vertical LinearLayout and adds that layout
 * as the row's only child. The argument named theCertificate is read with the keys PromoCode,
 * PromoBeginDate, PromoExpirationDate and PromoDescription. The other methods only touch
 * categoryTitle and check.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class EZLOLTranAddPromosRow extends TableRow {
	
	TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.MATCH_PARENT );
	
	TableRow.LayoutParams innerParams1 = new TableRow.LayoutParams(
			100,
	        TableRow.LayoutParams.MATCH_PARENT,
	        17 );
	
	TableRow.LayoutParams innerParams2 = new TableRow.LayoutParams(
			50,
	        TableRow.LayoutParams.MATCH_PARENT,
	        17 );
	
	/**
	 * One instance of these wrap-content params, with weight 1, is set on both text views and on
	 * the inner layout.
	 */
	TableRow.LayoutParams innerParams3 = new TableRow.LayoutParams(
	        TableRow.LayoutParams.WRAP_CONTENT,
	        TableRow.LayoutParams.WRAP_CONTENT,
	        1);
	EditText myedit, myedit2;
	ImageButton arrowButton;
	CheckBox check;
	TextView categoryTitle, myMemberOutputText2, myMemberOutputText;
	
	public EZLOLTranAddPromosRow(final Context context, int theRow, RRHash<String,String> theCertificate) {
		
		super(context);
		// Not shown; setCategoryTitle and the check methods write to these.
		categoryTitle = new TextView(context);
		check = new CheckBox(context);
		setLayoutParams(rowParams);
		setWeightSum(1);
		Activity myActivity = (Activity) context;
		String sCertText = "";
		
		// The code is trimmed, and so is every value read below, so a whitespace-only value counts
		// as blank.
		sCertText = String.format("%s", theCertificate.get("PromoCode").trim());
		myMemberOutputText2 = new TextView(context);
		myMemberOutputText2.setText(sCertText);
		myMemberOutputText2.setLayoutParams(innerParams3);
		myMemberOutputText2.setTextAppearance(context, R.style.meminfo_certlabelSMB);
		
		sCertText = "";
		// Begin and expiration dates share one line, and each is skipped when blank, e.g. only an
		// expiration E gives "Expires:  E  ".
		if (theCertificate.get("PromoBeginDate").trim().equals("") == false) {
			sCertText = sCertText + String.format("Begins:  %s     ", theCertificate.get("PromoBeginDate").trim());
		}
		if (theCertificate.get("PromoExpirationDate").trim().equals("") == false) {
			sCertText = sCertText + String.format("Expires:  %s  ", theCertificate.get("PromoExpirationDate").trim());
		}
		// The dates line is always closed. With begin B, no expiration and description D the text
		// is "Begins:  B     \nD\n"; with nothing at all it is "\n\n".
		sCertText = sCertText + String.format("\n") ;
		if (theCertificate.get("PromoDescription").trim().equals("") == false) {
			sCertText = sCertText + String.format("%s", theCertificate.get("PromoDescription").trim());
		}
		sCertText = sCertText + String.format("\n");
		myMemberOutputText = new TextView(context);
		myMemberOutputText.setText(sCertText);
		innerParams1.weight = 1;
		myMemberOutputText.setLayoutParams(innerParams3);
		myMemberOutputText.setTextAppearance(context, R.style.meminfo_certlabelSM);
		
		LinearLayout rowLayout = new LinearLayout(context);
	    rowLayout.setOrientation(LinearLayout.VERTICAL);
	    rowLayout.setLayoutParams(innerParams3);
	    
	    rowLayout.addView(myMemberOutputText2);
	    rowLayout.addView(myMemberOutputText);
	    // The divider is set only on API 11 and above; older devices stack the two texts without
	    // it.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	rowLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
	    	rowLayout.setDividerDrawable(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
	    }
		
	    addView(rowLayout);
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
