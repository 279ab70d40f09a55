/*
 * Carries a list of share recipients, each with an email, name and internal id, plus a name and an
 * error object on top of the inherited envelope fields.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareFriendsParsedBean extends BaseParsedBean {
	
	public static class ShareFriendsItem {
		private String email;
		private String name;
		private String internalId;

		public String getEmail() {
			return email;
		}

		public String getInternalId() {
			return internalId;
		}

		public String getName() {
			return name;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setInternalId(String internalId) {
			this.internalId = internalId;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Shadows the inherited errorInfo; the overridden getErrorInfo and setErrorInfo use this
	 * field, so the errorInfo in BaseParsedBean is not read or written through them.
	 */
	private ErrorInfo errorInfo; 
	private String name;
	
	/**
	 * Starts as an empty list, so getItems returns null only if setItems is given null.
	 */
	private List<ShareFriendsItem> items = new ArrayList<ShareFriendsParsedBean.ShareFriendsItem>();
	
	@Override
	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public List<ShareFriendsItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	@Override
	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setItems(List<ShareFriendsItem> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}
		
}
