/*
 * Holds one attendee of a calendar event. CalendarEvent.extractNetsuiteRecordRefs fills name and
 * internalId from attendeeRecordRef, and sets eventInternalId to the owning event's id. Response,
 * attendance, email and sendEmail are set only through their own setters.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class CalendarEventAttendee implements Serializable {

	private static final long serialVersionUID = -5226748495830908502L;
	
	private String 			internalId;
	private String 			eventInternalId;
	private String 			response;
	private String 			attendance;
	private String 			name;
	private String 			email;
	/**
	 * Primitive flag, so it is false until set.
	 */
	private boolean 		sendEmail;
	/**
	 * Must be set before the owning event runs extractNetsuiteRecordRefs, which reads its name and
	 * id with no null check.
	 */
	private NetsuiteRecordRef 	attendeeRecordRef;
	
	public String getAttendance() {
		return attendance;
	}
	
	public NetsuiteRecordRef getAttendeeRecordRef() {
		return attendeeRecordRef;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getEventInternalId() {
		return eventInternalId;
	}
	public String getInternalId() {
		return internalId;
	}
	public String getName() {
		return name;
	}
	public String getResponse() {
		return response;
	}
	public boolean isSendEmail() {
		return sendEmail;
	}
	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}
	
	public void setAttendeeRecordRef(NetsuiteRecordRef attendeeRecordRef) {
		this.attendeeRecordRef = attendeeRecordRef;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEventInternalId(String eventInternalId) {
		this.eventInternalId = eventInternalId;
	}
	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}
	
	
	

}
