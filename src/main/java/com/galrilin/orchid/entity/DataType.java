/*
 * Has one constant, CALENDAR; each constant is one tracked kind of data.
 */
package com.galrilin.orchid.entity;

/**
 * Kinds of data whose last change time ApplicationStateData records.
 */
public enum DataType {
	CALENDAR
}
