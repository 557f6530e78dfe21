/*
 * Exercises the loyalty transaction screen against the service. A test opens the screen with
 * chosen settings toggles and enters a member number, which fills member info, certificate and
 * promotion tables. Then it fills the purchase and certificate/promotion tables, submits and reads
 * the alert. The LoyaltyService returned by Screens.service() is kept, so results can be checked
 * in the service's tables as well as on screen.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Map;

import loyaltystub.LoyaltyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyTransactionTest {

	/**
	 * Service handle kept so tests can read its member, receipt and cert tables after a submit.
	 */
	LoyaltyService service;
	Activity tran;

	/** The transaction screen, from the loyalty menu item, after setup with the given toggles off. */
	void open(int... off) throws Exception {
		// The service is fetched before setup, and its return value is the handle the tests query.
		service = Screens.service();
		tran = Screens.menu(Screens.setupStation("ezdemo", "ez1234", false, off), R.id.menu_itemlol);
	}

	/** Types a member number and leaves the field. */
	void member(String number) {
		EditText field = tran.findViewById(R.id.loltranadd_membernumber);
		// Focus is taken and then dropped around setText, so handlers that act on leaving the
		// field run. Callers read member info right after.
		field.requestFocus();
		field.setText(number);
		field.clearFocus();
		Screens.settle();
	}

	TableLayout table(int id) {
		return tran.findViewById(id);
	}

	EditText cell(int table, int row, int child) {
		// Rows hold EditText cells. In the purchase table, entries start at row 1, and after a
		// submit the table is back to 2 children.
		return (EditText) ((TableRow) table(table).getChildAt(row)).getChildAt(child);
	}

	String submit() throws Exception {
		click(tran, R.id.loltranadd_btnSubmit);
		// Returns the latest alert's message, or "null" when it has none.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void memberInformationShowsWithOpenCertificatesAndPromotions() throws Exception {
		open();
		// An unknown member gives a toast, not a dialog.
		member("4444");
		assertEquals("Unable to find matching member information", ShadowToast.getTextOfLatestToast());

		member("1001");
		assertEquals(View.VISIBLE, tran.findViewById(R.id.loltranadd_layoutmemberinfo).getVisibility());
		assertEquals("Ann Lee", text(tran, R.id.loltranadd_infoname));
		assertEquals("Active", text(tran, R.id.loltranadd_info_status));
		assertEquals("120.00", text(tran, R.id.loltranadd_info_points));
		assertEquals("11/28/2026", text(tran, R.id.loltranadd_infolastvisit));
		assertEquals("Silver", text(tran, R.id.loltranadd_viplevelname));
		// Member 1001 has two open certificates and one promotion listed.
		assertEquals(2, table(R.id.loltranadd_membercertstable).getChildCount());
		assertEquals(1, table(R.id.loltranadd_memberpromostable).getChildCount());

		// Tapping a listed certificate and then a promotion copies their codes into rows 0 and 1
		// of the entry table, in tap order.
		table(R.id.loltranadd_membercertstable).getChildAt(1).performClick();
		table(R.id.loltranadd_memberpromostable).getChildAt(0).performClick();
		assertEquals("8000000003", cell(R.id.loltranadd_certpromotable, 0, 0).getText().toString());
		assertEquals("SPRING10", cell(R.id.loltranadd_certpromotable, 1, 0).getText().toString());
	}

	@Test
	public void viewSettingsChangedWhileOpenDecideTheLookup() throws Exception {
		// With the certificate view toggle passed, the certificate table is gone but member info
		// still shows.
		open(R.id.setupchangesettings_toggleCertView);
		member("1001");
		assertEquals(View.GONE, table(R.id.loltranadd_membercertstable).getVisibility());
		assertEquals(View.VISIBLE, table(R.id.loltranadd_memberinfo).getVisibility());

		// Settings are changed while the screen is open. Screens.resume() makes the screen meet
		// the new values before the next lookup.
		tran.getSharedPreferences("DATAEZLINK", 0).edit().putString("merchSettingsLOLViewMem", "N")
				.putString("merchSettingsLOLViewPromo", "N").commit();
		Screens.resume(tran);
		click(tran, R.id.loltranadd_btnClear);
		member("1002");
		assertEquals(View.GONE, tran.findViewById(R.id.loltranadd_layoutmemberinfo).getVisibility());
		// The name still reads from the earlier lookup, so with member view off the hidden fields
		// are not refilled.
		assertEquals("Ann Lee", text(tran, R.id.loltranadd_infoname));
	}

	@Test
	public void submitCarriesPurchasesCertificatesAndPromotions() throws Exception {
		// With these toggles the purchase rows have a product code in column 0 and an amount in
		// column 2. "5.5" is taken as typed.
		open(R.id.setupchangesettings_toggletranhideproductcode, R.id.setupchangesettings_toggletransingleline,
				R.id.setupchangesettings_toggletranautodecimal);
		member("1001");
		// Points after submit: 120.00 + 25.00 + 5.5 = 150.50. The redeemed certificate and
		// promotion leave the lists, so certificates go from 2 to 1 and promotions from 1 to 0.
		cell(R.id.loltranadd_pcamounttable, 1, 0).setText("P100");
		cell(R.id.loltranadd_pcamounttable, 1, 2).setText("25.00");
		click(tran, R.id.loltranadd_pcamounttable_addrow);
		cell(R.id.loltranadd_pcamounttable, 2, 0).setText("P200");
		cell(R.id.loltranadd_pcamounttable, 2, 2).setText("5.5");
		cell(R.id.loltranadd_certpromotable, 0, 0).setText("8000000001");
		click(tran, R.id.loltranadd_certpromotable_addrow);
		cell(R.id.loltranadd_certpromotable, 1, 0).setText("SPRING10");

		assertEquals("The transaction has been processed.", submit());
		// A successful submit clears the member number and resets the purchase table to two rows.
		assertEquals("", text(tran, R.id.loltranadd_membernumber));
		assertEquals(2, table(R.id.loltranadd_pcamounttable).getChildCount());

		member("1001");
		assertEquals("150.50", text(tran, R.id.loltranadd_info_points));
		assertEquals(1, table(R.id.loltranadd_membercertstable).getChildCount());
		assertEquals(0, table(R.id.loltranadd_memberpromostable).getChildCount());

		cell(R.id.loltranadd_certpromotable, 0, 0).setText("8000000001");
		// Redeeming the same certificate again fails. The message starts with the reason and the
		// alert is titled "Not Successful".
		assertTrue(submit().startsWith("Certificate 8000000001 was already redeemed"));
		assertEquals("Not Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// clickWithServiceDown returns the text shown when the service cannot be reached.
		assertEquals("Unable to retrieve information at this time", Screens.clickWithServiceDown(tran, R.id.loltranadd_btnSubmit));
	}

	@Test
	public void merchantWithAShortIdOpensLoyalty() throws Exception {
		service = Screens.service();
		// A merchant with a shorter login than the others also reaches the loyalty screen and
		// finds member 1001.
		tran = Screens.menu(Screens.setupStation("kiosk", "k812", true), R.id.menu_itemlol);
		member("1001");
		assertEquals("Ann Lee", text(tran, R.id.loltranadd_infoname));
	}

	@Test
	public void amountOnlyRowsWithAutoDecimal() throws Exception {
		open();
		member("1002");
		TableRow row = (TableRow) table(R.id.loltranadd_pcamounttable).getChildAt(1);
		// With default settings a purchase row holds only an amount field.
		assertEquals(1, row.getChildCount());
		EditText amount = (EditText) row.getChildAt(0);
		// "-" has no digit and becomes 0.00. Then "1234" becomes 12.34, and 40.00 + 12.34 = 52.34
		// points are stored for member 1002.
		amount.setText("-");
		assertEquals("0.00", amount.getText().toString());
		amount.setText("1234");
		assertEquals("12.34", amount.getText().toString());
		assertEquals("The transaction has been processed.", submit());
		assertEquals("52.34", service.table("member").get("1002").get("points"));
	}

	@Test
	public void emailReceiptFollowsTheMemberAndTheSettings() throws Exception {
		service = Screens.service();
		// The receipt and email toggles are passed here, along with the flag true.
		tran = Screens.menu(Screens.setupStation("ezdemo", "ez1234", true, R.id.setupchangesettings_toggleloltranreceipt,
				R.id.setupchangesettings_togglelolemail), R.id.menu_itemlol);
		member("1002");
		// Member 1002 has opted out of email, so no receipt checkbox is offered.
		assertEquals("Opted-out of email - receipt unavailable", text(tran, R.id.loltranadd_emailnoreceipt));

		member("1001");
		CheckBox receipt = tran.findViewById(R.id.loltranadd_emailreceipt);
		assertEquals(View.VISIBLE, receipt.getVisibility());
		receipt.setChecked(true);
		((EditText) ((ViewGroup) table(R.id.loltranadd_pcamounttable).getChildAt(1)).getChildAt(0)).setText("1000");
		submit();

		member("1003");
		// Member 1003 has no email on file, so one is added through the dialog before submitting.
		click(tran, R.id.loltranadd_btnAddEmail);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("carla@example.com");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals("Email:  carla@example.com", text(tran, R.id.loltranadd_emailnoreceipt));
		submit();

		// Receipts are keyed "1" and "2" in submit order. Only two exist, so member 1002's submit
		// made none.
		Map<String, Map<String, String>> receipts = service.table("receipt");
		assertEquals(2, receipts.size());
		assertEquals("ann.lee@example.com", receipts.get("1").get("email"));
		assertEquals("10.00", receipts.get("1").get("total"));
		assertEquals("carla@example.com", receipts.get("2").get("email"));
	}

	@Test
	public void editMemberAndBankedOffersReloadTheMember() throws Exception {
		open();
		member("1001");
		click(tran, R.id.loltranadd2_editmember);
		Activity edit = next(tran);
		type(edit, R.id.lolmemedit_lastname, "Lee-Park");
		click(edit, R.id.lolmemedit_btnSubmit);
		// Confirming the update alert, then resuming the transaction screen, reloads the member so
		// the new last name shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.resume(tran);
		assertEquals("Ann Lee-Park", text(tran, R.id.loltranadd_infoname));

		// The label counts 1 available offer although the list shows 2 items.
		assertEquals("Banked Offers(1 Available)", text(tran, R.id.lbltranadd2_btnbankedoffers));
		click(tran, R.id.lbltranadd2_btnbankedoffers);
		Activity banked = next(tran);
		assertEquals("Current Point Balance:  120.00", text(banked, R.id.lolmembanked_currentpoints));
		ListView offers = banked.findViewById(R.id.lolmembanked_listview);
		assertEquals(2, offers.getCount());
		// populateItems creates the list's item views so performItemClick has a view to click.
		shadowOf(offers).populateItems();
		shadowOf(offers).performItemClick(0);
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("10% off your next visit"));
		// The dialog count is taken before confirming. Afterwards exactly one more dialog has been
		// shown and the banked screen is finishing.
		int dialogs = ShadowDialog.getShownDialogs().size();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(banked.isFinishing());
		assertEquals("only the redeem's progress dialog", dialogs + 1, ShadowDialog.getShownDialogs().size());

		Screens.resume(tran);
		// The redeem cost 100 points: 120.00 − 100 = 20.00. The new certificate is placed in the
		// entry table and exists in the service's cert table.
		assertEquals("20.00", text(tran, R.id.loltranadd_info_points));
		String certificate = cell(R.id.loltranadd_certpromotable, 0, 0).getText().toString();
		assertEquals("10% off your next visit", service.table("cert").get(certificate).get("description"));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void amountsAndOffersWhereTheLocaleUsesAComma() throws Exception {
		open();
		member("1001");
		EditText amount = (EditText) ((TableRow) table(R.id.loltranadd_pcamounttable).getChildAt(1)).getChildAt(0);
		amount.setText("1234");
		assertEquals("12.34", amount.getText().toString());

		click(tran, R.id.lbltranadd2_btnbankedoffers);
		Activity banked = next(tran);
		ListView offers = banked.findViewById(R.id.lolmembanked_listview);
		assertEquals(2, offers.getCount());
		shadowOf(offers).populateItems();
		shadowOf(offers).performItemClick(0);
		assertEquals("Redeem Reward Offer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
