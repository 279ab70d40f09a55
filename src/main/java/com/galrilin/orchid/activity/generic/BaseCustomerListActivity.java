/*
 * Shows customers, prospects or leads in the shared list screen, chosen from the page index at
 * construction. That type then selects the table, the status source and the status prefix used
 * throughout. addFilterLayout inflates a status checkbox group, an inactive pair, a
 * company/individual pair and a sales rep spinner, and recycleViews reads them back into a map
 * from field key to selected values. Statuses are stored with a type prefix such as "LEAD-": the
 * status group shows them with the prefix cut off, and recycleViews puts it back. The spinner's
 * position-to-id lookup uses salesRepColumns, which is reloaded whenever hidePositionIndicator
 * rebuilds the choices.
 */
package com.galrilin.orchid.activity.generic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galrilin.orchid.adapter.CustomerAdapter;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.business.CustomerStatusBal;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.talbemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common list activity for all non-search mode customer list pages.
 * Keeps track of different customer types using 'customerType' field.
 *
 */
public abstract class BaseCustomerListActivity extends BaseListActivity<Customer> {

	/**
	 * Backing list of the sales rep spinner. notifyAdapter edits it in place because the adapter
	 * holds this same list.
	 */
	protected List<String> salesRepNames;
	protected ArrayAdapter<String> salesRepAdapter;
	/**
	 * Distinct sales_rep and sales_rep_id values of the current table, keyed by column.
	 * recycleViews turns a spinner position into an id through this map.
	 */
	protected Map<String, List<String>> salesRepColumns;
	/**
	 * Set in the constructor. It chooses the table, the status source and the status prefix.
	 */
	protected EntityType customerType;
	
	/**
	 * Constructs a new BaseCustomerListActivity instance.
	 */
	public BaseCustomerListActivity()
	{
		super(false);
		// CUSTOMERS is the default when the page index matches none of the three types.
		this.customerType = EntityType.CUSTOMERS;
		if(appState.getPageIndex() == EntityType.CUSTOMERS.getId()){
			customerType = EntityType.CUSTOMERS;
		}
		else if(appState.getPageIndex() == EntityType.PROSPECTS.getId()){
			customerType = EntityType.PROSPECTS;
		}
		else if(appState.getPageIndex()==EntityType.LEADS.getId()){
			customerType = EntityType.LEADS;
		}
	}
	
	/**
	 * Builds the choices for the sales rep spinner: the two fixed entries
	 * followed by the distinct sales reps stored for the current customer type.
	 */
	private List<String> hidePositionIndicator()
	{
		List<String> salesReps = new ArrayList<String>();
		salesReps.add("- All -");
		salesReps.add("- Unassigned -");
		
		// Maps the type to its table name; sales_rep and sales_rep_id are read from that table.
		String tableString = "";
		if(this.customerType == EntityType.CUSTOMERS){
			tableString = "customers";
		}
		else if(this.customerType == EntityType.PROSPECTS){
			tableString = "prospects";
		}
		else if(this.customerType == EntityType.LEADS){
			tableString = "leads";
		}
		AppLog.debug("BaseCustomerList", "getting distinct column values for sales Rep");
		
		salesRepColumns = ApplicationStateData.getInstance().getDbAdapter().queryDistinct(tableString,
		                                                               new String[] { "sales_rep",
		                                                                             "sales_rep_id" });
		// Only the first blank entry in each list is dropped. The shown names come from a second
		// run of the same query with its blank removed, so the id lookup needs both runs to return
		// the same order.
		salesRepColumns.get("sales_rep").remove("");
		salesRepColumns.get("sales_rep_id").remove("");
		salesReps.addAll(ApplicationStateData.getInstance().getDbAdapter()
		                         .queryDistinct(tableString,
		                                        new String[] { "sales_rep",
		                                                      "sales_rep_id" })
		                         .get("sales_rep"));
		salesReps.remove("");
		
		return salesReps;
	}
	
	@Override
	protected final
			ArrayAdapter
			createAdapter(List items)
	{
		return new CustomerAdapter(this, items);
	}
	
	@Override
	protected
			String
			getPluralName()
	{
		return "Customers";
	}
	
	
	@Override
	protected final
			String
			getItemKey(Customer item)
	{
		// Customers are keyed by name, and a null item gives a null key.
		Customer customer = (Customer) item;
		return (customer != null ? customer.getName() : null);
	}
	
