/*
 * Represents one time entry as a serializable bean: fourteen groups of record reference, internal
 * ID and name, plus flags, string dates and amounts, an Hours value and custom field data. The
 * record references are the source data, and extractNetsuiteRecordRefs copies the name and
 * internal ID of each non-null reference into the flat string fields, then formats the Hours value
 * as an HH:MM span. Setting a reference does not update its string pair. Extraction must therefore
 * run after the references are set and before anything reads the names, including compareTo, which
 * orders entries by employee name.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.TextHelper;

import java.io.Serializable;
import java.util.List;

public class ApproveTimeBean implements Serializable, Comparable<ApproveTimeBean>
{

	private static final long serialVersionUID = 1L;

	/**
	 * The three fields in each group can disagree: replacing a reference keeps the old name and
	 * internal ID until the next extraction.
	 */
	private NetsuiteRecordRef caseTaskEventRecordRef;
	private String caseTaskEventInternalID;
	private String caseTaskEventName;

	private NetsuiteRecordRef classItemRecordRef;
	private String classItemInternalID;
	private String classItemName;

	private NetsuiteRecordRef customFormRecordRef;
	private String customFormInternalID;
	private String customFormName;

	private NetsuiteRecordRef customerRecordRef;
	private String customerInternalID;
	private String customerName;

	private NetsuiteRecordRef dapartmentRecordRef;
	private String departmentInternalID;
	private String departmentName;

	private NetsuiteRecordRef employeeRecordRef;
	private String employeeInternalID;
	private String employeeName;

	private NetsuiteRecordRef itemRecordRef;
	private String itemInternalID;
	private String itemName;

	private NetsuiteRecordRef locationRecordRef;
	private String locationInternalID;
	private String locationName;

	private NetsuiteRecordRef payrollItemRecordRef;
	private String payrollItemInternalID;
	private String payrollItemName;

	private NetsuiteRecordRef priceRecordRef;
	private String priceInternalID;
	private String priceName;

	private NetsuiteRecordRef subsdiaryRecordRef;
	private String subsidiaryInternalID;
	private String subsidiaryName;

	private NetsuiteRecordRef temporaryLocalJurisdictionRecordRef;
	private String temporaryLocalJurisdictionInternalID;
	private String temporaryLocalJurisdictionName;

	private NetsuiteRecordRef temporaryStateJurisdictionRecordRef;
	private String temporaryStateJurisdictionInternalID;
	private String temporaryStateJurisdictionName;

	private NetsuiteRecordRef workplaceRecordRef;
	private String workplaceInternalID;
	private String workplaceName;

	/**
	 * None of these flags affects compareTo or extraction; they are only stored and returned, and
	 * they read false until set.
	 */
	private boolean isApproved;
	private boolean isBillable;
	private boolean overrideRate;
	private boolean paidExternally;
	private boolean supervisorApproval;

	private String createdDate;
	private int entryID;
	private String externalID;
	/**
	 * Extraction writes this object's time span in place, so every holder of the same Hours
	 * reference sees the change.
	 */
	private Hours hours;
	private String internalID;
	private String lastModifiedDate;
	private String memo;
	private String rate;
	private String status;
	private String timeType;
	private String tranDate;

	/**
	 * Null until setCustomFieldList is called; nothing in this class creates the list.
	 */
	private List<CustomFieldData> customFieldList;

	/**
	 * Returns the serialization version constant; changing that constant stops earlier serialized
	 * entries from deserializing.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	/**
	 * Orders by employee name, descending and ignoring case, because rhs is the receiver. Entries
	 * without an employee name sort after those with one.
	 */
	@Override
	public int compareTo(ApproveTimeBean rhs)
	{
		// Returns 0 when rhs is null.
		int result = 0;
		if (rhs != null)
		{
			String lhsName = getEmployeeName();
			String rhsName = rhs.getEmployeeName();
			// Example: lhs null and rhs "Ann" gives 1 - 0 = 1, so lhs sorts after; when both are
			// null the result is 0 and they tie.
			if (lhsName == null || rhsName == null)
			{
				result = (lhsName == null ? 1 : 0) - (rhsName == null ? 1 : 0);
			}
			else
			{
				// The arguments are reversed for descending order: lhs "adams" and rhs "Baker"
				// gives "Baker".compareToIgnoreCase("adams") > 0, so adams sorts after Baker.
				result = rhsName.compareToIgnoreCase(lhsName);
			}
		}
		return result;
	}

	/**
	 * Runs each reference check on its own. A null reference leaves its string pair as it was, so
	 * values from an earlier reference survive when that reference is later cleared. Each internal
	 * ID is turned into a String through TextHelper.toStringOrNull. Repeated calls with the same
	 * references give the same fields.
	 */
	public void extractNetsuiteRecordRefs()
	{
		if (getCaseTaskEvent() != null)
		{
			setCaseTaskEventName(getCaseTaskEvent().getName());
			setCaseTaskEventInternalID(TextHelper.toStringOrNull(getCaseTaskEvent().getInternalId()));
		}
		if (getClassItem() != null)
		{
			setClassItemName(getClassItem().getName());
			setClassItemInternalID(TextHelper.toStringOrNull(getClassItem().getInternalId()));
		}
		if (getCustomForm() != null)
		{
			setCustomFormName(getCustomForm().getName());
			setCustomFormInternalID(TextHelper.toStringOrNull(getCustomForm().getInternalId()));
		}
		if (getCustomer() != null)
		{
			setCustomerName(getCustomer().getName());
			setCustomerInternalID(TextHelper.toStringOrNull(getCustomer().getInternalId()));
		}
		if (getDepartment() != null)
		{
			setDepartmentName(getDepartment().getName());
			setDepartmentInternalID(TextHelper.toStringOrNull(getDepartment().getInternalId()));
		}
		// Fills employeeName, the key compareTo sorts on; entries sorted before this runs compare
		// by whatever employeeName held before.
		if (getEmployee() != null)
		{
			setEmployeeName(getEmployee().getName());
			setEmployeeInternalID(TextHelper.toStringOrNull(getEmployee().getInternalId()));
		}
		if (getItem() != null)
		{
			setItemName(getItem().getName());
			setItemInternalID(TextHelper.toStringOrNull(getItem().getInternalId()));
		}
		if (getLocation() != null)
		{
			setLocationName(getLocation().getName());
			setLocationInternalID(TextHelper.toStringOrNull(getLocation().getInternalId()));
		}
		if (getPayrollItem() != null)
		{
			setPayrollItemName(getPayrollItem().getName());
			setPayrollItemInternalID(TextHelper.toStringOrNull(getPayrollItem().getInternalId()));
		}
		if (getPrice() != null)
		{
			setPriceName(getPrice().getName());
			setPriceInternalID(TextHelper.toStringOrNull(getPrice().getInternalId()));
		}
		if (getSubsidiary() != null)
		{
			setSubsidiaryName(getSubsidiary().getName());
			setSubsidiaryInternalID(TextHelper.toStringOrNull(getSubsidiary().getInternalId()));
		}
		if (getTemporaryLocalJurisdiction() != null)
		{
			setTemporaryLocalJurisdictionName(getTemporaryLocalJurisdiction().getName());
			setTemporaryLocalJurisdictionInternalID(TextHelper.toStringOrNull(getTemporaryLocalJurisdiction().getInternalId()));
		}
		if (getTemporaryStateJurisdiction() != null)
		{
			setTemporaryStateJurisdictionName(getTemporaryStateJurisdiction().getName());
			setTemporaryStateJurisdictionInternalID(TextHelper.toStringOrNull(getTemporaryStateJurisdiction().getInternalId()));
		}
		if (getWorkplace() != null)
		{
			setWorkplaceName(getWorkplace().getName());
			setWorkplaceInternalID(TextHelper.toStringOrNull(getWorkplace().getInternalId()));
		}
		// Skipped when hours is null or exactly zero, which leaves any earlier time span
		// untouched.
		if (getHours() != null && getHours().getTimeInFloat() != 0)
		{
			// format the fractional hours as a zero-padded "HH:MM" span
			int tempTotalHours = Float.valueOf(getHours().getTimeInFloat()).intValue();
			// The fraction times 60 is truncated, not rounded: 7.5 gives 30 minutes, and 1.999
			// gives 59.94, which becomes 59.
			int tempTotalMinutes = (int) ((getHours().getTimeInFloat() - tempTotalHours) * 60);
			// Pads only values below 10: 7 gives "07" and 12 gives "12", while 100 or more keeps
			// every digit, so the hours part can be longer than two characters.
			String convertedHours = (tempTotalHours < 10 ? "0" : "") + tempTotalHours;
			// For positive hours the minutes come from a fraction below 1 and stay under 60, so
			// padding gives two digits, for example 5 becomes "05".
			String convertedMinutes = (tempTotalMinutes < 10 ? "0" : "") + tempTotalMinutes;
			// Example: 7.5 hours becomes "07:30" and 1.25 becomes "01:15".
			getHours().setTimeSpan(convertedHours + ":" + convertedMinutes);
		}
	}

	/**
	 * Source for caseTaskEventName and caseTaskEventInternalID, which stay unchanged until
	 * extraction runs again.
	 */
	public NetsuiteRecordRef getCaseTaskEvent()
	{
		return caseTaskEventRecordRef;
	}

	public String getCaseTaskEventInternalID()
	{
		return caseTaskEventInternalID;
	}

	public String getCaseTaskEventName()
	{
		return caseTaskEventName;
	}

	public NetsuiteRecordRef getClassItem()
	{
		return classItemRecordRef;
	}

	public String getClassItemInternalID()
	{
		return classItemInternalID;
	}

	public String getClassItemName()
	{
		return classItemName;
	}

	public String getCreatedDate()
	{
		return createdDate;
	}

	public List<CustomFieldData> getCustomFieldList()
	{
		return customFieldList;
	}

	public NetsuiteRecordRef getCustomForm()
	{
		return customFormRecordRef;
	}

	public String getCustomFormInternalID()
	{
		return customFormInternalID;
	}

	public String getCustomFormName()
	{
		return customFormName;
	}

	public NetsuiteRecordRef getCustomer()
	{
		return customerRecordRef;
	}

	public String getCustomerInternalID()
	{
		return customerInternalID;
	}

	public String getCustomerName()
	{
		return customerName;
	}

	/**
	 * Reads dapartmentRecordRef, the field setDepartment writes; extraction derives the department
	 * name and ID from it.
	 */
	public NetsuiteRecordRef getDepartment()
	{
		return dapartmentRecordRef;
	}

	public String getDepartmentInternalID()
	{
		return departmentInternalID;
	}

	public String getDepartmentName()
	{
		return departmentName;
	}

	public NetsuiteRecordRef getEmployee()
	{
		return employeeRecordRef;
	}

	public String getEmployeeInternalID()
	{
		return employeeInternalID;
	}

	/**
	 * Null until set directly or filled by extraction from the employee reference; compareTo sorts
	 * a null name last.
	 */
	public String getEmployeeName()
	{
		return employeeName;
	}

	public int getEntryID()
	{
		return entryID;
	}

	public String getExternalID()
	{
		return externalID;
	}

	/**
	 * Returns the live Hours object, whose time span extraction may overwrite.
	 */
	public Hours getHours()
	{
		return hours;
	}

	public String getInternalID()
	{
		return internalID;
	}

	public NetsuiteRecordRef getItem()
	{
		return itemRecordRef;
	}

	public String getItemInternalID()
	{
		return itemInternalID;
	}

	public String getItemName()
	{
		return itemName;
	}

	public String getLastModifiedDate()
	{
		return lastModifiedDate;
	}

	public NetsuiteRecordRef getLocation()
	{
		return locationRecordRef;
	}

	public String getLocationInternalID()
	{
		return locationInternalID;
	}

	public String getLocationName()
	{
		return locationName;
	}

	public String getMemo()
	{
		return memo;
	}

	public NetsuiteRecordRef getPayrollItem()
	{
		return payrollItemRecordRef;
	}

	public String getPayrollItemInternalID()
	{
		return payrollItemInternalID;
	}

	public String getPayrollItemName()
	{
		return payrollItemName;
	}

	public NetsuiteRecordRef getPrice()
	{
		return priceRecordRef;
	}

	public String getPriceInternalID()
	{
		return priceInternalID;
	}

	public String getPriceName()
	{
		return priceName;
	}

	public String getRate()
	{
		return rate;
	}

	public String getStatus()
	{
		return status;
	}

	public NetsuiteRecordRef getSubsidiary()
	{
		return subsdiaryRecordRef;
	}

	public String getSubsidiaryInternalID()
	{
		return subsidiaryInternalID;
	}

	public String getSubsidiaryName()
	{
		return subsidiaryName;
	}

	public NetsuiteRecordRef getTemporaryLocalJurisdiction()
	{
		return temporaryLocalJurisdictionRecordRef;
	}

	public String getTemporaryLocalJurisdictionInternalID()
	{
		return temporaryLocalJurisdictionInternalID;
	}

	public String getTemporaryLocalJurisdictionName()
	{
		return temporaryLocalJurisdictionName;
	}

	public NetsuiteRecordRef getTemporaryStateJurisdiction()
	{
		return temporaryStateJurisdictionRecordRef;
	}

	public String getTemporaryStateJurisdictionInternalID()
	{
		return temporaryStateJurisdictionInternalID;
	}

	public String getTemporaryStateJurisdictionName()
	{
		return temporaryStateJurisdictionName;
	}

	public String getTimeType()
	{
		return timeType;
	}

	public String getTranDate()
	{
		return tranDate;
	}

	public NetsuiteRecordRef getWorkplace()
	{
		return workplaceRecordRef;
	}

	public String getWorkplaceInternalID()
	{
		return workplaceInternalID;
	}

	public String getWorkplaceName()
	{
		return workplaceName;
	}

	public boolean isApproved()
	{
		return isApproved;
	}

	public boolean isBillable()
	{
		return isBillable;
	}

	public boolean isOverrideRate()
	{
		return overrideRate;
	}

	public boolean isPaidExternally()
	{
		return paidExternally;
	}

	public boolean isSupervisorApproval()
	{
		return supervisorApproval;
	}

	public void setApproved(boolean isApproved)
	{
		this.isApproved = isApproved;
	}

	public void setBillable(boolean isBillable)
	{
		this.isBillable = isBillable;
	}

	/**
	 * Replacing this reference leaves caseTaskEventName and caseTaskEventInternalID unchanged;
	 * call extractNetsuiteRecordRefs to refresh them.
	 */
	public void setCaseTaskEvent(NetsuiteRecordRef caseTaskEventRecordRef)
	{
		this.caseTaskEventRecordRef = caseTaskEventRecordRef;
	}

	public void setCaseTaskEventInternalID(String caseTaskEventInternalID)
	{
		this.caseTaskEventInternalID = caseTaskEventInternalID;
	}

	/**
	 * The next extraction overwrites a value set here whenever the case task event reference is
	 * non-null.
	 */
	public void setCaseTaskEventName(String caseTaskEventName)
	{
		this.caseTaskEventName = caseTaskEventName;
	}

	public void setClassItem(NetsuiteRecordRef classItemRecordRef)
	{
		this.classItemRecordRef = classItemRecordRef;
	}

	public void setClassItemInternalID(String classItemInternalID)
	{
		this.classItemInternalID = classItemInternalID;
	}

	public void setClassItemName(String classItemName)
	{
		this.classItemName = classItemName;
	}

	public void setCreatedDate(String createdDate)
	{
		this.createdDate = createdDate;
	}

	/**
	 * @param customFieldList the customFieldList to set
	 */
	public void setCustomFieldList(List<CustomFieldData> customFieldList)
	{
		// Stores the caller's list itself, so later changes to that list show through
		// getCustomFieldList.
		this.customFieldList = customFieldList;
	}

	public void setCustomForm(NetsuiteRecordRef customFormRecordRef)
	{
		this.customFormRecordRef = customFormRecordRef;
	}

	public void setCustomFormInternalID(String customFormInternalID)
	{
		this.customFormInternalID = customFormInternalID;
	}

	public void setCustomFormName(String customFormName)
	{
		this.customFormName = customFormName;
	}

	public void setCustomer(NetsuiteRecordRef customerRecordRef)
	{
		this.customerRecordRef = customerRecordRef;
	}

	public void setCustomerInternalID(String customerInternalID)
	{
		this.customerInternalID = customerInternalID;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	/**
	 * Writes dapartmentRecordRef, the field getDepartment reads; the department name and internal
	 * ID change only after extraction.
	 */
	public void setDepartment(NetsuiteRecordRef dapartmentRecordRef)
	{
		this.dapartmentRecordRef = dapartmentRecordRef;
	}

	public void setDepartmentInternalID(String departmentInternalID)
	{
		this.departmentInternalID = departmentInternalID;
	}

	public void setDepartmentName(String departmentName)
	{
		this.departmentName = departmentName;
	}

	/**
	 * A new employee reference changes the sort key only once extraction copies its name into
	 * employeeName.
	 */
	public void setEmployee(NetsuiteRecordRef employeeRecordRef)
	{
		this.employeeRecordRef = employeeRecordRef;
	}

	public void setEmployeeInternalID(String employeeInternalID)
	{
		this.employeeInternalID = employeeInternalID;
	}

	/**
	 * Sets the compareTo sort key directly; the next extraction replaces it if an employee
	 * reference is present.
	 */
	public void setEmployeeName(String employeeName)
	{
		this.employeeName = employeeName;
	}

	/**
	 * entryID is a primitive int, so an entry that was never set reports 0.
	 */
	public void setEntryID(int entryID)
	{
		this.entryID = entryID;
	}

	public void setExternalID(String externalID)
	{
		this.externalID = externalID;
	}

	/**
	 * Stores the given Hours object; extraction later writes its time span in place, so the
	 * caller's object changes too.
	 */
	public void setHours(Hours hours)
	{
		this.hours = hours;
	}

	public void setInternalID(String internalID)
	{
		this.internalID = internalID;
	}

	public void setItem(NetsuiteRecordRef itemRecordRef)
	{
		this.itemRecordRef = itemRecordRef;
	}

	public void setItemInternalID(String itemInternalID)
	{
		this.itemInternalID = itemInternalID;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public void setLastModifiedDate(String lastModifiedDate)
	{
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setLocation(NetsuiteRecordRef locationRecordRef)
	{
		this.locationRecordRef = locationRecordRef;
	}

	public void setLocationInternalID(String locationInternalID)
	{
		this.locationInternalID = locationInternalID;
	}

	public void setLocationName(String locationName)
	{
		this.locationName = locationName;
	}

	public void setMemo(String memo)
	{
		this.memo = memo;
	}

	public void setOverrideRate(boolean overrideRate)
	{
		this.overrideRate = overrideRate;
	}

	public void setPaidExternally(boolean paidExternally)
	{
		this.paidExternally = paidExternally;
	}

	public void setPayrollItem(NetsuiteRecordRef payrollItemRecordRef)
	{
		this.payrollItemRecordRef = payrollItemRecordRef;
	}

	public void setPayrollItemInternalID(String payrollItemInternalID)
	{
		this.payrollItemInternalID = payrollItemInternalID;
	}

	public void setPayrollItemName(String payrollItemName)
	{
		this.payrollItemName = payrollItemName;
	}

	public void setPrice(NetsuiteRecordRef priceRecordRef)
	{
		this.priceRecordRef = priceRecordRef;
	}

	public void setPriceInternalID(String priceInternalID)
	{
		this.priceInternalID = priceInternalID;
	}

	public void setPriceName(String priceName)
	{
		this.priceName = priceName;
	}

	public void setRate(String rate)
	{
		this.rate = rate;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	/**
	 * Writes subsdiaryRecordRef, which getSubsidiary reads and extraction turns into the
	 * subsidiary name and internal ID.
	 */
	public void setSubsidiary(NetsuiteRecordRef subsdiaryRecordRef)
	{
		this.subsdiaryRecordRef = subsdiaryRecordRef;
	}

	public void setSubsidiaryInternalID(String subsidiaryInternalID)
	{
		this.subsidiaryInternalID = subsidiaryInternalID;
	}

	public void setSubsidiaryName(String subsidiaryName)
	{
		this.subsidiaryName = subsidiaryName;
	}

	public void setSupervisorApproval(boolean supervisorApproval)
	{
		this.supervisorApproval = supervisorApproval;
	}

	/**
	 * Like the other references, the temporary local jurisdiction name and ID are refreshed only
	 * by extraction.
	 */
	public void setTemporaryLocalJurisdiction(NetsuiteRecordRef temporaryLocalJurisdictionRecordRef)
	{
		this.temporaryLocalJurisdictionRecordRef = temporaryLocalJurisdictionRecordRef;
	}

	public void setTemporaryLocalJurisdictionInternalID(String temporaryLocalJurisdictionInternalID)
	{
		this.temporaryLocalJurisdictionInternalID = temporaryLocalJurisdictionInternalID;
	}

	public void setTemporaryLocalJurisdictionName(String temporaryLocalJurisdictionName)
	{
		this.temporaryLocalJurisdictionName = temporaryLocalJurisdictionName;
	}

	public void setTemporaryStateJurisdiction(NetsuiteRecordRef temporaryStateJurisdictionRecordRef)
	{
		// The temporary state jurisdiction name and ID follow this reference only after extraction
		// runs.
		this.temporaryStateJurisdictionRecordRef = temporaryStateJurisdictionRecordRef;
	}

	public void setTemporaryStateJurisdictionInternalID(String temporaryStateJurisdictionInternalID)
	{
		this.temporaryStateJurisdictionInternalID = temporaryStateJurisdictionInternalID;
	}

	public void setTemporaryStateJurisdictionName(String temporaryStateJurisdictionName)
	{
		this.temporaryStateJurisdictionName = temporaryStateJurisdictionName;
	}

	public void setTimeType(String timeType)
	{
		this.timeType = timeType;
	}

	public void setTranDate(String tranDate)
	{
		this.tranDate = tranDate;
	}

	public void setWorkplace(NetsuiteRecordRef workplaceRecordRef)
	{
		this.workplaceRecordRef = workplaceRecordRef;
	}

	public void setWorkplaceInternalID(String workplaceInternalID)
	{
		this.workplaceInternalID = workplaceInternalID;
	}

	/**
	 * Extraction overwrites this value whenever a workplace reference is set.
	 */
	public void setWorkplaceName(String workplaceName)
	{
		this.workplaceName = workplaceName;
	}

}
