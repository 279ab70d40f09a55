/*
 * Shows one inventory item read-only, with its pricing split by currency. afterInitialize builds a
 * four-tab screen and binds its text views. It then reads the InventoryItem passed in the
 * launching intent under the key "object" and copies its fields into those views as text.
 * populateCurrencyTabs groups the item's pricing records by currency and asks buildPricingTable
 * for one table per group, each placed in a nested tab host. buildPricingTable fills the quantity
 * header first and records in quantityColumns which column shows each quantity; fillQuantityRow
 * then reads that map to place each price level's values, so the header must be filled before any
 * rows of the same table.
 */
package com.talbemex.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterDetailActivity;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.InventoryItemPricingRecord;
import com.galrilin.orchid.beans.InventoryQuantity;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.utilities.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryItemsDetailsActivity extends MasterDetailActivity
{
	/**
	 * Top-level host holding the General, Basic, Pricing and Inventory tabs; the tab-change
	 * listener set in populateCurrencyTabs also reads it.
	 */
	private TabHost tabHost;

	private TextView itemNameView;
	private TextView displayNameView;
	private TextView upcCodeView;
	private TextView vendorNameView;
	private TextView inactiveView;
	private TextView parentNameView;
	private TextView purchaseDescView;
	private TextView preferredVendorView;
	private TextView salesDescView;
	private TextView currencyView;
	private TextView shippingCostView;
	private TextView handlingCostView;
	private TextView itemWeightView;
	private TextView costingMethodView;
	private TextView dropShipView;
	private TextView specialOrderView;
	private TextView manufacturerView;
	private TextView purchasePriceView;
	private TextView reorderMultipleView;
	private TextView qtyOnHandView;
	private TextView totalValueView;
	private TextView averageCostView;
	private TextView reorderPointView;
	private TextView prefStockLevelView;
	private TextView qtyOnOrderView;
	private TextView qtyCommittedView;
	private TextView qtyAvailableView;
	private TextView qtyBackOrderedView;
	
	/**
	 * Maps a quantity to the view id of the header column showing it, e.g. 10 -> R.id.qty2. Each
	 * buildPricingTable call replaces it, so it holds the mapping of the table currently being
	 * built, which is the one fillQuantityRow fills.
	 */
	private Map<Integer, Integer> quantityColumns;
	
	/**
	 * Editing is turned off for this screen, so the edit, validation, save and custom-field hooks
	 * below return false or null or do nothing.
	 */
	@Override
	public boolean canEdit()
	{
		return false;
	}

	@Override
	public boolean validateFields()
	{
		return false;
	}

	@Override
	public BaseTask<? extends MasterDetailActivity> createSaveTask()
	{
		return null;
	}

	@Override
	protected void onEditModeEntered()
	{

	}

	@Override
	protected void onEditModeExited()
	{

	}

	@Override
	protected boolean hasCustomFields()
	{
		return false;
	}

	@Override
	protected List<CustomFieldData> getCustomFieldData()
	{
		return null;
	}

	@Override
	public void afterInitialize(Bundle savedInstanceState)
	{
		// Layout and id names are used as they are spelled in the resources.
		setContentView(R.layout.inventory_items_detials_view);
		TextView topBartTextView = (TextView) findViewById(R.id.topBarText);
		topBartTextView.setText("Inventory Item Detail");

		tabHost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost found with findViewById needs setup() before any tab is added.
		tabHost.setup();

		TabHost.TabSpec spec = tabHost.newTabSpec("General");
		spec.setIndicator(buildTabIndicator("General"));
		spec.setContent(R.id.tabGeneral);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("Basic");
		spec2.setIndicator(buildTabIndicator("Basic"));
		spec2.setContent(R.id.tabBasic);

		TabHost.TabSpec spec3 = tabHost.newTabSpec("Pricing");
		spec3.setIndicator(buildTabIndicator("Pricing"));
		spec3.setContent(R.id.tabPricing);

		TabHost.TabSpec spec4 = tabHost.newTabSpec("Inventory");
		spec4.setIndicator(buildTabIndicator("Inventory"));
		spec4.setContent(R.id.tabInventory);

		// Tabs get indices 0 to 3 in this order; setupTabHighlighting relies on index 0 existing
		// when it is called.
		tabHost.addTab(spec);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);

		// Must follow addTab, because it marks tab child 0 as pressed and that child exists only
		// after a tab is added.
		setupTabHighlighting(tabHost);

		itemNameView = (TextView) findViewById(R.id.itemName);
		displayNameView = (TextView) findViewById(R.id.displayName);
		upcCodeView = (TextView) findViewById(R.id.upcCode);
		vendorNameView = (TextView) findViewById(R.id.vendorName);
		inactiveView = (TextView) findViewById(R.id.inactive);
		parentNameView = (TextView) findViewById(R.id.parentName);
		purchaseDescView = (TextView) findViewById(R.id.purchaseDesc);
		preferredVendorView = (TextView) findViewById(R.id.preferredVendor);
		salesDescView = (TextView) findViewById(R.id.saleseDesc);
		currencyView = (TextView) findViewById(R.id.currency);
		shippingCostView = (TextView) findViewById(R.id.shippingCost);
		handlingCostView = (TextView) findViewById(R.id.handlingCost);
		itemWeightView = (TextView) findViewById(R.id.itemWeight);
		costingMethodView = (TextView) findViewById(R.id.costingMethod);
		dropShipView = (TextView) findViewById(R.id.isDropShipItem);
		specialOrderView = (TextView) findViewById(R.id.isSpecialOrderItem);
		manufacturerView = (TextView) findViewById(R.id.manufacturer);
		purchasePriceView = (TextView) findViewById(R.id.purchasePrice);
		reorderMultipleView = (TextView) findViewById(R.id.reorderMultiple);
		qtyOnHandView = (TextView) findViewById(R.id.qtyOnHand);
		totalValueView = (TextView) findViewById(R.id.totalValue);
		averageCostView = (TextView) findViewById(R.id.averageCost);
		reorderPointView = (TextView) findViewById(R.id.reorderPoint);
		prefStockLevelView = (TextView) findViewById(R.id.prefStockLevel);
		qtyOnOrderView = (TextView) findViewById(R.id.qtyOnOrder);
		qtyCommittedView = (TextView) findViewById(R.id.qtyCommitted);
		qtyAvailableView = (TextView) findViewById(R.id.qtyAvailable);
		qtyBackOrderedView = (TextView) findViewById(R.id.qtyBackOrdered);
		
		

		// If the extras or the "object" entry are missing, the views keep their layout defaults
		// and no currency tabs are built.
		Bundle extras = getIntent().getExtras();
		InventoryItem inventoryItem = null;
		if (extras != null)
		{
			inventoryItem = (InventoryItem) extras.getSerializable("object");
		}

		if (inventoryItem != null)
		{
			displayNameView.setText(inventoryItem.getStoreDisplayName());
			itemNameView.setText(inventoryItem.getItemId());
			upcCodeView.setText(inventoryItem.getUPCCode());
			vendorNameView.setText(inventoryItem.getVendorName());
			parentNameView.setText(inventoryItem.getParentName());
			// Boolean fields are shown as the words Yes or No.
			if (inventoryItem.isInactive())
			{
				inactiveView.setText("Yes");
			}
			else
			{
				inactiveView.setText("No");
			}

			purchaseDescView.setText(inventoryItem.getPurchaseDescription());
			preferredVendorView.setText(inventoryItem.getPreferredVendor());
			salesDescView.setText(inventoryItem.getSalesDescription());
			currencyView.setText(inventoryItem.getCurrency());
			shippingCostView.setText(inventoryItem.getShippingCost());
			handlingCostView.setText(inventoryItem.getHandlingCost());
			costingMethodView.setText(inventoryItem.getCostingMethodDisplay());

			manufacturerView.setText(inventoryItem.getManufacturer());

			// A unit with a leading underscore has that first underscore turned into a space. For
			// example weight 2.5 with unit "_lb" shows "2.5 lb", while unit "kg" is appended
			// directly as "2.5kg".
			String wtUnit = inventoryItem.getWeightUnit();
			if (wtUnit.startsWith("_"))
			{
				wtUnit = wtUnit.replaceFirst("_", " ");
			}
			itemWeightView.setText(inventoryItem.getWeight() + wtUnit);

			boolean isdropship = inventoryItem.isDropShipItem();
			if (isdropship)
			{
				dropShipView.setText("Yes");
			}
			else
			{
				dropShipView.setText("No");
			}

			boolean specialorder = inventoryItem.isSpecialOrderItem();
			if (specialorder)
			{
				specialOrderView.setText("Yes");
			}
			else
			{
				specialOrderView.setText("No");
			}

			purchasePriceView.setText(inventoryItem.getPurchasePrice());

			reorderMultipleView.setText(inventoryItem.getReorderMultiple());
			qtyOnHandView.setText(inventoryItem.getQuantityOnHand());
			totalValueView.setText(inventoryItem.getTotalValue());
			averageCostView.setText(inventoryItem.getAverageCost());
			reorderPointView.setText(inventoryItem.getReorderPoint());
			prefStockLevelView.setText(inventoryItem.getPreferredStockLevel());
			qtyOnOrderView.setText(inventoryItem.getQuantityOnOrder());
			qtyCommittedView.setText(inventoryItem.getQuantityCommitted());
			qtyAvailableView.setText(inventoryItem.getQuantityAvailable());
			qtyBackOrderedView.setText(inventoryItem.getQuantityBackOrdered());
			
			// Runs only once an item is present, after its plain fields are shown.
			populateCurrencyTabs(inventoryItem);
		}
	}
		
	@Override
	protected void setSectionTitle(String title)
	{
	}

	@Override
	protected String getRecordId()
	{
		return null;
	}

	// Dynamic pricing table view
	private View buildPricingTable(InventoryItem inventoryItem,
			ArrayList<InventoryItemPricingRecord> records, String currency)
	{
		// Inflated fresh with no parent on every call, so each currency tab gets its own set of
		// views.
		View pricingTable = getLayoutInflater().inflate(
				R.layout.inventory_item_pricing_table, null);
		
		//populate currency info in the table, so each page (tablayout) can have data specific to that currency.
		TextView currencyName = (TextView) pricingTable.findViewById(R.id.currencyName);
		currencyName.setText(currency);

		// Sorted ascending and then taken from the front, so the smallest quantity lands in the
		// first column.
		ArrayList<Integer> uniqQty = inventoryItem.getUniqueQuantities();

		Collections.sort(uniqQty);
		AppLog.debug(logTag, "qty unique: " + uniqQty.toString());
		
		if (uniqQty != null && uniqQty.size() > 0)
		{

			quantityColumns = new HashMap<Integer, Integer>();
			final int[] qtyFields = { R.id.qty1, R.id.qty2, R.id.qty3,
					R.id.qty4, R.id.qty5 };
			TableRow qtyRow = (TableRow) pricingTable
					.findViewById(R.id.rowQuantities);

			// At most five header slots exist, so any quantities past the fifth get no column. For
			// example sorted [1, 5, 10] gives "Qty 1", "Qty 5" and "Qty 10" in qty1 to qty3,
			// leaves qty4 and qty5 untouched, and sets the map to {1->qty1, 5->qty2, 10->qty3}.
			for (int i : qtyFields)
			{
				if (uniqQty.size() > 0)
				{
					TextView tv = (TextView) qtyRow.findViewById(i);
					if (tv != null)
					{
						// Takes the smallest remaining quantity off the front of uniqQty,
						// shrinking that list as columns are filled.
						Integer qty = uniqQty.remove(0); // remove first
															// element in the
															// list
						tv.setText("Qty " + qty);

						// remember, pricing qty column and its position (id of
						// the text view).
						// this will help later, once we get the qty in
						// pricingRecord object and later generate values.
						quantityColumns.put(qty, i);
					}
				}
			}

		}

		// Each record with a non-blank price level name is matched, ignoring case, against six
		// known rows; any other name leaves both views null and the record is skipped.
		for (InventoryItemPricingRecord rec : records)
		{
			if (rec.getPriceLevelName() != null
					&& !rec.getPriceLevelName().equals(""))
			{

				String priceLevelName = rec.getPriceLevelName();
				TextView txtDiscountView = null;
				TableRow row = null;
				if (priceLevelName.equalsIgnoreCase("Default Discount"))
				{
					txtDiscountView = (TextView) pricingTable.findViewById(R.id.txtDefaultDiscount);
					row = (TableRow) pricingTable.findViewById(R.id.rowDefaultDiscount);
				}
				else if (priceLevelName.equalsIgnoreCase("Base Price"))
				{
					txtDiscountView = (TextView) pricingTable.findViewById(R.id.txtBasePrice);
					row = (TableRow) pricingTable.findViewById(R.id.rowBasePrice);
				}
				else if (priceLevelName.equalsIgnoreCase("Alternate Price 3"))
				{
					txtDiscountView = (TextView) pricingTable.findViewById(R.id.txtAlternatePrice);
					row = (TableRow) pricingTable.findViewById(R.id.rowAlternatePrice);					
				}
				else if (priceLevelName.equalsIgnoreCase("Corporate Discount Price"))
				{
					txtDiscountView = (TextView) pricingTable.findViewById(R.id.txtCorpDiscPrice);
					row = (TableRow) pricingTable.findViewById(R.id.rowCorpDiscPrice);
				}
				else if (priceLevelName.equalsIgnoreCase("Employee Price"))
				{
					txtDiscountView = (TextView) pricingTable.findViewById(R.id.txtEmployeePrice);
					row = (TableRow) pricingTable.findViewById(R.id.rowEmployeePrice);
				}
				else if (priceLevelName.equalsIgnoreCase("Online Price"))
				{
					txtDiscountView = (TextView) pricingTable.findViewById(R.id.txtOnlinePrice);
					row = (TableRow) pricingTable.findViewById(R.id.rowOnlinePrice);
				}

				// The discount cell is written only when the record carries one; otherwise the
				// layout text stays.
				if (txtDiscountView != null && rec.getDiscount() != null)
				{
					txtDiscountView.setText(rec.getDiscount());
				}

				// A record without quantities leaves its row's value cells untouched.
				if (row != null && rec.getQuantities() != null
						&& rec.getQuantities().size() > 0)
				{
					fillQuantityRow(row, rec.getQuantities());
				}
			}
		}

		return pricingTable;
	}

	// create Tab indicator view
	private View buildTabIndicator(String label)
	{
		// Inflated with no parent and labelled; used for both the outer tabs and the currency
		// tabs.
		View view = getLayoutInflater()
				.inflate(R.layout.tabviewlayout, null);
		TextView tabTextView = (TextView) view.findViewById(R.id.tvtext);
		tabTextView.setText(label);
		return view;
	}

	// setup Tab highlighting for selected tab, etc.
	private void setupTabHighlighting(final TabHost host)
	{
		// initially set first tab indicator pressed (assuming it is default
		// tab)
		host.getTabWidget().getChildAt(0)
				.setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.bottom_btn_pressed));
		// On every change, the current tab gets the pressed background and every other tab the
		// normal one. For example, moving to tab 2 of 4 marks child 2 pressed and children 0, 1
		// and 3 normal.
		host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId)
			{

				int currentTabId = host.getCurrentTab();
				Drawable drawableNormal = getResources().getDrawable(
						R.drawable.bottom_btn_normal);
				Drawable drawablePressed = getResources().getDrawable(
						R.drawable.bottom_btn_pressed);

				TabWidget tabWidget = host.getTabWidget();
				tabWidget.getChildAt(currentTabId)
						.setBackgroundDrawable(drawablePressed);
				for (int i = 0; i < tabWidget.getChildCount(); i++)
				{
					if (i != currentTabId)
					{
						tabWidget.getChildAt(i).setBackgroundDrawable(
								drawableNormal);
					}
				}
			}
		});
	}
	
	//Fill one row of quantities - each row represent one kind of price level e.g Base Price, Online Price etc...	
	private void fillQuantityRow(TableRow row, ArrayList<InventoryQuantity> quantities)
	{
		// These are the same five ids used in the header row, so a view id taken from
		// quantityColumns also names a cell in this row.
		final int[] qtyFields = { R.id.qty1, R.id.qty2, R.id.qty3,
				R.id.qty4, R.id.qty5 };
				
		TextView txtView = null;		
		int x = 0;
		for(InventoryQuantity iq : quantities)
		{
			txtView = null;
			
			// The quantity text is parsed as a float and truncated to match the Integer keys, so
			// "10.0" becomes 10 and "2.5" becomes 2. Text that is not a number makes
			// Float.parseFloat throw NumberFormatException, and it is not caught here.
			if (iq.getQuantity() != null && quantityColumns != null)
			{
				int qty = (int)Float.parseFloat(iq.getQuantity());
				// If no header column has this quantity, txtView stays null so the next
				// sequential slot is used below.
				Integer colIndex = quantityColumns.get(qty);
				if(colIndex != null)
				{
					
					AppLog.debug(logTag, "Column Found:" + colIndex);
					txtView = (TextView) row.findViewById(colIndex);
				}
			}
				
			if (iq.getValue() != null)
			{
				// txtView is reset for each entry, so a value without a matched column takes the
				// next sequential slot.
				if(txtView == null)
				{
					// x counts the slots handed out in order. For example, two entries with no
					// quantity and values "9.99" and "8.50" fill qty1 and then qty2.
					txtView = (TextView) row.findViewById(qtyFields[x++]);//assign based on sequence
				}
				
				txtView.setText(iq.getValue());
			}
			
			
		}
	}

	
	//Add unique currency tabs for pricing, inventory info, if necessary
	private void populateCurrencyTabs(InventoryItem inventoryItem)
	{
		AppLog.debug(logTag, "CurCHeck: Inventory Item = " + inventoryItem.getItemId());
	
		// Tabs are built only when the item has at least one pricing record; otherwise only a
		// debug line is logged.
		if (inventoryItem != null && inventoryItem.getInventoryItemPricingList() != null &&
				inventoryItem.getInventoryItemPricingList().size() > 0)
		{

			ArrayList<String> uniqCurrencies = inventoryItem.getUniqueCurrencies();

			if (uniqCurrencies != null && uniqCurrencies.size() > 0)
			{
				
				AppLog.debug(logTag, "CurCHeck: Unique Currencies = " + uniqCurrencies);
				
				ArrayList<InventoryItemPricingRecord> pricingList = inventoryItem
						.getInventoryItemPricingList();

				// Keyed by currency name. A record whose currency name is null, or not among the
				// unique currencies, falls into no group.
				Map<String, ArrayList<InventoryItemPricingRecord>> pricingRecordsMap = 
						new HashMap<String, ArrayList<InventoryItemPricingRecord>>();
						
				
				//separate records based on currency type
				for (String currency : uniqCurrencies)
				{
					ArrayList<InventoryItemPricingRecord> tempList = new ArrayList<InventoryItemPricingRecord>();
					for (InventoryItemPricingRecord rec : pricingList)
					{		
						if (rec.getCurrencyName() != null && rec.getCurrencyName().equals(currency))
						{
							tempList.add(rec);
						}						
					}
					pricingRecordsMap.put(currency, tempList);
					
				}
								

				// Nested host for the per-currency tables; it also needs setup() before tabs are
				// added.
				final TabHost host = (TabHost) findViewById(R.id.tabletabhost);
				host.setup();

				for (String currency : uniqCurrencies)
				{
					ArrayList<InventoryItemPricingRecord> tempList = pricingRecordsMap.get(currency);
					// A currency with no matching records gets no tab.
					if(tempList != null && tempList.size() > 0)
					{
						AppLog.debug(logTag, "CurCHeck: creating tab for currency: " + currency);
						
						
						// Built eagerly and captured as final, so the content factory hands back
						// this same view when the tab's content is created.
						final View pricingTable = buildPricingTable(inventoryItem,
								tempList, currency);

						TabHost.TabSpec spec = host.newTabSpec(currency);
						spec.setIndicator(buildTabIndicator(currency));
						
						spec.setContent(new TabHost.TabContentFactory() {
							
							@Override
							public View createTabContent(String tag)
							{								
								return pricingTable;
							}
						});

						host.addTab(spec);
					}
				}
				
				setupTabHighlighting(host);
			}
			else
			{
				// With no unique currencies, every pricing record goes into one tab whose label is
				// a single space and whose table heading reads "NA".
				TabHost host = (TabHost) findViewById(R.id.tabletabhost);
				host.setup();
				ArrayList<InventoryItemPricingRecord> records = inventoryItem.getInventoryItemPricingList();
				AppLog.debug(logTag, "CurCHeck: creating tab for no currency: records size = " + records.size());
				final View pricingTable = buildPricingTable(inventoryItem,
						records, "NA");

				TabHost.TabSpec spec = host.newTabSpec("NA");
				spec.setIndicator(buildTabIndicator(" ")); //blank label to show currency tab as empty
				spec.setContent(new TabHost.TabContentFactory() {
					
					@Override
					public View createTabContent(String tag)
					{
						return pricingTable;
					}
				});
				host.addTab(spec);
				setupTabHighlighting(host);
				
			}


			// initially set first tab indicator pressed (assuming it is default
			// tab)
			tabHost.getTabWidget()
					.getChildAt(0)
					.setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.bottom_btn_pressed));

			// TabHost keeps only one change listener, so this replaces the one installed by
			// setupTabHighlighting with the same highlighting done through the tabHost field. It
			// is reached only when the item has pricing records.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId)
				{

					int currentTabId = tabHost.getCurrentTab();
					Drawable drawableNormal = getResources().getDrawable(
							R.drawable.bottom_btn_normal);
					Drawable drawablePressed = getResources().getDrawable(
							R.drawable.bottom_btn_pressed);

					TabWidget tabWidget = tabHost.getTabWidget();
					tabWidget.getChildAt(currentTabId)
							.setBackgroundDrawable(drawablePressed);
					for (int i = 0; i < tabWidget.getChildCount(); i++)
					{
						if (i != currentTabId)
						{
							tabWidget.getChildAt(i).setBackgroundDrawable(
									drawableNormal);
						}
					}
				}
			});

		}
		else
		{
			AppLog.debug(logTag, "CurCHeck: Pricing List is empty.... ");
		}
	}

}
