/*
 * Carries case results on top of the inherited envelope fields: a list of cases, a single case,
 * and lookup lists.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.Case;

import java.util.HashMap;
import java.util.List;

public class CaseParsedBean extends BaseParsedBean{
	private List<Case> caseList;
	private Case caseInstance;
	/**
	 * Maps a string key to a list of any element type, and is null until setLookUpList is called.
	 */
	private HashMap<String, List<?>> lookUpList;

	public Case getCaseInstance() {
		return caseInstance;
	}

	public List<Case> getCaseList() {
		return caseList;
	}

	public HashMap<String, List<?>> getLookUpList() {
		return lookUpList;
	}

	public void setCaseInstance(Case caseInstance) {
		this.caseInstance = caseInstance;
	}

	public void setCaseList(List<Case> caseList) {
		this.caseList = caseList;
	}

	public void setLookUpList(HashMap<String, List<?>> lookUpList) {
		this.lookUpList = lookUpList;
	}
}
