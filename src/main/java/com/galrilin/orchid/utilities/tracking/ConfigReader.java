package com.galrilin.orchid.utilities.tracking;

//generic interface for reading configuration key/value pairs
/* package */interface ConfigReader {
	/**
	 * Returns defaultValue when the key is missing or its value does not parse as an int.
	 */
	int getInt(String key, int defaultValue);

	String getString(String key);

	boolean getBoolean(String key);
}
