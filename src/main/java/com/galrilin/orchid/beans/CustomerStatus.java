/*
 * Holds one customer status with id, name and stage strings. It exposes the name as its display
 * text through TextProvider.getText and through toString.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.activity.generic.TextProvider;

import java.io.Serializable;

public class CustomerStatus
		implements TextProvider, Serializable	{
	private static final long serialVersionUID = 1950783579065923451L;
	private String	internalId;
	private String	name;
	private String	stage;

	public CustomerStatus()	{

	}

	public CustomerStatus( String internalId, String name, String stage )	{
		this.internalId = internalId;
		this.name = name;
		this.stage = stage;
	}

	public String getInternalId()	{
		return internalId;
	}

	public String getName()	{
		return name;
	}

	public String getStage()	{
		return stage;
	}

	/**
	 * Delegates to getName, so getText and toString always give the same text, and both return
	 * null until a name is set.
	 */
	@Override
	public String getText()	{
		return getName();
	}

	public void setInternalId( String internalId )	{
		this.internalId = internalId;
	}

	public void setName( String name )	{
		this.name = name;
	}

	public void setStage( String stage )	{
		this.stage = stage;
	}

	@Override
	public String toString()	{
		return name;
	}
}
