/*
 * Holds one time-tracking entry whose related records (employee, customer, case/task/event, item,
 * department, location, class item, payroll item) arrive as NetsuiteRecordRef objects, each paired
 * with a flat name and internal-ID string. The setters do not keep the flat strings in step with
 * the references; the strings are filled only when extractNetsuiteRecordRefs runs. Callers
 * therefore set the references and hours first and call it afterwards. That same call also formats
 * the Hours value into an "HH:MM" time span. Dates stay as plain strings and are never parsed
 * here.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.TextHelper;

import java.io.Serializable;

/**
 * Implements Serializable, so its non-transient fields are written along with it;
 * NetsuiteRecordRef implements Serializable as well.
 */
public class MyTimeTrackBean  implements Serializable,Comparable<MyTimeTrackBean> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The field carries an "is" prefix but its accessors are isBillable and setBillable, so
	 * bean-property tools see the property as "billable".
	 */
	private boolean isBillable;
	/**
	 * Source of both the numeric time and the formatted span; extractNetsuiteRecordRefs writes the
	 * span back into this same object.
	 */
	private Hours hours ;
	private String tranDate;
	private String createdDate;
	private String lastModifiedDate;
	
	
	/**
	 * Each related record is kept three ways: the reference, plus a name and an internal ID copied
	 * from it by extractNetsuiteRecordRefs. The copies stay null until that call and go stale if
	 * the reference is replaced later.
	 */
	private NetsuiteRecordRef employeeRecordRef;  
	private String employeeName;
	private String employeeInternalID;
	
	private NetsuiteRecordRef caseTaskEventRecordRef;
	private String caseTaskEventName;
	private String caseTaskEventInternalID;
	
	//item
	private NetsuiteRecordRef itemRecordRef;
	private String itemName;
	private String itemInternalID;
	
	private String memo;
	private String internalID;
	
	private NetsuiteRecordRef customerRecordRef; 
	private String customerName;
	private String customerInternalID;
	
	//paidexternally
	private boolean paidExternally;
	
	private NetsuiteRecordRef departmentRecordRef; 
	private String departmentName;
	private String departmentInternalID;
	
	private NetsuiteRecordRef locationRecordRef; 
	private String locationName;
	private String locationInternalID;
	
	private NetsuiteRecordRef classitemRecordRef;
	private String classitemName;
	private String classitemInternalID;
	
	//payrolltiem
	private NetsuiteRecordRef payrollitemRecordRef;
	private String payrollitemName;
	private String payrollitemInternalID;
	
	//supervisor Approval
	private boolean supervisorApproval;

	
	/**
	 * Returns 0 for every argument, so all entries compare equal and a stable sort such as
	 * Collections.sort keeps their current order.
	 */
	@Override
	public int compareTo(MyTimeTrackBean o) {
		return 0;
	}
	
	/**
	 * Flattens each non-null reference into its name and internal-ID string, then formats the
	 * hours. A null reference is skipped, so any name and ID set earlier for it stay as they were
	 * instead of being cleared. Running it twice with unchanged references gives the same result.
	 */
	public void extractNetsuiteRecordRefs(){
		
		if(getCaseTaskEvent()!=null){
			this.setCaseTaskEventName(getCaseTaskEvent().getName());
			// The reference's Integer internal ID becomes the stored String through
			// TextHelper.toStringOrNull; every reference below uses the same conversion.
			this.setCaseTaskEventInternalID(TextHelper.toStringOrNull(getCaseTaskEvent().getInternalId()));
		}
		
		if(getCustomer()!=null){
			this.setCustomerName(getCustomer().getName());
			this.setCustomerInternalID(TextHelper.toStringOrNull(getCustomer().getInternalId()));
		}
		if(getEmployee()!=null){
			this.setEmployeeName(getEmployee().getName());
			this.setEmployeeInternalID(TextHelper.toStringOrNull(getEmployee().getInternalId()));
		}
		if(getItem()!=null){
			this.setItemName(getItem().getName());
			this.setItemInternalID(TextHelper.toStringOrNull(getItem().getInternalId()));
		}
		if(getDepartmentRecordRef()!=null){
			this.setDepartmentName(getDepartmentRecordRef().getName());
			this.setDepartmentInternalID(TextHelper.toStringOrNull(getDepartmentRecordRef().getInternalId()));
		}
		if(getLocationRecordRef()!=null){
			this.setLocationName(getLocationRecordRef().getName());
			this.setLocationInternalID(TextHelper.toStringOrNull(getLocationRecordRef().getInternalId()));
		}
		if(getClassitemRecordRef()!=null){
			this.setClassitemName(getClassitemRecordRef().getName());
			this.setClassitemInternalID(TextHelper.toStringOrNull(getClassitemRecordRef().getInternalId()));
		}
		if(getPayrollitemRecordRef()!=null){
			this.setPayrollitemName(getPayrollitemRecordRef().getName());
			this.setPayrollitemInternalID(TextHelper.toStringOrNull(getPayrollitemRecordRef().getInternalId()));
		}
		
		//Set Hours
		if(getHours()!=null&&getHours().getTimeInFloat()!=0){
			
			// Reached only when hours is set and its float value is non-zero; a zero or missing
			// value leaves the time span untouched. intValue truncates toward zero, giving the
			// whole hours: 7.5 gives 7.
			int hr = Float.valueOf(getHours().getTimeInFloat()).intValue(); 	
	        // The fractional part times 60, cast to int, drops the remainder rather than rounding:
	        // 7.5 gives 30 minutes, while 2.99 gives 0.99 × 60 = 59.4, stored as 59.
	        int min  =(int) ((getHours().getTimeInFloat()- hr)*60);
	        // Pads with a leading zero only below 10, so 7 becomes "07" while 12 and 100 stay "12"
	        // and "100".
	        String hrString = (hr<10? "0":"")+hr; 
	        String minString = (min<10? "0":"")+min; 
	       // Example: 7.5 hours yields "07:30" and 1.25 yields "01:15".
	       getHours().setTimeSpan(hrString+":"+minString);
	       
		}
		
	}

	/**
	 * The accessors for case/task/event, customer, employee and item drop their fields' RecordRef
	 * suffix (getCustomer returns customerRecordRef), whereas the department, location, class item
	 * and payroll item accessors keep it.
	 */
	public NetsuiteRecordRef getCaseTaskEvent() {
		return caseTaskEventRecordRef;
	}

	public String getCaseTaskEventInternalID() {
		return caseTaskEventInternalID;
	}

	public String getCaseTaskEventName() {
		return caseTaskEventName;
	}

	public String getClassitemInternalID() {
		return classitemInternalID;
	}

	public String getClassitemName() {
		return classitemName;
	}

	public NetsuiteRecordRef getClassitemRecordRef() {
		return classitemRecordRef;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public NetsuiteRecordRef getCustomer() {
		return customerRecordRef;
	}

	public String getCustomerInternalID() {
		return customerInternalID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getDepartmentInternalID() {
		return departmentInternalID;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public NetsuiteRecordRef getDepartmentRecordRef() {
		return departmentRecordRef;
	}

	public NetsuiteRecordRef getEmployee() {
		return employeeRecordRef;
	}

	public String getEmployeeInternalID() {
		return employeeInternalID;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public Hours getHours() {
		return hours;
	}

	public String getInternalID() {
		return internalID;
	}

	public NetsuiteRecordRef getItem() {
		return itemRecordRef;
	}

	public String getItemInternalID() {
		return itemInternalID;
	}

	public String getItemName() {
		return itemName;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getLocationInternalID() {
		return locationInternalID;
	}

	public String getLocationName() {
		return locationName;
	}

	public NetsuiteRecordRef getLocationRecordRef() {
		return locationRecordRef;
	}

	public String getMemo() {
		return memo;
	}

	public String getPayrollitemInternalID() {
		return payrollitemInternalID;
	}

	public String getPayrollitemName() {
		return payrollitemName;
	}

	public NetsuiteRecordRef getPayrollitemRecordRef() {
		return payrollitemRecordRef;
	}

	public String getTranDate() {
		return tranDate;
	}

	public boolean isBillable() {
		return isBillable;
	}

	public boolean isPaidExternally() {
		return paidExternally;
	}

	public boolean isSupervisorApproval() {
		return supervisorApproval;
	}

	public void setBillable(boolean isBillable) {
		this.isBillable = isBillable;
	}

	/**
	 * Replacing a reference does not update caseTaskEventName or caseTaskEventInternalID;
	 * extractNetsuiteRecordRefs must run again to refresh them, and the same holds for every other
	 * reference setter.
	 */
	public void setCaseTaskEvent(NetsuiteRecordRef caseTaskEventRecordRef) {
		this.caseTaskEventRecordRef = caseTaskEventRecordRef;
	}

	public void setCaseTaskEventInternalID(String caseTaskEventInternalID) {
		this.caseTaskEventInternalID = caseTaskEventInternalID;
	}

	public void setCaseTaskEventName(String caseTaskEventName) {
		this.caseTaskEventName = caseTaskEventName;
	}

	public void setClassitemInternalID(String classitemInternalID) {
		this.classitemInternalID = classitemInternalID;
	}

	public void setClassitemName(String classitemName) {
		this.classitemName = classitemName;
	}

	public void setClassitemRecordRef(NetsuiteRecordRef classitemRecordRef) {
		this.classitemRecordRef = classitemRecordRef;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setCustomer(NetsuiteRecordRef customerRecordRef) {
		this.customerRecordRef = customerRecordRef;
	}

	public void setCustomerInternalID(String customerInternalID) {
		this.customerInternalID = customerInternalID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setDepartmentInternalID(String departmentInternalID) {
		this.departmentInternalID = departmentInternalID;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setDepartmentRecordRef(NetsuiteRecordRef departmentRecordRef) {
		this.departmentRecordRef = departmentRecordRef;
	}

	public void setEmployee(NetsuiteRecordRef employeeRecordRef) {
		this.employeeRecordRef = employeeRecordRef;
	}

	public void setEmployeeInternalID(String employeeInternalID) {
		this.employeeInternalID = employeeInternalID;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	/**
	 * Stores the caller's Hours object itself. Formatting in extractNetsuiteRecordRefs therefore
	 * also changes the time span seen by anyone else holding that object.
	 */
	public void setHours(Hours hours) {
		this.hours = hours;
	}

	public void setInternalID(String internalID) {
		this.internalID = internalID;
	}

	public void setItem(NetsuiteRecordRef itemRecordRef) {
		this.itemRecordRef = itemRecordRef;
	}

	public void setItemInternalID(String itemInternalID) {
		this.itemInternalID = itemInternalID;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setLocationInternalID(String locationInternalID) {
		this.locationInternalID = locationInternalID;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setLocationRecordRef(NetsuiteRecordRef locationRecordRef) {
		this.locationRecordRef = locationRecordRef;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setPaidExternally(boolean paidExternally) {
		this.paidExternally = paidExternally;
	}

	public void setPayrollitemInternalID(String payrollitemInternalID) {
		this.payrollitemInternalID = payrollitemInternalID;
	}

	public void setPayrollitemName(String payrollitemName) {
		this.payrollitemName = payrollitemName;
	}

	public void setPayrollitemRecordRef(NetsuiteRecordRef payrollitemRecordRef) {
		this.payrollitemRecordRef = payrollitemRecordRef;
	}

	public void setSupervisorApproval(boolean supervisorApproval) {
		this.supervisorApproval = supervisorApproval;
	}

	public void setTranDate(String tranDate) {
		this.tranDate = tranDate;
	}

}
