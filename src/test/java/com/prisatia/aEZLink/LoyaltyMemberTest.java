/*
 * Exercises the loyalty member screens reached from the loyalty transaction screen. Each test sets
 * up a station, opens the loyalty menu item, then walks from the transaction screen to a member
 * screen. It covers lookup, balance, add, edit, additional members and supplemental numbers. Later
 * steps check results through other screens, for example a balance lookup after an add, so each
 * change is verified as stored by the service.
 */
package com.prisatia.aEZLink;

import static com.prisatia.aEZLink.Screens.click;
import static com.prisatia.aEZLink.Screens.next;
import static com.prisatia.aEZLink.Screens.text;
import static com.prisatia.aEZLink.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyMemberTest {

	/**
	 * Loyalty transaction activity opened in setUp. Every member screen is started from it.
	 */
	Activity tran;

	@Before
	public void openLoyalty() throws Exception {
		Screens.service();
		tran = Screens.menu(Screens.setupStation("ezdemo", "ez1234", true), R.id.menu_itemlol);
	}

	/**
	 * String.valueOf turns a null message into "null" instead of throwing inside assertEquals.
	 */
	static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void press(int button) {
		// Clicks a button of the latest alert, then calls Screens.settle() before the caller
		// asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Screens.settle();
	}

	/**
	 * Two hops: the go-member button opens the member navigation screen, and the given button on
	 * that screen opens the member screen returned.
	 */
	Activity members(int button) throws Exception {
		click(tran, R.id.loltranadd_gomember);
		Activity nav = next(tran);
		click(nav, button);
		return next(nav);
	}

	/**
	 * Opens a new balance screen on each call and returns the balance text shown after submit.
	 */
	String points(String number) throws Exception {
		Activity balance = members(R.id.lolnav1_balpts);
		type(balance, R.id.lolbalpts_membernumber, number);
		click(balance, R.id.lolbalpts_btnSubmit);
		return text(balance, R.id.lolbalpts_currentbalance);
	}

	@Test
	public void lookupFillsTheTransactionMemberNumber() throws Exception {
		click(tran, R.id.loltranadd_memsearch);
		// The lookup is started for a result, so the test builds the activity from the recorded
		// intent itself. It hands the result back on the transaction screen further down.
		Intent request = shadowOf(tran).getNextStartedActivityForResult().intent;
		Activity lookup = Screens.start(request);
		type(lookup, R.id.lolmemlookup_lname, "Zed");
		click(lookup, R.id.lolmemlookup_btnSubmit);
		assertEquals("No Matches Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		type(lookup, R.id.lolmemlookup_lname, "Lee");
		click(lookup, R.id.lolmemlookup_btnSubmit);
		TableLayout rows = lookup.findViewById(R.id.lolmemlookup_results1);
		// "Lee" matches two members, one table row each. Tapping a row finishes the lookup with
		// that member as its result.
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(0).performClick();
		assertTrue(lookup.isFinishing());
		// The transaction screen receives the lookup's result code and intent. That result fills
		// the member number field.
		shadowOf(tran).receiveResult(request, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
		assertEquals("1001", text(tran, R.id.loltranadd_membernumber));
	}

	@Test
	public void balanceOfATypedScannedOrUnknownMember() throws Exception {
		assertEquals("120.00", points("1001"));
		Activity balance = members(R.id.lolnav1_balpts);
		Screens.scan(balance, R.id.lolbalpts_btnScan, "1002");
		click(balance, R.id.lolbalpts_btnSubmit);
		assertEquals("40.00", text(balance, R.id.lolbalpts_currentbalance));
		type(balance, R.id.lolbalpts_membernumber, "4444");
		click(balance, R.id.lolbalpts_btnSubmit);
		// An unknown member is reported in an alert message rather than in the balance field.
		assertEquals("Member not found", message());
	}

	@Test
	public void addedMemberCanBeFoundAndEdited() throws Exception {
		Activity add = members(R.id.lolnav1_memberadd);
		Spinner vip = add.findViewById(R.id.lolmemadd_viplevelnew);
		// The VIP spinner holds three levels, with "Gold" at index 2.
		assertEquals(3, vip.getCount());
		assertEquals("Gold", vip.getItemAtPosition(2));
		type(add, R.id.lolmemadd_membernumber, "12");
		click(add, R.id.lolmemadd_btnSubmit);
		// A two-digit number is rejected. The message ends with a newline and is compared
		// verbatim.
		assertEquals("Member Number is invalid\n", message());

		type(add, R.id.lolmemadd_membernumber, "2001");
		type(add, R.id.lolmemadd_firstname, "Dana");
		type(add, R.id.lolmemadd_lastname, "Ray");
		type(add, R.id.lolmemadd_mobilephone, "(217) 555-0123");
		// The month argument is zero-based, as DatePicker expects, so 2 shows as 03 in the field.
		pickDate(add, "showDatePickerDialogBD", 1990, 2, 9);
		assertEquals("03/09/1990", text(add, R.id.lolmemadd_membdate));
		click(add, R.id.lolmemadd_btnSubmit);
		assertEquals("Member information has been added successfully!\n\n Member Number is: 2001", message());
		// A newly added member starts with 0.00 points.
		assertEquals("0.00", points("2001"));

		// The edit screen is started directly with the member number as an extra, not through the
		// navigation screen.
		Activity edit = Screens.start(new Intent(tran, EZLOLMemEdit.class).putExtra("memberNumbertoUse", "2001"));
		assertEquals("Dana", text(edit, R.id.lolmemedit_firstname));
		// The phone was typed with brackets, space and dash, but the edit screen shows digits
		// only.
		assertEquals("2175550123", text(edit, R.id.lolmemedit_mobilephone));
		assertEquals("03/09/1990", text(edit, R.id.lolmemedit_membdate));
		type(edit, R.id.lolmemedit_city, "Peoria");
		click(edit, R.id.lolmemedit_btnSubmit);
		assertEquals("Member information has been updated! ", message());

		// Reopening the edit screen checks that the city change was stored, not only shown on the
		// old screen.
		edit = Screens.start(new Intent(tran, EZLOLMemEdit.class).putExtra("memberNumbertoUse", "2001"));
		assertEquals("Peoria", text(edit, R.id.lolmemedit_city));
	}

	/** Taps the button bound to the given date handler and picks a date. */
	static void pickDate(Activity activity, String handler, int year, int month, int day) throws Exception {
		// The date handler is called by reflection with a null view, the way a layout onClick
		// binding would call it. Pending fragment transactions are then run so the date dialog
		// exists before getLatestDialog().
		activity.getClass().getMethod(handler, View.class).invoke(activity, (View) null);
		activity.getFragmentManager().executePendingTransactions();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
	}

	@Test
	public void additionalMembersListAddAndUpdate() throws Exception {
		Activity edit = Screens.start(new Intent(tran, EZLOLMemEdit.class).putExtra("memberNumbertoUse", "1001"));
		click(edit, R.id.memedit_addadtmem);
		Activity add = next(edit);
		type(add, R.id.lolmemadtladd_firstname, "Mia");
		type(add, R.id.lolmemadtladd_lastname, "Lee");
		click(add, R.id.lolmemadtladd_btnSubmit);
		assertEquals("Additional Member Information Added", message());

		click(edit, R.id.memedit_editadtmem);
		Activity list = next(edit);
		TableLayout rows = list.findViewById(R.id.lollistadtlmembers_adtlmemlist);
		// After the add there are two rows, and row 0 is not the member just added.
		assertEquals(2, rows.getChildCount());
		assertEquals("Sam Lee", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.adtlrow1_fulllname)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.adtlrow1_editadtmem).performClick();
		assertEquals("Sam", text(list, R.id.lollistadtlmembers_firstname));
		type(list, R.id.lollistadtlmembers_firstname, "Samuel");
		click(list, R.id.lollistadtlmembers_btnSubmit);
		assertEquals("Information updated", message());
		// Confirming the alert refreshes the list in place: the same row view then shows the new
		// first name.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Samuel Lee", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.adtlrow1_fulllname)).getText().toString());
	}

	@Test
	public void supplementalNumberFindsTheSameMember() throws Exception {
		Activity sup = members(R.id.lolnav1_supmemadd);
		type(sup, R.id.lolsupmemadd_membernumber, "1002");
		type(sup, R.id.lolsupmemadd_membernumbersup, "5002");
		click(sup, R.id.lolsupmemadd_btnSubmit);
		// Supplemental number 5002 now points at member 1002, so its balance is 1002's 40.00.
		assertEquals("Supplemental Member Number 5002 \n has been added to \n Member Number 1002.", message());
		assertEquals("40.00", points("5002"));

		type(sup, R.id.lolsupmemadd_membernumber, "1001");
		type(sup, R.id.lolsupmemadd_membernumbersup, "5002");
		click(sup, R.id.lolsupmemadd_btnSubmit);
		// A supplemental number already in use cannot be added to another member.
		assertEquals("Supplemental member number is already in use", message());
	}
}
