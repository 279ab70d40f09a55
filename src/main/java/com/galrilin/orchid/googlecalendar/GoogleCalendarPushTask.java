/*
 * Pushes the app's stored calendar items (events, phone calls and tasks) into the signed-in user's
 * primary Google Calendar from a background network task. A run clears the OAuth session,
 * authorizes, fetches every primary-calendar event and keeps only those whose private extended
 * properties carry this app's application_id and the current user's id. Local items are paired
 * with those online events by internal_id and event_type: unmatched local items become ADD changes
 * and matched ones become EDIT changes. In a full sync, online events left without a local partner
 * are also passed to deletion, which only acts when the login's local_calendar_items flag was set.
 * The queued changes are drained by up to four SyncWorker threads that share the pendingChanges
 * queue and one TaskResult, while the background method polls a static counter until every worker
 * has finished.
 */
package com.galrilin.orchid.googlecalendar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarEventAttendee;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.PhoneCallContact;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.beans.TaskContact;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.CalendarEvents;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.OAuthManager;
import com.galrilin.orchid.utilities.TextHelper;
import com.google.api.calendar.v3.model.Event;
import com.google.api.calendar.v3.model.EventAttendee;
import com.google.api.calendar.v3.model.EventDateTime;
import com.google.api.calendar.v3.model.EventReminder;
import com.google.api.calendar.v3.model.Events;
import com.google.api.client.util.DateTime;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * Pushes application calendar data (events, phone calls and tasks) to the
 * primary Google Calendar.
 * </p>
 *
 * @param <T> Context
 */
public final class GoogleCalendarPushTask<T extends Context> extends NetworkTask<T> {

    /**
     * Handler created when the context is an activity;
     * it is passed on to the Google calendar calls.
     */
    private Handler activityHandler;

    /**
     * Flag read for the current login under "local_calendar_items".
     * Online events are only deleted when it is set.
     */
    private boolean useLocalItems = false;

    /**
     * List of Local items to be used for this task
     */
    private List<CalendarDBResult<?>> localItems = null;

    /**
     * Queue of pending changes to be performed by sync operation.
     */
    private BlockingQueue<PendingChange> pendingChanges = new LinkedBlockingQueue<PendingChange>();

    /**
     * Full-sync constructor: the null item list makes runInBackground load every stored calendar
     * item for the current login and compare it against the online events.
     */
    private GoogleCalendarPushTask(T context,
                                   boolean showDialog,
                                   boolean finishOnClose
    ) {
        this(context, showDialog, finishOnClose, null);
    }

    private GoogleCalendarPushTask(T context,
                                   boolean showDialog,
                                   boolean finishOnClose,
                                   List<CalendarDBResult<?>> itemsList
    ) {
        super(context, showDialog, finishOnClose, "Google Calendar Push", "Google Calendar Push");

        // Read once at construction, using the login current at that moment; deleteOnlineEvent
        // consults only this stored value, so online events are removed only when the database
        // reports a sync under the "local_calendar_items" key for that login.
        this.useLocalItems = ApplicationStateData.getInstance().getDbAdapter().
                                        hasSynced(ApplicationStateData.getInstance().getLogin(),
                                        "local_calendar_items");
        // Null selects the full-sync path; any non-null list, even an empty one, selects the item
        // push path, which queues only ADD and EDIT changes and never removes online events.
        this.localItems = itemsList;

        // Once the task reports isCancelled(), runInBackground skips its remaining stages and its
        // wait loop empties the pending queue so the workers stop after their current change.
        super.enableCancel("Are you sure you want to cancel Google Calendar push?");
    }

    /**
     * Performs push on specified local items.
     * @param context Application context
     * @param localItems List of local items to be used for sync.
     * @param <T> Context
     * @return Reference to Task instance
     */
    public static <T extends Context> GoogleCalendarPushTask<T> forItems(T context,
                                                                         List<CalendarDBResult<?>> localItems){
        // A null callback leaves the listener unset; the task is already started when it is
        // returned.
        return forItemsWithCallback(context, localItems, null);
    }

    /**
     * Performs push on specified local items.
     * This adds TaskListener callback for notifying caller when performing activity on task.
     * @param context Application context
     * @param localItems List of local items to be used for sync.
     * @param callback Handler for receiving task completion event.
     * @param <T> Context
     * @return Reference to Task instance
     */
    public static <T extends Context> GoogleCalendarPushTask<T> forItemsWithCallback(T context,
                                                                                     List<CalendarDBResult<?>> localItems,
                                                                                     BaseTask.TaskListener<T> callback){
        // Item pushes always show the progress dialog and allow the calling activity to close when
        // the task returns.
        GoogleCalendarPushTask<T> task = new GoogleCalendarPushTask<T>(context, true, true, localItems);
        // The listener is attached before start() so it is in place before the task begins
        // running.
        if(callback != null){
            task.setListener(callback);
        }
        task.start();
        return task;
    }

    /**
     * Performs sync operation on all local calendar data.
     *
     * @param context Context for running push task.
     * @param showDialog Flag for whether dialog is shown during task execution
     * @param finishOnClose true implies we can close calling activity when this task returns
     *
     * @param <T> Context.
     * @return Reference to the task instance.
     */
    public static <T extends Context> GoogleCalendarPushTask<T> forSync(T context,
                                                                        boolean showDialog,
                                                                        boolean finishOnClose) {
        // This path passes no item list, so runInBackground performs the full comparison against
        // every stored calendar item and may delete online events that have no local partner.
        GoogleCalendarPushTask<T> task = new GoogleCalendarPushTask<T>(context, showDialog, finishOnClose);
        task.start();
        return task;
    }

