/*
 * Holds a task list and a single task; setTaskList replaces the starting empty list with the
 * reference given, which may itself be null.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Task results. The list starts empty rather than null, and the single task is null until it is
 * set.
 */
public class TasksParsedBean extends BaseParsedBean {
	private List<Task> taskList = new ArrayList<Task>();
	private Task task;

	public Task getTask() {
		return task;
	}

	public List<Task> getTaskList() {
		return taskList;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public void setTaskList(List<Task> taskList) {
		this.taskList = taskList;
	}
}
