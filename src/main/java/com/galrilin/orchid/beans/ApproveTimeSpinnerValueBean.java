/*
 * Exposes a record reference's name as both its TextProvider text and its toString result.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.activity.generic.TextProvider;

public class ApproveTimeSpinnerValueBean extends NetsuiteRecordRef implements TextProvider
{

	@Override
	public String getText()
	{

		return getName();
	}

	@Override
	public String toString()
	{
		return getName();
	}

}