    /**
     * Fills a Google Event from a local calendar event, writing into ev when it is an online event
     * being edited, so fields not set here keep their online values, or into a new Event when ev
     * is null. It returns null when no login is present, and both the add and edit paths then send
     * nothing. The private properties written here are what runInBackground filters on and what
     * queueChanges and the edit check read back on the next push.
     */
    private static Event mapCalendarEvent(CalendarEvent e, Event ev) {
        AppLog.debug("GoogleCalendarPushTask","mapCalendarEvent:" + e.getTitle());
        EventDateTime start = new EventDateTime();
        EventDateTime end = new EventDateTime();

        // Timed items are sent as UTC instants. All-day items use only the start date: the end is
        // the following day, e.g. a start on the last day of a month gives an end on the first of
        // the next month because Calendar.add rolls the month over; both the formatter and
        // Calendar use the device's default time zone.
        if (e.isTimedEvent()) {
            //DateTime: Regular events
            //All timestamps are formatted in UTC
            DateTime dtStart = new DateTime(e.getStartDate(), TimeZone.getTimeZone("UTC"));
            DateTime dtEnd = new DateTime(e.getEndDate(), TimeZone.getTimeZone("UTC"));
            start.setDateTime(dtStart).setTimeZone("UTC");
            end.setDateTime(dtEnd).setTimeZone("UTC");
        } else {
            //Date: All day events, the end date is exclusive (the day after the start)
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            start.setDate(sdf.format(e.getStartDate()));

            // The all-day end is derived from the start alone, so getEndDate is not consulted for
            // all-day items.
            Calendar c = Calendar.getInstance();
            c.setTime(e.getStartDate());
            c.add(Calendar.DAY_OF_MONTH, 1);
            end.setDate(sdf.format(c.getTime()));
        }
        if (ev == null) {
            ev = new Event();
        }
        // HTML entities in the stored text are decoded before sending so the calendar shows plain
        // characters rather than entity codes.
        ev.setSummary(TextHelper.decodeHtmlEntities(e.getTitle()));
        ev.setDescription(TextHelper.decodeHtmlEntities(e.getDescription()));
        // A null location is sent as an empty string, which on an edited event replaces whatever
        // location it had online.
        if (e.getLocation() != null) {
            ev.setLocation(TextHelper.decodeHtmlEntities(e.getLocation()));
        } else {
            ev.setLocation("");
        }
        ev.setStart(start);
        ev.setEnd(end);

        // A new Organizer holding only a display name replaces the organizer the event carried.
        Event.Organizer o = new Event.Organizer();
        o.setDisplayName(e.getOrganizer());
        ev.setOrganizer(o);

        //extendedProperties
        Login login = ApplicationStateData.getInstance().getLogin();
        // Without a login nothing further is mapped and the method returns null, so neither a
        // create nor an update is sent for this item.
        if (login != null) {
            Map<String, String> map = new HashMap<String, String>();
            // application_id and user_id form the tag runInBackground uses to pick this app's
            // events for the current user; internal_id and event_type let queueChanges pair them
            // with local items, and lastModifiedDate is the value the edit path compares to skip
            // unchanged items.
            map.put("application_id", "NSDROID");
            map.put("user_id", "" + login.getInternalId());
            map.put("role_id", "" + login.getUserRoleInternalId());
            map.put("internal_id", e.getInternalId());
            map.put("lastModifiedDate", DateUtils.formatIsoDateTime(e.getLastModifiedDate()));
            map.put("event_type", CalendarDBResult.CalendarItemType.EVENT.name());

            Event.ExtendedProperties extProps = new Event.ExtendedProperties();
            extProps.setPrivate(map);
            ev.setExtendedProperties(extProps);

            // Each local attendee becomes one Google attendee, and the new list replaces the
            // online attendee list as a whole.
            List<CalendarEventAttendee> attendees = e.getAttendeeList();
            List<EventAttendee> list = new ArrayList<EventAttendee>();
            for(CalendarEventAttendee eAttendee : attendees) {
                EventAttendee attendee = new EventAttendee();
                attendee.setDisplayName(eAttendee.getName());
                // Attendance "_required" marks the attendee mandatory and any other non-null value
                // marks them optional; a null attendance leaves the optional flag unset.
                if (eAttendee.getAttendance() != null) {
                    if (eAttendee.getAttendance().equals("_required")) {
                        attendee.setOptional(false);
                    } else {
                        attendee.setOptional(true);
                    }
                }
                // Local response codes map onto the calendar's response states; any value other
                // than the three recognised codes is sent as declined, and a null response leaves
                // the status unset.
                if (eAttendee.getResponse() != null) {
                    if (eAttendee.getResponse().equals("_accepted")) {
                        attendee.setResponseStatus("accepted");
                    } else if (eAttendee.getResponse().equals("_tentative")) {
                        attendee.setResponseStatus("tentative");
                    } else if (eAttendee.getResponse().equals("_noResponse")) {
                        attendee.setResponseStatus("needsAction");
                    } else {
                        attendee.setResponseStatus("declined");
                    }
                }
                attendee.setEmail(eAttendee.getEmail());
                list.add(attendee);
            }
            ev.setAttendees(list);

            //setRecurrence rule
            if (!e.getFrequency().equalsIgnoreCase("_none")) {
                // For a recurring series the series start is formatted like the event start, as a
                // UTC instant or a yyyy-MM-dd date, but the choice here follows isAllDayEvent
                // rather than isTimedEvent.
                EventDateTime seriesStart = new EventDateTime();
                if (!e.isAllDayEvent()) {
                    DateTime dtStart = new DateTime(e.getSeriesStartDate(), TimeZone.getTimeZone("UTC"));
                    seriesStart.setDateTime(dtStart).setTimeZone("UTC");
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    seriesStart.setDate(sdf.format(e.getSeriesStartDate()));
                }

                // The rule from createRecurrenceRule becomes the event's only recurrence entry,
                // and the series start is recorded as the original start time alongside it.
                String rule = createRecurrenceRule(e);
                if (rule != null) {
                    List<String> rules = new ArrayList<String>();
                    rules.add(rule);
                    ev.setRecurrence(rules);
                    ev.setOriginalStartTime(seriesStart);
                }
            }

            //"confirmed", "tentative", "cancelled"
            String status = e.getStatus();
            // Status codes are matched ignoring case; any unrecognised value is sent as confirmed.
            if (status.equalsIgnoreCase("_confirmed")) {
                ev.setStatus("confirmed");
            } else if (status.equalsIgnoreCase("_tentative")) {
                ev.setStatus("tentative");
            } else if (status.equalsIgnoreCase("_canceled")) {
                // Because this match ignores case, a value such as "_CANCELED" passes addEvent's
                // exact "_canceled" check but is still held back there by its check on the mapped
                // "cancelled" status.
                ev.setStatus("cancelled");
            } else {
                ev.setStatus("confirmed");
            }

            //setVisibility: does work similar to access level public/private
            //"default", "public", "private", "confidential"
            String accessLevel = e.getAccessLevel();
            // A null access level leaves the visibility as it was; "_public" and "_private" map
            // directly and every other value is sent as confidential.
            if(null!=accessLevel) {
                if (accessLevel.equals("_public")) {
                    ev.setVisibility("public");
                } else if (accessLevel.equals("_private")) {
                    ev.setVisibility("private");
                } else {
                    ev.setVisibility("confidential");
                }
            }

            //Reminder
            //setOverrides (reminder)
            int minutes = -1;
            // The offset code has its first character skipped and its digits read up to the unit
            // word: "_15minutes" gives 15, "_2hours" gives 2 * 60 = 120, "_3days" gives 3 * 1440 =
            // 4320 and "_1week" gives 7 * 24 * 60 = 10080 minutes. A code naming none of these
            // units leaves minutes at -1, and non-numeric digits make Integer.parseInt throw a
            // NumberFormatException that this method does not catch.
            String reminderMinutes = e.getReminderMinutes();
            String method = "_none";
            if (reminderMinutes != null && !reminderMinutes.equals("_none")) {
                if (reminderMinutes.contains("minute")) {
                    minutes = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("minute")));
                } else if (reminderMinutes.contains("hour")) {
                    int hours = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("hour")));
                    minutes = hours * 60;
                } else if (reminderMinutes.contains("day")) {
                    int days = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("day")));
                    minutes = days * 24 * 60;
                } else if (reminderMinutes.contains("week")) {
                    int weeks = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("week")));
                    minutes = weeks * 7 * 24 * 60;
                }
            }

            // Only "_popupWindow" and "_eMail" select a delivery method; any other type leaves
            // method at the "_none" marker.
            String reminderType = e.getReminderType();
            if (reminderType == null || reminderType.equals("_none")) {
                method = "_none";
            } else if (reminderType.equals("_popupWindow")) {
                method = "popup";
            } else if (reminderType.equals("_eMail")) {
                method = "email";
            }
            //if no reminder then don't set reminder
            boolean noRem = method.equals("_none");
            boolean min = minutes < 0;
            // For example, a "_popupWindow" type with a "_none" offset yields one popup override
            // at 0 minutes, "_none" with "_1day" yields a popup at 1440 minutes, and "_none" for
            // both leaves any reminders already on an edited event untouched.
            if (!noRem || !min) {
                EventReminder r = new EventReminder();
                //a missing method falls back to popup, missing minutes to 0
                if (!noRem) {
                    r.setMethod(method);
                } else {
                    r.setMethod("popup");
                }
                if (!min) {
                    r.setMinutes(minutes);
                } else {
                    r.setMinutes(0);
                }
                List<EventReminder> list1 = new ArrayList<>();
                list1.add(r);
                Event.Reminders reminderData = new Event.Reminders();
                // Turning off the calendar's default reminders makes the single override the
                // event's only reminder.
                reminderData.setUseDefault(false);
                reminderData.setOverrides(list1);
                ev.setReminders(reminderData);
                AppLog.debug("GoogleCalendarPushTask","Reminder: " + ev.getReminders().toPrettyString());
            }
        } else {
            ev = null;
        }
        return ev;
    }

    /**
     * Maps a local phone call onto a Google Event with the same date, reminder and login rules as
     * mapCalendarEvent, including returning null without a login. It differs in that the title is
     * prefixed, the assignee and owner become organizer and creator, company, contact and phone
     * are stored in the private properties, attendees carry a company name and email, no
     * recurrence is set, every status is sent as confirmed, visibility is only private or public,
     * and a fixed colorId is applied.
     */
    private static Event mapPhoneCall(PhoneCall phoneCall, Event ev) {
        AppLog.debug("GoogleCalendarPushTask","mapPhoneCall:" + phoneCall.getTitle());
        EventDateTime start = new EventDateTime();
        EventDateTime end = new EventDateTime();

        // Timed calls are sent as UTC instants; otherwise the call becomes an all-day entry ending
        // the day after its start, with the local end date not consulted.
        if (phoneCall.isTimedEvent()) {
            //DateTime: Regular events
            //All timestamps are formatted in UTC
            DateTime dtStart = new DateTime(phoneCall.getStartDate(), TimeZone.getTimeZone("UTC"));
            DateTime dtEnd = new DateTime(phoneCall.getEndDate(), TimeZone.getTimeZone("UTC"));
            start.setDateTime(dtStart).setTimeZone("UTC");
            end.setDateTime(dtEnd).setTimeZone("UTC");
        } else {
            //Date: All day events
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            start.setDate(sdf.format(phoneCall.getStartDate()));

            Calendar c = Calendar.getInstance();
            c.setTime(phoneCall.getStartDate());
            c.add(Calendar.DAY_OF_MONTH, 1);
            end.setDate(sdf.format(c.getTime()));
        }
        if (ev == null) {
            ev = new Event();
        }
        //Title is prefixed with "Phone Call: "
        ev.setSummary("Phone Call: " + TextHelper.decodeHtmlEntities(phoneCall.getTitle()));
        ev.setDescription(TextHelper.decodeHtmlEntities(phoneCall.getMessage()));

        ev.setStart(start);
        ev.setEnd(end);

        //Organizer
        Event.Organizer o = new Event.Organizer();
        o.setDisplayName(phoneCall.getAssigned());
        ev.setOrganizer(o);

        //Creator
        Event.Creator c = new Event.Creator();
        c.setDisplayName(phoneCall.getOwner());
        ev.setCreator(c);

        //extendedProperties
        Login login = ApplicationStateData.getInstance().getLogin();
        if (login != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("application_id", "NSDROID");
            map.put("user_id", "" + login.getInternalId());
            map.put("role_id", "" + login.getUserRoleInternalId());
            map.put("lastModifiedDate", DateUtils.formatIsoDateTime(phoneCall.getLastModifiedDate()));
            // internal_id is stored as the text form of the call's id, which queueChanges compares
            // against the local item's id on the next push.
            map.put("internal_id", phoneCall.getInternalId().toString());
            map.put("event_type", CalendarDBResult.CalendarItemType.PHONE_CALL.name());
            //for specific phone call data
            map.put("company", phoneCall.getCompany());
            map.put("contact", phoneCall.getContact());
            map.put("phone", phoneCall.getPhone());

            Event.ExtendedProperties extProps = new Event.ExtendedProperties();
            extProps.setPrivate(map);
            ev.setExtendedProperties(extProps);

            List<PhoneCallContact> contacts = phoneCall.getContactList();
            List<EventAttendee> list = new ArrayList<EventAttendee>();
            // Attendees are built from the call's contact list, using each contact's company as
            // the display name alongside its email.
            for(PhoneCallContact contact : contacts) {
                EventAttendee attendee = new EventAttendee();
                attendee.setDisplayName(contact.getCompany());
                attendee.setEmail(contact.getEmail());
                list.add(attendee);
            }
            ev.setAttendees(list);

            //no recurrence rule for phone calls

            //"confirmed", "tentative", "cancelled"
            String status = phoneCall.getStatus();
            // All three branches send confirmed, so the local scheduled or completed state is not
            // reflected in the online status.
            if (status.equalsIgnoreCase("_scheduled")) {
                ev.setStatus("confirmed");
            } else if (status.equalsIgnoreCase("_completed")) {
                ev.setStatus("confirmed");
            } else {
                ev.setStatus("confirmed");
            }

            //setVisibility: does work similar to access level public/private
            //"default", "public", "private", "confidential"
            if (phoneCall.isAccessLevel()) {
                ev.setVisibility("private");
            } else {
                ev.setVisibility("public");
            }

            //Reminder
            //setOverrides (reminder)
            int minutes = -1;
            // The offset is parsed exactly as in mapCalendarEvent, so "_2hours" becomes 120
            // minutes and an unrecognised unit leaves -1.
            String reminderMinutes = phoneCall.getReminderMinutes();

            String method = "_none";
            if (reminderMinutes != null && !reminderMinutes.equals("_none")) {
                if (reminderMinutes.contains("minute")) {
                    minutes = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("minute")));
                } else if (reminderMinutes.contains("hour")) {
                    int hours = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("hour")));
                    minutes = hours * 60;
                } else if (reminderMinutes.contains("day")) {
                    int days = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("day")));
                    minutes = days * 24 * 60;
                } else if (reminderMinutes.contains("week")) {
                    int weeks = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("week")));
                    minutes = weeks * 7 * 24 * 60;
                }
            }

            String reminderType = phoneCall.getReminderType();
            if (reminderType == null || reminderType.equals("_none")) {
                method = "_none";
            } else if (reminderType.equals("_popupWindow")) {
                method = "popup";
            } else if (reminderType.equals("_eMail")) {
                method = "email";
            }

            //if no reminder then don't set reminder
            boolean noRem = method.equals("_none");
            boolean min = minutes < 0;
            if (!noRem || !min) {
                EventReminder r = new EventReminder();
                //a missing method falls back to popup, missing minutes to 0
                if (!noRem) {
                    r.setMethod(method);
                } else {
                    r.setMethod("popup");
                }
                if (!min) {
                    r.setMinutes(minutes);
                } else {
                    r.setMinutes(0);
                }
                List<EventReminder> list1 = new ArrayList<>();
                list1.add(r);
                Event.Reminders reminderData = new Event.Reminders();
                reminderData.setUseDefault(false);
                reminderData.setOverrides(list1);
                ev.setReminders(reminderData);
                AppLog.debug("GoogleCalendarPushTask","Reminder: " + ev.getReminders().toPrettyString());
            }
            // A fixed colorId marks pushed phone calls; tasks receive a different value and
            // calendar events none, and on an edited event this replaces any colour chosen online.
            ev.setColorId("5");
        } else {
            ev = null;
        }

        return ev;
    }

    /**
     * Maps a local task onto a Google Event like mapPhoneCall does, except that attendees carry
     * only the contact's company name, no phone is stored, a different colorId is used and status
     * follows the task state. A status outside the three handled codes leaves the event's status
     * as it was: null on a new event, so addTask then sends nothing, or the existing online status
     * on an edit. It returns null when no login is present.
     */
    private static Event mapTask(Task task, Event ev) {
        AppLog.debug("GoogleCalendarPushTask","mapTask:" + task.getTitle());
        EventDateTime start = new EventDateTime();
        EventDateTime end = new EventDateTime();

        if (task.isTimedEvent()) {
            //DateTime: Regular events
            //All timestamps are formatted in UTC
            DateTime dtStart = new DateTime(task.getStartDate(), TimeZone.getTimeZone("UTC"));
            DateTime dtEnd = new DateTime(task.getEndDate(), TimeZone.getTimeZone("UTC"));
            start.setDateTime(dtStart).setTimeZone("UTC");
            end.setDateTime(dtEnd).setTimeZone("UTC");
        } else {
            //Date: All day events
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            start.setDate(sdf.format(task.getStartDate()));

            Calendar c = Calendar.getInstance();
            c.setTime(task.getStartDate());
            c.add(Calendar.DAY_OF_MONTH, 1);
            end.setDate(sdf.format(c.getTime()));
        }
        if (ev == null) {
            ev = new Event();
        }
        //Title is prefixed with "Task: "
        ev.setSummary("Task: " + TextHelper.decodeHtmlEntities(task.getTitle()));
        ev.setDescription(TextHelper.decodeHtmlEntities(task.getMessage()));

        ev.setStart(start);
        ev.setEnd(end);

        //Organizer
        Event.Organizer o = new Event.Organizer();
        o.setDisplayName(task.getAssigned());
        ev.setOrganizer(o);

        //Creator
        Event.Creator c = new Event.Creator();
        c.setDisplayName(task.getOwner());
        ev.setCreator(c);

        //extendedProperties
        Login login = ApplicationStateData.getInstance().getLogin();
        if (login != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("application_id", "NSDROID");
            map.put("user_id", "" + login.getInternalId());
            map.put("role_id", "" + login.getUserRoleInternalId());
            map.put("lastModifiedDate", DateUtils.formatIsoDateTime(task.getLastModifiedDate()));
            map.put("internal_id", task.getInternalId().toString());
            map.put("event_type", CalendarDBResult.CalendarItemType.TASK.name());
            //for specific task data
            map.put("company", task.getCompany());
            map.put("contact", task.getContact());

            Event.ExtendedProperties extProps = new Event.ExtendedProperties();
            extProps.setPrivate(map);
            ev.setExtendedProperties(extProps);

            List<TaskContact> contacts = task.getContactList();
            List<EventAttendee> list = new ArrayList<EventAttendee>();
            for(TaskContact contact : contacts) {
                EventAttendee attendee = new EventAttendee();
                attendee.setDisplayName(contact.getCompany());
                list.add(attendee);
            }
            ev.setAttendees(list);

            //no recurrence rule for tasks

            String status = task.getStatus();
            // Completed and in-progress tasks are sent as confirmed and not-started ones as
            // tentative; matching ignores case.
            if (status.equalsIgnoreCase("_completed")) {
                ev.setStatus("confirmed");
            } else if (status.equalsIgnoreCase("_notStarted")) {
                ev.setStatus("tentative");
            } else if (status.equalsIgnoreCase("_inProgress")) {
                ev.setStatus("confirmed");
            }

            //setVisibility: does work similar to access level public/private
            //"default", "public", "private", "confidential"
            if (task.isAccessLevel()) {
                ev.setVisibility("private");
            } else {
                ev.setVisibility("public");
            }

            //Reminder
            //setOverrides (reminder)
            int minutes = -1;
            String reminderMinutes = task.getReminderMinutes();

            String method = "_none";
            if (reminderMinutes != null && !reminderMinutes.equals("_none")) {
                if (reminderMinutes.contains("minute")) {
                    minutes = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("minute")));
                } else if (reminderMinutes.contains("hour")) {
                    int hours = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("hour")));
                    minutes = hours * 60;
                } else if (reminderMinutes.contains("day")) {
                    int days = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("day")));
                    minutes = days * 24 * 60;
                } else if (reminderMinutes.contains("week")) {
                    int weeks = Integer.parseInt(reminderMinutes.substring(1, reminderMinutes.indexOf("week")));
                    minutes = weeks * 7 * 24 * 60;
                }
            }

            String reminderType = task.getReminderType();
            if (reminderType == null || reminderType.equals("_none")) {
                method = "_none";
            } else if (reminderType.equals("_popupWindow")) {
                method = "popup";
            } else if (reminderType.equals("_eMail")) {
                method = "email";
            }

            //if no reminder then don't set reminder
            boolean noRem = method.equals("_none");
            boolean min = minutes < 0;
            if (!noRem || !min) {
                EventReminder r = new EventReminder();
                //a missing method falls back to popup, missing minutes to 0
                if (!noRem) {
                    r.setMethod(method);
                } else {
                    r.setMethod("popup");
                }
                if (!min) {
                    r.setMinutes(minutes);
                } else {
                    r.setMinutes(0);
                }
                List<EventReminder> list1 = new ArrayList<>();
                list1.add(r);
                Event.Reminders reminderData = new Event.Reminders();
                reminderData.setUseDefault(false);
                reminderData.setOverrides(list1);
                ev.setReminders(reminderData);
                AppLog.debug("GoogleCalendarPushTask","Reminder: " + ev.getReminders().toPrettyString());
            }
            // This colorId value sets pushed tasks apart from phone calls, which use a different
            // value, and overwrites any colour chosen online on an edit.
            ev.setColorId("3");
        } else {
            ev = null;
        }

        return ev;
    }

    /**
     * Creates one new event in the primary calendar. An item whose raw status equals "_canceled"
     * is skipped before mapping, and a mapped event is sent only when it has a status other than
     * cancelled, so a null mapping (no login) or a case-variant canceled status also sends
     * nothing.
     */
    private void addEvent(CalendarEvent calEvent) throws CalendarEvents.CalendarException {
        if (calEvent.getStatus().equals("_canceled")) {  //don't publish canceled events

        } else {
            Event ev = mapCalendarEvent(calEvent, null);
            if (ev != null && ev.getStatus() != null && !ev.getStatus().equals("cancelled")) {
                publishMessage("Adding Event: " + calEvent.getTitle());
                // activityHandler is null when the task was started from a non-activity context; a
                // null response only skips the log entry, and failures surface as the declared
                // exception to the caller.
                Event ev2 = CalendarEvents.createEvent(ev, "primary", getContext(), activityHandler);
                if (ev2 != null) {
                    AppLog.info("GoogleCalendarPushTask", "Add Event Response: " + calEvent.getTitle() + ": " + ev2.toPrettyString());
                }
            }
        }
    }

    /**
     * Same gating as addEvent; since mapPhoneCall always sets confirmed, the mapped-status check
     * only filters out the no-login case.
     */
    private void addPhoneCall(PhoneCall phoneCall) throws CalendarEvents.CalendarException {
        if (phoneCall.getStatus().equals("_canceled")) {  //don't publish canceled phone calls
        } else {
            Event ev = mapPhoneCall(phoneCall, null);
            if (ev != null && ev.getStatus() != null && !ev.getStatus().equals("cancelled")) {
                publishMessage("Adding Phone Call: " + phoneCall.getTitle());
                Event ev2 = CalendarEvents.createEvent(ev, "primary", getContext(), activityHandler);
                if (ev2 != null) {
                    AppLog.info("GoogleCalendarPushTask", "add phone call response: " + phoneCall.getTitle() + ": " + ev2.toPrettyString());
                }
            }
        }
    }

    /**
     * Same gating as addEvent; here the status check also drops tasks whose status matches none of
     * mapTask's codes, because a new event's status then stays null.
     */
    private void addTask(Task task) throws CalendarEvents.CalendarException {
        if (task.getStatus().equals("_canceled")) {  //don't publish canceled tasks
        } else {
            Event ev = mapTask(task, null);
            if (ev != null && ev.getStatus() != null && !ev.getStatus().equals("cancelled")) {
                publishMessage("Adding Task " + task.getTitle());
                Event ev2 = CalendarEvents.createEvent(ev, "primary", getContext(), activityHandler);
                if (ev2 != null) {
                    AppLog.info("GoogleCalendarPushTask", "add task response: " + task.getTitle() + ": " + ev2.toPrettyString());
                }
            }
        }
    }

    /**
     * Removes one online event from the primary calendar only when useLocalItems was true at
     * construction; otherwise it returns without any call, which makes both the full-sync cleanup
     * and any DELETE change do nothing.
     */
    private void deleteOnlineEvent(Event onlineEvent) throws CalendarEvents.CalendarException {
        if (useLocalItems) {
            publishMessage("Deleting Event: " + onlineEvent.getSummary());
            if (CalendarEvents.deleteEvent(onlineEvent, "primary", getContext(), activityHandler) != null) {
                AppLog.debug("GoogleCalendarPushTask","Event Deleted: " + onlineEvent.getSummary());
            }
        }
    }

    /**
     * Adds the entire local events to online calendar
     *
     * @param localEvents list of local calendar items, may be null
     * @throws CalendarEvents.CalendarException
     */
    private void addAllEvents(List<CalendarDBResult<?>> localEvents) throws CalendarEvents.CalendarException {
        AppLog.debug("GoogleCalendarPushTask","addEventsToOnlineCalendar");
        if (localEvents == null || localEvents.size() == 0) {
            AppLog.debug("GoogleCalendarPushTask","no events to add, returning");
            return;
        }
        // Items are pushed one at a time on the background thread without the worker queue, a type
        // not listed is ignored, and the first exception from an add propagates and stops the
        // remaining adds.
        for(CalendarDBResult<?> localEvent : localEvents) {
            switch (localEvent.getType()) {
                case EVENT:
                    addEvent((CalendarEvent)localEvent.getObject());
                    break;
                case PHONE_CALL:
                    addPhoneCall((PhoneCall)localEvent.getObject());
                    break;
                case TASK:
                    addTask((Task)localEvent.getObject());
                    break;
            }
        }
    }

    /**
     * Pairs each local item with at most one online event and queues the outcome for the workers;
     * deletions are not queued but performed here directly. With fromLogout true, as the item push
     * path passes, online events without a local partner are left alone.
     */
    private void queueChanges(List<CalendarDBResult<?>> localEvents,
                                List<Event> onlineEvents,
                                boolean fromLogout) throws CalendarEvents.CalendarException {
        AppLog.debug("GoogleCalendarPushTask","comparing Events");

        publishMessage("Processing Events...");

        List<Event> accumulation = new ArrayList<>();
        accumulation.addAll(onlineEvents); //online events left here have no local counterpart
        for(CalendarDBResult<?> localEvent : localEvents) {
            boolean found = false;
            // The scan stops at the first match, so if two online events share one local item's id
            // and type, only the first is edited and the others stay in accumulation, to be
            // deleted in a full sync.
            for(Event onlineEvent : onlineEvents) {
                // Every online event reaching here passed runInBackground's filter, so its private
                // property map is present.
                String internalId = (String)onlineEvent.getExtendedProperties().getPrivate().get("internal_id");
                String typeExtended = (String)onlineEvent.getExtendedProperties().getPrivate().get("event_type");

                // internal id must match; a missing event_type matches any local item type
                if (internalId.equals(localEvent.getInternalId())
                   && (typeExtended==null || (typeExtended!=null && typeExtended.equalsIgnoreCase(localEvent.getType().name())))) {
                    // pendingChanges is the queue later drained by the workers; an EDIT change
                    // carries the online event itself, which the worker fills in place and sends
                    // back through updateEvent.
                    pendingChanges.add(new PendingChange(localEvent, onlineEvent, PendingChange.ChangeType.EDIT));
                    accumulation.remove(onlineEvent);
                    found = true;
                    break;
                }
            }

            // if not found online, then add event online
            if (!found) {
                // An ADD change has no online event attached, so the worker creates a new event
                // for it.
                pendingChanges.add(new PendingChange(localEvent, PendingChange.ChangeType.ADD));
            }
        }

        // Deletion runs synchronously here, before any worker thread starts, and each delete is
        // still subject to the useLocalItems check.
        if(!fromLogout) {
            deleteEventsFromOnlineCalendar(accumulation);
        }
    }

    /**
     * Reports whether the local modification time differs from the one stored online. Only an
     * exact match of the parsed stored time with src returns false; an unparsable stored value or
     * a null src throws inside the try, is logged, and leaves true, so the item is updated rather
     * than skipped.
     */
    private static boolean isEventModified(String lastModified, java.util.Date src) {
        boolean ret = true;
        try {
            java.util.Date dest = DateUtils.parseIsoDateTime(lastModified);
            if (src.compareTo(dest) == 0) {
                ret = false;
            }
        } catch (Exception e) {
            AppLog.error("GoogleCalendarPushTask","Exception in isEventModified:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Builds one RRULE line from the event's frequency, interval, end date and day settings,
     * returning null only for "_none". For example, frequency "_week" with period 2, an end date
     * and a day mask of "_monday" and "_wednesday" produces
     * RRULE:FREQ=WEEKLY;INTERVAL=2;UNTIL=<UTC stamp>;BYDAY=MO,WE. A frequency outside the four
     * codes leaves FREQ empty.
     */
    private static String createRecurrenceRule(CalendarEvent event) {
        String recurrenceRule = null;
        if (!event.getFrequency().equalsIgnoreCase("_none")) {
            String sra = event.getFrequency();
            String freq = "";
            if (sra.equalsIgnoreCase("_day")) {
                freq = "DAILY";
            } else if (sra.equalsIgnoreCase("_week")) {
                freq = "WEEKLY";
            } else if (sra.equalsIgnoreCase("_month")) {
                freq = "MONTHLY";
            } else if (sra.equalsIgnoreCase("_year")) {
                freq = "YEARLY";
            }
            // This is the root of all the rules
            String rule = "RRULE:FREQ=" + freq;
            // The interval is the text form of whatever getPeriod returns.
            rule = rule + ";INTERVAL=" + event.getPeriod();

            // The end is written in the basic UTC form with a trailing Z, so the stamp does not
            // depend on the device time zone.
            if (!event.isNoEndDate()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));//UTC time (Z is base)
                String formated = sdf.format(event.getEndByDate());
                rule = rule + ";UNTIL=" + formated;
            }

            String dow = event.getRecurrenceDow();
            String dowim = event.getRecurrenceDowim();
            //This is used to create a string of multiple days - coming from mask in the event
            List<String> recDowlistCode = event.getRecurrenceDowMaskList();

            // Weekly rules list every masked day and ignore the single day and week-of-month
            // codes; monthly and yearly rules use those codes instead.
            if (sra.equalsIgnoreCase("_week") && recDowlistCode != null && recDowlistCode.size() > 0) {
                rule = rule + ";BYDAY=";
                String val = "";
                for(String day : recDowlistCode) {
                    if (day.equalsIgnoreCase("_sunday")) {
                        val = "SU";
                    } else if (day.equalsIgnoreCase("_monday")) {
                        val = "MO";
                    } else if (day.equalsIgnoreCase("_tuesday")) {
                        val = "TU";
                    } else if (day.equalsIgnoreCase("_wednesday")) {
                        val = "WE";
                    } else if (day.equalsIgnoreCase("_thursday")) {
                        val = "TH";
                    } else if (day.equalsIgnoreCase("_friday")) {
                        val = "FR";
                    } else if (day.equalsIgnoreCase("_saturday")) {
                        val = "SA";
                    }
                    // don't put a comma for first case (last index check)
                    if (rule.lastIndexOf("=") == rule.length() - 1) {
                        // After ";BYDAY=" the rule ends in "=", so the first code is appended bare
                        // and later ones get a comma: MO then WE gives BYDAY=MO,WE.
                        rule = rule + val;
                    } else {
                        rule = rule + "," + val;
                    }
                }
            } else if ((sra.equalsIgnoreCase("_year") || sra.equalsIgnoreCase("_month"))
                    && !(dow == null || dow.equals("") || dowim == null || dowim.equals(""))) {
                // Monthly and yearly rules reach this branch only when both the day code and the
                // week-of-month code are non-empty. A yearly rule also pins the start date's
                // month; Calendar.MONTH counts from 0, hence the + 1, so a start in March gives
                // BYMONTH=3.
                if (sra.equalsIgnoreCase("_year")) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(event.getStartDate());
                    int month = c.get(Calendar.MONTH) + 1;
                    rule = rule + ";BYMONTH=" + month;
                }
                String val = "";
                if (dowim.equalsIgnoreCase("_first")) {
                    val = "1";
                } else if (dowim.equalsIgnoreCase("_second")) {
                    val = "2";
                } else if (dowim.equalsIgnoreCase("_third")) {
                    val = "3";
                } else if (dowim.equalsIgnoreCase("_fourth")) {
                    val = "4";
                } else if (dowim.equalsIgnoreCase("_last")) {
                    // -1 selects the last such weekday in the month, e.g. "_tuesday" with "_last"
                    // ends the rule with BYDAY=TU;BYSETPOS=-1.
                    val = "-1";
                }
                String dayCode = "";
                if (dow.equalsIgnoreCase("_sunday")) {
                    dayCode = "SU";
                } else if (dow.equalsIgnoreCase("_monday")) {
                    dayCode = "MO";
                } else if (dow.equalsIgnoreCase("_tuesday")) {
                    dayCode = "TU";
                } else if (dow.equalsIgnoreCase("_wednesday")) {
                    dayCode = "WE";
                } else if (dow.equalsIgnoreCase("_thursday")) {
                    dayCode = "TH";
                } else if (dow.equalsIgnoreCase("_friday")) {
                    dayCode = "FR";
                } else if (dow.equalsIgnoreCase("_saturday")) {
                    dayCode = "SA";
                }
                rule = rule + ";BYDAY=" + dayCode + ";BYSETPOS=" + val;
            }
            AppLog.info("GoogleCalendarPushTask","createRecurrenceRule: " + rule);
            recurrenceRule = rule;
        }
        return recurrenceRule;
    }

    /**
     * Deletes the given events from the online calendar
     *
     * @param onlineEvents      list of online events to be deleted
     * @throws CalendarEvents.CalendarException
     */
    private void deleteEventsFromOnlineCalendar (List<Event> onlineEvents) throws CalendarEvents.CalendarException {
        AppLog.debug("GoogleCalendarPushTask","deleteEventsFromOnlineCalendar");
        if (onlineEvents == null || onlineEvents.size() == 0) {
            AppLog.debug("GoogleCalendarPushTask","no events to delete, returning");
            return;
        }
        // Each event goes through deleteOnlineEvent, so nothing is removed unless useLocalItems is
        // set, and the first delete that throws stops the loop.
        for(Event onlineEvent : onlineEvents) {
            deleteOnlineEvent(onlineEvent);
        }
    }

    /**
     * Authorizes the user if no auth token is present yet.
     * @return success or failure status of authorize operation
     */
    private synchronized boolean authorize() {
        AppLog.debug("GoogleCalendarPushTask","obtain Auth Token");
        // A login is attempted only when no token is held; the token is then read again, so
        // success means a token exists after the attempt. The method is synchronized on the task
        // instance.
        if(OAuthManager.getAuthToken() == null ) {
            publishMessage("Authorizing...");
            // The handler is passed so the login flow can use it; it is null when the task was
            // started from a non-activity context.
            OAuthManager.login(false, getContext(), activityHandler);
            AppLog.info("GoogleCalendarPushTask","Do Login completed");
        }
        boolean ret = false;
        if(OAuthManager.getAuthToken() != null ) {
            publishMessage("Authorization Successful");
            ret = true;
        } else {
            publishMessage("Authorizing Failed");
        }
        return ret;
    }

    @Override
    protected final void onBeforeExecute() {
        super.onBeforeExecute();

        // create UI Handler if the context is an activity
        if(getContext()!=null && (getContext() instanceof Activity)) {
            // new Handler() binds to the Looper of the thread running this hook; for non-activity
            // contexts the field stays null and every calendar call receives null.
            activityHandler = new Handler();
        }
    }

    @Override
    protected final TaskResult runInBackground(Map<String, Object> arg) {
        // Full syncs use four workers; the item push path lowers this to one when there are four
        // or fewer items.
        int numThreads = 4;

        AppLog.debug("GoogleCalendarPushTask","starting OnlineCalendarSync thread... ");

        TaskResult res = new TaskResult();
        try {
            publishMessage("Initializing...");

            // Each stage re-checks isCancelled, so a cancel before authorization skips all network
            // work and the result still carries the cancel flag.
            if (!isCancelled()) {
                OAuthManager.clearSession();
            }

            if(!isCancelled() && authorize()) {
                if (!isCancelled()) {
                    //obtain google events
                    AppLog.debug("GoogleCalendarPushTask","obtain Online Events");
                    publishMessage("Obtaining google events...");
                    Events onlineEventsTemp
                            = CalendarEvents.fetchAllEvents("primary", getContext(), activityHandler);
                    List<Event> onlineEvents = null;
                    if (onlineEventsTemp != null) {
                        AppLog.debug("GoogleCalendarPushTask","filterOutNativeEvents");
                        List<Event> onlineEventsFiltered = new ArrayList<>();

                        Login login = ApplicationStateData.getInstance().getLogin();
                        // A null login here ends in the NullPointerException handler below with a
                        // failure message.
                        String userid = login.getInternalId().toString();

                        // Events lacking private properties, created by another source or
                        // belonging to another user of this app are dropped, so later steps never
                        // edit or delete them.
                        for (Event Event : onlineEventsTemp.getItems()) {
                            Event.ExtendedProperties extProps = Event.getExtendedProperties();
                            if (extProps != null) {
                                Map<String, String> map = extProps.getPrivate();
                                if (map != null) {
                                    String source = (String) map.get("application_id");
                                    if (source != null && source.equals("NSDROID")) {
                                        String id = (String) map.get("user_id");
                                        if (id != null && id.equals(userid)) {
                                            onlineEventsFiltered.add(Event);
                                        }
                                    }
                                }
                            }
                        }
                        onlineEvents = onlineEventsFiltered;
                    }

                    // A null fetch result leaves onlineEvents null and the run fails with "Could
                    // not fetch google events".
                    if (onlineEvents != null) {
                        if(localItems != null){
                            publishMessage("Performing Google Calendar push...");
                            AppLog.debug("GoogleCalendarPushTask","startSyncingCalendar");
                            // Passing true keeps unmatched online events, because only the given
                            // items are being pushed.
                            queueChanges(localItems, onlineEvents, true);
                            numThreads = localItems.size() > 4 ? 4 : 1;
                        } else {
                            publishMessage("Obtaining local events...");
                            AppLog.debug("GoogleCalendarPushTask","startSyncingCalendar");
                            AppLog.debug("GoogleCalendarPushTask","getLocalEvents");
                            ApplicationStateData data = ApplicationStateData.getInstance();
                            List<CalendarDBResult<?>> localEvents = data.getDbAdapter().getCalendarResults(data.getLogin());
                            // With no tagged online events every local item is added directly
                            // without the queue; with no local items every tagged online event
                            // goes to deletion; otherwise the items are compared and queued.
                            if (onlineEvents != null && onlineEvents.size() != 0) {
                                if (localEvents != null && localEvents.size() != 0) {
                                    queueChanges(localEvents, onlineEvents, false);
                                } else {
                                    deleteEventsFromOnlineCalendar(onlineEvents);
                                }
                            } else {
                                addAllEvents(localEvents);
                            }
                        }

                        // Workers start even when nothing was queued; they then find the queue
                        // empty and finish at once.
                        if (!isCancelled()) {
                            for(int i=0; i<numThreads; i++) {
                                // All workers share the task's pendingChanges queue and this one
                                // TaskResult, which they update under its own lock when a change
                                // fails.
                                new SyncWorker(pendingChanges, this, res).start();
                            }

                            try {
                                // activeCount is raised in each worker's constructor, so the loop
                                // cannot see zero before the threads have begun; it polls every
                                // 200 ms instead of joining them, and clearing the queue on cancel
                                // lets each worker stop once its current change finishes.
                                while (SyncWorker.activeCount.get() > 0) {
                                    Thread.sleep(200);

                                    // if task flag has been set we can remove all pending actions
                                    if(isCancelled()){
                                        pendingChanges.clear();
                                    }
                                }
                            } catch (InterruptedException e) {
                                // An interrupt ends the wait early, possibly while workers are
                                // still running, and the result is returned as it stands.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        res.setSuccess(false);
                        res.setMessage("Could not fetch google events");
                    }
                }
            } else {
                res.setSuccess(false);
                res.setMessage("Authorization failed");
            }
        } catch (IOException e) {
            // Exceptions thrown outside the workers, including from addAllEvents and direct
            // deletions, land in these handlers; IOException failures inside workers are recorded
            // on res by the workers themselves.
            res.setSuccess(false);
            res.setMessage("Could not perform google sync.");
        } catch (NullPointerException e) {
            res.setSuccess(false);
            res.setMessage("Could not perform google sync due to NullPointer Exception" + e.getMessage());
        } catch (Exception e) {
            res.setSuccess(false);
            res.setMessage("Could not perform google sync due to other exception." + e.getMessage());
        }
        // The cancel state is copied onto the result in every outcome, failures included.
        res.setFlag(isCancelled());
        return res;
    }

    /**
     * Worker thread that drains the shared change queue, applying each ADD through the add methods
     * and each EDIT by remapping the local item onto its online event only when its modification
     * time changed. It catches IOException per change, records the failure on the shared result
     * and moves on; any other exception ends the thread. activeCount is static, so it counts live
     * workers across all instances of this task.
     */
    private final static class SyncWorker extends Thread {
        GoogleCalendarPushTask<?> task;
        BlockingQueue<PendingChange> queue = null;
        TaskResult res;
        // counted from construction so the waiting loop sees workers that have not run yet
        public static final AtomicInteger activeCount = new AtomicInteger(0);
        public SyncWorker(BlockingQueue<PendingChange> queue, GoogleCalendarPushTask<?> task, TaskResult res) {
            this.queue = queue;
            this.task = task;
            this.res = res;
            activeCount.incrementAndGet();
        }
        public final void run() {
            try {
            // The emptiness check and the poll are separate steps, so several workers can pass the
            // check for a single remaining change; the null check below lets the ones that find
            // nothing stop.
            while(!queue.isEmpty() && !res.isFlag()){
                PendingChange change = queue.poll();
                // another worker may have taken the last change
                if (change == null) {
                    break;
                }
                try {
                    switch (change.type) {
                        case ADD:
                            switch (change.result.getType()) {
                                case EVENT:
                                    task.addEvent((CalendarEvent) change.result.getObject());
                                    break;
                                case PHONE_CALL:
                                    task.addPhoneCall((PhoneCall) change.result.getObject());
                                    break;
                                case TASK:
                                    task.addTask((Task) change.result.getObject());
                                    break;
                            }
                            break;
                        case EDIT:
                            switch (change.result.getType()) {
                                // Only items whose stored lastModifiedDate differs from the local
                                // one are remapped and updated; an event pushed earlier and not
                                // changed since matches exactly and sends nothing.
                                case EVENT: {
                                    CalendarEvent localEvent = (CalendarEvent) change.result.getObject();
                                    String mDateStr = (String) change.remoteEvent.getExtendedProperties().getPrivate().get("lastModifiedDate");
                                    java.util.Date localLastModified = localEvent.getLastModifiedDate();

                                    AppLog.debug("GoogleCalendarPushTask", "checking if event modified : " + localEvent.getTitle());
                                    if (isEventModified(mDateStr, localLastModified)) {
                                        task.publishMessage("Updating Event: " + localEvent.getTitle());
                                        AppLog.debug("GoogleCalendarPushTask", "event modified:updating : " + localEvent.getTitle());
                                        // Mapping writes into change.remoteEvent itself, so the
                                        // updated object keeps the online id and every field the
                                        // mapper does not set.
                                        Event ev = mapCalendarEvent(localEvent, change.remoteEvent);
                                        if (ev != null) {
                                            Event uev = CalendarEvents.updateEvent(ev, "primary", task.getContext(), task.activityHandler);
                                            if (uev != null) {
                                                AppLog.info("GoogleCalendarPushTask", "update event response: " + localEvent.getTitle() + ": " + uev.toPrettyString());
                                            }
                                        }
                                    } else {
                                        AppLog.debug("GoogleCalendarPushTask", "event not modified : " + localEvent.getTitle());
                                    }
                                    break;
                                }
                                // Same modification check and in-place update as for events, using
                                // mapPhoneCall.
                                case PHONE_CALL: {
                                    PhoneCall localPhoneCall = (PhoneCall) change.result.getObject();
                                    String itemDateStr = (String) change.remoteEvent.getExtendedProperties().getPrivate().get("lastModifiedDate");
                                    java.util.Date localLastModified = localPhoneCall.getLastModifiedDate();

                                    AppLog.debug("GoogleCalendarPushTask", "checking if phone call modified : " + localPhoneCall.getTitle());
                                    if (isEventModified(itemDateStr, localLastModified)) {
                                        task.publishMessage("Updating Phone Call: " + localPhoneCall.getTitle());
                                        AppLog.debug("GoogleCalendarPushTask", "phone call modified:updating : " + localPhoneCall.getTitle());
                                        Event ev = mapPhoneCall(localPhoneCall, change.remoteEvent);
                                        if (ev != null) {
                                            Event uev = CalendarEvents.updateEvent(ev, "primary", task.getContext(), task.activityHandler);
                                            if (uev != null) {
                                                AppLog.info("GoogleCalendarPushTask", "update phone call response: " + localPhoneCall.getTitle() + ": " + uev.toPrettyString());
                                            }
                                        }
                                    } else {
                                        AppLog.debug("GoogleCalendarPushTask", "phone call not modified : " + localPhoneCall.getTitle());
                                    }
                                    break;
                                }
                                // Same check and update for tasks; a task whose status is outside
                                // mapTask's codes keeps its online status in this update.
                                case TASK: {
                                    Task localTask = (Task) change.result.getObject();
                                    String itemDateStr = (String) change.remoteEvent.getExtendedProperties().getPrivate().get("lastModifiedDate");
                                    java.util.Date localLastModified = localTask.getLastModifiedDate();

                                    AppLog.debug("GoogleCalendarPushTask", "checking if task modified : " + localTask.getTitle());
                                    if (isEventModified(itemDateStr, localLastModified)) {
                                        task.publishMessage("Updating Task: " + localTask.getTitle());
                                        AppLog.debug("GoogleCalendarPushTask", "task modified:updating : " + localTask.getTitle());
                                        Event ev = mapTask(localTask, change.remoteEvent);
                                        if (ev != null) {
                                            Event uev = CalendarEvents.updateEvent(ev, "primary", task.getContext(), task.activityHandler);
                                            if (uev != null) {
                                                AppLog.info("GoogleCalendarPushTask", "update task response: " + localTask.getTitle() + ": " + uev.toPrettyString());
                                            }
                                        }
                                    } else {
                                        AppLog.debug("GoogleCalendarPushTask", "task not modified : " + localTask.getTitle());
                                    }
                                    break;
                                }
                            }
                            break;
                        // A DELETE change goes through deleteOnlineEvent and so also depends on
                        // useLocalItems.
                        case DELETE:
                            task.deleteOnlineEvent(change.remoteEvent);
                            break;
                    }
                } catch (IOException e) {
                    // The shared result is locked while both fields are set so two failing workers
                    // cannot interleave them; the last failing worker's message is the one kept.
                    synchronized (res) {
                        res.setSuccess(false);
                        res.setMessage("Could not push all calendar items: " + e.getMessage());
                    }
                }

                if(res.isFlag()) {
                    break;
                }
            }
            } finally {
                // Decrementing in finally keeps the wait loop from polling forever when a change
                // throws something other than IOException.
                activeCount.decrementAndGet();
            }
        }
    }
    /**
     * One queued unit of work: the local item, the matching online event for EDIT (null for ADD)
     * and the change type.
     */
    private final static class PendingChange {
        private enum ChangeType {ADD, EDIT, DELETE}
        CalendarDBResult<?> result;
        Event remoteEvent;
        ChangeType type;

        public PendingChange(CalendarDBResult<?> result, ChangeType type){
            this(result, null, type);
        }

        public PendingChange(CalendarDBResult<?> result,
                             Event remoteEvent, ChangeType type){
            this.result = result;
            this.remoteEvent = remoteEvent;
            this.type = type;
        }
    }

    @Override
    protected final void onDelivered(TaskResult result) {
        super.onDelivered(result);
        // The toast text is fixed and does not read the result's success flag or message.
        DialogHelper.showToast(getContext(), "Google Calendar push was successful");
    }

    @Override
    protected final void onCancel() {
        super.onCancel();
        // A cancellation shows its own toast after the base class's cancel handling.
        DialogHelper.showToast(getContext(), "Google Calendar push was cancelled");
    }
}
