/*
 * Drives the login screen under Robolectric and checks what a login leaves behind: the next
 * started activity, the returned Login, log lines, ApplicationStateData and the stored
 * keep-signed-in login. Tests either log in through Sessions, or start TestServer, build
 * LoginActivity themselves, type into its fields and click. They then call TestServer.idle() so
 * queued work and its dialogs finish before the latest alert dialog is read.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * getNextStartedActivity() on this shadow pops started intents in order, so each test reads
	 * the first activity its own steps launched.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@Test
	public void loginGoesOnUnlicensedToDashboard() {
		Login login = Sessions.loginBob();
		assertEquals(DashboardActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertEquals("TSTDRV1001", login.getAccount());
		assertEquals("1014", login.getUserRoleInternalId());
		assertEquals("Bob Jones", login.getDisplayName());
		// the server refuses the licence: the user goes on with reminders every 3
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("License validation failed, Licence validation is not available")));
		assertEquals(3, ApplicationStateData.getInstance().getReminderInterval());
		// A plain login must leave no kept login stored.
		assertNull(db().getKeepSignedInLogin());
	}

	@Test
	public void accountIdChoosesTheAccount() {
		// The account id is typed in lower case, "tstdrv2002", and it selects the account reported
		// as "TSTDRV2002", so the choice ignores case.
		assertEquals("TSTDRV2002", Sessions.login(Sessions.ANN, Sessions.ANN_PASSWORD, "tstdrv2002", null, false).getAccount());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		// A refused login returns null instead of a Login, and the server's own message reaches
		// the alert dialog.
		assertNull(Sessions.login(Sessions.BOB, "wrong", null, false));
		assertEquals("Invalid email address or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void wrongPasswordAfterARightOneIsRefused() {
		// LoginActivity is built directly here, so TestServer is started before any click.
		TestServer.start();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.userNameTxt)).setText(Sessions.ANN);
		((EditText) activity.findViewById(R.id.passwordTxt)).setText(Sessions.ANN_PASSWORD);
		activity.findViewById(R.id.loginBtn).performClick();
		TestServer.idle();
		// Close the dialog the first login left showing before retrying.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) activity.findViewById(R.id.passwordTxt)).setText("wrong");
		activity.findViewById(R.id.loginBtn).performClick();
		TestServer.idle();
		// String.valueOf turns a missing message into "null", so the assertion fails with a
		// mismatch instead of throwing NullPointerException.
		assertEquals("Invalid email address or password", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAsking() {
		TestServer.start();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.userNameTxt)).setText(Sessions.BOB);
		activity.findViewById(R.id.loginBtn).performClick();
		TestServer.idle();
		assertEquals("Please enter password!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No Login reaches ApplicationStateData, so the empty password is stopped before any
		// session starts.
		assertNull(ApplicationStateData.getInstance().getLogin());
	}

	@Test
	public void helpOpensAndOkCloses() {
		TestServer.start();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.question_btn).performClick();
		// The help screen is built from the intent that the question button started.
		LoginHelpActivity help = Robolectric.buildActivity(LoginHelpActivity.class, app.getNextStartedActivity()).setup().get();
		help.findViewById(R.id.ok).performClick();
		assertTrue(help.isFinishing());
	}
}
