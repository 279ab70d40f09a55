/*
 * Shows the details of one calendar phone call: title, owner, assignee, time range, date, status,
 * company, contact, phone and a list of attached contacts. onSessionReady inflates the layout,
 * caches the value views in fields and passes the launching intent to readExtras from the base
 * class. displayObject, an override of a base hook, casts the calendar object to PhoneCall and
 * writes its values into those fields. Attached contacts are split over two columns, and the
 * second column is revealed by a more button with a fade-in.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCalendarDetailActivity;
import com.galrilin.orchid.beans.CalendarObject;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.PhoneCallContact;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;

/**
 * The Class PhoneCallDetailActivity contains the code for displaying the
 * details of the calendar phone call.
 */
public class PhoneCallDetailActivity extends BaseCalendarDetailActivity {
	
	/** The title view. */
	TextView titleView;
	
	/** The owner view. */
	TextView ownerView;
	
	/** The assigned view. */
	TextView assignedView;
	
	/** The duration view. */
	TextView durationView;
	
	/** The duration splitter view. */
	ImageView durationSplitterView;
	
	/** The date view. */
	TextView dateView;
	
	/** The timed event view. */
	TextView timedEventView;
	
	/** The status view. */
	TextView statusView;
	
	/** The company view. */
	TextView companyView;
	
	/** The contact view. */
	TextView contactView;
	
	/** The phone view. */
	TextView phoneView;

	/** The contacts view. */
	TextView contactsView;
	
	/** The scroll view. */
	ScrollView scrollView;

	/**
	 * Instantiates a new phone call detail activity.
	 */
	public PhoneCallDetailActivity() {
		super(false);
	}

	@Override
	public final void onSessionReady(final Bundle savedInstanceState) {
		setContentView(R.layout.phone_call_details);
		titleView = (TextView) findViewById(R.id.phoneCallDetailsVal);
		ownerView = (TextView) findViewById(R.id.ownerVal);
		assignedView = (TextView) findViewById(R.id.organizerVal);
		durationView = (TextView) findViewById(R.id.durationVal);
		durationSplitterView = (ImageView) findViewById(R.id.durationSplitter);
		dateView = (TextView) findViewById(R.id.dateVal);
		timedEventView = (TextView) findViewById(R.id.timedEventVal);
		statusView = (TextView) findViewById(R.id.statusVal);
		companyView = (TextView) findViewById(R.id.companyVal);
		contactView = (TextView) findViewById(R.id.contactVal);
		phoneView = (TextView) findViewById(R.id.phoneVal);
		contactsView = (TextView) findViewById(R.id.contactsVal);
		scrollView = (ScrollView) findViewById(R.id.phoneCallDetailsScrollView);
		// Views are bound before the intent is handed on, so the fields are ready when
		// displayObject writes into them.
		readExtras(getIntent());
	}

