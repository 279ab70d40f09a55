/*
 * Describes one custom field: its id, label, type, limits, default value, access settings and
 * which record kinds it applies to. Equality and hashing both rest on the id compared without
 * regard to case, so ids must be non-null for either to work. clone and both deepCopy overloads
 * copy all fifteen fields into another instance. isEditable and isViewable derive permissions from
 * the access level, display type and field type strings.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;
import java.util.Locale;

public class CustomField implements Serializable, Cloneable
{
	private String	accessLevel;
	private boolean	appliesToCase;
	private boolean	appliesToContact;
	private boolean	appliesToCustomer;
	private boolean	appliesToOpportunity;
	private boolean	appliesToQuote;
	private String	defaultValue;
	private String	fieldDisplayType;
	private String	fieldInternalId;
	private String	fieldLabel;
	private String	fieldType;
	/**
	 * A Boolean rather than a boolean, so it has three states, and toString prints "null" when it
	 * was never set.
	 */
	private Boolean isMandatory;
	private Integer	maxLength;
	private String	maxValue;
	private String	minValue;

	/**
	 * Builds the copy through deepCopy with a null target instead of calling Object.clone, so no
	 * CloneNotSupportedException can arise here.
	 */
	@Override
	public CustomField clone()
	{
		return deepCopy( this, null );
	}

	/**
	 * Copies this object's values into the given instance, or into a new one when it is null, and
	 * returns whichever instance received them.
	 */
	public CustomField deepCopy( CustomField source )
	{
		return deepCopy( this, source );
	}

	/**
	 * Despite the parameter names, values flow from destination into source, and source is what
	 * gets returned; a null source gets a fresh instance.
	 */
	public CustomField deepCopy( CustomField destination, CustomField source )
	{
		if( source == null )
		{
			source = new CustomField();
		}
		// Strings and boxed values are immutable, so copying their references is enough for the
		// copy to be independent. The order of these setters does not matter.
		source.setFieldInternalId( destination.getFieldInternalId() );
		source.setFieldLabel( destination.getFieldLabel() );
		source.setFieldType( destination.getFieldType() );
		source.setAppliesToCase( destination.isAppliesToCase() );
		source.setAppliesToContact( destination.isAppliesToContact() );
		source.setAppliesToCustomer( destination.isAppliesToCustomer() );
		source.setAppliesToOpportunity( destination.isAppliesToOpportunity() );
		source.setAppliesToQuote( destination.isAppliesToQuote() );
		source.setMaxLength( destination.getMaxLength() );
		source.setMinValue( destination.getMinValue() );
		source.setMaxValue( destination.getMaxValue() );
		source.setDefaultValue( destination.getDefaultValue() );
		source.setMandatory( destination.isMandatory() );
		source.setFieldDisplayType( destination.getFieldDisplayType() );
		source.setAccessLevel( destination.getAccessLevel() );

		return source;
	}

	/**
	 * Casts without a type check, so the argument must be a CustomField. The receiver's id must be
	 * non-null, or equalsIgnoreCase is called on null.
	 */
	@Override
	public boolean equals( Object obj )
	{
		return obj != null && this.getFieldInternalId().equalsIgnoreCase( ( (CustomField)obj ).getFieldInternalId() );
	}

	public String getAccessLevel()
	{
		return accessLevel;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public String getFieldDisplayType()
	{
		return fieldDisplayType;
	}

	public String getFieldInternalId()
	{
		return fieldInternalId;
	}

	public String getFieldLabel()
	{
		return fieldLabel;
	}

	public String getFieldType()
	{
		return fieldType;
	}

	public Integer getMaxLength()
	{
		return maxLength;
	}

	public String getMaxValue()
	{
		return maxValue;
	}

	public String getMinValue()
	{
		return minValue;
	}

	/**
	 * Example: ids "Cf_1" and "CF_1" both fold to "cf_1", so they hash alike, just as equals
	 * treats them as one field.
	 */
	@Override
	public int hashCode()
	{
		// Uses the id with case folded, matching equals, which ignores case.
		return this.getFieldInternalId().toUpperCase( Locale.ROOT ).toLowerCase( Locale.ROOT ).hashCode();
	}

	public boolean isAppliesToCase()
	{
		return appliesToCase;
	}

	public boolean isAppliesToContact()
	{
		return appliesToContact;
	}

	public boolean isAppliesToCustomer()
	{
		return appliesToCustomer;
	}

	public boolean isAppliesToOpportunity()
	{
		return appliesToOpportunity;
	}

	public boolean isAppliesToQuote()
	{
		return appliesToQuote;
	}

	/**
	 * True only when the access level is "_edit", the display type is "_normal" and the field type
	 * is not "_help", all compared without case. A null access level or display type gives false,
	 * because equalsIgnoreCase called on a literal returns false for null.
	 */
	public boolean isEditable()
	{
		return "_edit".equalsIgnoreCase( this.getAccessLevel() ) && "_normal".equalsIgnoreCase( this.getFieldDisplayType() ) && !"_help".equalsIgnoreCase( this.getFieldType() );
	}

	public Boolean isMandatory()
	{
		return isMandatory;
	}

	/**
	 * Null settings count as viewable, because both negated comparisons are true for null. Only
	 * "_none" access or "_hidden" display, in any case, hides the field.
	 */
	public boolean isViewable()
	{
		return !"_none".equalsIgnoreCase( this.getAccessLevel() ) && !"_hidden".equalsIgnoreCase( this.getFieldDisplayType() );
	}

	public void setAccessLevel( String accessLevel )
	{
		this.accessLevel = accessLevel;
	}

	public void setAppliesToCase( boolean appliesToCase )
	{
		this.appliesToCase = appliesToCase;
	}

	public void setAppliesToContact( boolean appliesToContact )
	{
		this.appliesToContact = appliesToContact;
	}

	public void setAppliesToCustomer( boolean appliesToCustomer )
	{
		this.appliesToCustomer = appliesToCustomer;
	}

	public void setAppliesToOpportunity( boolean appliesToOpportunity )
	{
		this.appliesToOpportunity = appliesToOpportunity;
	}

	public void setAppliesToQuote( boolean appliesToQuote )
	{
		this.appliesToQuote = appliesToQuote;
	}

	public void setDefaultValue( String defaultValue )
	{
		this.defaultValue = defaultValue;
	}

	public void setFieldDisplayType( String fieldDisplayType )
	{
		this.fieldDisplayType = fieldDisplayType;
	}

	public void setFieldInternalId( String fieldInternalId )
	{
		this.fieldInternalId = fieldInternalId;
	}

	public void setFieldLabel( String fieldLabel )
	{
		this.fieldLabel = fieldLabel;
	}

	public void setFieldType( String fieldType )
	{
		this.fieldType = fieldType;
	}

	public void setMandatory( Boolean isMandatory )
	{
		this.isMandatory = isMandatory;
	}

	public void setMaxLength( Integer maxLength )
	{
		this.maxLength = maxLength;
	}

	public void setMaxValue( String maxValue )
	{
		this.maxValue = maxValue;
	}

	public void setMinValue( String minValue )
	{
		this.minValue = minValue;
	}

	@Override
	public String toString()
	{
		// Calls isEditable, so the printed Editable value is derived on each call rather than
		// stored.
		return "Custom Field : ID : " + getFieldInternalId() + ", Type : " + getFieldType() + ", Label : " + getFieldLabel() + ", Mandatory : " + isMandatory() + ", Editable : " + isEditable()
				+ ", Case : " + isAppliesToCase() + ", Contact : " + isAppliesToContact() + ", Customer : " + isAppliesToCustomer() + ", Opportunity : " + isAppliesToOpportunity() + ", Quote : "
				+ isAppliesToQuote();
	}
}
