/*
 * Carries opportunity results on top of the inherited envelope fields: a list of opportunities,
 * one Opportunity, and a list of WinLossReason values.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.WinLossReason;

import java.util.List;

public class OpportunityParsedBean extends BaseParsedBean {
	private List<Opportunity> opportunityList;
	private Opportunity opportunityInstance;
	/**
	 * All three fields start null, and each setter stores the caller's object as given, so getters
	 * return null for anything that was never set.
	 */
	private List<WinLossReason> winLossReasonList;

	public Opportunity getOpportunityInstance() {
		return opportunityInstance;
	}

	public List<Opportunity> getOpportunityList() {
		return opportunityList;
	}

	public List<WinLossReason> getWinLossReasonList() {
		return winLossReasonList;
	}

	public void setOpportunityInstance(Opportunity opportunityInstance) {
		this.opportunityInstance = opportunityInstance;
	}

	public void setOpportunityList(List<Opportunity> opportunityList) {
		this.opportunityList = opportunityList;
	}

	public void setWinLossReasonList(List<WinLossReason> winLossReasonList) {
		this.winLossReasonList = winLossReasonList;
	}
}
