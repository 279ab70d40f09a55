/*
 * Shows one quote as read-only text cards and lets the user edit three sections (status,
 * probability and company; shipping cost and three dates; memo), plus the custom fields handled by
 * MasterDetailActivity. afterInitialize looks up the quote in appState by a hash key, loads the
 * status list, wires the buttons and binds every view from the quote. The first time a section is
 * opened, setSectionTitle starts ReloadQuoteTask, which refreshes the quote from the server before
 * the edit views are bound again. Any save link runs the shared save path. That path uses
 * SaveQuoteTask to copy every edit view into the quote, send it through QuoteBal and store the
 * result locally.
 */
package com.talbemex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterDetailActivity;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.QuoteStatus;
import com.galrilin.orchid.business.QuoteBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.SaveTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;
import com.galrilin.orchid.utilities.ReflectiveCopier;
import com.galrilin.orchid.utilities.TextHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class QuoteDetailActivity extends MasterDetailActivity {

    /**
     * Quote being shown. It is fetched from appState in afterInitialize, and both tasks update it
     * in place, so every bind method reads it.
     */
    Quote quote;

    TextView probabilityText;
    TextView statusText;
    TextView companyText;
    /**
     * Customer from the intent or saved state, or looked up by canEdit when absent; null means no
     * local customer record was found.
     */
    private Customer customer;
    /**
     * Key used with appState.getQuoteById to find the quote; it is put back into the saved state
     * so a recreated activity finds the same quote.
     */
    private String quoteHashKey;

    private Button companyButton;
    EditText probabilityEdit;
	private Spinner statusSpinner;
	private EditText memoEditText;
	/**
	 * True when the quote came from a server search; it decides which item list the item button
	 * opens.
	 */
	boolean searched = false;

	/* Section card variables */
	private TextView taxTotalText;
	private TextView departmentText;
	private TextView discountTotalText;
	private TextView quoteClassText;
	private TextView billingScheduleText;
	private TextView totalText;
	TextView shippingCostText;
	TextView expectedCloseDateText;
	TextView transactionDateText;
	private TextView dueDateText;
	private TextView statusReadOnlyText;
	TextView memoText;
	private Button itemSubNavButton;
	private Button dueDateEditButton;
	private EditText shippingCostEdit;
	private Button expectedCloseDateEditButton;
	private Button transactionDateEditButton;
	TextView saveTopBox;
	TextView saveAdditionalInfoBox;
	TextView saveMemoBox;
	/**
	 * Set only by ReloadQuoteTask.onDelivered; until then, each setSectionTitle call starts a
	 * server reload instead of binding a section.
	 */
	private boolean loaded;
	private Login login;
	QuoteDetailActivity activity;
	/* Section card variables */

	List<QuoteStatus> statuses;
	/**
	 * While false, a status spinner selection does not overwrite the probability; it is cleared
	 * during bindTopBox and during a reload.
	 */
	boolean statusSpinnerReady;
	/**
	 * Spinner position last bound from the quote or picked by the user; -1 until the first bind.
	 */
	private int boundStatusPosition = -1;
	private TextView saveAllLink;
	/**
	 * Company id picked for the quote; it stays outside the quote until SaveQuoteTask writes it
	 * with setEntityInternalId.
	 */
	private String entityInternalId;

	/**
	 * Binds the status spinner, probability and company button from the quote. The ready flag is
	 * lowered during binding so the spinner listener ignores the programmatic selection. The
	 * listener also compares positions, so a selection callback that arrives after the flag is
	 * raised, for the position just bound, leaves the quote's probability in place.
	 */
	private void bindTopBox() {
		statusSpinnerReady = false;

		/* Bind status spinner */
		Spinner spinner = statusSpinner;
		String statusId = quote.getEntityStatusId();

		// A status id that matches no loaded status falls back to the first entry; for example, an
		// id absent from a three-item list selects position 0.
		Integer position = 0;
		for (int i = 0; i < statuses.size(); i++) {
			QuoteStatus status2 = statuses.get(i);
			String internalId = status2.getInternalId();
			if (internalId.equals(statusId)) {
				position = i;
				break;
			}
		}
		spinner.setSelection(position);
		boundStatusPosition = position;
		/* Bind status spinner */

		/* Bind probability */
		probabilityEdit.setText(quote.getProbability());
		/* Bind probability */

		/* Bind company button */
		companyButton.setText(quote.getEntity());
		// Kept separately from the button text so that a company picked later can replace it
		// without changing the quote yet.
		entityInternalId = quote.getEntityInternalId();
		/* Bind company button */

		statusSpinnerReady = true;
	}

	/**
	 * includeCustomFields also rebuilds the custom field views; setNonEditField also refills the
	 * read-only texts. The edit views of all three sections are always rebound from the quote.
	 */
	private void refreshViews(boolean includeCustomFields, boolean setNonEditField) {

		if (setNonEditField) {
			departmentText.setText(quote.getDepartment());
			// Raw strings are decorated for display only, for example probability "40" becomes
			// "40%" and a total "12.5" becomes "$12.5"; the edit views receive the undecorated
			// values.
			probabilityText.setText(quote.getProbability()+"%");
			quoteClassText.setText(quote.getQuoteClass());
			billingScheduleText.setText(quote.getBillingSchedule());
			discountTotalText.setText("$"+quote.getDiscountTotal());
			companyText.setText(quote.getEntity());
			taxTotalText.setText("$"+quote.getTaxTotal());
			statusText.setText(quote.getEntityStatus());
			statusReadOnlyText.setText(quote.getStatus());
			totalText.setText("$"+quote.getTotal());
			// Each stored ISO date passes through formatIsoDateDefault and then toDisplayDate; the
			// edit buttons show only the first step's result.
			dueDateText.setText(DateUtils.toDisplayDate(DateUtils.formatIsoDateDefault(quote.getDueDate())));
			shippingCostText.setText("$"+quote.getShippingCost());
			expectedCloseDateText.setText(DateUtils.toDisplayDate(DateUtils.formatIsoDateDefault(quote.getExpectedCloseDate())));
			memoText.setText(quote.getMemo());
			transactionDateText.setText(DateUtils.toDisplayDate(DateUtils.formatIsoDateDefault(quote.getTransactionDate())));

		}

		bindTopBox();
		bindAdditionalInfo();
		bindMemo();
		
		if (includeCustomFields) {
			populateFieldViews();
		}

	}
	
	private void bindMemo() {
		memoEditText.setText(quote.getMemo());
	}
	
	/**
	 * Fills the shipping cost box and the three date buttons. A button's text is what
	 * SaveQuoteTask later reads back as that date, so the button doubles as the date's value
	 * holder.
	 */
	private void bindAdditionalInfo() {
		shippingCostEdit.setText(quote.getShippingCost());
		
		// Empty or missing dates show the placeholder, which the save task treats as no date.
		if (quote.getExpectedCloseDate() != null && !(quote.getExpectedCloseDate().equals(""))) {
			expectedCloseDateEditButton.setText(DateUtils.formatIsoDateDefault(quote.getExpectedCloseDate()));
		} else {
			expectedCloseDateEditButton.setText("Click Here to Edit");
		}

		if (quote.getDueDate() != null && !(quote.getDueDate().equals(""))) {
			dueDateEditButton.setText(DateUtils.formatIsoDateDefault(quote.getDueDate()));
		} else {
			dueDateEditButton.setText("Click Here to Edit");
		}

		if (quote.getTransactionDate() != null && !(quote.getTransactionDate().equals(""))) {
			transactionDateEditButton.setText(DateUtils.formatIsoDateDefault(quote.getTransactionDate()));
		} else {
			transactionDateEditButton.setText("Click Here to Edit");
		}

	}

    int editDepth;
	
	/**
	 * Order matters here. The views are found first, then the status list is loaded into the
	 * spinner, then the quote is fetched, and only then are canEdit and refreshViews called, since
	 * bindTopBox needs the statuses and canEdit needs the quote's entity id.
	 */
	@Override
    public final void afterInitialize(Bundle savedInstanceState) {
		setContentView(R.layout.quote_detail_view);
		activity = this;
		/* set login to access it frequently */
		login = appState.getLogin();
    	NavigationBar.buildNavigation(activity);
    	TextView topBarText = (TextView) findViewById(R.id.topBarText);
        topBarText.setText("Quote Detail");
    	
    	/* Init section card views */
        departmentText = (TextView) findViewById(R.id.department);
        probabilityText = (TextView) findViewById(R.id.probability);
        quoteClassText = (TextView) findViewById(R.id.classView);
        billingScheduleText = (TextView) findViewById(R.id.billingSchedule);
        discountTotalText = (TextView) findViewById(R.id.discountTotal);
        companyText = (TextView) findViewById(R.id.companyTxt);
        taxTotalText = (TextView) findViewById(R.id.taxTotal);
        statusText = (TextView) findViewById(R.id.status);
        statusReadOnlyText = (TextView) findViewById(R.id.statusReadOnly);
        totalText = (TextView) findViewById(R.id.total);
        dueDateText = (TextView) findViewById(R.id.dueDate);
        shippingCostText = (TextView) findViewById(R.id.shippingCost);
        memoText = (TextView) findViewById(R.id.memo);
        transactionDateText = (TextView) findViewById(R.id.transactionDate);
        expectedCloseDateText = (TextView) findViewById(R.id.expectedCloseDate);
        companyButton = (Button) findViewById(R.id.companyButton);
        probabilityEdit = (EditText) findViewById(R.id.probabilityEdit);
        shippingCostEdit = (EditText) findViewById(R.id.shippingCostEdit);
        memoEditText = (EditText) findViewById(R.id.memoEdit);
        dueDateEditButton = (Button) findViewById(R.id.dueDateEdit);
        transactionDateEditButton = (Button) findViewById(R.id.transactionDateEdit);
        statusSpinner = (Spinner) findViewById(R.id.statusEdit);
        expectedCloseDateEditButton = (Button) findViewById(R.id.expectedCloseDateEdit);
        // The numbers passed to showDialog are the ids that onCreateDialog maps to a date picker:
        // 2 expected close, 3 due, 4 transaction.
        expectedCloseDateEditButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});
        dueDateEditButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(3);
			}
		});
        transactionDateEditButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(4);
			}
		});
        itemSubNavButton = (Button) findViewById(R.id.itemSubNav);

        saveAllLink = (TextView) findViewById(R.id.saveAll);

        saveAdditionalInfoBox = (TextView) findViewById(R.id.saveAdditionalInfoBox);

        saveMemoBox = (TextView) findViewById(R.id.saveMemoBox);

        saveTopBox = (TextView) findViewById(R.id.saveTopBox);
        /* Init section card views */


		companyButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Picking a company is refused when the local store holds no contacts for this
				// user and role, since the selection list would be empty.
				int rowCount = getDbAdapter().countContactsById(appState.getLogin().getUserId().toString(), appState.getLogin().getUserRoleInternalId());
				if (rowCount == 0) {
					DialogHelper.showLongToast(activity, "You cannot edit Quotes until either you have Companies in Customer/Lead list or you have synchronized your Customer/Prospect/Lead list");
				}
				else {
					// Request code 1 is not checked in onActivityResult; any returned intent
					// carrying a "company" extra is applied.
					Intent intent = new Intent(activity, SelectCompanyListActivity.class);
					intent.putExtra("showIndividuals", true);
					startActivityForResult(intent, 1);
				}
			}
		});
		
    	statusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {
				// Only a user change to a different position applies that status's default
				// probability; for example, moving from position 0 to 2 puts status 2's
				// probability into the edit box.
				if (statusSpinnerReady && position != boundStatusPosition) {
					boundStatusPosition = position;
					QuoteStatus status = statuses.get(position);
					AppLog.debug(this.getClass().toString(), "Setting Quote probability : "+status.getProbability());
					probabilityEdit.setText(status.getProbability()+"");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
    	});
    	
    	// Statuses come from the local database, and bindTopBox matches against this list by
    	// internal id.
    	statuses = getDbAdapter().getQuoteStatuses();
    	ArrayAdapter<QuoteStatus> statusAdapter = new ArrayAdapter<QuoteStatus>(activity, android.R.layout.simple_spinner_item, statuses);
    	statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	statusSpinner.setAdapter(statusAdapter);
    	statusAdapter.notifyDataSetChanged();
    	
		// On first launch the state comes from the intent extras; after recreation it comes from
		// the saved bundle, which also carries "isSearched".
		if (savedInstanceState == null) {
			// Both sources are read with the same keys, so onSaveInstanceState must keep writing
			// "customer", "hashKey" and "isSearched".
			savedInstanceState = getIntent().getExtras();				
		}
		searched = savedInstanceState.getBoolean("isSearched");
    	customer = (Customer) savedInstanceState.get("customer");
    	quoteHashKey = savedInstanceState.getString("hashKey");
    	// The quote comes from shared app state, not the bundle; if the key is unknown, the later
    	// quote reads fail.
    	quote = appState.getQuoteById(quoteHashKey);
    	
    	// One listener serves the save-all link and the three section save links, so saving from
    	// any section runs the same path, and SaveQuoteTask reads every section's edit views.
    	OnClickListener saveClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveCustomFields();
				
			}
		};
		
		saveAllLink.setOnClickListener(saveClick);
		saveAdditionalInfoBox.setOnClickListener(saveClick);
		saveMemoBox.setOnClickListener(saveClick);
		saveTopBox.setOnClickListener(saveClick);
		
		final TextView editTopBoxLink = (TextView) findViewById(R.id.editTopBox);
		final TextView editAdditionalInfoLink = (TextView) findViewById(R.id.editAdditionalInfoBox);
		final TextView editMemoLink = (TextView) findViewById(R.id.editMemoBox);

		// Edit links get listeners only for an editable quote; otherwise their text is cleared and
		// they do nothing.
		if (canEdit()) {
			editTopBoxLink.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The base class's beginEdit decides whether a toggle may proceed. Each link's
					// own text ("Edit" or "Cancel") then tells which way to switch.
					if (beginEdit()) {
						if (editTopBoxLink.getText().toString().equalsIgnoreCase("edit")) {
							// editDepth counts open sections and must change before
							// onEditModeEntered or onEditModeExited, which read it to decide
							// whether the save-all link stays shown.
							editDepth++;
							((LinearLayout) findViewById(R.id.statusLayout)).setVisibility(View.VISIBLE);
							statusText.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.probabilityLayout)).setVisibility(View.VISIBLE);
							probabilityText.setVisibility(View.GONE);
							((TextView) findViewById(R.id.statusLabel)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.probabilityLabel)).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.companyLayout)).setVisibility(View.VISIBLE);
							companyText.setVisibility(View.GONE);
							((TextView) findViewById(R.id.saveTopBoxSeparator)).setVisibility(View.VISIBLE);
							saveTopBox.setVisibility(View.VISIBLE);
							saveTopBox.setEnabled(true);
							saveTopBox.setTextColor(Color.parseColor("#2e3e59"));
							onEditModeEntered();
							editTopBoxLink.setText("Cancel");
							// Through setSectionTitle, opening a section rebinds its edit views;
							// before the first reload it fetches the quote from the server
							// instead.
							setSectionTitle("Top Box");
						}
						else {
							// Closing a section is a cancel: its edit views are bound again from
							// the quote, so a save of another section does not send the input.
							editDepth--;
							((LinearLayout) findViewById(R.id.statusLayout)).setVisibility(View.GONE);
							statusText.setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.probabilityLayout)).setVisibility(View.GONE);
							probabilityText.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.statusLabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.probabilityLabel)).setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.companyLayout)).setVisibility(View.GONE);
							companyText.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.saveTopBoxSeparator)).setVisibility(View.GONE);
							saveTopBox.setVisibility(View.GONE);
							saveTopBox.setEnabled(false);
							saveTopBox.setTextColor(Color.parseColor("#999999"));
							onEditModeExited();
							bindTopBox();
							editTopBoxLink.setText("Edit");
						}
					}
				}
			});

			editAdditionalInfoLink.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (beginEdit()) {
						if (editAdditionalInfoLink.getText().toString().equalsIgnoreCase("edit")) {
							editDepth++;
							((LinearLayout) findViewById(R.id.expectedCloseDateLayout)).setVisibility(View.VISIBLE);
							expectedCloseDateText.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.shippingCostLayout)).setVisibility(View.VISIBLE);
							shippingCostText.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.transactionDateLayout)).setVisibility(View.VISIBLE);
							transactionDateText.setVisibility(View.GONE);
							((TextView) findViewById(R.id.expCloseLabel)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.transactionDateLabel)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.saveAdditionalInfoSeparator)).setVisibility(View.VISIBLE);
							saveAdditionalInfoBox.setVisibility(View.VISIBLE);
							saveAdditionalInfoBox.setEnabled(true);
							saveAdditionalInfoBox.setTextColor(Color.parseColor("#2e3e59"));
							onEditModeEntered();
							editAdditionalInfoLink.setText("Cancel");
							setSectionTitle("Additional Info");
						}
						else {
							editDepth--;
							((LinearLayout) findViewById(R.id.expectedCloseDateLayout)).setVisibility(View.GONE);
							expectedCloseDateText.setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.shippingCostLayout)).setVisibility(View.GONE);
							shippingCostText.setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.transactionDateLayout)).setVisibility(View.GONE);
							transactionDateText.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.expCloseLabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.transactionDateLabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.saveAdditionalInfoSeparator)).setVisibility(View.GONE);
							saveAdditionalInfoBox.setVisibility(View.GONE);
							saveAdditionalInfoBox.setEnabled(false);
							saveAdditionalInfoBox.setTextColor(Color.parseColor("#999999"));
							onEditModeExited();
							bindAdditionalInfo();
							// The read-only dates are set again from the quote because the date
							// pickers write to both the button and the read-only text.
							expectedCloseDateText.setText(DateUtils.toDisplayDate(DateUtils.formatIsoDateDefault(quote.getExpectedCloseDate())));
							dueDateText.setText(DateUtils.toDisplayDate(DateUtils.formatIsoDateDefault(quote.getDueDate())));
							transactionDateText.setText(DateUtils.toDisplayDate(DateUtils.formatIsoDateDefault(quote.getTransactionDate())));
							editAdditionalInfoLink.setText("Edit");
						}
					}
				}
			});
			
			editMemoLink.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (beginEdit()) {
						if (editMemoLink.getText().toString().equalsIgnoreCase("edit")) {
							editDepth++;
							((LinearLayout) findViewById(R.id.memoLayout)).setVisibility(View.VISIBLE);
							memoText.setVisibility(View.GONE);
							((TextView) findViewById(R.id.saveMemoSeparator)).setVisibility(View.VISIBLE);
							saveMemoBox.setVisibility(View.VISIBLE);
							saveMemoBox.setEnabled(true);
							saveMemoBox.setTextColor(Color.parseColor("#2e3e59"));
							onEditModeEntered();
							editMemoLink.setText("Cancel");
							setSectionTitle("Memo");
						}
						else {
							editDepth--;
							((LinearLayout) findViewById(R.id.memoLayout)).setVisibility(View.GONE);
							memoText.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.saveMemoSeparator)).setVisibility(View.GONE);
							saveMemoBox.setVisibility(View.GONE);
							saveMemoBox.setEnabled(false);
							saveMemoBox.setTextColor(Color.parseColor("#999999"));
							onEditModeExited();
							bindMemo();
							editMemoLink.setText("Edit");
						}
					}
				}
			});
		}
		else {
			// Empty text leaves the links without a visible label; they also have no click
			// listener in this branch.
			editTopBoxLink.setText("");
			editAdditionalInfoLink.setText("");
			editMemoLink.setText("");
		}

        itemSubNavButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A quote found by a server search lists its items from the server list screen;
				// otherwise the local item list is opened. Both receive the quote's internal id.
				if (searched){
					Intent intent = new Intent(activity,ServerQuoteItemListActivity.class);
					intent.putExtra("quoteId", quote.getInternalId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(activity,QuoteItemListActivity.class);
					intent.putExtra("quoteId", quote.getInternalId());
					startActivity(intent);
				}
			}
		});
		
		// The first bind fills the read-only texts and the edit views but not the custom fields.
		refreshViews(false, true);
    }
    
    @Override
    protected final void setSectionTitle(final String sectionTitle) {
    	// Before the quote has been reloaded once, the title is ignored and ReloadQuoteTask
    	// refreshes the whole screen on delivery.
    	if (loaded) {
    		if (sectionTitle != null) {
				if (sectionTitle.equals("Top Box")) {
					bindTopBox();
				}
				else if (sectionTitle.equals("Additional Info")) {
					bindAdditionalInfo();
				}
				else if (sectionTitle.equals("Memo")) {
					bindMemo();
				}
				else if (sectionTitle.equals("Custom Fields")) {
					populateFieldViews();
				}
				else {
					// A title with no matching section, or a null title, rebinds every section and
					// the custom fields but leaves the read-only texts as they are.
					refreshViews(true, false);
				}
			}
			else {
				refreshViews(true, false);
			}
    	}
    	else {
    		new ReloadQuoteTask(this).startWithId(quote.getInternalId());
    	}
    }
    
	@Override
	public final boolean validateFields() {
		// Returns true when the save may go on. An empty box or a value above 100 shows an alert
		// and returns false.
		boolean refreshAllCustomFields = false;
		
		// Validation for quote detail

		if (probabilityEdit.getText().toString().equals(""))
		{
			DialogHelper.showAlert(activity,"Please enter Probability!");
			refreshAllCustomFields = false;
		}
		else
		{
			// "100" passes and "100.5" fails; text that parseBigDecimal returns null for passes
			// this check.
			BigDecimal probability = TextHelper.parseBigDecimal(probabilityEdit.getText().toString());
			if (probability != null && probability.doubleValue() > 100.0) {
				DialogHelper.showAlert(activity, "Probability must be less than or equal to 100!");
				refreshAllCustomFields = false;
			}
			else {
				refreshAllCustomFields = true;
			}
		}
		
		return refreshAllCustomFields;
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		AppLog.verboseInt("Request Code", requestCode);
		AppLog.verboseInt("Result Code", resultCode);
		
		// A closed selection screen with no result intent changes nothing.
		if(data == null){
			
		}else{
			// onActivity Result callback for customer list
			Bundle extras = data.getExtras();
			// Only the button text and entityInternalId change; the quote keeps its company until
			// a save.
			Customer selectedCompany	= (Customer)extras.get("company");
			
			String cust_id=null;
			
				if(selectedCompany!=null){
					cust_id 	=	selectedCompany.getInternalId();
					String name	=	selectedCompany.getName();
					companyButton.setText(name);
					entityInternalId = cust_id;
				}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
	  Dialog dialog=null;
	  
	  // Every picker opens on today's date, not on the quote's current date. An id other than 2, 3
	  // or 4 yields a null dialog.
	  if (id==2) // For expected date.
	    {
		  Calendar today = Calendar.getInstance();
		  int Year = today.get(Calendar.YEAR);
		  int month = today.get(Calendar.MONTH);
		  int day = today.get(Calendar.DAY_OF_MONTH);
		  dialog = new DatePickerDialog(this, this.expectedCloseDateListener, Year, month,day);

	    }else if(id==3)//for due datedialog.
	    {
	    	Calendar today = Calendar.getInstance();
			  int Year = today.get(Calendar.YEAR);
			  int month = today.get(Calendar.MONTH);
			  int day = today.get(Calendar.DAY_OF_MONTH);
			  dialog = new DatePickerDialog(this, this.dueDateListener, Year, month,day);
	    	
	    }else if(id==4)//for transaction date dialog.
	    {
	    	Calendar today = Calendar.getInstance();
			  int Year = today.get(Calendar.YEAR);
			  int month = today.get(Calendar.MONTH);
			  int day = today.get(Calendar.DAY_OF_MONTH);
			  dialog = new DatePickerDialog(this, this.transactionDateListener, Year, month,day);
	    	
	    }
	  return dialog;
	}
    
    
    /**
     * Writes the picked day into the expected close date button, which SaveQuoteTask reads as the
     * new value.
     */
    private DatePickerDialog.OnDateSetListener expectedCloseDateListener
    = new DatePickerDialog.OnDateSetListener() {

    public void onDateSet(DatePicker view, int yearSelected,int monthOfYear, int dayOfMonth) {
    	
    	String year1=String.valueOf(yearSelected);
        // DatePicker months are zero-based, so month index 0 with day 5 gives the text year-1-5;
        // month and day are not zero-padded.
        String month1=String.valueOf(monthOfYear + 1);
        String day1=String.valueOf(dayOfMonth);
    	
        String dateString=year1+"-"+month1+"-"+day1;

        expectedCloseDateEditButton.setText(dateString);
        // Also updates the read-only text; a cancel of the section sets it back from the quote.
        expectedCloseDateText.setText(dateString);
        
    }
    };
    
    /**
     * Same as the expected close listener, for the due date button and text.
     */
    private DatePickerDialog.OnDateSetListener dueDateListener
    = new DatePickerDialog.OnDateSetListener() {

    public void onDateSet(DatePicker view, int yearSelected,int monthOfYear, int dayOfMonth) {
    	
    	String year1=String.valueOf(yearSelected);
        String month1=String.valueOf(monthOfYear + 1);
        String day1=String.valueOf(dayOfMonth);
    	
        String dateString=year1+"-"+month1+"-"+day1;
        
        dueDateText.setText(dateString);
        dueDateEditButton.setText(dateString);

        
    }
    };
    
    /**
     * Same as the expected close listener, for the transaction date button and text.
     */
    private DatePickerDialog.OnDateSetListener transactionDateListener
    = new DatePickerDialog.OnDateSetListener() {

    public void onDateSet(DatePicker view, int yearSelected,int monthOfYear, int dayOfMonth) {
    	
    	String year1=String.valueOf(yearSelected);
        String month1=String.valueOf(monthOfYear + 1);
        String day1=String.valueOf(dayOfMonth);
    	
        String dateString=year1+"-"+month1+"-"+day1;
        
        transactionDateText.setText(dateString);
        transactionDateEditButton.setText(dateString);
        
    }
    };
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Writes the three keys afterInitialize reads when the bundle is not null; the quote
    	// itself is found again through the hash key.
    	super.onSaveInstanceState(outState);
    	outState.putSerializable("customer", customer);
    	outState.putString("hashKey", quoteHashKey);
    	outState.putBoolean("isSearched", searched);
    }

    
    /**
     * Background save for the quote. It does nothing when getContext() returns null but still
     * reports a successful result.
     */
    static final class SaveQuoteTask extends SaveTask<QuoteDetailActivity> {
    	public SaveQuoteTask(QuoteDetailActivity aContext) {
    		super(aContext);
		}

		@Override
		protected final TaskResult runInBackground(final Map<String, Object> parameters) throws ServiceException, ConnectionException {
			QuoteDetailActivity context = getContext();
			TaskResult result = new TaskResult(true);
			if (context != null) {
				// Every section's edit views are copied into the quote, whether or not that
				// section was open, which is why closing a section rebinds it from the quote.
				context.quote.setProbability(context.probabilityEdit.getText().toString());
				context.quote.setShippingCost(context.shippingCostEdit.getText().toString());
				// getSelectedItem is cast without a null check, so the spinner needs at least one
				// status loaded.
				QuoteStatus currentSelectedState = (QuoteStatus) context.statusSpinner.getSelectedItem();
				context.quote.setEntityStatusId(currentSelectedState.getInternalId());
				context.quote.setMemo(context.memoEditText.getText().toString());

				// The trimmed button text becomes the date, and the placeholder text is one of the
				// values the next checks skip.
				context.quote.setExpectedCloseDate(context.expectedCloseDateEditButton.getText().toString().trim());
				context.quote.setDueDate(context.dueDateEditButton.getText().toString().trim());
				context.quote.setTransactionDate(context.transactionDateEditButton.getText().toString().trim());
				context.quote.setTransactionDate(context.transactionDateEditButton.getText().toString().trim());
				// A picked date gets a midnight time and zero offset appended, for example
				// year-1-5 becomes year-1-5T00:00:00.000-00:00; empty text or the placeholder is
				// left as it is.
				if ((!(context.quote.getExpectedCloseDate().equals(""))) && (!(context.quote.getExpectedCloseDate().equalsIgnoreCase("Click Here to Edit")))){
					context.quote.setExpectedCloseDate(context.quote.getExpectedCloseDate()+"T" + "00:00:00.000-00:00");
					AppLog.verbose("QuoteDetail", context.quote.getExpectedCloseDate());

				}

				if ((!(context.quote.getDueDate().equals(""))) && (!(context.quote.getDueDate().equalsIgnoreCase("Click Here to Edit")))){
					context.quote.setDueDate(context.quote.getDueDate()+"T" + "00:00:00.000-00:00");
					AppLog.verbose("QuoteDetail", context.quote.getDueDate());

				}

				if ((!(context.quote.getTransactionDate().equals(""))) && (!(context.quote.getTransactionDate().equalsIgnoreCase("Click Here to Edit")))){
					context.quote.setTransactionDate(context.quote.getTransactionDate()+"T" + "00:00:00.000-00:00");
					AppLog.verbose("QuoteDetail", context.quote.getTransactionDate());

				}
				
				// The company picked in onActivityResult, or the one bound from the quote, is
				// written into the quote only here.
				context.quote.setEntityInternalId(context.entityInternalId);
				String customerId = context.customer == null ? context.quote.getEntityInternalId() : context.customer.getInternalId();
				// Only the custom field data collected as changed by the base class is attached to
				// the quote before sending.
				context.quote.setCustomFields(context.collectChangedFieldData());
				
				// The server call happens before anything is stored locally; a ServiceException or
				// ConnectionException leaves the local database untouched.
				Quote editedQuote = new QuoteBal().editQuote(context.quote,context.login);

				
				// The server's returned quote is copied onto the existing quote object, and that
				// object is then saved locally under the user's role and id.
				ReflectiveCopier.getInstance().copyFields(Quote.class, context.quote,editedQuote);
				context.getDbAdapter().saveQuote(context.quote,context.login.getUserRoleInternalId(),context.login.getUserId().toString());
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {
			QuoteDetailActivity context = getContext();
			if (context != null) {
				// The success message is shown with its finish flag set, as passed to
				// DialogHelper.
				DialogHelper.showMessageWithFinish(context, "Success","Quote has been edited successfully!", true);
			}
		}
    }

	/**
	 * Gives the base class the task that performs this screen's save.
	 */
	@Override
	public final BaseTask<QuoteDetailActivity> createSaveTask() {
		return new SaveQuoteTask(this);
	}
	
    /**
     * Shows and enables the save-all link whenever any section enters edit mode.
     */
    @Override
    protected final void onEditModeEntered() {
    	saveAllLink.setVisibility(View.VISIBLE);
		saveAllLink.setEnabled(true);
		saveAllLink.setTextColor(Color.parseColor("#2e3e59"));
    }

    @Override
    protected final void onEditModeExited() {
    	// Hides the link only when no section remains open; for example, with the top box and memo
    	// open the depth is 2, closing memo leaves 1 and the link stays.
    	if (editDepth == 0) {
    		saveAllLink.setVisibility(View.GONE);
    		saveAllLink.setEnabled(false);
    		saveAllLink.setTextColor(Color.parseColor("#999999"));
    	}
    }
    
    @Override
    public final boolean hasCustomFields() {
    	return true;
    }
    
    /**
     * The custom field views are built from the quote's list, which ReloadQuoteTask refreshes.
     */
    @Override
    public final List<CustomFieldData> getCustomFieldData() {
    	return quote.getCustomFields();
    }
    /**
     * Fixed record type string handed to the base class for this screen.
     */
    @Override
    public final String getRecordId() {
    	return "quote";
    }

	@Override
	public final boolean canEdit() {
		if (customer == null) {
			// Looks up the customer once and caches it in the field, which onSaveInstanceState
			// then keeps.
			customer = getDbAdapter().getCustomer(appState.getLogin(), quote.getEntityInternalId());
		}
		// Editing is allowed when no customer record is found, or when its inactive flag is
		// anything other than the string "true".
		return customer == null || !customer.getIsInactive().equals("true");
	}
	
	/**
	 * Fetches the quote again from the server and copies it onto the activity's quote. On delivery
	 * it rebinds everything, including custom fields, and marks the screen loaded.
	 */
	static final class ReloadQuoteTask extends NetworkTask<QuoteDetailActivity> {
		public ReloadQuoteTask(QuoteDetailActivity aContext) {
			super(aContext, true, true, true);
		}

		@Override
		protected final void onBeforeExecute() {
			QuoteDetailActivity context = getContext();
			if (context != null) {
				// Blocks status-driven probability changes until refreshViews runs bindTopBox,
				// which raises the flag again.
				context.statusSpinnerReady = false;
			}
		}

		@Override
		protected final TaskResult runInBackground(final Map<String, Object> parameters) throws ServiceException, ConnectionException {
			QuoteDetailActivity context = getContext();
			TaskResult result = new TaskResult(true);
			
			if (context != null) {
				// The quote's internal id and the login are sent to QuoteBal to read the current
				// server copy.
				Quote NSQuote = new QuoteBal().getQuoteDetails(context.quote.getInternalId(), context.login);
				// The fields are copied by reflection into the existing object, so the reference
				// held by the activity stays the same.
				ReflectiveCopier.getInstance().copyFields(Quote.class, context.quote, NSQuote);
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {
			QuoteDetailActivity context = getContext();
			if (context != null) {
				// Read-only texts are not refilled here; only the edit views and custom fields
				// take the reloaded values.
				context.refreshViews(true, false);
				context.loaded = true;
			}
		}
	}
}
