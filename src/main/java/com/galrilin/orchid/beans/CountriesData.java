/*
 * Holds two lists, one of countries and one of states, where each entry is a small nested bean of
 * string fields. Both lists stay null until the first add call or a setter fills them, so callers
 * reading them through the getters must allow for null.
 */
package com.galrilin.orchid.beans;

import java.util.ArrayList;

public class CountriesData
{
	/**
	 * Null until addCountryData or setCountryList runs. The getter returns this same list object,
	 * so changes made through it reach this instance.
	 */
	private ArrayList<NSCountry> countryList;
	private ArrayList<NSState> stateList;

	public CountriesData()
	{

	}

	public void addCountryData( NSCountry country )
	{
		// Creates the list only on first use, so an instance that never receives a country keeps a
		// null list rather than an empty one.
		if( countryList == null )
		{
			countryList = new ArrayList<>();
		}
		countryList.add( country );
	}

	public void addStateData( NSState state )
	{
		if( stateList == null )
		{
			stateList = new ArrayList<>();
		}
		stateList.add( state );
	}

	public ArrayList<NSCountry> getCountryList()
	{
		return countryList;
	}

	public ArrayList<NSState> getStateList()
	{
		return stateList;
	}

	public void setCountryList( ArrayList<NSCountry> countryList )
	{
		this.countryList = countryList;
	}

	public void setStateList( ArrayList<NSState> stateList )
	{
		this.stateList = stateList;
	}

	public static class NSState
			{
		private String	stateId;
		private String	stateName;
		/**
		 * A plain string, not a link to an NSCountry, and nothing here checks it against any
		 * countryId in the country list.
		 */
		private String	country;

		public NSState()	{

		}

		public NSState( String stateId, String stateName, String country )	{
			this.stateId = stateId;
			this.stateName = stateName;
			this.country = country;
		}

		public String getCountry()	{
			return country;
		}

		public String getStateId()	{
			return stateId;
		}

		public String getStateName()	{
			return stateName;
		}

		public void setCountry( String country )	{
			this.country = country;
		}

		public void setStateId( String stateId )	{
			this.stateId = stateId;
		}

		public void setStateName( String stateName )	{
			this.stateName = stateName;
		}
			}

	public static class NSCountry
	{
		private String	countryId;
		private String	countryName;

		public NSCountry()	{

		}

		public NSCountry( String countryId, String countryName )	{
			this.countryId = countryId;
			this.countryName = countryName;
		}

		public String getCountryId()	{
			return countryId;
		}

		public String getCountryName()	{
			return countryName;
		}

		public void setCountryId( String countryId )	{
			this.countryId = countryId;
		}

		public void setCountryName( String countryName )	{
			this.countryName = countryName;
		}

	}
}
