/*
 * Carries time track entries on top of the inherited envelope fields: a list of MyTimeTrackBean
 * objects, one such bean and a message.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.MyTimeTrackBean;

import java.util.ArrayList;
import java.util.List;

public class MyTimeTrackListParsedBean extends BaseParsedBean {
	private List<MyTimeTrackBean> myTimeTrackbeanList = new ArrayList<MyTimeTrackBean>();
	private MyTimeTrackBean myTimeTrackBean;
	/**
	 * Declares its own message field, and getMessage and setMessage are overridden to use it, so
	 * the message field in BaseParsedBean is not touched through these accessors.
	 */
	private String message;

	@Override
	public String getMessage() {
		return message;
	}

	public MyTimeTrackBean getMyTimeTrackBean() {
		return myTimeTrackBean;
	}

	public List<MyTimeTrackBean> getMyTimeTrackbeans() {
		return myTimeTrackbeanList;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public void setMyTimeTrackBean(MyTimeTrackBean myTimeTrackBean) {
		this.myTimeTrackBean = myTimeTrackBean;
	}

	public void setMyTimeTrackbeans(List<MyTimeTrackBean> myTimeTrackbeanList) {
		this.myTimeTrackbeanList = myTimeTrackbeanList;
	}
}
