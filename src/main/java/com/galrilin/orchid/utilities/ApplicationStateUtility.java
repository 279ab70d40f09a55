/*
 * Static helpers for switching the signed-in user's role, logging out and starting activities. The
 * role dialog reads the shared login and database adapter from ApplicationStateData. When a role
 * is picked, it writes the choice to the database and to the login object, starts an
 * EmployeeInfoTask and returns to the dashboard. Logout clears the login and three sync
 * preferences, then routes through the dashboard with a LoginActivity extra. Every launch helper
 * builds an Intent with its own flags and logs a WindowManager.BadTokenException instead of
 * throwing it; any other exception from startActivity still propagates.
 */
package com.galrilin.orchid.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.UserAccount;
import com.galrilin.orchid.beans.UserRole;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.business.LoginBAL;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.talbemex.activity.DashboardActivity;
import com.talbemex.activity.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ApplicationStateUtility {

	private static Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Starts a background EmployeeInfoTask for the given login and returns at once without waiting
	 * for it.
	 */
	public static void setEmployeeInfo(Activity activity, Login login) {
		AppLog.debug("ApplicationStateManagementUtility", "setEmployeeInfo");
		EmployeeInfoTask employeeInfoTask = new EmployeeInfoTask(activity,
				login);
		employeeInfoTask.start();

	}

	/**
	 * Builds one dialog entry per (account, role) pair, so two accounts with two and one roles
	 * give three entries. The lists roles, roleAccounts and rolesList grow in step, so index i in
	 * one matches index i in the others.
	 */
	public static void showRoleSelectionDialog(final Activity activity,
			String possibleRolesString) {
		final Login login = ApplicationStateData.getInstance().getLogin();
		final DBAdapter db = ApplicationStateData.getInstance().getDbAdapter();
		// Which accounts come back for possibleRolesString is decided by the database adapter.
		List<UserAccount> userAccounts = db
				.getUserAccounts(possibleRolesString);
		final List<UserRole> roles = new ArrayList<UserRole>();
		final List<CharSequence> rolesList = new ArrayList<CharSequence>();
		final List<UserAccount> roleAccounts = new ArrayList<UserAccount>();
		String currentRole = null;
		AppLog.debug("ApplicationStateManagementUtilityr",
				"db.getUserAccounts Size = " + userAccounts.size());
		for (UserAccount userAccount : userAccounts) {
			List<UserRole> userRoles = userAccount.getUserRoles();
			AppLog.debug("ApplicationStateManagementUtilityr",
					"userAccount.getUserRoles Size = " + userRoles.size());

			for (UserRole role : userRoles) {
				roles.add(role);
				roleAccounts.add(userAccount);
				rolesList.add(userAccount.getAccountName() + " - "
						+ role.getRoleName());

				// An entry is the current role only when both the role id and the account id match
				// the login, so the same role under another account is not marked current.
				if (role.getInternalId().equals(login.getUserRoleInternalId())) {
					if (userAccount.getAccountId().equals(login.getAccount())) {
						currentRole = userAccount.getAccountName() + " - "
								+ role.getRoleName();
					}
				}
			}
		}

		AppLog.debug("ApplicationStateManagementUtilityr",
				"roles Size = " + roles.size());
		AppLog.debug("ApplicationStateManagementUtilityr", "roleAccounts Size = "
				+ roleAccounts.size());

		// setItems needs an array, so the labels are copied over in list order to keep the indexes
		// aligned with roles and roleAccounts.
		final CharSequence[] items = new CharSequence[rolesList.size()];

		for (int i = 0; i < items.length; i++) {
			items[i] = rolesList.get(i);
		}
		boolean isCurrent = false;
		if (currentRole != null)
			isCurrent = true;
		// A final copy is made because the click listener captures it.
		final boolean isCurrentRole = isCurrent;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Select a Role");
		AppLog.debug("ApplicationStateManagementUtility",
				"--------------------items size = " + items.length);
		

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The current role header occupies the first list position
				int position = isCurrentRole ? item - 1 : item;
				// Saves the role, account id and web-services domain for this user before updating
				// the in-memory login, so the stored choice and the session agree before the
				// dashboard opens.
				db.setRoleSelected(roles.get(position).getInternalId(),
						login.getUserId());
				db.setUserAccountId(roles.get(position).getAccountId(),

				login.getUserId());

				db.setWebservicesDomain(roleAccounts.get(position)
						.getWebservicesDomain(), login.getUserId());

				login.setUserRoleInternalId(roles.get(position)
						.getInternalId());
				login.setAccount(roles.get(position).getAccountId());
				login.setWebservicesDomain(roleAccounts.get(position)
						.getWebservicesDomain());

				// The employee-info load runs in the background, so openDashboard does not wait
				// for it.
				setEmployeeInfo(activity, login);

				openDashboard(activity);

			}

		});
		AlertDialog alertDlg = builder.create();

		
		alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Consumes the search key so it does not act while the dialog is open; every other
				// key falls through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;

			}

		});

		// The header is added as not selectable (isSelectable false), but it still takes list
		// position 0, which is why onClick subtracts one when it is present.
		if (isCurrentRole) {
			TextView tvCurrent = new TextView(activity);
			tvCurrent.setText("Current Role: " + currentRole);
			tvCurrent.setGravity(Gravity.CENTER);
			tvCurrent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			alertDlg.getListView().addHeaderView(tvCurrent, null, false);
		}

		alertDlg.show();

	}

	/**
	 * Background task that hands the chosen login to LoginBAL.loadEmployeeInfo on the network
	 * task's worker.
	 */
	public static final class EmployeeInfoTask extends NetworkTask<Activity> {

		private Login login;

		public EmployeeInfoTask(Activity activity, Login login) {
			super(activity, false, false, false);
			this.login = login;
		}

		@Override
		protected final void onBeforeExecute() {
			super.onBeforeExecute();
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> param)
				throws ConnectionException {

			boolean status = true;
			// The result's status is fixed at true before the load runs; if loadEmployeeInfo
			// throws a ConnectionException, it leaves this method instead of being turned into a
			// false result.
			TaskResult result = new TaskResult(status);

			LoginBAL loginBal = new LoginBAL();

			loginBal.loadEmployeeInfo(login);

			return result;

		}

		@Override
		protected final void onCleanup() {

		}

	}

	/**
	 * Picks the database adapter from the context when it is a MasterActivity, otherwise the
	 * shared one. It clears "keep signed in" only if a login exists, then drops the login.
	 */
	public static void logout(Context context) {
		AppLog.info(ApplicationStateUtility.class.toString(), "Logout from "
				+ context);

		ApplicationStateData data = ApplicationStateData.getInstance();

		DBAdapter db = null;

		if (context instanceof MasterActivity)
			db = ((MasterActivity) context).getDbAdapter();
		else
			db = data.getDbAdapter();
		
		if(data.getLogin()!=null)
			db.clearKeepSignedIn(data.getLogin().getUserId());
		data.setLogin(null);

		// Clear Sync prefs
		ApplicationStateData.getInstance().removePref("SyncCalendarAutoSyncEnabled");
		ApplicationStateData.getInstance().removePref("SyncCalendarInterval");
		ApplicationStateData.getInstance().removePref("SyncCalendarAccoutName");

		Map<String, Serializable> data1 = new HashMap<String, Serializable>();
		// The dashboard is launched with the LoginActivity class under the key "closeAndLaunch",
		// and the calling activity is finished unless it is the dashboard itself.
		data1.put("closeAndLaunch", LoginActivity.class);
		closeAboveAndLaunch(context, DashboardActivity.class, data1);

	}

	public static void launchAndCloseAbove(Context context, Class<?> activity) {
		closeAboveAndLaunch(context, activity, null);
	}

	public static void launchActivityWithExtra(Context context,
			Class<?> activity, String key, Serializable data) {
		try {
			// SINGLE_TOP with REORDER_TO_FRONT moves an existing instance of the activity to the
			// front instead of stacking a new copy.
			Intent launchIntent = new Intent(context, activity).setFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			launchIntent.putExtra(key, data);
			context.startActivity(launchIntent);
		} catch (WindowManager.BadTokenException bte) {
			AppLog.errorWithError(ApplicationStateUtility.class.toString(),
					"Error occured while trying to launch activity : "
							+ activity, bte);
		}
	}

	public static void launchActivityWithExtras(Context context,
			Class<?> activity, Map<String, Serializable> data) {
		try {
			AppLog.info(ApplicationStateUtility.class.toString(),
					"Launching activity " + activity + ", data : " + data);
			Intent launchIntent = new Intent(context, activity);
			// A null map means the activity is launched with no extras.
			if (data != null)
				for (String key : data.keySet()) {
					launchIntent.putExtra(key, data.get(key));
				}

			context.startActivity(launchIntent);
		} catch (WindowManager.BadTokenException bte) {
			AppLog.errorWithError(ApplicationStateUtility.class.toString(),
					"Error occured while trying to launch activity : "
							+ activity, bte);
		}

	}

	public static void openDashboard(Context context) {

		closeAboveAndLaunch(context, DashboardActivity.class, null);
	}

	public static void bringToFront(Context context, Class<?> activity) {

		try {
			AppLog.info(ApplicationStateUtility.class.toString(),
					"Bringing activity to front " + activity + ", data : "
							+ null);
			Intent launchIntent = new Intent(context, activity).setFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			context.startActivity(launchIntent);
		} catch (WindowManager.BadTokenException bte) {
			AppLog.errorWithError(ApplicationStateUtility.class.toString(),
					"Error occured while trying to launch activity : "
							+ activity, bte);
		}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP finishes every activity above an existing instance of the target
	 * and reuses that instance. The caller finishes itself first unless it is already the target
	 * class, so it does not stay behind.
	 */
	private static void closeAboveAndLaunch(Context context,
			Class<?> activity, Map<String, Serializable> data) {
		try {
			AppLog.info(ApplicationStateUtility.class.toString(),
					"Closing all above " + activity + ", data : " + data);
			Intent launchIntent = new Intent(context, activity).setFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (data != null)
				for (String key : data.keySet()) {
					launchIntent.putExtra(key, data.get(key));
				}
			if (context instanceof Activity) {
				if (!(context.getClass().getCanonicalName()).equals(activity
						.getCanonicalName()))
					((Activity) context).finish();
			}
			context.startActivity(launchIntent);
		} catch (WindowManager.BadTokenException bte) {
			AppLog.errorWithError(ApplicationStateUtility.class.toString(),
					"Error occured while trying to launch activity : "
							+ activity, bte);
		}

	}
	
	/**
	 * Plain launch with no flags and no extras.
	 */
	public static void launchActivity(Context context,
			Class<?> activity) {
		launchActivityWithExtras(context, activity, null);
	}

}
