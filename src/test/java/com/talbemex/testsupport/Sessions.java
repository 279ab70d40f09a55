/*
 * Logs a test user in the way a person would. It fills LoginActivity's fields, clicks log in,
 * answers the role dialog if one appears, then reads the resulting login from
 * ApplicationStateData. Since every test starts with one of these calls, it is also where each
 * test's fresh server and cleared singletons come from.
 */
package com.talbemex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.activity.LoginActivity;
import com.talbemex.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Signs a user of stubs/server/data.txt in through LoginActivity (fields, "Log in" button, role
 * dialog), against the server replacement, so a test can then start any screen logged in.
 */
public final class Sessions {

	/** Users of the data file. */
	public static final String ANN = "ann@example.com", ANN_PASSWORD = "Orchid#2012";
	public static final String BOB = "bob@example.com", BOB_PASSWORD = "Bob#2012";

	private Sessions() {
	}

	/** Bob: one account and role, no role dialog. */
	public static Login loginBob() {
		return login(BOB, BOB_PASSWORD, null, false);
	}

	/** Ann as "Orchid Demo Inc. - Administrator". */
	public static Login loginAnn() {
		return login(ANN, ANN_PASSWORD, "Orchid Demo Inc. - Administrator", false);
	}

	/**
	 * Fills and submits the login screen; when the role dialog opens, picks the item labelled
	 * role ("account name - role name"), or the first one when role is null. Returns the app's
	 * login (null if the server refused).
	 */
	public static Login login(String email, String password, String role, boolean keepSignedIn) {
		return login(email, password, null, role, keepSignedIn);
	}

	/** The same, with the optional Account ID typed in when account is not null. */
	public static Login login(String email, String password, String account, String role, boolean keepSignedIn) {
		// Must come before the activity is built. It points the app at this test's server and
		// clears singletons left by the previous test.
		TestServer.start();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.userNameTxt)).setText(email);
		((EditText) activity.findViewById(R.id.passwordTxt)).setText(password);
		if (account != null) {
			((EditText) activity.findViewById(R.id.accountTxt)).setText(account);
		}
		((CheckBox) activity.findViewById(R.id.RememberPasswordChk)).setChecked(keepSignedIn);
		activity.findViewById(R.id.loginBtn).performClick();
		// Runs the login task's result, which may open the role dialog.
		TestServer.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog may instead be an error or an old dialog. Only a showing dialog
		// titled "Select a Role" is answered.
		if (dialog != null && dialog.isShowing() && "Select a Role".equals(shadowOf(dialog).getTitle().toString())) {
			ListAdapter items = dialog.getListView().getAdapter();
			int pick = 0;
			// Keeps the last matching index. When role is null or matches no item, pick stays 0,
			// the first role.
			for (int i = 0; role != null && i < items.getCount(); i++) {
				if (role.equals(String.valueOf(items.getItem(i)))) {
					pick = i;
				}
			}
			shadowOf(dialog).clickOnItem(pick);
			TestServer.idle();
		}
		Login login = ApplicationStateData.getInstance().getLogin();
		// A login object without a role id counts as a failed sign-in and yields null.
		return login != null && login.getUserRoleInternalId() != null ? login : null;
	}
}
