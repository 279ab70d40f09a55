/*
 * Robolectric tests for time tracking against the in-process TestServer. They cover syncing and
 * editing one's own entries, adding an entry, a supervisor approving one entry while rejecting
 * another, the weekly date filter and syncing more than one page. `bills` counts the server's
 * timeBill records for an employee, optionally filtered by approval, and `bill` fetches one record
 * by id; expected counts are taken from them. Employee "8" is the one Bob's entries are booked
 * under, as the added-entry assertion shows.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.db;
import static com.talbemex.testsupport.Ui.menu;
import static com.talbemex.testsupport.Ui.message;
import static com.talbemex.testsupport.Ui.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.Hours;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.business.TimeTrackService;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.widgets.TimePickerWidget;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeTrackTest {

	@Test
	public void myTimeTracksSyncOpenEditSave() {
		Login bob = Sessions.loginBob();
		MyTimeTrackListActivity list = Robolectric.buildActivity(MyTimeTrackListActivity.class).setup().get();
		menu(list, 0); // Refresh
		// At least two entries are needed so the list holds more than the entry the test opens.
		int onServer = bills("8", null);
		assertTrue(onServer >= 2);
		assertEquals(onServer, list.getItems().size());
		assertEquals(onServer, db().getMyTimeTrackItemCount(bob));
		int pos = 0;
		while (!"802".equals(((MyTimeTrackBean) list.getItems().get(pos)).getInternalID())) { // open, with no location
			pos++;
		}
		shadowOf(list.getListView()).performItemClick(pos);
		// The list passes the chosen entry to the detail screen as the serializable extra "data",
		// and the detail is built from that intent.
		Intent next = shadowOf(list).getNextStartedActivity();
		String id = ((MyTimeTrackBean) next.getSerializableExtra("data")).getInternalID();
		MyTimeTrackDetailActivity detail = Robolectric.buildActivity(MyTimeTrackDetailActivity.class, next).setup().get();
		assertEquals(bill(id).get("memo"), ((TextView) detail.findViewById(R.id.memoView)).getText().toString());
		detail.findViewById(R.id.editTopBox).performClick();
		TestServer.idle();
		((EditText) detail.findViewById(R.id.memoEditText)).setText("Edited on site");
		detail.findViewById(R.id.saveTopBox).performClick();
		TestServer.idle();
		// Saving the memo must leave the entry's location empty on the server.
		assertEquals("Edited on site", bill(id).get("memo"));
		assertNull(bill(id).get("location"));
		assertEquals("Time Track entry has been modified successfully", message());
	}

	@Test
	public void addTimeTrackNeedsDurationThenReachesServer() {
		Sessions.loginBob();
		// The record count is taken first, so the refused submit can be shown to add nothing and
		// the new record found at index `before`.
		int before = TestServer.store().records("timeBill").size();
		TimeTrackApproveAddActivity add = Robolectric.buildActivity(TimeTrackApproveAddActivity.class).setup().get();
		TestServer.idle();
		add.findViewById(R.id.dateButton).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months start at 0, so 4 is May, giving the tranDate 2012-05-07 checked at the end.
		date.updateDate(2012, 4, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.idle();
		((EditText) add.findViewById(R.id.memoText)).setText("Site visit");
		add.findViewById(R.id.submit).performClick();
		TestServer.idle();
		assertEquals("Please enter duration!", message());
		assertEquals(before, TestServer.store().records("timeBill").size());
		add.findViewById(R.id.durationButton).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		TimePickerWidget picker = (TimePickerWidget) time.findViewById(R.id.TimePicker);
		// 2 hours 15 minutes is stored as 2.25 hours.
		picker.setCurrentHour(2);
		picker.setCurrentMinute(15);
		time.findViewById(R.id.SetDateTime).performClick();
		add.findViewById(R.id.submit).performClick();
		TestServer.idle();
		assertEquals("Time Track has been added successfully!", message());
		Map<String, String> added = TestServer.store().records("timeBill").get(before);
		// The fields are joined with "|" into one string. A missing department shows up as "null"
		// through string concatenation, and location must be 1.
		assertEquals("8|2012-05-07|2.25|Site visit|1|null", added.get("employee") + "|" + added.get("tranDate") + "|"
				+ added.get("hours") + "|" + added.get("memo") + "|" + added.get("location") + "|" + added.get("department"));
	}

	@Test
	public void approveOneRejectAnother() {
		Sessions.loginAnn();
		TimeTrackApproveListActivity list = Robolectric.buildActivity(TimeTrackApproveListActivity.class).setup().get();
		menu(list, 0); // Refresh
		// Ann sees the not yet approved entries of employees 8 and 9.
		assertEquals(bills("8", "false") + bills("9", "false"), list.getItems().size());
		String approved = ((ApproveTimeBean) list.getItems().get(0)).getInternalID();
		String rejected = ((ApproveTimeBean) list.getItems().get(1)).getInternalID();
		// Only the first row's checkbox is ticked, so approving approves the first entry and
		// rejects the second, whose box stays unticked.
		View row = list.getListAdapter().getView(0, null, list.getListView());
		((CheckBox) row.findViewById(R.id.approvecheckbox)).setChecked(true);
		row.performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		TimeTrackApproveDetailActivity detail = Robolectric.buildActivity(TimeTrackApproveDetailActivity.class, next).setup().get();
		assertEquals(bill(approved).get("memo"), ((TextView) detail.findViewById(R.id.memoTxt)).getText().toString());
		// The rejected entry's modified date is saved first, so the test can show the rejection
		// was written to the server.
		String modified = bill(rejected).get("lastModifiedDate");
		menu(list, 20); // Approve
		assertEquals("true", bill(approved).get("supervisorApproval"));
		assertEquals("false", bill(rejected).get("supervisorApproval"));
		assertTrue(!modified.equals(bill(rejected).get("lastModifiedDate")));
		// After approving, the list is compared against the server's current unapproved count.
		assertEquals(bills("8", "false") + bills("9", "false"), list.getItems().size());
	}

	@Test
	public void dateFilterShowsTheWholeWeek() {
		Sessions.loginBob();
		MyTimeTrackListActivity list = Robolectric.buildActivity(MyTimeTrackListActivity.class).setup().get();
		menu(list, 0); // Refresh
		ApplicationStateData.getInstance().setReminderInterval(1); // begins behind the licence gate
		((TextView) list.findViewById(R.id.dateButton)).setText("2012-5-3"); // Thursday; 801 is on Tuesday
		list.findViewById(R.id.applySortBtn).performClick();
		// The date falls on a Thursday, and the filter must still show the entries from earlier in
		// the same week.
		assertEquals(2, list.getItems().size());
	}

	@Test
	public void myTimeTrackSyncStoresEveryPage() throws Exception {
		Login bob = Sessions.loginBob();
		for (int i = 0; i < 25; i++) { // two pages of 25
			MyTimeTrackBean entry = new MyTimeTrackBean();
			entry.setEmployeeInternalID("8");
			entry.setTranDate("2012-06-01T22:00:00.000+00:00");
			entry.setMemo("Batch " + i);
			entry.setHours(new Hours());
			entry.getHours().setTimeInFloat(1f);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "saveOrUpdateTimetrack");
			params.put("url", "http://timetrack.example/live_3_4/index.php?");
			params.put("timetrack_instance", entry);
			// Each call stores one entry for employee 8 at the server. Added to the seeded
			// entries, this makes more than one page of 25.
			TimeTrackService.submitTimeTrack(bob, params, false);
		}
		MyTimeTrackListActivity list = Robolectric.buildActivity(MyTimeTrackListActivity.class).setup().get();
		menu(list, 0); // Refresh
		// After the refresh, every entry at the server for employee 8 must be in the local
		// database, not just the first page.
		assertEquals(bills("8", null), db().countMyTimeTracks(bob));
	}

	private static Map<String, String> bill(String id) {
		return record("timeBill", "id", id);
	}

	/** Entries of the employee (with the given approval, or any when null). */
	private static int bills(String employee, String approved) {
		int n = 0;
		for (Map<String, String> b : TestServer.store().records("timeBill")) {
			// A null `approved` counts every entry of the employee; otherwise the
			// supervisorApproval field must equal it as a string.
			if (b.get("employee").equals(employee) && (approved == null || approved.equals(b.get("supervisorApproval")))) {
				n++;
			}
		}
		return n;
	}
}
