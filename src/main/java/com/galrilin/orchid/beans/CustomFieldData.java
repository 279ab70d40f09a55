/*
 * Holds one value of a custom field on a record: the field id, data type, string value, a deletion
 * mark and an optional link to its CustomField definition. Equality and hashing use the id without
 * regard to case. Copying through clone or deepCopy moves only the id, type and value, and moves
 * the latter two only when the target lacks them.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class CustomFieldData implements Serializable, Cloneable
{
	private String		fieldDataType;
	private String		fieldInternalId;
	private boolean		markedForDeletion;
	private CustomField	parentField;
	private String		fieldValue;

	@Override
	public CustomFieldData clone()
	{
		return deepCopy( this, null );
	}

	public CustomFieldData deepCopy( CustomFieldData source )
	{
		return deepCopy( this, source );
	}

	/**
	 * Always overwrites the second argument's id, but keeps its existing data type and value,
	 * filling each from the first argument only when it is null. The deletion mark and parent
	 * field are never copied. Example: a target holding value "A", copied from one holding "B",
	 * keeps "A".
	 */
	public CustomFieldData deepCopy( CustomFieldData destination, CustomFieldData source )
	{
		if( source == null )
		{
			source = new CustomFieldData();
		}
		source.setFieldInternalId( destination.getFieldInternalId() );
		if( source.getFieldDataType() == null )
		{
			source.setFieldDataType( destination.getFieldDataType() );
		}
		if( source.getFieldValue() == null )
		{
			source.setFieldValue( destination.getFieldValue() );
		}
		return source;
	}

	@Override
	public boolean equals( Object obj )
	{
		// Throws if obj is another type or if this id is null. hashCode follows the same
		// case-insensitive id.
		return obj != null && this.getFieldInternalId().equalsIgnoreCase( ( (CustomFieldData)obj ).getFieldInternalId() );
	}

	@Override
	public int hashCode()
	{
		String id = this.getFieldInternalId();
		if( id == null )
		{
			return 0;
		}
		// Folds each character through upper then lower case, matching how equalsIgnoreCase
		// compares. Characters are combined with String.hashCode's multiplier of 31. For example,
		// "Ab" gives 31*97+98 = 3105, the same as "aB". A null id gives 0.
		int hash = 0;
		for( int i = 0; i < id.length(); i++ )
		{
			hash = 31 * hash + Character.toLowerCase( Character.toUpperCase( id.charAt( i ) ) );
		}
		return hash;
	}

	public String getFieldDataType()
	{
		return fieldDataType;
	}

	public String getFieldInternalId()
	{
		return fieldInternalId;
	}

	public String getFieldValue()
	{
		return fieldValue;
	}

	public CustomField getParentField()
	{
		return parentField;
	}

	public boolean isMarkedForDeletion()
	{
		return markedForDeletion;
	}

	public void setFieldDataType( String fieldDataType )
	{
		this.fieldDataType = fieldDataType;
	}

	public void setFieldInternalId( String fieldInternalId )
	{
		this.fieldInternalId = fieldInternalId;
	}

	public void setFieldValue( String fieldValue )
	{
		this.fieldValue = fieldValue;
	}

	public void setMarkedForDeletion( boolean markedForDeletion )
	{
		this.markedForDeletion = markedForDeletion;
	}

	public void setParentField( CustomField parentField )
	{
		this.parentField = parentField;
	}

	@Override
	public String toString()
	{
		return "Custom Field : ID: " + this.getFieldInternalId() + ", Value: " + this.getFieldValue() + ", Data Type: " + this.getFieldDataType() + ", Parent: " + this.getParentField();
	}
}
