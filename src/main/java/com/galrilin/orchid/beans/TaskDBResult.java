/*
 * Adapts a Task to CalendarDBResult, so calendar listings use its start date as the item date, its
 * title, its internal id turned into a string by TextHelper, and TASK as the type.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.TextHelper;

import java.util.Date;

public class TaskDBResult extends CalendarDBResult<Task> {
  @Override
  public Date getDate() {
    return getObject().getStartDate();
  }


  @Override
  public String getInternalId() {
    return TextHelper.toStringOrNull((Object) getObject().getInternalId());
  }

  @Override
  public String getTitle() {
    return getObject().getTitle();
  }

  @Override
  public CalendarItemType getType() {
    return CalendarDBResult.CalendarItemType.TASK;
  }
  public TaskDBResult(Task task) {
    super(task);
  }
}
