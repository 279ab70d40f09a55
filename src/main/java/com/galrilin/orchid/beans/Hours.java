/*
 * A serializable holder that pairs a time span string with its unit, plus a separate float form of
 * the time that callers set themselves.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class Hours implements Serializable {

    private static final long serialVersionUID = 1L;
    private String timeSpan = null;
    private String unit = null;
    /**
     * Neither constructor sets this field, so it stays 0.0 until setTimeInFloat is called; nothing
     * in the class derives it from timeSpan.
     */
    private float timeInFloat;

    public Hours() {

    }

    public Hours(String timeSpan, String unit) {
        this.timeSpan = timeSpan;
        this.unit = unit;
    }

    public float getTimeInFloat() {
        return this.timeInFloat;
    }

    public String getTimeSpan() {
        return this.timeSpan;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setTimeInFloat(float timeInFloat) {
        this.timeInFloat = timeInFloat;
    }

    public void setTimeSpan(String timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
