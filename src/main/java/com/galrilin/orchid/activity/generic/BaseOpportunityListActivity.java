/*
 * Supplies the opportunity-specific parts of a generic filtered list screen: the row adapter,
 * titles, item key, filter panel and the reading of that panel into filter values. addFilterLayout
 * inflates the panel, wires the status and win/loss headers to loadFilterGroup, and fills the
 * sales-rep spinner from hidePositionIndicator, which also caches the distinct rep ids in
 * columnValues. recycleViews later turns checked boxes and the spinner choice into a map keyed by
 * filter name, and notifyAdapter reloads the spinner choices in place.
 */
package com.galrilin.orchid.activity.generic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galrilin.orchid.adapter.OpportunityAdapter;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.OpportunityStatus;
import com.galrilin.orchid.beans.WinLossReason;
import com.galrilin.orchid.business.OpportunityBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.talbemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseOpportunityListActivity  extends BaseListActivity<Opportunity> {
	
	/**
	 * Backing list of the sales-rep spinner; notifyAdapter refills this same instance so adapter2
	 * keeps showing it.
	 */
	List<String>salesReps;
	ArrayAdapter<String>adapter2;
	
	public BaseOpportunityListActivity() {
		super(false);
	}
	
	/**
	 * Distinct sales_rep and sales_rep_id values from the opportunity table, replaced on each
	 * hidePositionIndicator call; recycleViews turns a spinner position into an id through it, so
	 * it must be filled first.
	 */
	Map<String, List<String>>columnValues;
	/**
	 * Builds the spinner entries: two fixed labels at positions 0 and 1, then the distinct
	 * sales_rep names, and as a side effect refreshes columnValues with one empty string removed
	 * from each list.
	 */
	private List<String> hidePositionIndicator() {
		
		List<String> columnValues2 = new ArrayList<String>();
		columnValues2.add("- All -");
		columnValues2.add("- Unassigned -");
		AppLog.debug("BaseOpportunityList", "getting distinct column values for sales Rep");
		columnValues = ApplicationStateData.getInstance().getDbAdapter().queryDistinct("opportunity", new String[] { "sales_rep", "sales_rep_id" });
		columnValues.get("sales_rep").remove("");
		columnValues.get("sales_rep_id").remove("");
		// The names come from a second distinct query, and remove("") below drops only the first
		// empty string it finds.
		columnValues2.addAll(ApplicationStateData.getInstance().getDbAdapter().queryDistinct("opportunity", new String[] { "sales_rep", "sales_rep_id" }).get("sales_rep"));
		
		columnValues2.remove("");
		
		return columnValues2;
	}

	@Override
	protected final ArrayAdapter createAdapter(List<Opportunity> items) {
		return new OpportunityAdapter(this, items);
	}
	
	@Override
	protected final String getTopBarText() {
		return "Opportunities";
	}

	/**
	 * Rows are keyed by company name; a null item gives a null key.
	 */
	@Override
	protected final String getItemKey(Opportunity item) {
		Opportunity opp = (Opportunity)item;
		return opp != null ? opp.getCompanyName() : null;
	}

	/**
	 * Statuses come from the stored status list, win/loss options from reasons stored for the
	 * login's role id and user id; any other resource id yields null.
	 */
	@Override
	protected final List<? extends TextProvider> getFilterOptions(int filterKeyResourceId) {
		if (filterKeyResourceId == R.id.statusesChecks) 
			return ApplicationStateData.getInstance().getDbAdapter().getOpportunityStatuses();
		else if (filterKeyResourceId == R.id.winLosReasonChecks) 
			return ApplicationStateData.getInstance().getDbAdapter().getWinLossReasons(login.getUserRoleInternalId(), login.getUserId());
		else
			return null;
	}

	/**
	 * Keys are "statuses" for checked status names, "winLossReason" for checked reason texts and
	 * "salesRep" for rep ids to match; a key is left out when its checked-tag list is null, and
	 * "salesRep" is left out for "- All -".
	 */
	@Override
	protected final Map<String, List<String>> recycleViews(View layout) {
		@SuppressWarnings("unchecked")
		List<OpportunityStatus> statuses = DialogHelper.getCheckedTags((ViewGroup)layout.findViewById(R.id.statusesChecks));
		@SuppressWarnings("unchecked")
		List<WinLossReason> wlReasons = DialogHelper.getCheckedTags((ViewGroup)layout.findViewById(R.id.winLosReasonChecks));
			
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		
		List<String> values = new ArrayList<String>();
		if(statuses != null){
			for(OpportunityStatus os : statuses){
				values.add(os.getName());
			}			
			map.put("statuses", values);
		}
		
		if (wlReasons != null) {
			values = new ArrayList<String>();
			for (WinLossReason logic : wlReasons)
				values.add(logic.getReason());
			
			map.put("winLossReason", values);
		}
		
				Spinner salesRepSpinner = (Spinner) layout.findViewById(R.id.salesRepSpinner);
				if (salesRepSpinner.getCount() > 0 && salesRepSpinner.getSelectedItem() != null) {
					// A rep name maps to an id by position: picking position 3, for example, reads
					// index 1 of the cached sales_rep_id list.
					String localsSelectedItem = salesRepSpinner.getSelectedItem().toString();
					if (!localsSelectedItem.equalsIgnoreCase("- All -")) {
						List<String> keys = new ArrayList<String>();
						// Unassigned opportunities are matched by an empty id; the combined option
						// sends both the empty id and the login's internal id.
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
		// Inflating with a parent attaches the panel and returns the parent, so later lookups
		// search the whole parent.
		final ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.filter_opportunities_layout, parent);
		// Set here because the win/loss value source below reads login's role id and user id.
		login = appState.getLogin();
		
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public final void onClick(View v) {
				if (v.getId() == R.id.checkBoxesHeader1Layout) {
					ViewGroup container = (ViewGroup)layout.findViewById(R.id.statusesChecks);
					ImageView toggleBtn = (ImageView)layout.findViewById(R.id.toggleStatusChecksBtn);			
					loadFilterGroup(container, toggleBtn, R.id.statusesChecks);
				}
				else if (v.getId() == R.id.checkBoxesHeader2Layout) {
					ViewGroup container = (ViewGroup)layout.findViewById(R.id.winLosReasonChecks);
					ImageView toggleBtn = (ImageView)layout.findViewById(R.id.toggleWinLosReasonChecksBtn);
					
					// getFilterValues reads distinct win_loss_reason values from the opportunity
					// table, skips null and empty ones and wraps each in a WinLossReason;
					// fetchFilterValues loads reasons through OpportunityBal and stores them under
					// the role id and user id.
					loadFilterGroup(container, toggleBtn, R.id.winLosReasonChecks, new FilterValueSource() {
						@Override
						public final List<? extends TextProvider> getFilterValues(int filterKeyResourceId) {
							DBAdapter db = ApplicationStateData.getInstance().getDbAdapter();
							
							List<TextProvider> outValues = new ArrayList<TextProvider>();
							
							List<String> values = db.queryDistinct("opportunity", new String[] { "win_loss_reason" }).get("win_loss_reason");
							for (String value : values) {
								if (value != null && value.length() > 0) {
									WinLossReason logic = new WinLossReason();
									logic.setReason(value);
									outValues.add(logic);
								}
							}
							
							return outValues;
						}

						@Override
						public final void fetchFilterValues() throws ServiceException,	ConnectionException {
							OpportunityBal opportunityBal = new OpportunityBal();
							List<WinLossReason> list = opportunityBal.getWinLossReasonList2(ApplicationStateData.getInstance().getLogin());			

							appState.getDbAdapter().insertWinLossReasons(list, login.getUserRoleInternalId().toString(),login.getUserId());
						}
					});
				}
			}
		};
		
		((ViewGroup)layout.findViewById(R.id.checkBoxesHeader1Layout)).setOnClickListener(listener);
		((ViewGroup)layout.findViewById(R.id.checkBoxesHeader2Layout)).setOnClickListener(listener);
		
		
		Spinner salesRepSpinner = (Spinner) layout.findViewById(R.id.salesRepSpinner);
		salesReps = hidePositionIndicator();
		adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_button, salesReps);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		salesRepSpinner.setAdapter(adapter2);
		salesRepSpinner.setPrompt("Choose Sales Rep");		
	}

	@Override
	protected final String getPluralName() {
		return "Opportunities";
	}
	
	/**
	 * Refills the spinner in place and notifies adapter2; the null checks skip this until
	 * addFilterLayout has created both.
	 */
	@Override
	protected final void notifyAdapter(){
		super.notifyAdapter();
		if (salesReps != null && adapter2 != null) {
			salesReps.clear();
			salesReps.addAll(hidePositionIndicator());

			adapter2.notifyDataSetChanged();
		}
	}
}
