package com.galrilin.orchid.beans;

/**
 * Base class for all calendar objects like Task, CalendarEvent and PhoneCall
 */
public class CalendarObject extends NetsuiteObject {

	private static final long serialVersionUID = 5121109890972926945L;

	/**
	 * Defaults to false and is shared by Task, CalendarEvent and PhoneCall through this base
	 * class.
	 */
	private boolean pushToGoogle;

	public boolean isPushToGoogle() {
		return pushToGoogle;
	}

	public void setPushToGoogle(boolean pushToGoogle) {
		this.pushToGoogle = pushToGoogle;
	}

}
