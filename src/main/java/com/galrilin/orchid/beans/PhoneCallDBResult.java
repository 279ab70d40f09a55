/*
 * Presents a PhoneCall as a CalendarDBResult, dated by its start date and typed PHONE_CALL.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.TextHelper;

import java.util.Date;

public class PhoneCallDBResult extends CalendarDBResult<PhoneCall> {

	public PhoneCallDBResult(PhoneCall object) {
		super(object);
	}

	@Override
	public Date getDate() {
		// A call with no start date yields a null date here.
		return getObject().getStartDate();
	}

	@Override
	public String getInternalId() {
		return TextHelper.toStringOrNull((Object) getObject().getInternalId());
	}

	@Override
	public String getTitle() {
		return getObject().getTitle();
	}

	@Override
	public CalendarItemType getType() {
		return CalendarItemType.PHONE_CALL;
	}

}
