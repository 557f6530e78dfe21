/*
 * Builds one read-only table row that shows a certificate taken from a string map. The constructor
 * puts the trimmed certificate number in a top text view. It joins the expiration date and
 * description into a second text view. It stacks both in a vertical LinearLayout and adds that
 * layout as the row's only child. The other methods only change the text of categoryTitle or the
 * state of check, both created in the constructor and kept as fields.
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

public class EZLOLTranAddCertsRow extends TableRow {
	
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
	
	public EZLOLTranAddCertsRow(final Context context, int theRow, RRHash<String,String> theCertificate) {
		
		super(context);
		// Not shown; setCategoryTitle and the check methods write to these.
		categoryTitle = new TextView(context);
		check = new CheckBox(context);
		setLayoutParams(rowParams);
		setWeightSum(1);
		Activity myActivity = (Activity) context;
		String sCertText = "";
		
		// The number is trimmed, so surrounding spaces never show; every value read below is
		// trimmed the same way.
		sCertText = String.format("%s", theCertificate.get("sCertNumber").trim());
		myMemberOutputText2 = new TextView(context);
		myMemberOutputText2.setText(sCertText);
		myMemberOutputText2.setLayoutParams(innerParams3);
		myMemberOutputText2.setTextAppearance(context, R.style.meminfo_certlabelSMB);
		
		sCertText = "";
		// A blank or whitespace-only expiration is skipped; a present one ends its own line, e.g.
		// expiration E with description D gives "Expires:  E  \nD\n".
		if (theCertificate.get("sCertExpirationDate").trim().equals("") == false) {
			sCertText = sCertText + String.format("Expires:  %s  ", theCertificate.get("sCertExpirationDate").trim());
			sCertText = sCertText + String.format("\n") ;
		}
		if (theCertificate.get("sCertDescription").trim().equals("") == false) {
			sCertText = sCertText + String.format("%s", theCertificate.get("sCertDescription").trim());
		}
		// This newline is always appended, so with no expiration and no description the second
		// text is just "\n".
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
	    // The divider between the two texts is set only on API 11 and above; older devices show
	    // the texts with no divider.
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
