/*
 * Shows cases in the shared list screen and builds their filter panel: status, issue and priority
 * checkbox groups, an inactive yes/no pair and an assigned spinner. addFilterLayout inflates the
 * panel and wires each group header to loadFilterGroup with the static caseFilterLoader. It also
 * fills the spinner from the distinct assigned values in cases_table. recycleViews later reads the
 * panel back into a map from field key to selected values. The spinner's position-to-id lookup
 * uses assignedColumns, which getTopProgressBar reloads whenever it rebuilds the choices, so the
 * two stay in step after notifyAdapter.
 */
package com.galrilin.orchid.activity.generic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galrilin.orchid.adapter.CaseAdapter;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.CaseIssue;
import com.galrilin.orchid.beans.CasePriority;
import com.galrilin.orchid.beans.CaseStatus;
import com.galrilin.orchid.beans.CaseType;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CaseBal;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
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
 * Common list activity for all case pages.
 */
public abstract class BaseCaseListActivity extends BaseListActivity<Case>
{
	
	/**
	 * Backing list of the assigned spinner. The adapter is built on this same list object, so
	 * notifyAdapter edits it in place rather than replacing it.
	 */
	private List<String> assignedNames;
	private ArrayAdapter<String> assignedAdapter;
	/**
	 * Distinct assigned and assigned_id values, keyed by column name. recycleViews maps a spinner
	 * position to an id through this map.
	 */
	private Map<String, List<String>> assignedColumns;
	
	public BaseCaseListActivity()
	{
		super(false);
	}
	
	/**
	 * Builds the choices for the assigned spinner: the two fixed entries
	 * followed by the distinct assigned names stored for cases.
	 */
	private List<String> getTopProgressBar()
	{
		List<String> salesReps = new ArrayList<String>();
		salesReps.add("- All -");
		salesReps.add("- Unassigned -");
		
		AppLog.debug("BaseCaseListActivity", "getting distinct column values for assigned");
		// Both columns are read in one query. The index lookup in recycleViews relies on the name
		// list and the id list lining up by position.
		assignedColumns = ApplicationStateData.getInstance().getDbAdapter().queryDistinct("cases_table",
		                                                               new String[] { "assigned",
		                                                                             "assigned_id" });
		// List.remove(Object) drops only the first match, so each list loses at most one blank
		// entry.
		assignedColumns.get("assigned").remove("");
		assignedColumns.get("assigned_id").remove("");
		// The displayed names come from a second run of the same query. Removing "" afterwards
		// keeps blank assignees out of the choices, because "- Unassigned -" already stands for
		// them.
		salesReps.addAll(ApplicationStateData.getInstance().getDbAdapter().queryDistinct("cases_table",
		                                                              new String[] { "assigned",
		                                                                            "assigned_id" }).get(
		                                                                                                                   "assigned"));
		salesReps.remove("");
		
		return salesReps;
	}
	
	@Override
	protected final
			ArrayAdapter
			createAdapter(List items)
	{
		return new CaseAdapter(this, items);
	}
	
	protected final String getSingularName()
	{
		return "Cases";
	}
	
	@Override
	protected final String getPluralName()
	{
		return "Cases";
	}
	
	@Override
	protected final String getItemKey(Case item)
	{
		// Cases are keyed by title, and a null item gives a null key.
		Case customer = (Case) item;
		return (customer != null ? customer.getTitle() : null);
	}
	
	@Override
	protected final
			List<? extends TextProvider>
			getFilterOptions(int filterOption)
	{
		// The user id and role internal id choose which stored lookup list is returned. Any
		// filterOption id other than the three groups returns null.
		Login login = appState.getLogin();
		String authenticatedUserId = login.getUserId().toString();
		String authenticatedRoleId = login.getUserRoleInternalId();
		
		switch (filterOption) {
			case R.id.statusesChecks:
				return ApplicationStateData.getInstance().getDbAdapter().getCaseStatuses(authenticatedUserId,
				                                                      authenticatedRoleId);
			case R.id.issuesChecks:
				return ApplicationStateData.getInstance().getDbAdapter().getCaseIssues(authenticatedUserId,
				                                                    authenticatedRoleId);
			case R.id.prioritiesChecks:
				return ApplicationStateData.getInstance().getDbAdapter().getCasePriorities(authenticatedUserId,
				                                                        authenticatedRoleId);
		}
		return null;
	}
	
