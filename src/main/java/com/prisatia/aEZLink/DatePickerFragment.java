/*
 * Provides a date-picker dialog that writes the chosen date as MM/DD/YYYY text into a TextView of
 * the hosting activity. The caller passes the target view's id in the arguments under "myitemID".
 * onCreate reads that id and the activity, onCreateDialog opens the picker on today's date, and
 * onDateSet formats the pick and sets the text.
 */
package com.prisatia.aEZLink;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements android.app.DatePickerDialog.OnDateSetListener {

    int targetViewId;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The arguments must hold "myitemID" with a value whose string form parses as an int, or
        // creation throws; it is kept for onDateSet.
        targetViewId = Integer.parseInt(this.getArguments().get("myitemID").toString());

    }

    // Date picking calendar interface implementation start ---
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        // Passing this as the listener routes the user's choice to onDateSet.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        StringBuilder sb;
        sb = new StringBuilder();

        // DatePicker months are zero-based, hence the +1: month 2 becomes "3", then "03".
        String ms = Integer.toString(month + 1).trim();
        String ds = Integer.toString(day).trim();
        String ys = Integer.toString(year).trim();

        // Single digits get a leading zero so fields are fixed width, e.g. day 5 becomes "05".
        if (ms.length() != 2) {
            ms = String.format("0%s", ms);
        }


        if (ds.length() != 2) {
            ds = String.format("0%s", ds);
        }


        if (ys.length() == 2) {
            ys = String.format("20%s", ds);
        }

        sb = sb.append(ms)
                .append("/")
                .append(ds)
                .append("/")
                .append(ys);


        // Looks the view up in the activity saved in onCreate, so the id must exist in that
        // activity's layout.
        TextView myv = (TextView) activity.findViewById(targetViewId);
        myv.setText(sb.toString());

    }


    // Date picking calendar interface implementation end --


    public static interface OnDatePicked {
        public void onDatePicked();
    }
}
