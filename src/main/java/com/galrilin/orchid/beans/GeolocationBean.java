/*
 * Holds a status string and a list of results, where each result wraps a list of
 * AddressComponentBean entries.
 */
package com.galrilin.orchid.beans;

import java.util.List;

public class GeolocationBean
{
	private String						status;

	private List<AddressComponents>		results;

	class FormattedAddress
	{
		public String	formatted_address;
	}

	/**
	 * The accessor pair is named result while the field is named results, so tools keyed on
	 * property names see "result".
	 */
	public List<AddressComponents> getResult()
	{
		return results;
	}

	public String getStatus()
	{
		return status;
	}

	public void setResult( List<AddressComponents> results )
	{
		this.results = results;
	}

	public void setStatus( String status )
	{
		this.status = status;
	}


	/**
	 * A non-static inner class, so each instance must be created from an enclosing
	 * GeolocationBean.
	 */
	public class AddressComponents
	{

		private List<AddressComponentBean>	address_components;

		public List<AddressComponentBean> getAddress_components()
		{
			return address_components;
		}

		public void setAddress_components( List<AddressComponentBean> address_components )
		{
			this.address_components = address_components;
		}

	}

}