	@Override
	protected final
			Map<String, List<String>>
			recycleViews(View layout)
	{
		// inactive is always put, possibly with an empty list. salesRep, statuses, priority and
		// issues are put only under the conditions below.
		Map<String, List<String>> tempHM = new HashMap<String, List<String>>();
		
		List<String> yno = new ArrayList<String>();
		CheckBox yesBtn = (CheckBox) layout.findViewById(R.id.yes);
		CheckBox noBtn = (CheckBox) layout.findViewById(R.id.no);
		// Yes adds "false" and No adds "true". Ticking only Yes gives [false], ticking both gives
		// [false, true], and ticking neither gives an empty list.
		if (yesBtn.isChecked()) {
			yno.add("false");
		}
		if (noBtn.isChecked()) {
			yno.add("true");
		}
		tempHM.put("inactive", yno);
		
		// Construct a map of "selectedField" ==> Array of checked values.
		
		// Populate list of selected values for the "Assigned" field.
		Spinner assignedSpinner = (Spinner) layout.findViewById(R.id.assignedSpinner);
		// If the spinner is empty or has no selection, no salesRep entry is made.
		if (assignedSpinner.getCount() > 0) {
			if (assignedSpinner.getSelectedItem() != null) {
				String salesRepSelectedElement = assignedSpinner.getSelectedItem().toString();
				if (!salesRepSelectedElement.equalsIgnoreCase("- All -")) {
					// Fixed labels map to special ids: "" for unassigned and the login's internal
					// id for the current user. Any other entry is a stored name. For example,
					// position 4 maps to assigned_id index 2, which needs the id list to be in the
					// same order as the names shown.
					List<String> salesRepIndex = new ArrayList<String>();
					
					// Labels are matched ignoring case, so a stored name equal to one of these
					// labels takes the label's branch instead of the id lookup.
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
						// As assignedNames is a list with 0th element as
						// "- All -", and 1st element as "- Unassigned -",
						// we need to adjust the selected index by -2 to find
						// the correct index in assignedColumns map.
						salesRepIndex.add(assignedColumns.get("assigned_id").get(assignedSpinner.getSelectedItemPosition() - 2));
					}
					// When "- All -" is selected nothing is put here, so the map carries no
					// assignee restriction.
					tempHM.put("salesRep", salesRepIndex);
				}
			}
		}
		
		// Each group yields the tag objects of its checked boxes. A null result leaves that key
		// out of the map entirely.
		List<CaseStatus> statuses = DialogHelper.getCheckedTags((ViewGroup) layout.findViewById(R.id.statusesChecks));
		List<CaseIssue> issues = DialogHelper.getCheckedTags((ViewGroup) layout.findViewById(R.id.issuesChecks));
		List<CasePriority> priorities = DialogHelper.getCheckedTags((ViewGroup) layout.findViewById(R.id.prioritiesChecks));
		
		List<String> statusNames = null;
		List<String> priorityNames = null;
		List<String> issueNames = null;
		
		if (statuses != null) {
			statusNames = new ArrayList<String>();
			for (CaseStatus status : statuses) {
				statusNames.add(status.getName());
			}
			tempHM.put("statuses", statusNames);
		}
		
		if (priorities != null) {
			priorityNames = new ArrayList<String>();
			for (CasePriority priority : priorities) {
				priorityNames.add(priority.getName());
			}
			tempHM.put("priority", priorityNames);
		}
		
		if (issues != null) {
			issueNames = new ArrayList<String>();
			for (CaseIssue issue : issues) {
				issueNames.add(issue.getName());
			}
			tempHM.put("issues", issueNames);
		}
		
		// Logs the whole filter map under the runtime class name.
		AppLog.info(this.getClass().toString(), tempHM.toString());
		
