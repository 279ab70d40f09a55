package com.talbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.galrilin.orchid.beans.Contact;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void syncOpenEditAndSaveContact() {
		ShadowLog.stream = System.out;
		Sessions.loginAnn();
		menu(Robolectric.buildActivity(CustomerListActivity.class).setup().get(), 0);
		LocalContactListActivity list = Robolectric.buildActivity(LocalContactListActivity.class).setup().get();
		menu(list, 0);
		assertEquals(4, list.getItems().size());

		int pos = indexOf(list, "John Smith");
		shadowOf(list.getListView()).performItemClick(pos);
		ContactDetailActivity detail = start(list, ContactDetailActivity.class);
		detail.findViewById(R.id.editTopBox).performClick();
		TestServer.idle();
		((EditText) detail.findViewById(R.id.phoneEdit)).setText("650-555-0999");
		detail.findViewById(R.id.saveTopBox).performClick();
		TestServer.idle();
		assertEquals("Contact has been edited successfully!", message());
		assertEquals("650-555-0999", record("contact", "301").get("phone"));
	}

	@Test
	public void addContactWithPickedCompany() {
		ShadowLog.stream = System.out;
		Sessions.loginAnn();
		menu(Robolectric.buildActivity(CustomerListActivity.class).setup().get(), 0);
		LocalContactListActivity list = Robolectric.buildActivity(LocalContactListActivity.class).setup().get();
		menu(list, 1);
		ContactAddActivity add = start(list, ContactAddActivity.class);
		add.findViewById(R.id.submit).performClick();
		assertEquals("Please Enter Contact Id!", message());

		((EditText) add.findViewById(R.id.contactId)).setText("Nina North");
		((EditText) add.findViewById(R.id.firstName)).setText("Nina");
		((EditText) add.findViewById(R.id.lastName)).setText("North");
		add.findViewById(R.id.company).performClick();
		SelectCompanyListActivity pick = start(add, SelectCompanyListActivity.class);
		int pos = 0;
		while (!"Globex Canada".equals(String.valueOf(pick.getListView().getItemAtPosition(pos)))) {
			pos++;
		}
		shadowOf(pick.getListView()).performItemClick(pos);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		add.findViewById(R.id.submit).performClick();
		TestServer.idle();
		assertEquals("Contact has been added successfully!", message());
		Map<String, String> saved = null;
		for (Map<String, String> r : TestServer.store().records("contact")) {
			if ("Nina".equals(r.get("firstName"))) {
				saved = r;
			}
		}
		assertEquals("102", saved.get("company"));
	}

	static int indexOf(LocalContactListActivity list, String name) {
		for (int i = 0; i < list.getItems().size(); i++) {
			if (name.equals(list.getItems().get(i).getEntityId())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** Starts the activity the given screen launched last, with its intent. */
	static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		TestServer.idle();
		return activity;
	}

	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static Map<String, String> record(String table, String id) {
		for (Map<String, String> r : TestServer.store().records(table)) {
			if (id.equals(r.get("id"))) {
				return r;
			}
		}
		return null;
	}

	/** Picks the options-menu item the screen itself builds. */
	static void menu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		TestServer.idle();
	}
}
