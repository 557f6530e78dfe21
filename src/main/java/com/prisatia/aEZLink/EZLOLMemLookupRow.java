/*
 * Builds one results-table row from a member's field map. A vertical stack holds the display
 * member number, then a horizontal strip with the caller's transaction button and, when the
 * merchant setting allows, the edit button, then a text block. The block lists name, address and
 * email, and blank fields are skipped along with their separators. The caller creates the buttons
 * and wires their clicks; the row only places them.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * One search result: the member number, then a row of action buttons, then the name, address and
 * email block.
 */
public class EZLOLMemLookupRow extends TableRow {

	TextView categoryTitle;
	TextView myMemberOutputText;
	TextView myMemberOutputText2;
	
	CheckBox check;

	ImageButton arrowButton;

	TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	TableRow.LayoutParams innerParams1 = new TableRow.LayoutParams(100,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 17);
	TableRow.LayoutParams innerParams2 = new TableRow.LayoutParams(50,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 17);
	TableRow.LayoutParams innerParams3 = new TableRow.LayoutParams(
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	TableRow.LayoutParams innerParamsButtons = new TableRow.LayoutParams(
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	
	public EZLOLMemLookupRow(Context context, int theRow, RRHash<String, String> theLoyaltyMember, RRSetupInfo mySetupInfo, Button myMemberTranBut, Button myMemberEditBut) {

		super(context);
		// Not shown; setCategoryTitle and the check methods write to these.
		categoryTitle = new TextView(context);
		check = new CheckBox(context);
		
		this.setLayoutParams(rowParams);
		// With a weight sum of 1 and rowLayout's params carrying weight 1, the stack takes the
		// row's full width.
		this.setWeightSum(1);

		// The context must be an Activity, since the cast throws otherwise.
		Activity activity = (Activity) context;
		
		String myMemberText = "";
		String myMemberText2 = "";
		
		// Example: first "F", last "L", City "C", State "S", Zip "Z" and nothing else gives "F
		// L\nC, S  Z\n\n". The breaks after the name line and after the city line are always
		// added, so an all-blank member still yields three line breaks.
		if (!theLoyaltyMember.get("sFirstName").trim().equals("")) {
			myMemberText = myMemberText + String.format("%s  ", theLoyaltyMember.get("sFirstName").trim());
		}		
		if (!theLoyaltyMember.get("sLastName").trim().equals("")) {
			myMemberText = myMemberText + String.format("%s", theLoyaltyMember.get("sLastName").trim());
		}	
		
		myMemberText = myMemberText + String.format("\n");
		
		if (!theLoyaltyMember.get("Address1").trim().equals("")) {
			myMemberText = myMemberText + String.format("%s\n", theLoyaltyMember.get("Address1").trim());
		}
		
		if (!theLoyaltyMember.get("Address2").trim().equals("")) {
			myMemberText = myMemberText + String.format("%s\n", theLoyaltyMember.get("Address2").trim());
		}

		if (!theLoyaltyMember.get("City").trim().equals("")) {
			myMemberText = myMemberText + String.format("%s, ", theLoyaltyMember.get("City").trim());
		}
		
		if (!theLoyaltyMember.get("State").trim().equals("")) {
			myMemberText = myMemberText + String.format("%s  ", theLoyaltyMember.get("State").trim());
		}		
		if (!theLoyaltyMember.get("Zip").trim().equals("")) {
			myMemberText = myMemberText + String.format("%s", theLoyaltyMember.get("Zip").trim());
		}	

		myMemberText = myMemberText + String.format("\n\n");
		
		if (!theLoyaltyMember.get("Email").trim().equals("")) {
			myMemberText = myMemberText + String.format("%s\n", theLoyaltyMember.get("Email").trim());
		}
		
		myMemberOutputText = new TextView(context);
		myMemberOutputText.setText(myMemberText);

		
		innerParams1.weight = 1;
		// innerParams3 is one LayoutParams object, shared by both text views and rowLayout.
		myMemberOutputText.setLayoutParams(innerParams3);
		
		myMemberOutputText.setTextAppearance(context, R.style.info_labelSM);

		
		if (!theLoyaltyMember.get("sMemberNumberDisplay").trim().equals("")) {
			myMemberText2 = myMemberText2 + String.format("%s", theLoyaltyMember.get("sMemberNumberDisplay").trim());
		}	
		
		myMemberOutputText2 = new TextView(context);
		myMemberOutputText2.setText(myMemberText2);
		myMemberOutputText2.setLayoutParams(innerParams3);
		myMemberOutputText2.setTextAppearance(context, R.style.input1_label);
		
		final LinearLayout rowLayout2 = new LinearLayout(context);
		rowLayout2.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout2.setLayoutParams(innerParamsButtons);
		
		rowLayout2.addView(myMemberTranBut);
		// The edit button is attached only when merchSettingsLOLMemMod is "Y"; otherwise it never
		// joins the row, whatever visibility the caller gave it.
		if (mySetupInfo.merchSettingsLOLMemMod.equals("Y")) {
			rowLayout2.addView(myMemberEditBut);
		}

		
		
		final LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		rowLayout.setLayoutParams(innerParams3);
		
		
		// Stack order, top to bottom: member number, button strip, name, address and email block.
		rowLayout.addView(myMemberOutputText2);
		rowLayout.addView(rowLayout2);
		rowLayout.addView(myMemberOutputText);

		


		// setShowDividers needs API level 11 (Honeycomb); older devices get the stack without the
		// trailing divider.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			rowLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_END );
			rowLayout.setDividerDrawable(context.getResources().getDrawable(
					android.R.drawable.divider_horizontal_bright));
		}


		this.addView(rowLayout);
	}

	public void setCategoryTitle(String title) {
		categoryTitle.setText(title);
	}

	public void checkCategory() {
		check.setChecked(true);
	}

	public void unCheckCategory() {
		check.setChecked(false);
	}
}
