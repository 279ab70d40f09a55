/*
 * Serializable list of time track IDs, held as plain Objects so any ID type fits; it is built up
 * one ID at a time or replaced whole.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApproveTimeTrackListPushBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	List<Object> object;

	/**
	 * Creates the list on the first add, so until then getTimeTrackIDs returns null.
	 */
	public void addtimeTrackID(Object timeTrackID)
	{
		if (object == null)
		{
			object = new ArrayList<Object>();
		}

		object.add(timeTrackID);
	}

	public List<Object> getTimeTrackIDs()
	{
		return object;
	}

	public void setTimeTrackIDs(List<Object> object)
	{
		this.object = object;
	}

}
