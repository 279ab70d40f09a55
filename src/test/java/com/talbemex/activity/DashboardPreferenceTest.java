/*
 * Tests of the preference, About and What's new screens. preferences() logs Bob in, clears the
 * intents the login started, and builds PreferenceActivity, so next() sees only what the test's
 * own clicks start. Saved values are checked by building a fresh preference screen, and a list
 * size outside 100–1500 must leave the screen open with an alert while the stored value stays the
 * same.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.testsupport.Sessions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Preferences, About and What's new, reached from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPreferenceTest {

	/**
	 * Records the intents started anywhere in the application; next() pops them one at a time and
	 * returns null when empty.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	private PreferenceActivity preferences() {
		assertNotNull(Sessions.loginBob());
		app.clearNextStartedActivities();
		return Robolectric.buildActivity(PreferenceActivity.class).setup().get();
	}

	private String next() {
		Intent i = app.getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void preferencesKeepChangedValuesAfterReopening() {
		// Adding an account gives the calendar account spinner an entry, which it is expected to
		// select when the screen is reopened.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bob@gmail.com", "com.google"));
		PreferenceActivity p = preferences();
		((EditText) p.findViewById(R.id.maxRecord)).setText("500");
		((CheckBox) p.findViewById(R.id.autoStartSync)).setChecked(false);
		((CheckBox) p.findViewById(R.id.analyticsPermission)).setChecked(false);
		((CheckBox) p.findViewById(R.id.calendarAutoSyncEnabled)).setChecked(true);
		((Spinner) p.findViewById(R.id.calendarSyncInterval)).setSelection(2);
		// A valid submit finishes the screen, and the analytics setting in ApplicationStateData
		// follows the unchecked box straight away.
		p.findViewById(R.id.submit).performClick();
		assertTrue(p.isFinishing());
		assertFalse(ApplicationStateData.getInstance().getAnalyticsEnabled());

		// A new instance reads everything back from storage, so each check below proves that the
		// value was saved, not just kept in memory.
		p = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		assertEquals("500", ((EditText) p.findViewById(R.id.maxRecord)).getText().toString());
		assertFalse(((CheckBox) p.findViewById(R.id.autoStartSync)).isChecked());
		assertFalse(((CheckBox) p.findViewById(R.id.analyticsPermission)).isChecked());
		assertTrue(((CheckBox) p.findViewById(R.id.calendarAutoSyncEnabled)).isChecked());
		assertEquals(2, ((Spinner) p.findViewById(R.id.calendarSyncInterval)).getSelectedItemPosition());
		assertEquals("bob@gmail.com", ((Spinner) p.findViewById(R.id.calendarSyncAccounts)).getSelectedItem());
	}

	@Test
	public void aboutOpensFromPreferencesWithTheVersion() {
		preferences().findViewById(R.id.aboutUs).performClick();
		assertEquals(AboutUsActivity.class.getName(), next());
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		String text = ((TextView) about.findViewById(R.id.description)).getText().toString();
		// Passing the text as the message puts the whole description into the failure output if
		// the version is missing.
		assertTrue(text, text.contains("version 3.4."));
		about.findViewById(R.id.okBtn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void whatsNewOnFirstResumeAsksAnalyticsPermissionOnce() {
		assertNotNull(Sessions.loginBob());
		// The first dashboard start after login opens What's new. Unchecking its box and pressing
		// OK turns analytics off, and a second dashboard start then opens nothing.
		Robolectric.buildActivity(DashboardActivity.class).setup();
		assertEquals(WhatsNewHelpActivity.class.getName(), next());
		WhatsNewHelpActivity w = Robolectric.buildActivity(WhatsNewHelpActivity.class).setup().get();
		((CheckBox) w.findViewById(R.id.simpleCheckBox)).setChecked(false);
		w.findViewById(R.id.okBtn).performClick();
		assertFalse(ApplicationStateData.getInstance().getAnalyticsEnabled());
		app.clearNextStartedActivities();
		Robolectric.buildActivity(DashboardActivity.class).setup();
		assertEquals(null, next());
	}

	// ---- rules ----

	@Test
	public void listSizeOutOfRangeIsNotSaved() {
		// 50 is below the minimum of 100, so the screen stays open with the range message and the
		// stored threshold remains 1000.
		PreferenceActivity p = preferences();
		((EditText) p.findViewById(R.id.maxRecord)).setText("50");
		p.findViewById(R.id.submit).performClick();
		assertFalse(p.isFinishing());
		assertEquals("You cannot enter value greater than 1500 or less than 100",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Integer.valueOf(1000), db()
				.getListThreshold(ApplicationStateData.getInstance().getLogin()));
	}

	@Test
	public void updateCustomFieldsNeedsALicence() {
		// Updating custom fields without a licence opens licence activation.
		preferences().findViewById(R.id.updateCustomFields).performClick();
		assertEquals(LicenseActivationActivity.class.getName(), next());
	}
}
