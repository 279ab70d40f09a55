/*
 * Supplies the quote-specific parts of a generic filtered list screen: row adapter, titles, item
 * key, a status filter and a sales-rep spinner. addFilterLayout inflates the panel, hooks the
 * header to loadFilterGroup and fills the spinner from hidePositionIndicator, which also caches
 * distinct rep ids in columnValues. recycleViews reads the checked statuses and spinner choice
 * into a map, and notifyAdapter reloads the spinner choices in place.
 */
package com.galrilin.orchid.activity.generic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galrilin.orchid.adapter.QuoteAdapter;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.QuoteStatus;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.talbemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseQuoteListActivity extends BaseListActivity<Quote> { 
	
	public BaseQuoteListActivity() {
		super(false);
	}

	/**
	 * Backing list of the sales-rep spinner; notifyAdapter refills this instance so adapter3 keeps
	 * showing it.
	 */
	List<String>salesReps;	
	ArrayAdapter<String>adapter3;
	/**
	 * Distinct sales_rep and sales_rep_id values from the quote table, read by recycleViews to map
	 * a spinner position to an id.
	 */
	Map<String, List<String>>columnValues;
	
	/**
	 * Returns the two fixed labels followed by distinct sales_rep names from the quote table,
	 * refreshing columnValues on the way.
	 */
	private List<String> hidePositionIndicator() {
		
		List<String> columnValues2 = new ArrayList<String>();
		columnValues2.add("- All -");
	    columnValues2.add("- Unassigned -");
		AppLog.debug("BaseQuoteListActivity", "getting distinct column values for sales Rep");
		columnValues = ApplicationStateData.getInstance().getDbAdapter().queryDistinct("quote", new String[] { "sales_rep", "sales_rep_id" });
		columnValues.get("sales_rep").remove("");
		columnValues.get("sales_rep_id").remove("");
		columnValues2.addAll(ApplicationStateData.getInstance().getDbAdapter().queryDistinct("quote", new String[] { "sales_rep", "sales_rep_id" }).get("sales_rep"));
		
		columnValues2.remove("");
		
		return columnValues2;
	}

	@Override
	protected final ArrayAdapter createAdapter(List<Quote> items) {
		return new QuoteAdapter(this, items);
	}

	@Override
	protected final String getTopBarText() {
		return "Quotes";
	}

	/**
	 * Rows are keyed by entity; a null item gives a null key.
	 */
	@Override
	protected final String getItemKey(Quote item) {
		Quote opp = (Quote)item;
		return opp != null ? opp.getEntity() : null;
	}

	/**
	 * Every filter id gets the stored quote statuses.
	 */
	@Override
	protected final List<? extends TextProvider> getFilterOptions(int filterKeyResourceId) {
		return ApplicationStateData.getInstance().getDbAdapter().getQuoteStatuses();
	}

	/**
	 * Unlike the opportunity version, "statuses" is always put, even when nothing is checked, and
	 * "salesRep" is left out for "- All -" or an empty spinner.
	 */
	@Override
	protected final Map<String, List<String>> recycleViews(View layout) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> values = new ArrayList<String>();
		
		@SuppressWarnings("unchecked")
		List<QuoteStatus> statuses = DialogHelper.getCheckedTags((ViewGroup) layout.findViewById(R.id.statusesChecks));
		for (QuoteStatus stage : statuses)
			values.add(stage.getName());
		
		map.put("statuses", values);
		
		
		Spinner salesRepSpinner = (Spinner) layout.findViewById(R.id.salesRepSpinner);
		if (salesRepSpinner.getCount() > 0 && salesRepSpinner.getSelectedItem() != null) {
			String localsSelectedItem = salesRepSpinner.getSelectedItem().toString();
			// Unassigned quotes are matched by an empty id; a rep name at position 4, for example,
			// reads index 2 of the cached sales_rep_id list.
			if (!localsSelectedItem.equalsIgnoreCase("- All -")) {
				List<String> keys = new ArrayList<String>();
				if (localsSelectedItem.equalsIgnoreCase("- Mine -")) {
					keys.add(ApplicationStateData.getInstance().getLogin().getInternalId().toString());
				} else if (localsSelectedItem.equalsIgnoreCase("- Unassigned -")) {
					keys.add("");
				} else if (localsSelectedItem.equalsIgnoreCase("- Mine and Unassigned -")) {
					keys.add("");
					keys.add(ApplicationStateData.getInstance().getLogin().getInternalId().toString());
				} else {
					// the first two spinner entries are the fixed options
					keys.add(columnValues.get("sales_rep_id").get(salesRepSpinner.getSelectedItemPosition() - 2));
				}
				map.put("salesRep", keys);
			}
		}
		return map;
	}

	@Override
	protected final void addFilterLayout(ViewGroup parent) {
		LayoutInflater inflator = getLayoutInflater();
		// With a parent given, the panel is attached and the parent is returned.
		ViewGroup layout = (ViewGroup)inflator.inflate(R.layout.filter_quotes_layout, parent);
		
		final ViewGroup container = (ViewGroup)layout.findViewById(R.id.statusesChecks);		
		final ImageView toggleBtn = (ImageView)findViewById(R.id.toggleStatusChecksBtn);

		ViewGroup container2 = (ViewGroup)layout.findViewById(R.id.checkBoxesHeaderLayout);
		// The switch has only a default branch, so every header click loads the status group.
		container2.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				switch (v.getId()) {
				default:
					loadFilterGroup(container, toggleBtn, R.id.statusesChecks);
				}
			}
		});
		
		Spinner salesRepSpinner = (Spinner) layout.findViewById(R.id.salesRepSpinner);
		salesReps = hidePositionIndicator();
		adapter3 = new ArrayAdapter<String>(this, R.layout.spinner_button, salesReps);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		salesRepSpinner.setAdapter(adapter3);
		salesRepSpinner.setPrompt("Choose Sales Rep");
	}

	@Override
	protected final String getPluralName() {
		return "Quotes";
	}	
	
	/**
	 * Refills the spinner list in place and notifies adapter3, skipped until addFilterLayout has
	 * created both.
	 */
	@Override
	protected final void notifyAdapter(){
		super.notifyAdapter();
		if (salesReps != null && adapter3 != null) {
			salesReps.clear();
			salesReps.addAll(hidePositionIndicator());

			adapter3.notifyDataSetChanged();
		}
	}
}