	@Override
	protected final
			List<? extends TextProvider>
			getFilterOptions(int filterOption)
	{
		
		// The filterOption id is not consulted; the status source depends only on customerType.
		if (customerType == EntityType.CUSTOMERS) {
			return ApplicationStateData.getInstance().getDbAdapter().getActiveCustomerStatuses();
		}
		else if (customerType == EntityType.PROSPECTS) {
			return ApplicationStateData.getInstance().getDbAdapter().getProspectStatuses();
		}
		else if (customerType == EntityType.LEADS) {
			return ApplicationStateData.getInstance().getDbAdapter().getLeadStatuses();
		}
		else {
			return null;
		}
	}
	
	@Override
	protected
			Map<String, List<String>>
			recycleViews(View layout)
	{
		
		CheckBox yesBtn = (CheckBox) layout.findViewById(R.id.yes);
		CheckBox noBtn = (CheckBox) layout.findViewById(R.id.no);
		CheckBox true_Btn = (CheckBox) layout.findViewById(R.id.companyChck);
		CheckBox false_Btn = (CheckBox) layout.findViewById(R.id.individualChck);
		
		Map<String, List<String>> tempHM = new HashMap<String, List<String>>();
		List<String> yno = new ArrayList<String>();
		// Yes adds "false" and No adds "true" under inactive. Ticking neither gives an empty list.
		if (yesBtn.isChecked()) {
			yno.add("false");
		}
		if (noBtn.isChecked()) {
			yno.add("true");
		}
		tempHM.put("inactive", yno);
		
		List<String> tfb = new ArrayList<String>();
		// The company box adds "false" and the individual box adds "true" under isIndividual. For
		// example, ticking only company gives [false].
		if (true_Btn.isChecked()) {
			tfb.add("false");
		}
		if (false_Btn.isChecked()) {
			tfb.add("true");
		}
		tempHM.put("isIndividual", tfb);
		
		// Construct a map of "selectedField" ==> Array of checked values.
		
		// Populate list of selected values for "Sales Rep" field.
		Spinner salesRepSpinner = (Spinner) layout.findViewById(R.id.salesRepSpinner);
		// No salesRep entry is made when the spinner is empty, has no selection or shows "- All
		// -".
		if (salesRepSpinner.getCount() > 0) {
			if (salesRepSpinner.getSelectedItem() != null) {
				String salesRepSelectedElement = salesRepSpinner.getSelectedItem().toString();
				if (!salesRepSelectedElement.equalsIgnoreCase("- All -")) {
					
					// Named entries start at position 2, so position 3 reads sales_rep_id index 1.
					List<String> salesRepIndex = new ArrayList<String>();
					
					// Fixed labels become "" for unassigned and the login's internal id for the
					// current user. Matching ignores case.
					if (salesRepSelectedElement.equalsIgnoreCase("- Mine -")) {
						salesRepIndex.add((ApplicationStateData.getInstance().getLogin().getInternalId().toString()));
					}
					else if (salesRepSelectedElement.equalsIgnoreCase("- Unassigned -")) {
						salesRepIndex.add((""));
					}
					else if (salesRepSelectedElement.equalsIgnoreCase("- Mine and Unassigned -")) {
						salesRepIndex.add((""));
						salesRepIndex.add(ApplicationStateData.getInstance().getLogin().getInternalId().toString());
					}
					else {
						// As salesRepNames is a list with 0th element as
						// "- All -", and 1st element as "- Unassigned -",
						// we need to adjust the selected index by -2 to find
						// the correct index in salesRepColumns map.
						salesRepIndex.add(salesRepColumns.get("sales_rep_id").get(salesRepSpinner.getSelectedItemPosition() - 2));
					}
					
					tempHM.put("salesRep", salesRepIndex);
				}
			}
		}
		// Any type other than prospects or leads gets CUSTOMER-. For example, checking Qualified
		// on a leads page yields LEAD-Qualified.
		String prefix="";
		if(customerType == EntityType.PROSPECTS){
			prefix="PROSPECT-";
		}
		else if(customerType == EntityType.LEADS){
			prefix="LEAD-";
		}
		else { // by default assume customer
			prefix="CUSTOMER-";
		}
		
		List<CustomerStatus> statuses = DialogHelper.getCheckedTags((ViewGroup) layout.findViewById(R.id.statusesChecks));
		// The list is always created, but statuses is put only when getCheckedTags returns
		// non-null.
		List<String> statusNames = new ArrayList<String>();
		if (statuses != null) {
			for (CustomerStatus status : statuses) {
				statusNames.add(prefix+status.getName());
			}
			tempHM.put("statuses", statusNames);
		}
		
		
		return tempHM;
	}
	
