/*
 * Exercises the rewards screens opened from the loyalty transaction screen: certificate lookup,
 * promotion lookup, stored rewards balance and redeem, and the two batch screens. Each test sets
 * up a station for a given merchant and reaches the rewards navigation screen through the
 * transaction screen's rewards button. Batch tests fill table rows, submit, then check the alert
 * and which rows remain.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

	/**
	 * Transaction screen kept so a test can submit a transaction on it while a rewards screen is
	 * open.
	 */
	Activity tran;

	/** The rewards screen that the transaction screen opens, for the given merchant. */
	Activity rewards(String user, String password) throws Exception {
		Screens.service();
		// Setup with the given merchant login, then the loyalty menu item opens the transaction
		// screen.
		tran = Screens.menu(Screens.setupStation(user, password, true), R.id.menu_itemlol);
		click(tran, R.id.loltranadd_gorewards);
		// Returns the rewards navigation screen started by the rewards button.
		return next(tran);
	}

	/**
	 * Clicks a navigation button and returns the rewards screen it starts.
	 */
	static Activity open(Activity nav, int button) throws Exception {
		click(nav, button);
		return next(nav);
	}

	static String title() {
		// String.valueOf turns a null title into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static EditText cell(Activity activity, int table, int row, int child) {
		// Row, then child index: column 0 holds the number and column 1 the scan button, as the
		// scan calls below use.
		return (EditText) ((TableRow) ((TableLayout) activity.findViewById(table)).getChildAt(row)).getChildAt(child);
	}

	@Test
	public void certificateLookupTellsValidRedeemedOrUnknown() throws Exception {
		Activity lookup = open(rewards("ezdemo", "ez1234"), R.id.lolnav2_rewardlookup);
		click(lookup, R.id.lolrewardlookup_btnSubmit);
		// An empty certificate number is refused with an alert before any lookup.
		assertEquals("Your must enter a reward certificate number.  Please try again.", message());

		type(lookup, R.id.lolrewardlookup_rewardnumber, "8000000001");
		click(lookup, R.id.lolrewardlookup_btnSubmit);
		assertEquals("Reward Certificate Found", title());
		assertTrue(message().contains("Member Name:  Ann Lee"));

		type(lookup, R.id.lolrewardlookup_rewardnumber, "8000000002");
		click(lookup, R.id.lolrewardlookup_btnSubmit);
		// A redeemed certificate is still found, with the redeem date in the message.
		assertEquals("Already Redeemed - Reward Certificate Found", title());
		assertTrue(message().contains("Date Redeemed:  11/01/2026"));

		type(lookup, R.id.lolrewardlookup_rewardnumber, "8000000009");
		click(lookup, R.id.lolrewardlookup_btnSubmit);
		// An unknown certificate gives a status message naming the number.
		assertEquals("Status:  Certificate 8000000009 was not found", message());
	}

	/** Looks a promotion up for member 1001. */
	static void lookUp(Activity lookup, String code) throws Exception {
		// Every promotion lookup is made for member 1001.
		type(lookup, R.id.lolpromolookup_membernumber, "1001");
		type(lookup, R.id.lolpromolookup_promocode, code);
		click(lookup, R.id.lolpromolookup_btnSubmit);
	}

	@Test
	public void promotionLookupForAMember() throws Exception {
		Activity lookup = open(rewards("ezdemo", "ez1234"), R.id.lolnav2_promoview);
		lookUp(lookup, "SPRING10");
		assertEquals("Promotion Found", title());

		lookUp(lookup, "OLD5");
		// A promotion that is not current is reported as invalid.
		assertEquals("Status:  Invalid Current Promotion", message());

		// SPRING10 is redeemed by a transaction submitted on the still-open transaction screen.
		// With default settings the single column 0 field is the amount.
		type(tran, R.id.loltranadd_membernumber, "1001");
		cell(tran, R.id.loltranadd_certpromotable, 0, 0).setText("SPRING10");
		cell(tran, R.id.loltranadd_pcamounttable, 1, 0).setText("500");
		click(tran, R.id.loltranadd_btnSubmit);
		lookUp(lookup, "SPRING10");
		// After that redeem the same lookup reports the promotion as already redeemed.
		assertEquals("Already Redeemed - Promotion Found", title());
	}

	@Test
	public void storedRewardsBalanceAndRedeem() throws Exception {
		Activity nav = rewards("rewards", "rw5678");
		// For this merchant the certificate lookup button is hidden, and stored rewards screens
		// are used instead.
		assertEquals(View.GONE, nav.findViewById(R.id.lolnav2_rewardlookup).getVisibility());
		Activity balance = open(nav, R.id.lolnav2_rcbalance);
		type(balance, R.id.lolrcbal_membernumber, "1001");
		click(balance, R.id.lolrcbal_btnSubmit);
		assertEquals("15.00", text(balance, R.id.lolrcbal_currentbalance));

		Activity redeem = open(nav, R.id.lolnav2_rcredeem);
		type(redeem, R.id.lolrcredeem_membernumber, "1001");
		// A redeem of 20.00 against a 15.00 balance uses only 15.00, and the title says an amount
		// is still due.
		type(redeem, R.id.lolrcredeem_amount, "20.00");
		click(redeem, R.id.lolrcredeem_btnSubmit);
		assertEquals("Amount Due - Stored Rewards Sale Successful", title());
		assertTrue(message().contains("Amount Used:  15.00"));

		// Resubmitting on the earlier balance screen shows 15.00 − 15.00 = 0.00.
		click(balance, R.id.lolrcbal_btnSubmit);
		assertEquals("0.00", text(balance, R.id.lolrcbal_currentbalance));
	}

	static Set<String> rowsOneAndTwo(Activity batch) {
		Set<String> numbers = new HashSet<>();
		// Reads column 0 of rows 1 and 2 into a set, so the check ignores their order.
		for (int row = 1; row <= 2; row++) numbers.add(cell(batch, R.id.lolrewardbatch_table1, row, 0).getText().toString());
		return numbers;
	}

	@Test
	public void certificateBatchConfirmsAcceptedAndKeepsRejected() throws Exception {
		Activity batch = open(rewards("ezdemo", "ez1234"), R.id.lolnav2_rewardbatch);
		cell(batch, R.id.lolrewardbatch_table1, 0, 0).setText("8000000001");
		click(batch, R.id.lolrewardbatch_addrow);
		// The scan button in row 1 fills that row's number field.
		Screens.scan(batch, ((TableRow) ((TableLayout) batch.findViewById(R.id.lolrewardbatch_table1)).getChildAt(1)).getChildAt(1), "8000000003");
		click(batch, R.id.lolrewardbatch_btnSubmit);
		assertEquals("Certificates Accepted", title());
		// Both certificates are listed in the accepted message.
		assertTrue(message().contains("8000000001") && message().contains("8000000003"));

		cell(batch, R.id.lolrewardbatch_table1, 0, 0).setText("8000000001");
		click(batch, R.id.lolrewardbatch_addrow);
		cell(batch, R.id.lolrewardbatch_table1, 1, 0).setText("8000000009");
		click(batch, R.id.lolrewardbatch_btnSubmit);
		assertEquals("Certificates Rejected", title());
		assertTrue(message().contains("8000000009 - Certificate 8000000009 was not found"));
		// After the rejection both submitted numbers are still in rows 1 and 2, in either order.
		assertEquals(new HashSet<>(Arrays.asList("8000000001", "8000000009")), rowsOneAndTwo(batch));

		assertEquals("Unable to retrieve information at this time", Screens.clickWithServiceDown(batch, R.id.lolrewardbatch_btnSubmit));
		// A failed submit with the service down leaves the same rows in place.
		assertEquals(new HashSet<>(Arrays.asList("8000000001", "8000000009")), rowsOneAndTwo(batch));
	}

	@Test
	public void trackingCodeBatchKeepsRowsInStep() throws Exception {
		Activity batch = open(rewards("ezdemo", "ez1234"), R.id.lolnav2_trackcodebatch);
		int table = R.id.loltrackcodebatch_table1;
		// Tracking codes start at row 1, with the code in column 0 and the amount in column 2.
		cell(batch, table, 1, 0).setText("TC100001");
		cell(batch, table, 1, 2).setText("2.50");
		click(batch, R.id.loltrackcodebatch_btnSubmit);
		assertEquals("Tracking Codes Accepted", title());

		click(batch, R.id.loltrackcodebatch_addrow);
		TableLayout rows = batch.findViewById(table);
		// After the accepted submit, one added row makes 3 children.
		assertEquals(3, rows.getChildCount());
		Screens.scan(batch, ((TableRow) rows.getChildAt(2)).getChildAt(1), "TC100002");
		assertEquals("TC100002", cell(batch, table, 2, 0).getText().toString());
		// The scan fills only row 2's code, and row 1 stays empty.
		assertEquals("", cell(batch, table, 1, 0).getText().toString());
		cell(batch, table, 2, 2).setText("1");
		cell(batch, table, 1, 0).setText("TC100003");
		cell(batch, table, 1, 2).setText("1");
		click(batch, R.id.loltrackcodebatch_btnSubmit);
		assertEquals("Tracking Codes Accepted", title());
		// After the second accepted submit, row 1 still shows TC100003.
		assertEquals("TC100003", cell(batch, table, 1, 0).getText().toString());
	}
}
