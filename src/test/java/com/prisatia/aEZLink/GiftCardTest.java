/*
 * Drives the gift card screens through the app's activities. Each test first sets up a station and
 * opens the gift card menu item, then types into fields, clicks buttons and reads the activity
 * each click starts. One test runs activate, sale, recharge and return on one card, so each step's
 * previous balance is the last step's new balance. Two tests check how every amount field rewrites
 * what is typed.
 */
package com.prisatia.aEZLink;

import static com.prisatia.aEZLink.Screens.click;
import static com.prisatia.aEZLink.Screens.next;
import static com.prisatia.aEZLink.Screens.text;
import static com.prisatia.aEZLink.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {

	/**
	 * Gift card home activity reached from the menu. Every transaction screen is started from here
	 * by open().
	 */
	Activity home;

	@Before
	public void openGiftCards() throws Exception {
		Screens.service();
		// setupStation takes the merchant login, a flag and settings toggle ids. Its result is
		// passed to Screens.menu, which opens the gift card item.
		home = Screens.menu(Screens.setupStation("ezdemo", "ez1234", true, R.id.setupchangesettings_toggletranautodecimal), R.id.menu_itemgc);
	}

	/**
	 * Clicks a home button and returns the activity it starts, so each call yields a fresh screen
	 * with empty fields.
	 */
	Activity open(int button) throws Exception {
		click(home, button);
		return next(home);
	}

	@Test
	public void balanceOfATypedScannedOrUnknownCard() throws Exception {
		Activity balance = open(R.id.gchome_btnbalance);
		click(balance, R.id.gcbal_btnSubmit);
		// An empty number is refused with an alert, so no lookup result is shown. The message is
		// compared verbatim.
		assertEquals("Your must enter a gift card number.  Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		type(balance, R.id.gcbal_gcnum, "6001000000000001");
		click(balance, R.id.gcbal_btnSubmit);
		// The same balance activity is reused for each lookup below, so each submit overwrites the
		// shown balance.
		assertEquals("50.00", text(balance, R.id.gcbal_currentbalance));

		// Scanning only fills the number field, as the next line checks. A separate submit is
		// still needed for the balance.
		Screens.scan(balance, R.id.gcbal_btnScan, "6001000000000003");
		assertEquals("6001000000000003", text(balance, R.id.gcbal_gcnum));
		click(balance, R.id.gcbal_btnSubmit);
		assertEquals("10.00", text(balance, R.id.gcbal_currentbalance));

		type(balance, R.id.gcbal_gcnum, "7777");
		click(balance, R.id.gcbal_btnSubmit);
		// An unknown card is reported by a toast, not a dialog.
		assertEquals("Gift card not found", ShadowToast.getTextOfLatestToast());
		// After a failed lookup the balance field is reset to "000.00", a format different from
		// found balances.
		assertEquals("000.00", text(balance, R.id.gcbal_currentbalance));
	}

	/** Types card and amount on a transaction screen, submits, and returns the response screen. */
	Activity transact(int button, int card, int amount, int submit, String number, String dollars) throws Exception {
		Activity screen = open(button);
		type(screen, card, number);
		type(screen, amount, dollars);
		click(screen, submit);
		return next(screen);
	}

	@Test
	public void activateSaleRechargeReturnCarryTheBalance() throws Exception {
		String card = "6001000000000002";
		// Activating with 20.00 puts 20.00 on the card, so amount used and new balance match.
		Activity response = transact(R.id.gchome_btnactivate, R.id.gcactivate_gcnum, R.id.gcactivate_damount, R.id.gcactivate_btnSubmit, card, "20.00");
		assertEquals("20.00", text(response, R.id.gcresponse_amountused));
		assertEquals("20.00", text(response, R.id.gcresponse_newbalance));
		assertEquals("Current Balance:  ", text(response, R.id.gcresponse_lblnewbalance));

		// A sale of 25.00 against 20.00 uses only 20.00. The balance becomes 0.00 and 25.00 −
		// 20.00 = 5.00 is still due, which makes the remaining-due row visible.
		response = transact(R.id.gchome_btnsale, R.id.gcsale_gcnum, R.id.gcsale_damount, R.id.gcsale_btnSubmit, card, "25.00");
		assertEquals("20.00", text(response, R.id.gcresponse_prevbal));
		assertEquals("20.00", text(response, R.id.gcresponse_amountused));
		assertEquals("0.00", text(response, R.id.gcresponse_newbalance));
		assertEquals("5.00", text(response, R.id.gcresponse_remainbaldue));
		assertEquals(View.VISIBLE, response.findViewById(R.id.gcresponse_rowremainbaldue).getVisibility());

		// The response screen is shared, so only its label shows this was a recharge. 0.00 + 30.00
		// = 30.00.
		response = transact(R.id.gchome_btnrecharge, R.id.gcrecharge_gcnum, R.id.gcrecharge_damount, R.id.gcrecharge_btnSubmit, card, "30.00");
		assertEquals("Recharge Amount:  ", text(response, R.id.gcresponse_lblamountused));
		assertEquals("30.00", text(response, R.id.gcresponse_newbalance));

		// A return adds to the balance: 30.00 + 5.00 = 35.00.
		response = transact(R.id.gchome_btnreturn, R.id.gcreturn_gcnum, R.id.gcreturn_damount, R.id.gcreturn_btnSubmit, card, "5.00");
		assertEquals("30.00", text(response, R.id.gcresponse_prevbal));
		assertEquals("35.00", text(response, R.id.gcresponse_newbalance));

		// A second activation of the same card fails with a toast, so no response screen is
		// awaited here.
		Activity activate = open(R.id.gchome_btnactivate);
		type(activate, R.id.gcactivate_gcnum, card);
		type(activate, R.id.gcactivate_damount, "1.00");
		click(activate, R.id.gcactivate_btnSubmit);
		assertEquals("Gift card is already active", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Pairs of home button id and amount field id, one pair for each screen that takes an amount.
	 */
	static final int[][] AMOUNT_SCREENS = {{R.id.gchome_btnsale, R.id.gcsale_damount}, {R.id.gchome_btnactivate, R.id.gcactivate_damount},
			{R.id.gchome_btnreturn, R.id.gcreturn_damount}, {R.id.gchome_btnrecharge, R.id.gcrecharge_damount}};

	@Test
	public void amountWithNoDigitReadsAsZero() throws Exception {
		for (int[] screen : AMOUNT_SCREENS) {
			Activity activity = open(screen[0]);
			// A lone "." has no digit and is rewritten to 0.00.
			type(activity, screen[1], ".");
			assertEquals("0.00", text(activity, screen[1]));
		}
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void amountKeepsADecimalPointWhereTheLocaleUsesAComma() throws Exception {
		for (int[] screen : AMOUNT_SCREENS) {
			Activity activity = open(screen[0]);
			// With a German locale, "125" still shows as 1.25 with a decimal point, not a comma.
			type(activity, screen[1], "125");
			assertEquals("1.25", text(activity, screen[1]));
		}
	}
}
