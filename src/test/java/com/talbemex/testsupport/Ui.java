/*
 * Helpers that act on Robolectric screens as a user would and read back the result. Menu, start
 * and select idle the main looper after acting, so posted results land before the caller asserts.
 * record and count read the server's live store, so expectations follow its data.
 */
package com.talbemex.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.android.vending.billing.InAppBillingService;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.activity.SelectCompanyListActivity;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the screen tests share: menu items, the next screen, dialog messages, the server's records. */
public final class Ui {

	private Ui() {
	}

	/** Picks the options-menu item with this id, as the screen builds and prepares its menu. */
	public static void menu(Activity activity, int id) {
		// Building and then preparing the menu mirrors the framework order, so items added or
		// hidden in onPrepareOptionsMenu count. An id the screen never adds gives findItem null,
		// which is passed on as is.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		TestServer.idle();
	}

	/** Opens the screen the given one started last, with its intent. */
	public static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails when the screen started some other activity. If nothing was started, next is null
		// and the call throws.
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		TestServer.idle();
		return activity;
	}

	/** Opens the company picker the form started, picks the named company and hands it back to the form. */
	public static void pickCompany(Activity form, String name) {
		SelectCompanyListActivity pick = start(form, SelectCompanyListActivity.class);
		assertFalse("the header row can't be picked", pick.getListView().getAdapter().isEnabled(0));
		int pos = 0;
		// No bound: a name not in the list runs past its end and fails there.
		while (!name.equals(String.valueOf(pick.getListView().getItemAtPosition(pos)))) {
			pos++;
		}
		shadowOf(pick.getListView()).performItemClick(pos);
		// Robolectric does not deliver results between activities. This hands the picker's result
		// code and intent to the form's onActivityResult for the request the form started.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** Selects the spinner item shown as text. */
	public static void select(Spinner spinner, String text) {
		int i = 0;
		// Matches the item's string form and, like pickCompany, has no bound for missing text. The
		// idle lets the selection listener run.
		while (!text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
			i++;
		}
		spinner.setSelection(i);
		TestServer.idle();
	}

	/** The check box labelled text inside root, or null. */
	public static CheckBox box(View root, String text) {
		if (root instanceof CheckBox && text.equals(((CheckBox) root).getText().toString())) {
			return (CheckBox) root;
		}
		// Depth-first in child order, so the first matching box wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			CheckBox found = box(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Puts the Play billing stand-in on the device, as an installed Play store would be. */
	public static void installPlayBilling() {
		// Robolectric has no Play store. Registering this intent makes bindService on it connect
		// to a new InAppBillingService.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService());
	}

	/** The app's database (the app hands it out as getDbAdapter()). */
	public static DBAdapter db() {
		return ApplicationStateData.getInstance().getDbAdapter();
	}

	/** The message of the latest alert dialog, or null when none was shown. */
	public static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be one from an earlier step of the same test. A dialog with no
		// message gives the string "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The last server record of the table whose field has the value, or null. */
	public static Map<String, String> record(String table, String field, String value) {
		Map<String, String> found = null;
		for (Map<String, String> r : TestServer.store().records(table)) {
			// Later matches overwrite earlier ones, so with ids "5", "7", "5" the third record is
			// returned. value must not be null.
			found = value.equals(r.get(field)) ? r : found;
		}
		return found;
	}

	/** How many server records of the table have the value in the field. */
	public static int count(String table, String field, String value) {
		int n = 0;
		for (Map<String, String> r : TestServer.store().records(table)) {
			// value must not be null. Records lacking the field never count.
			n += value.equals(r.get(field)) ? 1 : 0;
		}
		return n;
	}
}