		return tempHM;
	}
	
	/**
	 * Static and holds no fields, so one instance serves every case list. It reads through the
	 * application-wide DBAdapter on each call.
	 */
	private static FilterValueSource caseFilterLoader = new FilterValueSource()
	{
		
		@Override
		public
				List<? extends TextProvider>
				getFilterValues(int filterViewId)
		{
			
			// Options come from distinct values actually present in cases_table, with null and
			// empty values skipped. An unmatched view id returns null.
			List<? extends TextProvider> filterValues = null;
			DBAdapter db = ApplicationStateData.getInstance().getDbAdapter();
			
			switch (filterViewId) {
				
				case R.id.statusesChecks: {
					filterValues = new ArrayList<CaseStatus>();
					
					Map<String, List<String>> emailIds = db.queryDistinct("cases_table",
					                                                      new String[] { "status" });
					
					for (String name : emailIds.get("status")) {
						if (name != null && name.length() > 0) {
							CaseStatus status = new CaseStatus();
							status.setName(name);
							((List<CaseStatus>) filterValues).add(status);
						}
					}
					break;
				}
				case R.id.issuesChecks: {
					
					filterValues = new ArrayList<CaseIssue>();
					
					Map<String, List<String>> emailIds = db.queryDistinct("cases_table",
					                                                      new String[] { "issue" });
					
					for (String name : emailIds.get("issue")) {
						if (name != null && name.length() > 0) {
							CaseIssue issue = new CaseIssue();
							issue.setName(name);
							((List<CaseIssue>) filterValues).add(issue);
						}
					}
					break;
				}
				case R.id.prioritiesChecks: {
					
					filterValues = new ArrayList<CasePriority>();
					
					Map<String, List<String>> emailIds = db.queryDistinct("cases_table",
					                                                      new String[] { "priority" });
					
					for (String name : emailIds.get("priority")) {
						if (name != null && name.length() > 0) {
							CasePriority priority = new CasePriority();
							priority.setName(name);
							((List<CasePriority>) filterValues).add(priority);
						}
					}
					break;
				}
			}
			return filterValues;
		}
		
		@Override
		public
				void
				fetchFilterValues() throws ServiceException,
										ConnectionException
		{
			// If no issue list is stored for this user and role, all four lookup lists are
			// downloaded in one call.
			Map<?, ?> caseDropDowns = null;
			
			ApplicationStateData appState = ApplicationStateData.getInstance();
			Login login = appState.getLogin();
			DBAdapter db = appState.getDbAdapter();
			List<CaseIssue> caseIssueList = null;
			
			
			
			AppLog.verbose("CaseAdd", "Hitting for caseIssueList");
			caseIssueList = db.getCaseIssues(login.getUserId().toString(),
			                                 login.getUserRoleInternalId());
			AppLog.verbose("CaseAdd", "Done Hitting for caseIssueList");
			
			if (caseIssueList == null || caseIssueList.size() == 0) {
				
				CaseBal cBal = new CaseBal();
				// The returned map is keyed by status, priority, issue and type. Each list is cast
				// to its bean type and saved against the login.
				caseDropDowns = cBal.getCaseDropDowns("https://app-server.example/live_3_4/index.php?", login);
				
				// A null result saves nothing.
				if (caseDropDowns != null) {
					List<CaseStatus> caseStatusList = (List<CaseStatus>) caseDropDowns.get("status");
					List<CasePriority> casePriorityList = (List<CasePriority>) caseDropDowns.get("priority");
					List<CaseIssue> caseIssues = (List<CaseIssue>) caseDropDowns.get("issue");
					List<CaseType> caseTypeList = (List<CaseType>) caseDropDowns.get("type");
					db.saveCaseStatuses(login, caseStatusList);
					db.saveCasePriorities(login, casePriorityList);
					db.saveCaseIssues(login, caseIssues);
					db.saveCaseTypes(login, caseTypeList);
				}
			}
			else {
				
				// When issues are already stored, the other lookups are read from the database
				// instead of being downloaded.
				AppLog.verbose("CaseAdd", "Hitting for casePriorityList");
				
				db.getCasePriorities(login.getUserId().toString(),
				                     login.getUserRoleInternalId());
				AppLog.verbose("CaseAdd", "Done Hitting for casePriorityList");
				
				AppLog.verbose("CaseAdd", "Hitting for caseStatusList");
				db.getCaseStatuses(login.getUserId().toString(),
				                   login.getUserRoleInternalId());
				AppLog.verbose("CaseAdd", "Done Hitting for caseStatusList");
				
				AppLog.verbose("CaseAdd", "Hitting for caseTypeList");
				db.getCaseTypes(login.getUserId().toString(),
				                login.getUserRoleInternalId());
				AppLog.verbose("CaseAdd", "Done Hitting for caseTypeList");
				
			}
		}
	};
	
	@Override
	protected final
			void
			addFilterLayout(ViewGroup insertionPoint)
	{
		// With a non-null root, inflate attaches the layout and returns the root. So filterLayout
		// is insertionPoint itself, and the lookups below search everything inside it.
		final ViewGroup filterLayout =
			((ViewGroup) getLayoutInflater().inflate(R.layout.filter_cases_layout,
			                                         insertionPoint));
		
		// One listener serves all three group headers, telling them apart by the clicked view's
		// id. Each click passes the matching checkbox group and toggle image to loadFilterGroup
		// with the shared loader.
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public
					void
					onClick(View v)
			{
				ViewGroup group = null;
				ImageView toggleButton = null;
				
				switch (v.getId()) {
					case R.id.checkBoxesHeader1Layout: {
						group = (ViewGroup) filterLayout.findViewById(R.id.statusesChecks);
						toggleButton = (ImageView) filterLayout.findViewById(R.id.toggleStatusChecksBtn);
						loadFilterGroup(group, toggleButton, R.id.statusesChecks, caseFilterLoader);
						break;
					}
					case R.id.checkBoxesHeader2Layout: {
						group = (ViewGroup) filterLayout.findViewById(R.id.issuesChecks);
						toggleButton = (ImageView) filterLayout.findViewById(R.id.toggleIssuesChecksBtn);
						loadFilterGroup(group, toggleButton, R.id.issuesChecks, caseFilterLoader);
						break;
					}
					case R.id.checkBoxesHeader3Layout: {
						group = (ViewGroup) filterLayout.findViewById(R.id.prioritiesChecks);
						toggleButton = (ImageView) filterLayout.findViewById(R.id.togglePriorityChecksBtn);
						loadFilterGroup(group, toggleButton, R.id.prioritiesChecks, caseFilterLoader);
						break;
					}
				}
			}
		};
		
		// set listener on view group
		ViewGroup statusesLayout = (ViewGroup) filterLayout.findViewById(R.id.checkBoxesHeader1Layout);
		ViewGroup issuesLayout = (ViewGroup) filterLayout.findViewById(R.id.checkBoxesHeader2Layout);
		ViewGroup priorityLayout = (ViewGroup) filterLayout.findViewById(R.id.checkBoxesHeader3Layout);
		
		statusesLayout.setOnClickListener(listener);
		issuesLayout.setOnClickListener(listener);
		priorityLayout.setOnClickListener(listener);
		
		Spinner assignedSpinner = (Spinner) filterLayout.findViewById(R.id.assignedSpinner);
		// The spinner must be filled before recycleViews runs, because recycleViews maps named
		// positions through the assignedColumns filled here.
		assignedNames = getTopProgressBar();
		assignedAdapter = new ArrayAdapter<String>(this, R.layout.spinner_button, assignedNames);
		assignedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		assignedSpinner.setAdapter(assignedAdapter);
		assignedSpinner.setPrompt("Choose Assigned");
	}
	
	@Override
	protected final
			void
			notifyAdapter()
	{
		// After the list refresh, the spinner choices are rebuilt in the same list object. The
		// null checks skip this until addFilterLayout has run.
		super.notifyAdapter();
		if (assignedNames != null && assignedAdapter != null) {
			assignedNames.clear();
			assignedNames.addAll(getTopProgressBar());
			assignedAdapter.notifyDataSetChanged();
		}
	}
}
