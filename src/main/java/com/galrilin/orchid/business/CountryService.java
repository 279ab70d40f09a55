/*
 * Downloads the country and state lists as JSON and saves them to the local database, and offers
 * helpers that turn those lists into values for the UI. loadCountries streams the response into
 * parseCountriesJson, which builds a CountriesData with countries sorted by id and states grouped
 * by country. The static helpers turn CountriesData lists into parallel lists of names and ids,
 * filter states by country id and look up indexes. Lists built by these helpers share the input's
 * order, so an index found in one list points at the same entry in the other.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.CountriesData;
import com.galrilin.orchid.beans.CountriesData.NSCountry;
import com.galrilin.orchid.beans.CountriesData.NSState;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.utilities.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CountryService {

	/**
	 * Reads the whole stream into one string, then builds countries from "country_list" and states
	 * from "province_list". Returns null if the JSON cannot be parsed.
	 */
	private static CountriesData parseCountriesJson(InputStream _inputStream) {

		AppLog.debug("CountriesBAL", "Parsing Countries from JSON");
		InputStreamReader isr = new InputStreamReader(_inputStream);
		BufferedReader reader = new BufferedReader(isr);
		String json = "";
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped; JSON does not depend on whitespace between tokens.
				json += line;
			}
			reader.close();
		} catch (IOException e) {
			// After a read error the text read so far is still handed to the JSON parser.
			AppLog.error("CountriesBAL",
					"exception in creating json from stream: " + e.getMessage());
		}

		AppLog.debug("COUNRTY JSON: ", json);

		CountriesData countryData = null;
		try {
			JSONObject rootObject = new JSONObject(json);
			JSONObject countriesObject = rootObject
					.getJSONObject("country_list");
			countryData = new CountriesData();
			if (countriesObject != null) {
				Iterator<String> iter = countriesObject.keys();
				ArrayList<String> keys = new ArrayList<String>();
				while (iter.hasNext()) {
					String key = iter.next();
					keys.add(key);
				}
				// Countries are ordered by their id key, not by name.
				Collections.sort(keys);
				for (String key : keys) {
					String name = countriesObject.getString(key);
					CountriesData.NSCountry country = new CountriesData.NSCountry(
							key, name);
					countryData.addCountryData(country);
				}
			}

			JSONObject statesObject = rootObject.getJSONObject("province_list");
			if (statesObject != null) {
				Iterator<String> iter = statesObject.keys();
				while (iter.hasNext()) {
					String country = iter.next();
					JSONObject myStateObject = statesObject
							.getJSONObject(country);
					Iterator<String> iter2 = myStateObject.keys();
					ArrayList<String> states = new ArrayList<String>();
					while (iter2.hasNext()) {
						String c = iter2.next();
						states.add(c);
					}
					// A country's states are added together and sorted by state id, so they form
					// one contiguous run in the result. The order of the countries themselves
					// follows the key iterator.
					Collections.sort(states);
					for (String state_id : states) {
						String state_name = myStateObject.getString(state_id);
						CountriesData.NSState state = new CountriesData.NSState(
								state_id, state_name, country);
						countryData.addStateData(state);
					}
				}
			}
		} catch (JSONException e) {
			AppLog.error("CountriesBAL",
					"exception in parsing countries: " + e.getMessage());
			// Any JSON error discards everything parsed so far.
			return null;
		}
		return countryData;
	}

	/**
	 * Produces names in the same order as getCountryIds produces ids, so position i in one list
	 * matches position i in the other.
	 */
	public static ArrayList<String> getCountryNames(
			ArrayList<CountriesData.NSCountry> _countries) {
		if (_countries != null) {
			ArrayList<String> names = new ArrayList<String>();
			for (NSCountry country : _countries) {
				names.add(country.getCountryName());
			}

			return names;
		}

		return null;
	}

	public static ArrayList<CountriesData.NSState> filterStatesByCountry(
			ArrayList<CountriesData.NSState> _allStates, String _countryId) {
		if (_allStates != null) {
			ArrayList<CountriesData.NSState> _states = new ArrayList<CountriesData.NSState>();
			boolean found = false;
			// states of one country are contiguous, so stop after the first run
			for (NSState state : _allStates) {
				if (state.getCountry().equals(_countryId)) {
					found = true;
					_states.add(state);
				} else if (found) {
					break;
				}
			}

			return _states;
		}

		return null;
	}

	/**
	 * Returns the first position whose item equals value, or -1 when the list is null or has no
	 * match.
	 */
	public static int indexOfItem(ArrayList<String> items, String value) {
		if (items != null) {
			int len = items.size();
			for (int i = 0; i < len; i++) {
				if (items.get(i).equals(value)) {
					return i;
				}
			}
		}

		return -1;
	}

	public static ArrayList<String> getCountryIds(
			ArrayList<CountriesData.NSCountry> _countries) {
		if (_countries != null) {
			ArrayList<String> ids = new ArrayList<String>();
			for (NSCountry country : _countries) {
				ids.add(country.getCountryId());
			}

			return ids;
		}

		return null;
	}

	public static ArrayList<String> getStateNames(
			ArrayList<NSState> _statesByCountry) {
		if (_statesByCountry != null) {
			ArrayList<String> names = new ArrayList<String>();
			for (NSState state : _statesByCountry) {
				names.add(state.getStateName());
			}

			return names;
		}

		return null;
	}

	public static ArrayList<String> getStateIds(
			ArrayList<NSState> _statesByCountry) {
		if (_statesByCountry != null) {
			ArrayList<String> ids = new ArrayList<String>();
			for (NSState state : _statesByCountry) {
				ids.add(state.getStateId());
			}

			return ids;
		}

		return null;
	}

	/**
	 * Downloads the country list and replaces the local copy. It is synchronized so that
	 * concurrent calls on one instance do not interleave their database writes. The login is used
	 * only for the sync flags.
	 */
	public final synchronized void loadCountries(Login _login) {

		try {
			ArrayList<NameValuePair> _nvp = new ArrayList<NameValuePair>();
			_nvp.add(new BasicNameValuePair("action", "getCountryList"));

			String url = "https://service.example/live_3_4/index.php?";
			InputStream inputStream = ServerConnector.getInstance().requestStream(url, _nvp);
			CountriesData countriesData = parseCountriesJson(inputStream);

			if (countriesData != null) {
				DBAdapter dbAdapter = ApplicationStateData.getInstance()
						.getDbAdapter();
				// The sync flag is cleared before saving and set again only after saveCountries
				// returns, so an interrupted save leaves it false.
				dbAdapter.setCountryListSync(_login, false);
				dbAdapter.saveCountries(countriesData);
				dbAdapter.setCountryListSync(_login, true);
			}
		} catch (ConnectionException e) {
			AppLog.debug("CountryAsyncTask",
					"ServerException: " + e.getMessage());
		} catch (ServiceException e) {
			AppLog.debug("CountryAsyncTask",
					"NetsuiteException: " + e.getMessage());
		}
	}

}