	@Override
	protected void addFilterLayout(ViewGroup insertionPoint)
	{
		// Returns insertionPoint itself, because inflate with a non-null root attaches the layout
		// and returns the root.
		ViewGroup inflatedLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.filter_cust_pros_leads_layout, insertionPoint);
		
		final ViewGroup statusesLayout = (ViewGroup) inflatedLayout.findViewById(R.id.statusesChecks); // find checks linear layout
		// This lookup searches the activity's whole view tree rather than just the inflated panel.
		final ImageView toggleButton = (ImageView) findViewById(R.id.toggleStatusChecksBtn); // find toggle button
		
		ViewGroup layout =
				((ViewGroup) inflatedLayout.findViewById(R.id.checkBoxesHeaderLayout));
		
		// set listener on view group
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public
					void
					onClick(View v)
			{
				// Each header click builds a new source. It reads distinct entity_status values
				// from the current type's table, and downloads statuses when asked to fetch.
				loadFilterGroup(statusesLayout, toggleButton, R.id.statusesChecks, new FilterValueSource()
				{
					
					@Override
					public
							List<? extends TextProvider>
							getFilterValues(int filterViewId)
					{
						
						DBAdapter db = ApplicationStateData.getInstance().getDbAdapter();
						List<CustomerStatus> filterValues = new ArrayList<CustomerStatus>();
						
						List<String> statusStrings = null;
						Map<String, List<String>> emailIds =null;
						if( customerType == EntityType.CUSTOMERS){
							emailIds = db.queryDistinct("customers",
							                                                              new String[] { "entity_status" });
							statusStrings = emailIds.get("entity_status");
						}
						else if( customerType == EntityType.PROSPECTS){
							emailIds = db.queryDistinct("prospects",
							                                                              new String[] { "entity_status" });
							statusStrings = emailIds.get("entity_status");
						}
						else if( customerType == EntityType.LEADS){
							emailIds = db.queryDistinct("leads",
							                                                              new String[] { "entity_status" });
							statusStrings = emailIds.get("entity_status");
						}
						
						
						// Unlike the sales rep lists, blanks are not filtered here. A name with no
						// dash is shown as stored.
						for (String name : statusStrings ) {
							CustomerStatus status = new CustomerStatus();
							// keep only the part after the dash for display
							if(name.contains("-")){
								// Keeps everything after the first dash, so "LEAD-Qualified" shows as
								// "Qualified"; later dashes stay part of the name.
								String CorrectedStatusText[] = name.split("-", 2);
								name =CorrectedStatusText[1];
							}
							status.setName(name);
							filterValues.add(status);
						}
						
						return filterValues;
					}
					
					@Override
					public
							void
							fetchFilterValues() throws ServiceException,
													ConnectionException
					{
						CustomerStatusBal customerStatusBal = new CustomerStatusBal();
						ApplicationStateData appState = ApplicationStateData.getInstance();
						// Statuses are downloaded for the login and saved through the database
						// adapter.
						List<CustomerStatus> customerStatusesList = customerStatusBal.fetchCustomerStatuses(appState.getLogin());
						
						DBAdapter db = appState.getDbAdapter();
						db.saveCustomerStatuses(customerStatusesList);
						
					}
				});
				
			}
		});
		
		Spinner salesRepSpinner = (Spinner) inflatedLayout.findViewById(R.id.salesRepSpinner);
		// Must run before recycleViews reads the spinner, because named positions are mapped
		// through the salesRepColumns filled here.
		salesRepNames = hidePositionIndicator();
		salesRepAdapter = new ArrayAdapter<String>(this, R.layout.spinner_button, salesRepNames);
		salesRepAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		salesRepSpinner.setAdapter(salesRepAdapter);
		salesRepSpinner.setPrompt("Choose Sales Rep");
		
	}
	
	@Override
	protected final
			void
			notifyAdapter()
	{
		// After the list refresh, rebuilds the spinner choices in the same list and reloads
		// salesRepColumns. This is skipped until addFilterLayout has set the list and adapter.
		super.notifyAdapter();
		if (salesRepNames != null && salesRepAdapter != null) {
			salesRepNames.clear();
			salesRepNames.addAll(hidePositionIndicator());
			salesRepAdapter.notifyDataSetChanged();
		}
	}
	
}
