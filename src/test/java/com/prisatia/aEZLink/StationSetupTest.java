/*
 * Robolectric tests that drive the station setup screens through the Screens helpers against the
 * loyalty service on a loopback port. Before each test the service is reset and the launcher is
 * started; main is that launcher's activity. Tests fill in and submit the setup and password
 * screens, then check the alert dialogs, toasts and the "DATAEZLINK" preferences the screens
 * wrote. Where a check depends on settings just saved, the launcher is paused and resumed first,
 * as when a screen above it closes.
 */
package com.prisatia.aEZLink;

import static com.prisatia.aEZLink.Screens.click;
import static com.prisatia.aEZLink.Screens.next;
import static com.prisatia.aEZLink.Screens.text;
import static com.prisatia.aEZLink.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationSetupTest {

	ActivityController<? extends Activity> launcher;
	Activity main;

	@Before
	public void launch() throws Exception {
		// Must run before launchLauncher: the first call points EZ_URL at the service before any
		// screen reads it, and each call reloads the service data and makes background calls run
		// inline.
		Screens.service();
		launcher = Screens.launchLauncher();
		main = launcher.get();
	}

	/**
	 * Reads the preferences file the screens write; mode 0 is Context.MODE_PRIVATE.
	 */
	SharedPreferences settings() {
		return main.getSharedPreferences("DATAEZLINK", 0);
	}

	/**
	 * While no station password is saved, the settings button opens setup directly;
	 * stationPasswordGuardsTheSettingsButton shows that a saved password puts a prompt in the way.
	 */
	Activity openSetup() throws Exception {
		click(main, R.id.setup_btnsetup);
		return next(main);
	}

	/** Opens setup, types the merchant's user and password and submits them. */
	Activity submitSetup(String user, String password) throws Exception {
		Activity setup = openSetup();
		type(setup, R.id.setupchangesettings_txtusername, user);
		type(setup, R.id.setupchangesettings_txtPassword, password);
		click(setup, R.id.setupchangesettings_btnSubmit);
		return setup;
	}

	@Test
	public void setupSavesTheMerchantAndTheMenuFollowsItsFlags() throws Exception {
		// The expected merchant ID, location name, terminal ID and flags are what the service
		// answers for user ezdemo from its data file.
		Activity setup = submitSetup("ezdemo", "ez1234");

		assertEquals("Your settings are saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("40100", text(setup, R.id.setupchangesettings_txtmerchid));
		assertEquals("Main Street Cafe", text(setup, R.id.setupchangesettings_txtloccrl));
		assertEquals("ezdemo", settings().getString("merchantU", ""));
		assertEquals("5", settings().getString("merchantTermID", ""));
		assertEquals("Y", settings().getString("allowLoyalAdditionalMember", ""));

		// The menu is checked only after pause and resume, so the launcher has come back to the
		// front after setup; settle runs what that posted.
		launcher.pause().resume();
		Screens.settle();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_itemgc).isVisible());
		assertTrue(menu.findItem(R.id.menu_itemlol).isVisible());
	}

	@Test
	public void wrongPasswordSavesNothing() throws Exception {
		Activity setup = submitSetup("ezdemo", "nope");

		// The service answers a wrong password with an error reply, and the screen shows this
		// toast for it, storing no merchantID.
		assertEquals("Unable to connect.  Please check screen settings and try again", ShadowToast.getTextOfLatestToast());
		assertFalse(settings().contains("merchantID"));
	}

	@Test
	public void testConnectionTellsWhetherTheServiceAnswers() throws Exception {
		Activity setup = openSetup();
		// Pong2 needs no login on the service, so this succeeds before any merchant is saved.
		click(setup, R.id.setupchangesettings_btnTestConn);
		assertEquals("Successfully connected.", ShadowToast.getTextOfLatestToast());

		// The server is stopped for the click and restarted on the same port, so later requests
		// still reach the URL held in EZ_URL.
		assertEquals("Unable to retrieve information at this time", Screens.clickWithServiceDown(setup, R.id.setupchangesettings_btnTestConn));
	}

	@Test
	public void choicesAndTogglesAreSavedAndShownAgain() throws Exception {
		Activity setup = openSetup();
		type(setup, R.id.setupchangesettings_txtusername, "plain");
		type(setup, R.id.setupchangesettings_txtPassword, "plain99");
		// Keyboard and background colour are chosen by list position: item 1 is saved as "1" and
		// shown as "Full Keyboard", item 2 as "2" and "Gray".
		click(setup, R.id.setupchangessettings_btnkeyboard);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(setup, R.id.setupchangesettings_btnbkcolor);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Each of these toggles is turned on except the member-view one, which is why
		// merchSettingsLOLViewMem is the one expected as "N".
		for (int id : new int[] {R.id.setupchangesettings_togglecameraentry, R.id.setupchangesettings_togglecameraentrycertpromo,
				R.id.setupchangesettings_toggletranautodecimal, R.id.setupchangesettings_toggleMemView}) {
			((ToggleButton) setup.findViewById(id)).setChecked(id != R.id.setupchangesettings_toggleMemView);
		}
		click(setup, R.id.setupchangesettings_btnSubmit);

		assertEquals("1", settings().getString("merchSettingsKeyboard", ""));
		assertEquals("2", settings().getString("merchAppBackgroundColor", ""));
		assertEquals("Y", settings().getString("merchSettingsAutoCameraEntry", ""));
		assertEquals("Y", settings().getString("merchSettingsAutoCameraEntryCertPromo", ""));
		assertEquals("N", settings().getString("merchSettingsLOLViewMem", ""));
		// No toggle in this test sets allowGiftCard; its "N" is the value expected for merchant
		// plain.
		assertEquals("N", settings().getString("allowGiftCard", ""));

		// A fresh setup screen must read the saved choices back into its fields and toggles.
		Activity again = openSetup();
		assertEquals("Full Keyboard", text(again, R.id.setupchangesettings_txtkeyboard));
		assertEquals("Gray", text(again, R.id.setupchangesettings_txtbkcolor));
		assertTrue(((ToggleButton) again.findViewById(R.id.setupchangesettings_togglecameraentry)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.setupchangesettings_toggletranautodecimal)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.setupchangesettings_toggleMemView)).isChecked());
	}

	@Test
	public void stationPasswordGuardsTheSettingsButton() throws Exception {
		click(main, R.id.setup_btnpasschange);
		Activity change = next(main);
		type(change, R.id.setupchangepassword_txtnewpassword1, "4321");
		type(change, R.id.setupchangepassword_txtnewpassword2, "4322");
		click(change, R.id.setupchangepassword_btnSubmit);
		assertEquals("New 'Station Setup' access passwords do not match", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(change, R.id.setupchangepassword_txtnewpassword1, "4321");
		type(change, R.id.setupchangepassword_txtnewpassword2, "4321");
		click(change, R.id.setupchangepassword_btnSubmit);
		assertEquals("4321", settings().getString("merchSettingsPassword", ""));

		launcher.pause().resume();
		// A wrong password shows a new dialog with this message and starts no activity; the right
		// one shows no new dialog, so the helper returns null, and starts StationSetup.
		assertEquals("Incorrect Password.", answerPasswordPrompt("1111"));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		answerPasswordPrompt("4321");
		assertEquals(StationSetup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		click(main, R.id.setup_btnpasschange);
		change = next(main);
		// Reset asks for confirmation first; the stored password is gone only after the positive
		// button is clicked and the looper settles.
		click(change, R.id.setupchangepassword_btnReset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertFalse(settings().contains("merchSettingsPassword"));
	}

	/** Clicks the settings button, types into its password prompt and returns the message shown then. */
	private String answerPasswordPrompt(String password) throws Exception {
		click(main, R.id.setup_btnsetup);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt's custom view is the password field, which must mask what is typed.
		EditText field = (EditText) shadowOf(prompt).getView();
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		field.setText(password);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is compared by identity: the same dialog means the click showed nothing
		// newer, so null; otherwise the newer dialog's message.
		return shown == prompt ? null : String.valueOf(shadowOf(shown).getMessage());
	}

	@Test
	public void menuOpensHelpForTheCurrentScreenTermsAndContact() throws Exception {
		Activity setup = openSetup();
		// Help opened from setup's menu must show the help text for setup, not for the launcher.
		shadowOf(setup).clickMenuItem(R.id.action_help2);
		assertTrue(text(next(setup), R.id.ezhelp_help1).startsWith("Change or view the options/settings for this app"));

		shadowOf(main).clickMenuItem(R.id.action_terms);
		assertTrue(Screens.describe(next(main)).contains("Terms of use"));
		shadowOf(main).clickMenuItem(R.id.menu_itemrr);
		assertEquals("Version:  1.0", text(next(main), R.id.rrinfo_version));
	}
}
