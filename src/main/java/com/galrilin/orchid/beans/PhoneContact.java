/*
 * Mutable row for a recipient picker, holding a name, an email and a checked state.
 */
package com.galrilin.orchid.beans;

/**
 * A contact offered as a mail recipient: name, email address and whether the user ticked it.
 */
public class PhoneContact {
	private String name;
	private String email;
	/**
	 * False until setSelected is called, so every contact starts unticked.
	 */
	private boolean selected;

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
