package com.prisatia.aEZLink;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * A custom view that is used to build
 * table rows for displaying test categories.
 *
 */
public class TestCategoryRow extends TableRow {
	/*
	 * Layout parameters
	 */
	TableRow.LayoutParams rowParams		= new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	/**
	 * The weight 17 is replaced in the constructor by 0.1, 0.2 and 0.7, which sum to the row's
	 * weight sum of 1. A width of 0 lets the weights alone set the column widths.
	 */
	TableRow.LayoutParams innerParams1	= new TableRow.LayoutParams(0, LayoutParams.FILL_PARENT, 17);
	TableRow.LayoutParams innerParams2	= new TableRow.LayoutParams(0, LayoutParams.FILL_PARENT, 17);
	TableRow.LayoutParams innerParams3	= new TableRow.LayoutParams(0, LayoutParams.FILL_PARENT, 17);
	
	/*
	 * Custom Components
	 */
	CheckBox check;
	Button arrowButton;
	TextView categoryTitle;
	
	/**
	 * Sole constructor.
	 * 
	 * @param context The context the row is created in.
	 */
	public TestCategoryRow(Context context) {
		super(context);

		setLayoutParams(rowParams);
		// Each weight is a share of the row, so the title gets 70 percent of the width.
		setWeightSum(1);
		
		check = new CheckBox(context);
		innerParams1.weight = 0.1f;
		check.setLayoutParams(innerParams1);
		
		
		arrowButton = new Button(context);
		innerParams2.weight = 0.2f;
		arrowButton.setLayoutParams(innerParams2);
		arrowButton.setText("A");
		
		categoryTitle = new TextView(context);
		categoryTitle.setGravity(Gravity.CENTER);
		innerParams3.weight = 0.7f;
		categoryTitle.setLayoutParams(innerParams3);
		categoryTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
		
		// The order of addView sets the columns from left to right: arrow button, title, then
		// checkbox. The order the views were created does not matter.
		addView(arrowButton);
		addView(categoryTitle);
		addView(check);
	}
	
	/**
	 * Sets the category title.
	 * 
	 * @param title The category title.
	 */
	public void setCategoryTitle(String title) {
		categoryTitle.setText(title);
	}
	
	/**
	 * Checks the category checkbox.
	 */
	public void checkCategory() {
		check.setChecked(true);
	}
	
	/**
	 * Unchecks the category checkbox.
	 */
	public void unCheckCategory() {
		check.setChecked(false);
	}
}
