/*
 * Parsed response bean that carries one MyTimeTrackBean and adds only that field and its accessors
 * to what BaseParsedBean provides.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.serialization.parsedBean.BaseParsedBean;

public class ApproveTimeTrackAddResponseBean extends BaseParsedBean
{

	private MyTimeTrackBean myTimeTrackBean;

	public MyTimeTrackBean getMyTimeTrackBean()
	{
		return myTimeTrackBean;
	}

	public void setMyTimeTrackBean(MyTimeTrackBean myTimeTrackBean)
	{
		this.myTimeTrackBean = myTimeTrackBean;
	}

}
