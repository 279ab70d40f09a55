/*
 * Shows one calendar event read-only. onSessionReady inflates the layout, binds the text views and
 * then calls readExtras with the intent; displayObject fills the views from a CalendarEvent.
 * Attendees go two into a first container and the rest into a second one. When the second
 * container is hidden and there are more than two, a "More" button reveals it with a fade and
 * focuses its last entry.
 */
package com.talbemex.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCalendarDetailActivity;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarEventAttendee;
import com.galrilin.orchid.beans.CalendarObject;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;

public class CalendarEventDetailActivity extends BaseCalendarDetailActivity
{
	TextView eventDetailsText;
	TextView organizerText;
	TextView durationText;
	TextView dateText;
	TextView locationText;
	TextView attendeesText;
	TextView recurrenceText;
	TextView allDayText;
	TextView attendingStatusText;
	TextView ownerText;
	ScrollView detailsScrollView;

	public CalendarEventDetailActivity() {
		super(true);
	}

	@Override
	public void onSessionReady(Bundle savedInstanceState)
	{
		setContentView(R.layout.calendar_event_details);

		// event detail fields
		eventDetailsText = (TextView) findViewById(R.id.eventDetailsVal);
		organizerText = (TextView)  findViewById(R.id.organizerVal);
		durationText = (TextView) findViewById(R.id.durationVal);
		dateText = (TextView)  findViewById(R.id.dateVal);
		locationText = (TextView) findViewById(R.id.locationVal);
		attendeesText = (TextView) findViewById(R.id.attendeesVal);

		recurrenceText = (TextView) findViewById(R.id.recurrenceVal);
		allDayText = (TextView) findViewById(R.id.allDayEventVal);
		attendingStatusText = (TextView) findViewById(R.id.attendingStatusVal);
		ownerText = (TextView) findViewById(R.id.ownerVal);

		detailsScrollView = (ScrollView) findViewById(R.id.eventDetailsScrollView);
		
		// Called last, once every view field it may fill is bound.
		readExtras(getIntent());

	}

	@Override
	public void displayObject(CalendarObject object)
	{
		// A null event leaves every view as the layout defined it.
		final CalendarEvent event = (CalendarEvent) object;
		String temp;

		if(event != null) {
			Resources res = getResources();
			eventDetailsText.setText(TextHelper.decodeHtmlEntities(event.getTitle()));
			organizerText.setText(TextHelper.decodeHtmlEntities(event.getOrganizer()));
			// The duration stays empty unless the event is all-day or timed; otherwise it reads as
			// the start time, " To ", and then the end time.
			temp = (!event.isAllDayEvent() && !event.isTimedEvent()) ? ""  :
				DateUtils.formatTimeAmPmLowercase(event.getStartDate()) +
				" To " +
				DateUtils.formatTimeAmPmLowercase(event.getEndDate());
			durationText.setText(temp);
			dateText.setText(DateUtils.formatWeekdayDayMonthYear(event.getStartDate()));

			// When the location is null, the view keeps its layout text.
			if (event.getLocation() != null)
				locationText.setText(TextHelper.decodeHtmlEntities(event.getLocation()));

			ownerText.setText(event.getOwner());

			// A null or empty recurrence shows the one-time label.
			if (event.getRecurrence() == null || event.getRecurrence().length() <= 0)
				recurrenceText.setText(res.getString(R.string.calendarTextRecurrenceOneTime));
			else
				recurrenceText.setText(event.getRecurrence());

			if (event.isAllDayEvent())
				allDayText.setText(res.getString(R.string.textYes));
			else
				allDayText.setText(res.getString(R.string.textNo));

			// A null status or "_tentative" shows the tentative label; any other code is split
			// into words for display.
			if (event.getStatus() == null || event.getStatus().equals("_tentative"))
				attendingStatusText.setText(res.getString(R.string.calendarTextAttendingTentative));
			else
				attendingStatusText.setText(TextHelper.splitCamelCaseWords(event.getStatus()));

			if(event.getAttendeeList() != null && event.getAttendeeList().size() > 0){
				
				final LinearLayout container = (LinearLayout) findViewById(R.id.attendeesLayout);
				final LinearLayout firstCont = (LinearLayout)container.findViewById(R.id.attendeesLayoutFirst);
				final LinearLayout secondCont = (LinearLayout)container.findViewById(R.id.attendeesLayoutSecond);
				final Button moreButton = (Button)container.findViewById(R.id.attendeesLayoutMoreButton);
											
				LayoutInflater inflater = getLayoutInflater();
				ViewGroup view = null;			
				firstCont.removeAllViews();
				secondCont.removeAllViews();
				
				// "More..." button for attendees should only be displayed when attendees list size is larger than 2.
				if(secondCont.getVisibility() == View.GONE && event.getAttendeeList().size() > 2) {
					moreButton.setVisibility(View.VISIBLE);
					secondCont.setVisibility(View.GONE);
					
					moreButton.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View view) {
							
							moreButton.setVisibility(View.GONE);							
							secondCont.setVisibility(View.VISIBLE);
							
							// Focus goes to the last attendee shown. The view is made focusable in
							// touch mode just for requestFocus, which otherwise fails in touch
							// mode, and its original flags are then restored.
							View targetView = secondCont.getChildAt(secondCont.getChildCount()-1);
							boolean btnFocusable = targetView.isFocusable();
							boolean btnInTouchMode = targetView.isFocusableInTouchMode();
							targetView.setFocusableInTouchMode(true);					
							targetView.requestFocus();				
							targetView.setFocusable(btnFocusable);				
							targetView.setFocusableInTouchMode(btnInTouchMode);
														
							Animation in = AnimationUtils.loadAnimation(CalendarEventDetailActivity.this, R.anim.fadein);
							secondCont.startAnimation(in);
						}
					});
				}
				else {
					// If the second container is already visible with more than two attendees,
					// only the button is hidden; with two or fewer, both are hidden.
					if(event.getAttendeeList().size() > 2) {
						moreButton.setVisibility(View.GONE);
					}
					else {
						moreButton.setVisibility(View.GONE);
						secondCont.setVisibility(View.GONE);
					}
				}
				
				for (final CalendarEventAttendee attendee: event.getAttendeeList()) {
				
					// The first container was emptied above, so the first two attendees fill it
					// and the rest go to the second; five attendees become two and three.
					if(firstCont.getChildCount() < 2){
						view = (ViewGroup)inflater.inflate(R.layout.calendar_event_details_attendee, firstCont , false);
						firstCont.addView(view);
					}
					else{
						view = (ViewGroup)inflater.inflate(R.layout.calendar_event_details_attendee, secondCont, false);
						secondCont.addView(view);
					}					
					
					final CheckBox cbIcon = (CheckBox) view.findViewById(R.id.calendarEventDetailAttendeeIcon);
					final TextView attendeeName = (TextView) view.findViewById(R.id.calendarEventDetailAttendeeName);
					// Checked only when the response equals "_accepted", ignoring case.
					cbIcon.setChecked("_accepted".equalsIgnoreCase(attendee.getResponse()));
					attendeeName.setText(attendee.getName());
				}
			}				
		}
	}

	@Override
	protected String getTopBarTitle()
	{
		return "Calendar Event Detail";
	}
}
