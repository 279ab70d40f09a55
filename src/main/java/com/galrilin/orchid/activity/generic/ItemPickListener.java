/*
 * Declares listener callbacks for a picked task result or a picked text string.
 */
package com.galrilin.orchid.activity.generic;

import com.galrilin.orchid.task.TaskResult;

public interface ItemPickListener
{
	public void onItemPicked(TaskResult item);
	public void onTextPicked(String item);
}
