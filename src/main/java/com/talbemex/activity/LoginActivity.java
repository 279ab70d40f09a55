/*
 * Authenticates the user on a background task and sends them on to the dashboard or a role choice.
 * attemptLogin checks the network, username and password, then starts LoginTask. Its doTask reads
 * the form fields back from the activity, calls the login service, and records the user and their
 * accounts in the local DBAdapter. It then runs the inherited license validation only when login
 * succeeded. onSuccess turns the license outcome into an optional dialog, then calls
 * onLoginSuccess. The task and activity share the form fields, userAccounts and the
 * application-wide Login held by ApplicationStateData.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrilin.orchid.activity.generic.Resumable;
import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.UserAccount;
import com.galrilin.orchid.business.LoginBAL;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.googlecalendar.LicenseValidationTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for authenticating the user.
 */
public class LoginActivity extends Activity implements Resumable {

	/**
	 * Runs login and then license validation as one task; the constructor flags are passed to
	 * LicenseValidationTask unchanged.
	 */
	static final class LoginTask extends LicenseValidationTask<LoginActivity> {

		/**
		 * Result built by the latest doTask run, kept so getValue can show its message; replaced
		 * on every run.
		 */
		private TaskResult result2;

		public LoginTask(LoginActivity context) {
			super(context, false, true);
		}

		/**
		 * Chooses the next screen from the role stored in the shared Login, which performLogin
		 * copies from the local database for a known user. With no stored role, several accounts
		 * open the role picker, exactly one account takes its first role, and zero accounts shows
		 * an alert.
		 */
		private void onLoginSuccess(LoginActivity ctx) {

			AppLog.debug(getClass().toString(), "loginSuccess");

			// no user role selected yet

			if (ApplicationStateData.getInstance().getLogin()
					.getUserRoleInternalId() == null
					|| ApplicationStateData.getInstance().getLogin()
							.getUserRoleInternalId().equals("")) {

				if (ctx.userAccounts.size() > 1) {

					ApplicationStateUtility.showRoleSelectionDialog(ctx,
							ApplicationStateData.getInstance().getLogin()
									.getUserId().toString());

				} else if (ctx.userAccounts.size() == 1) {

					// Requires the single account to have at least one role, since get(0) throws
					// on an empty list.
					String userRoleId = ctx.userAccounts.get(0).getUserRoles()
							.get(0).getInternalId();
					String accountId = ctx.userAccounts.get(0).getAccountId();

					String webserviceURL = ctx.userAccounts.get(0)
							.getWebservicesDomain();

					Login login = ApplicationStateData.getInstance().getLogin();

					DBAdapter sesssion = ApplicationStateData.getInstance()
							.getDbAdapter();

					// Persists role, account and web-services domain under this user id, then
					// mirrors the same values into the shared Login that setEmployeeInfo receives.
					sesssion.setRoleSelected(userRoleId, login.getUserId());
					sesssion.setUserAccountId(accountId, login.getUserId());

					sesssion.setWebservicesDomain(webserviceURL,
							login.getUserId());

					login.setUserRoleInternalId(userRoleId);
					login.setAccount(accountId);
					login.setWebservicesDomain(webserviceURL);

					ApplicationStateUtility.setEmployeeInfo(ctx, login);
					ApplicationStateUtility.openDashboard(ctx);

				} else {
					DialogHelper.showAlert(ctx, "no user roles");
				}
			} else {
				// A role was already stored for this user, so no selection is needed.
				ctx.openHome();
			}
		}

