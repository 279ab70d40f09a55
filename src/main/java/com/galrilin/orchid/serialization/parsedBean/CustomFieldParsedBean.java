/*
 * The setter stores the list reference it is given, and until then callers must handle the null.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.CustomField;

import java.util.List;

/**
 * Custom field definitions. The list stays null until it is set.
 */
public class CustomFieldParsedBean extends BaseParsedBean {
	private List<CustomField> customFieldList;

	public List<CustomField> getCustomFieldList() {
		return customFieldList;
	}

	public void setCustomFieldList(List<CustomField> customFieldList) {
		this.customFieldList = customFieldList;
	}
}