	@Override
	protected final void displayObject(final CalendarObject calendarObject) {
		// Each text value is set only when non-null, so a missing value leaves whatever the layout
		// already holds in that view.
		PhoneCall pc = (PhoneCall) calendarObject;
		if (pc != null) {
			AppLog.warning("PhoneCallDetailActivity", "phone call not null");
			if (pc.getTitle() != null) {
				// HTML entities are decoded for the title, owner and phone, while assignee,
				// company and contact are shown as received.
				titleView.setText(TextHelper
						.decodeHtmlEntities(pc.getTitle()));
			}

			// The flag is shown literally as "true" or "false". For a timed event the start and
			// end times are joined as "<start> To <end>"; otherwise the duration row and its
			// splitter are hidden.
			timedEventView.setText(pc.isTimedEvent() ? "true" : "false");
			if (pc.isTimedEvent()) {
				String startTime = DateUtils.formatTimeAmPmLowercase(pc
						.getStartDate());
				String endTime = DateUtils.formatTimeAmPmLowercase(pc
						.getEndDate());
				durationView.setText(startTime + " To " + endTime);

			} else {
				this.durationView.setVisibility(View.GONE);
				this.durationSplitterView.setVisibility(View.GONE);
			}
			dateView.setText(DateUtils.formatWeekdayDayMonthYear(pc
					.getStartDate()));

			if (pc.getOwner() != null) {
				ownerView
						.setText(TextHelper.decodeHtmlEntities(pc
								.getOwner()));
			}
			if (pc.getAssigned() != null) {
				assignedView.setText(pc.getAssigned());
			}
			if (pc.getStatus() != null) {
				// Camel-case status words are split apart for display.
				statusView.setText(TextHelper.splitCamelCaseWords(pc
						.getStatus()));
			}
			if (pc.getCompany() != null) {
				companyView.setText(pc.getCompany());
			}
			if (pc.getContact() != null) {
				contactView.setText(pc.getContact());
			}
			if (pc.getPhone() != null) {
				phoneView.setText(TextHelper
						.decodeHtmlEntities(pc.getPhone()));
			}
			
			// The contacts block is only built when the list has at least one entry.
			if (pc.getContactList() != null && pc.getContactList().size() > 0) {
				LinearLayout contactsLayout = (LinearLayout)findViewById(R.id.contactsLayout); 
				final LinearLayout firstColumn = (LinearLayout)contactsLayout.findViewById(R.id.contactsLayoutFirst);
				final LinearLayout secondColumn = (LinearLayout)contactsLayout.findViewById(R.id.contactsLayoutSecond);
				final Button moreButton = (Button)contactsLayout.findViewById(R.id.contactsLayoutMoreButton);
				LayoutInflater inflater = getLayoutInflater();
				// Both columns are cleared first so a repeated display does not append the same
				// contacts a second time.
				firstColumn.removeAllViews();
				secondColumn.removeAllViews();
				
				// The more button is wired only for three or more contacts, which is exactly when
				// the second column receives at least one entry, so getChildAt in the handler
				// always finds a view.
				if (pc.getContactList().size() > 2) {
					moreButton.setVisibility(View.VISIBLE);
					moreButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							moreButton.setVisibility(View.GONE);
							secondColumn.setVisibility(View.VISIBLE);
							// The last entry is made focusable in touch mode just long enough to
							// request focus, letting the enclosing scroll view bring it into view;
							// its original focus flags are then restored.
							View lastColumn = secondColumn.getChildAt(secondColumn.getChildCount() - 1);
							boolean lastColumnCanFocus = lastColumn.isFocusable();
							boolean lastColumnWasFocusableTouchMode = lastColumn.isFocusableInTouchMode();
							lastColumn.setFocusableInTouchMode(true);
							lastColumn.requestFocus();
							lastColumn.setFocusable(lastColumnCanFocus);
							lastColumn.setFocusableInTouchMode(lastColumnWasFocusableTouchMode);
							
							secondColumn.startAnimation(AnimationUtils.loadAnimation(PhoneCallDetailActivity.this, R.anim.fadein));
						}
					});
				}
				
				for (PhoneCallContact contact : pc.getContactList()) {
					LinearLayout parentLayout = null;
					// The first two contacts fill the first column and all later ones go to the
					// second; with five contacts the columns hold two and three.
					if (firstColumn.getChildCount() < 2) {
						parentLayout = firstColumn;
					} else {
						parentLayout = secondColumn;
					}
					// Inflating against the parent without attaching gives the row the parent's
					// layout parameters; the row is added at the end once filled.
					ViewGroup detailView = (ViewGroup)inflater.inflate(R.layout.phone_call_contact_detail, parentLayout, false);
					
					TextView contactView = (TextView)detailView.findViewById(R.id.phoneCallDetailContact);
					TextView companyView = (TextView)detailView.findViewById(R.id.phoneCallDetailCompany);
					TextView phoneView = (TextView)detailView.findViewById(R.id.phoneCallDetailPhone);
					TextView emailView = (TextView)detailView.findViewById(R.id.phoneCallDetailEmail);
					
					// Each missing contact field hides its whole row rather than leaving an empty
					// label.
					if (contact.getContact() != null) {
						contactView.setText(contact.getContact());
					} else {
						detailView.findViewById(R.id.phoneCallDetailContactRow).setVisibility(View.GONE);
					}
					
					if (contact.getCompany() != null) {
						companyView.setText(contact.getCompany());
					} else {
						detailView.findViewById(R.id.phoneCallDetailCompanyRow).setVisibility(View.GONE);
					}
					
					if (contact.getPhone() != null) {
						phoneView.setText(contact.getPhone());
					} else {
						detailView.findViewById(R.id.phoneCallDetailPhoneRow).setVisibility(View.GONE);
					}
					
					if (contact.getEmail() != null) {
						emailView.setText(contact.getEmail());
					} else {
						detailView.findViewById(R.id.phoneCallDetailEmailRow).setVisibility(View.GONE);
					}
					
					parentLayout.addView(detailView);
				}
			}
		}
	}

	@Override
	protected final String getTopBarTitle() {
		return "Calendar Phone Call Detail";
	}
}
