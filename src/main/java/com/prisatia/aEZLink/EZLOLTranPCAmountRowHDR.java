/*
 * Builds the header row with the labels "Product Code" and "Amount", using wrap-content params for
 * each column. It loads setup values through RRSetupInfo. When tranHideProductCode is "Y", it
 * shows only the "Amount" label, matching the input row that drops its product code field under
 * the same setting.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

public class EZLOLTranPCAmountRowHDR extends TableRow {
	
	TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.MATCH_PARENT );
	
	TableRow.LayoutParams innerParams1 = new TableRow.LayoutParams(
			60,
	        TableRow.LayoutParams.WRAP_CONTENT);
	
	TableRow.LayoutParams innerParams2 = new TableRow.LayoutParams(
	        60,
	        60);
	
	TableRow.LayoutParams innerParams3 = new TableRow.LayoutParams(
	        0,
	        TableRow.LayoutParams.MATCH_PARENT);
	
	TableRow.LayoutParams innerParams4 = new TableRow.LayoutParams(
	        TableRow.LayoutParams.WRAP_CONTENT,
	        TableRow.LayoutParams.WRAP_CONTENT);
		
	TextView column1, column2, column3;
	ImageButton arrowButton;
	
	public EZLOLTranPCAmountRowHDR(final Context context) {
		
		super(context);
		setLayoutParams(rowParams);
		setWeightSum(1);
		Activity myactivity = (Activity) context;

	    // Empty spacer column between the product code and amount headers
		column3 = new TextView(context);
		// The spacer has empty text and a transparent background, so it only takes a column
		// between the two labels.
		column3.setLayoutParams(innerParams4);
		column3.setText("");
		column3.setBackgroundColor(Color.TRANSPARENT);
		
		column1 = new TextView(context);
		column1.setLayoutParams(innerParams4);
		column1.setText("Product Code");
		column1.setTextAppearance(context, R.style.input1_label);	
		column2 = new TextView(context);
		column2.setLayoutParams(innerParams4);
		column2.setText("Amount");
		column2.setTextAppearance(context, R.style.input1_label);
		
		RRSetupInfo mySetupInfo = new RRSetupInfo();
		mySetupInfo.loadSetupInfo(myactivity);
	    // Add views to the table layout row
		if (mySetupInfo.tranHideProductCode.equals("Y") == false) {
			addView(column1);
			addView(column3); // so there is a space in between
		}
		addView(column2);
	}
}
