/*
 * Supplies a text string on request.
 */
package com.galrilin.orchid.activity.generic;

public interface TextProvider
{
	public String getText();
}
