/*
 * Holds one calendar event's fields, including its schedule dates, recurrence settings, reminders,
 * custom fields and attendees. extractNetsuiteRecordRefs takes the organizer, owner and attendee
 * record refs and copies their names and ids into the plain string fields. It also stamps each
 * attendee with this event's internal id, so it must run after the refs, the attendee list and the
 * event's internal id are in place.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.TextHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarEvent extends CalendarObject {

	private static final long serialVersionUID = -8152390877888721801L;
	/**
	 * Boxed Booleans set to false; the setters take primitives and the is-getters unbox, so they
	 * never hold null through this class's own methods.
	 */
	private Boolean noEndDate = false;
	private Boolean allDayEvent = false;
	private Boolean timedEvent = false;
	/**
	 * Null until set, and the setter stores the caller's array itself.
	 */
	private boolean booleanFields[];
	private String accessLevel;
	private String description;
	private String frequency;
	private String location;
	private String message;
	private String period;
	private String recurrence;
	private String recurrenceDow;
	private String recurrenceDowim;
	/**
	 * Starts as an empty list rather than null, so callers can add to it or loop over it right
	 * away.
	 */
	private List<String> recurrenceDowMaskList=new ArrayList<String>();
	/**
	 * Stored as text, not as a number, so no range or parsing is applied here.
	 */
	private String reminderMinutes;//NOSONAR
	private String reminderType;
	private String status;
	private String title;
	private String organizer;
	private String organizerInternalId;
	private String owner;
	private String ownerInternalId;
	private int userId;
	private int roleId;
	/**
	 * The setters store the given Date objects and the getters return those same objects, so
	 * changing one outside the event also changes the event.
	 */
	private Date createdDate;
	private Date lastModifiedDate;
	private Date seriesStartDate;
	private Date endDate;
	private Date startDate;
	private Date endByDate;
	/**
	 * Source refs for the organizer and owner fields; when one is null, extractNetsuiteRecordRefs
	 * leaves the matching name and id fields as they were.
	 */
	private NetsuiteRecordRef organizerRecordRef;
	private NetsuiteRecordRef ownerRecordRef;
	private List<CustomFieldData> customFieldList=new ArrayList<CustomFieldData>();
	private List<CalendarEventAttendee> attendeeList=new ArrayList<CalendarEventAttendee>();
	
	/**
	 * Stores the ref's name directly but converts its internal id to text.
	 */
	public void extractNetsuiteRecordRefs(){
		if(getOrganizerRecordRef()!=null){
			setOrganizer(getOrganizerRecordRef().getName());
			// The ref holds the id as an Integer; it is stored here as its text, or null when the
			// ref has no id.
			setOrganizerInternalId(TextHelper.toStringOrNull(getOrganizerRecordRef().getInternalId()));
		}
		
		// Handled the same way as the organizer, but with no dependence on the organizer block
		// having run.
		if(getOwnerRecordRef()!=null){
			setOwner(getOwnerRecordRef().getName());
			setOwnerInternalId(TextHelper.toStringOrNull(getOwnerRecordRef().getInternalId()));
		}
		
		// No null check here, so a null attendee list or any attendee without an attendeeRecordRef
		// throws a NullPointerException part way through. Any attendees before that one stay
		// already updated.
		for(CalendarEventAttendee attendee : getAttendeeList()){
			// Takes the id from this event's getInternalId, so an event whose id is not yet set
			// passes that value on to every attendee.
			attendee.setEventInternalId(getInternalId());
			attendee.setName(attendee.getAttendeeRecordRef().getName());
			attendee.setInternalId(TextHelper.toStringOrNull(attendee.getAttendeeRecordRef().getInternalId()));
		}
	}
	
	public void fillNetsuiteRecordRefs(){
	}
	
	
	public String getAccessLevel() {
		return accessLevel;
	}

	/**
	 * Returns the live list, so changes made through it change the event.
	 */
	public List<CalendarEventAttendee> getAttendeeList() {
		return attendeeList;
	}

	public boolean[] getBooleanFields() {
		return booleanFields;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public List<CustomFieldData> getCustomFieldList() {
		return customFieldList;
	}

	public String getDescription() {
		return description;
	}

	public Date getEndByDate() {
		return endByDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getFrequency() {
		return frequency;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getLocation() {
		return location;
	}

	public String getMessage() {
		return message;
	}

	public String getOrganizer() {
		return organizer;
	}

	public String getOrganizerInternalId() {
		return organizerInternalId;
	}

	public NetsuiteRecordRef getOrganizerRecordRef() {
		return organizerRecordRef;
	}

	public String getOwner() {
		return owner;
	}

	public String getOwnerInternalId() {
		return ownerInternalId;
	}

	public NetsuiteRecordRef getOwnerRecordRef() {
		return ownerRecordRef;
	}

	public String getPeriod() {
		return period;
	}

	public String getRecurrence() {
		return recurrence;
	}

	public String getRecurrenceDow() {
		return recurrenceDow;
	}

	/**
	 * Returns the live mask list, not a copy.
	 */
	public List<String> getRecurrenceDowMaskList() {
		return recurrenceDowMaskList;
	}

	public String getRecurrenceDowim() {
		return recurrenceDowim;
	}

	public String getReminderMinutes() {
		return reminderMinutes;
	}
	public String getReminderType() {
		return reminderType;
	}
	
	public int getRoleId() {
		return roleId;
	}

	public Date getSeriesStartDate() {
		return seriesStartDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Unboxes the stored Boolean.
	 */
	public boolean isAllDayEvent() {
		return allDayEvent;
	}

	public boolean isNoEndDate() {
		return noEndDate;
	}

	public boolean isTimedEvent() {
		return timedEvent;
	}

	public void setAccessLevel(String accessLevel) {
		this.accessLevel = accessLevel;
	}

	public void setAllDayEvent(boolean allDayEvent) {
		this.allDayEvent = allDayEvent;
	}

	/**
	 * Replaces the list reference outright; passing null makes extractNetsuiteRecordRefs throw
	 * when it loops over attendees.
	 */
	public void setAttendeeList(List<CalendarEventAttendee> attendeeList) {
		this.attendeeList = attendeeList;
	}

	public void setBooleanFields(boolean[] booleanFields) {
		this.booleanFields = booleanFields;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setCustomFieldList(List<CustomFieldData> customFieldList) {
		this.customFieldList = customFieldList;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndByDate(Date endByDate) {
		this.endByDate = endByDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNoEndDate(boolean noEndDate) {
		this.noEndDate = noEndDate;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public void setOrganizerInternalId(String organizerInternalId) {
		this.organizerInternalId = organizerInternalId;
	}

	public void setOrganizerRecordRef(NetsuiteRecordRef organizerRecordRef) {
		this.organizerRecordRef = organizerRecordRef;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setOwnerInternalId(String ownerInternalId) {
		this.ownerInternalId = ownerInternalId;
	}

	public void setOwnerRecordRef(NetsuiteRecordRef ownerRecordRef) {
		this.ownerRecordRef = ownerRecordRef;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setRecurrence(String recurrence) {
		this.recurrence = recurrence;
	}

	public void setRecurrenceDow(String recurrenceDow) {
		this.recurrenceDow = recurrenceDow;
	}

	public void setRecurrenceDowMaskList(List<String> recurrenceDowMaskList) {
		this.recurrenceDowMaskList = recurrenceDowMaskList;
	}

	public void setRecurrenceDowim(String recurrenceDowim) {
		this.recurrenceDowim = recurrenceDowim;
	}

	public void setReminderMinutes(String reminderMinutes) {
		this.reminderMinutes = reminderMinutes;
	}

	public void setReminderType(String reminderType) {
		this.reminderType = reminderType;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public void setSeriesStartDate(Date seriesStartDate) {
		this.seriesStartDate = seriesStartDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimedEvent(boolean timedEvent) {
		this.timedEvent = timedEvent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Covers only the title, the start and end dates and the two event-kind flags; Dates print
		// with Date.toString.
		return "CalendarEvent [title=" + title + ", startDate=" + startDate + ", endDate=" + endDate
				+ ", allDayEvent=" + allDayEvent + ", timedEvent=" + timedEvent + "]";
	}
}