		/**
		 * Returns true only when the service returned a non-null account list; otherwise result
		 * carries the failure message. The Login is published to ApplicationStateData on every
		 * path, including failure.
		 */
		private boolean performLogin(LoginActivity ctx, TaskResult result) {

			boolean loginSuccess = false;
			new LoginBAL();

			// Replaces the strings attemptLogin captured with the current field text, converted by
			// TextHelper.
			ctx.userName = TextHelper.toStringOrNull(ctx.userNameEdit.getText());
			ctx.password = TextHelper.toStringOrNull(ctx.passwordEdit.getText());
			ctx.account = TextHelper.toStringOrNull(ctx.accountEdit.getText());
			Boolean rememberMe = ctx.rememberCheckBox.isChecked();

			Login login = new Login();
			login.setAccount(ctx.account.trim());
			login.setPassword(ctx.password.trim());
			login.setUserName(ctx.userName.trim());
			login.setRememberUser(rememberMe);

			// Cleared first so that a thrown exception leaves it null, which is what the check
			// below relies on.
			ctx.userAccounts = null;
			try {
				ctx.userAccounts = LoginBAL
						.loginWithAccounts(
								"https://login.example/live_3_4/index.php?",
								login);

			} catch (ConnectionException e) {
				AppLog.errorWithError(getClass().toString(),
						"Error performing login", e);

				// A connection failure gets a fixed message, while a ServiceException passes its
				// own message through to the user.
				result.setSuccess(false);
				result.setMessage("Connection with Server Dropped. Please try again later.");
			} catch (ServiceException e) {

				AppLog.info("LoginActivity", "Error: " + e.getMessage());

				result.setSuccess(false);
				result.setMessage(e.getMessage());

			}

			if (ctx.userAccounts != null) {

				AppLog.debug(
						getClass().toString(),
						"-------------------accounts size = "
								+ ctx.userAccounts.size());

				loginSuccess = true;

				DBAdapter session = LoginActivity.getSession();

				// When a matching local user exists, its id, role, account and domain are copied
				// into the new Login, so a previously chosen role survives re-login and
				// onLoginSuccess can skip role selection.
				Login loggedIn = session.authenticateUser(login);

				// Keep-signed-in is only set when the box is ticked; otherwise the Login keeps its
				// default.
				if (ctx.rememberCheckBox.isChecked()) {
					login.setKeepSignedIn(true);
				}

				if (loggedIn == null) {

					// For a new user, the id from insertUser becomes the key for the account rows
					// saved next.
					int id = session.insertUser(login);
					login.setUserId(id);

				} else {

					login.setUserId(loggedIn.getUserId());
					login.setUserRoleInternalId(loggedIn
							.getUserRoleInternalId());
					login.setAccount(loggedIn.getAccount());
					login.setWebservicesDomain(loggedIn.getWebservicesDomain());
					session.updateUser(login);
				}

				// Runs for both new and existing users, keyed by the user id as a string.
				session.insertOrUpdateUserAccounts(ctx.userAccounts, login.getUserId()
						.toString());

				result.setSuccess(true);
				result.setMessage(null);

			} else if (result.isSuccess()) {
				// Reached when the account list is null but no catch block marked a failure, so
				// success is never reported without accounts.
				result.setSuccess(false);
				result.setMessage("An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
			}

			ApplicationStateData.getInstance().setLogin(login);

			return loginSuccess;
		}

		/**
		 * Returns an empty result if the activity is gone. License validation runs only after a
		 * successful login; its success flag and license list are stored under the keys onSuccess
		 * reads.
		 */
		@Override
		protected final TaskResult doTask(Map<String, Object> parameters) {

			LoginActivity ctx = getContext();
			result2 = new TaskResult();
			if (ctx != null) {

					if (performLogin(ctx, result2)) {

						TaskResult licenseResult = super.doTask(parameters);

						result2.merge(licenseResult);

						result2.putValue("licenseValidationSuccess",
								licenseResult.isSuccess());

						result2.putValue("licenses",
								licenseResult.getValue("licenses"));
					}
			}

			return result2;

		}

		/**
		 * Shows the message recorded in result2 by the last doTask in an Error dialog, if the
		 * activity still exists.
		 */
		@Override
		protected final void getValue(String results) {

			LoginActivity ctx = getContext();
			if (ctx != null) {
				DialogHelper.showMessage(ctx, "Error", result2.getMessage());
			}
		}

		/**
		 * licenseValidationSuccess is parsed from its string form, so a missing value counts as
		 * false. A valid trial license first shows its expiry message. An invalid one shows an
		 * error only if licenses were returned. Every path ends in onLoginSuccess, directly or
		 * when the dialog is dismissed.
		 */
		@Override
		protected final void onSuccess(TaskResult result) {

			super.onSuccess(result);

			final LoginActivity ctx = getContext();
			if (ctx != null) {

				Serializable ovalue = result.getValue("licenseValidationSuccess");
				Boolean licenseValid = new Boolean(ovalue != null ? ovalue
						.toString() : "false");

				if (licenseValid) {

					LocalLicense localLicense = (LocalLicense) result
							.getValue("trial");
					if (localLicense != null && localLicense.isTrial()) {

						// The @expiry placeholder in the resource text is replaced with the
						// license end date.
						String trialMessage = this
								.getContext()
								.getResources()
								.getString(R.string.textLicenseTrialMessage)
								.replace(
										"@expiry",
										DateUtils.toDisplayDate(localLicense
												.getValidityEnd()));

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onLoginSuccess(ctx);
							}
						};

						DialogHelper.showDialog(ctx, trialMessage, listener);

					} else {
						onLoginSuccess(ctx);
					}

				} else {

					List<LocalLicense> licensesValidated = (ArrayList<LocalLicense>) result
							.getValue("licenses");

					if (licensesValidated != null
							&& licensesValidated.size() > 0) {

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onLoginSuccess(ctx);
							}
						};

						String title = this.getContext().getResources()
								.getString(R.string.textLicenseValidationError);

						DialogHelper.showDialog(ctx, title, listener);

					} else {
						onLoginSuccess(ctx);
					}
				}
			}
		}
	}

	/**
	 * Shared DBAdapter from the application state; performLogin uses the same object.
	 */
	public static DBAdapter getSession() {
		return ApplicationStateData.getInstance().getDbAdapter();
	}

	private EditText userNameEdit;
	private EditText passwordEdit;
	private EditText accountEdit;
	private CheckBox rememberCheckBox;
	private Button loginButton;
	private Button clearButton;
	/**
	 * Set to this in onCreate and used as the context for dialogs and the connectivity check.
	 */
	private LoginActivity activity;
	/**
	 * Written by performLogin and read by onLoginSuccess; null until a login call returns
	 * accounts.
	 */
	private List<UserAccount> userAccounts;
	private ViewGroup accountIdRow;
	private String userName;
	private String password;
	private String account;
	/**
	 * Set by onResume and cleared by onPause, and reported by isInForeground.
	 */
	private boolean resumed = false;

	@Override
	public final boolean isInForeground() {
		return this.resumed;
	}

	/**
	 * Checks in order: network, then username, then password, and alerts only the first problem
	 * found. An empty account field is allowed.
	 */
	public final void attemptLogin() {

		if (!ConnectivityChecker.getInstance().isNetworkAvailable(activity)) {

			DialogHelper
					.showAlert(activity,
							"No Network Available. Please Try Later.");
		} else if (userNameEdit.getText().toString().equals("")) {
			DialogHelper.showAlert(activity, "Please enter username!");
		} else if (passwordEdit.getText().toString().equals("")) {
			DialogHelper.showAlert(activity, "Please enter password!");
		}
		else {

			// These copies are overwritten when performLogin reads the fields again.
			account = accountEdit.getText().toString();
			userName = userNameEdit.getText().toString();
			password = passwordEdit.getText().toString();

			new LoginTask(this).start();

		}

	}

	public final void openHome() {
		ApplicationStateUtility.openDashboard(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		activity = this;
		userNameEdit = (EditText) findViewById(R.id.userNameTxt);
		passwordEdit = (EditText) findViewById(R.id.passwordTxt);
		this.accountEdit = (EditText) findViewById(R.id.accountTxt);
		this.rememberCheckBox = (CheckBox) findViewById(R.id.RememberPasswordChk);

		loginButton = (Button) findViewById(R.id.loginBtn);
		this.clearButton = (Button) findViewById(R.id.clearBtn);
		this.accountIdRow = (ViewGroup) findViewById(R.id.AccountIdRow);

		Button popup = (Button) findViewById(R.id.question_btn);

		popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ApplicationStateUtility.launchActivity(LoginActivity.this,
						LoginHelpActivity.class);
			}

		});

		this.loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				attemptLogin();

			}
		});
		this.clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logs the GCM registration id before emptying the three text fields; the remember
				// checkbox is left unchanged.
				String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(
						LoginActivity.this);

				AppLog.debug("GCM", "KEY: " + regId);

				LoginActivity.this.userNameEdit.setText("");
				LoginActivity.this.passwordEdit.setText("");
				LoginActivity.this.accountEdit.setText("");

			}
		});

		// Pre-fills username and password from a remembered login and ticks remember; the account
		// field is not restored.
		Login rememberedLogin = ApplicationStateData.getInstance()
				.getDbAdapter().getRememberedLogin();

		if (rememberedLogin != null) {
			this.userNameEdit.setText(rememberedLogin.getUserName());
			this.passwordEdit.setText(rememberedLogin.getPassword());
			this.rememberCheckBox.setChecked(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.resumed = true;
	}
}
