/*
 * Holds a case issue's internal id and display name; getText and toString both return the name,
 * which is null until setName runs because neither field has a default.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.activity.generic.TextProvider;

public class CaseIssue implements TextProvider {
    private String internalId;
    private String name;

    public String getInternalId() {
        return this.internalId;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getText() {
        return this.getName();
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }
}
