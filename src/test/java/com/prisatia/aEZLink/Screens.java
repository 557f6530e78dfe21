package com.prisatia.aEZLink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import loyaltystub.LoyaltyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Starts screens as the system would and reads what they show. */
public class Screens {

	/**
	 * Shared by every test in the JVM: the server starts once and later calls only reload its
	 * data, so EZ_URL keeps naming the same port.
	 */
	private static LoyaltyService service;

	/**
	 * The stand-in service on a loopback port, its state fresh from stubs/loyalty-data.txt. The
	 * first call points EZ_URL at it, before any screen class copies that value.
	 */
	public static LoyaltyService service() throws Exception {
		if (service == null) {
			service = new LoyaltyService(Paths.get("stubs/loyalty-data.txt"));
			service.start(0);
			// url() reads the bound port, so this has to follow start.
			EZConstants.StringConstant.EZ_URL.setthisvalue(service.url());
		} else {
			// Drops the members, cards and other changes an earlier test made.
			service.reset();
		}
		// Controllers from an earlier test are forgotten; resume on one of their activities then
		// throws NullPointerException.
		started.clear();
		// Background calls run as they are started; their results wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return service;
	}

	/** Clicks the button while the stand-in service is down, then starts it again; returns the toast shown. */
	public static String clickWithServiceDown(Activity activity, int id) throws Exception {
		// Restarted on the same port, since EZ_URL was set to it only once.
		int port = service.port();
		service.stop();
		try {
			click(activity, id);
			return ShadowToast.getTextOfLatestToast();
		} finally {
			// In finally so the service is back even when the click throws.
			service.start(port);
		}
	}

	/** Runs what the screens posted, their background calls' results among them. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	public static Activity next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Only activities opened by start are here; resume on any other one throws
	 * NullPointerException.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> started = new HashMap<>();

	public static Activity start(Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(intent), intent).setup();
		started.put(controller.get(), controller);
		// Lets the results of background calls made while starting reach the screen before it is
		// returned.
		settle();
		return controller.get();
	}

	/** Brings a started screen back to the front, as when the screen above it closes. */
	public static void resume(Activity activity) {
		started.get(activity).pause().resume();
		settle();
	}

	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Needs an explicit intent; one without a component fails here with
			// NullPointerException.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Does not settle; whatever the screen posts in reply runs at the next click or settle.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Station setup as a merchant does it: from the launcher's settings button, with the given
	 * toggles turned on or off; then back on the main screen, which it returns.
	 */
	public static Activity setupStation(String user, String password, boolean on, int... toggles) throws Exception {
		ActivityController<? extends Activity> launcher = launchLauncher();
		click(launcher.get(), R.id.setup_btnsetup);
		Activity setup = next(launcher.get());
		type(setup, R.id.setupchangesettings_txtusername, user);
		type(setup, R.id.setupchangesettings_txtPassword, password);
		for (int toggle : toggles) ((ToggleButton) setup.findViewById(toggle)).setChecked(on);
		click(setup, R.id.setupchangesettings_btnSubmit);
		// The launcher's onPause and onResume run again, as when the setup screen above it closes.
		launcher.pause().resume();
		settle();
		return launcher.get();
	}

	/** Opens a screen from the menu of another. */
	public static Activity menu(Activity from, int item) {
		shadowOf(from).clickMenuItem(item);
		return next(from);
	}

	/** Taps the scan button, types the code into the scanner stand-in and hands its answer back. */
	public static void scan(Activity activity, int button, String code) {
		scan(activity, activity.findViewById(button), code);
	}

	public static void scan(Activity activity, View button, String code) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		button.performClick();
		// The click must start an activity for a result; otherwise this throws
		// NullPointerException.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity scanner = Robolectric.buildActivity(classOf(request), request).setup().get();
		ViewGroup box = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) box.getChildAt(0)).setText(code);
		box.getChildAt(1).performClick();
		// The scanner was built apart from the caller, so its result is handed back here with the
		// original request.
		shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		settle();
	}

	/** Launches the manifest's launcher activity. */
	public static ActivityController<? extends Activity> launchLauncher() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(classOf(intent), intent).setup();
	}

	/** The title, the texts of the visible views and the visible menu items of a screen. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\nTitle: " + activity.getTitle() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The menu is null when the screen has made none.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) out.append("Menu: ").append(menu.getItem(i).getTitle()).append('\n');
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden or gone view leaves out its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Buttons and edit fields count as TextViews; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
