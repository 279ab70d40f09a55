/*
 * Robolectric tests for inventory against the in-process TestServer. They cover the first sync
 * from the dashboard, paging through stored items, the parsing of a pricing record without a price
 * list, the tabbed detail screen, search at the server and which menu items show while a sync flag
 * is raised. `openInventory` logs Ann in, builds the dashboard the login started and taps the
 * navigation bar. The two empty shadow classes replace Robolectric's TabHost shadows, so the tab
 * tests run the framework's own tab code.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.db;
import static com.talbemex.testsupport.Ui.menu;
import static com.talbemex.testsupport.Ui.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.serialization.parsers.InventoryItemParser;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's own TabHost shadow keeps tabs out of the TabWidget; these let the real TabHost run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { InventoryTest.RealTabHost.class, InventoryTest.RealTabSpec.class })
public class InventoryTest {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Logs in and opens inventory from the navigation bar of the dashboard the login opened. */
	private static LocalInventoryItemListActivity openInventory() {
		Sessions.loginAnn();
		// The dashboard is built from the intent that the login itself started, so it runs with
		// the extras the login gave it.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		TestServer.idle();
		ViewGroup bar = (ViewGroup) dashboard.findViewById(R.id.navigationBar);
		// The last child of the navigation bar is the one that opens inventory.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		// `start` builds the activity that the dashboard launched.
		return start(dashboard, LocalInventoryItemListActivity.class);
	}

	@Test
	public void openedFromNavigationBarSyncsItems() {
		LocalInventoryItemListActivity list = openInventory();
		// A second sync through menu item 0 must not duplicate anything: the list and both
		// database counts stay at 3.
		assertEquals(3, list.getItems().size());
		menu(list, 0);
		assertEquals(3, list.getItems().size());
		Login login = ApplicationStateData.getInstance().getLogin();
		assertEquals(3, db().countInventoryItems(login));
		assertEquals(3, db().getInventoryItemCount(login));
	}

	@Test
	public void pricingRecordWithoutPriceListKeepsTheItemsAfterIt() throws Exception {
		// Item A has a pricing record with an empty discount and no price list; item B follows it.
		// Both must be parsed, so the count is 2.
		String page = "{\"status\":\"true\",\"records\":[{\"itemId\":\"A\",\"pricingMatrix\":{\"pricing\":{\"records\":"
				+ "[{\"discount\":\"\"}]}}},{\"itemId\":\"B\"}]}";
		assertEquals(2, InventoryItemParser.parseInventoryItems(new ByteArrayInputStream(page.getBytes("UTF-8")))
				.getInventoryItemsList().size());
	}

	@Test
	public void scrollingShowsEveryStoredItem() {
		Login login = Sessions.loginAnn();
		List<InventoryItem> items = new ArrayList<InventoryItem>();
		for (int i = 0; i < 30; i++) { // two pages of 25
			InventoryItem item = new InventoryItem();
			// Internal ids run from "900" to "9029", so all 30 are distinct.
			item.setInternalId("90" + i);
			item.setItemId("BULK-" + i);
			items.add(item);
		}
		db().saveInventoryItems(items, login.getUserRoleInternalId(), login.getUserId().toString());
		LocalInventoryItemListActivity list = Robolectric.buildActivity(LocalInventoryItemListActivity.class).setup().get();
		// The first visible position is size minus 10, with 10 visible and the total equal to the
		// size. That is the bottom of the list, so the next page is loaded.
		list.onScroll(list.getListView(), list.getItems().size() - 10, 10, list.getItems().size());
		// A set counts each id once, so 30 proves every item is shown and none is repeated.
		Set<String> ids = new HashSet<String>();
		for (InventoryItem item : list.getItems()) {
			ids.add(item.getInternalId());
		}
		assertEquals(30, ids.size());
	}

	@Test
	public void detailShowsPricingAndQuantities() {
		LocalInventoryItemListActivity list = openInventory();
		int pos = 0;
		// Linear search by item id. It throws IndexOutOfBoundsException if WIDGET-100 was not
		// synced.
		while (!"WIDGET-100".equals(list.getItems().get(pos).getItemId())) {
			pos++;
		}
		shadowOf(list.getListView()).performItemClick(pos);
		InventoryItemsDetailsActivity detail = start(list, InventoryItemsDetailsActivity.class);
		TabHost tabs = (TabHost) detail.findViewById(R.id.tabhost);
		// Tab 2 holds the pricing table, which is loaded from the server, hence the idle call
		// after switching.
		tabs.setCurrentTab(2);
		TestServer.idle();
		// The pricing grid sits in a nested TabHost, and its current view holds the currency row
		// and the price rows. Base prices fall across three quantity breaks: 12.00, 11.00 and
		// 10.00.
		View table = ((TabHost) detail.findViewById(R.id.tabletabhost)).getCurrentView();
		assertEquals("USA", text(table, R.id.currencyName));
		assertEquals("Qty 10", text(table.findViewById(R.id.rowQuantities), R.id.qty2));
		View basePrice = table.findViewById(R.id.rowBasePrice);
		assertEquals("12.00 11.00 10.00", text(basePrice, R.id.qty1) + " " + text(basePrice, R.id.qty2) + " "
				+ text(basePrice, R.id.qty3));
		assertEquals("10.80", text(table.findViewById(R.id.rowAlternatePrice), R.id.qty1));
		tabs.setCurrentTab(3);
		// Tab 3 shows stock, and its fields are looked up from the whole window because they are
		// not inside the pricing table.
		assertEquals("140", text(detail.getWindow().getDecorView(), R.id.qtyOnHand));
		assertEquals("120", text(detail.getWindow().getDecorView(), R.id.qtyAvailable));
	}

	@Test
	public void searchAtServerByName() {
		LocalInventoryItemListActivity list = openInventory();
		// Menu item 4 opens the server search form; searching for "red" must return just the red
		// variant.
		menu(list, 4);
		InventoryItemSearchFormActivity form = start(list, InventoryItemSearchFormActivity.class);
		((EditText) form.findViewById(R.id.searchText)).setText("red");
		form.findViewById(R.id.search).performClick();
		ServerInventoryItemListActivity found = start(form, ServerInventoryItemListActivity.class);
		assertEquals(1, found.getItems().size());
		assertEquals("WIDGET-100-RED", found.getItems().get(0).getItemId());
	}

	// ---- rules ----

	@Test
	public void menuOffersCancelOnlyWhileInventorySyncs() {
		// Option 0 shows while only the opportunity flag is raised. Raising the inventory list
		// flag then hides option 0 and shows option 2.
		LocalInventoryItemListActivity list = openInventory();
		ApplicationStateData state = ApplicationStateData.getInstance();
		state.setOneTimeFlag("local_opportunity");
		state.setFlagTrue("local_opportunity");
		RoboMenu menu = new RoboMenu(list);
		// The menu is created once and then prepared again after each flag change, just as the
		// framework calls onPrepareOptionsMenu.
		list.onCreateOptionsMenu(menu);
		list.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(0).isVisible());
		state.setOneTimeFlag("local_inventory_items_list");
		state.setFlagTrue("local_inventory_items_list");
		list.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(0).isVisible());
		assertTrue(menu.findItem(2).isVisible());
	}

	// Throws ClassCastException if the view with this id is not a TextView.
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
