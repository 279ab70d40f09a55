/*
 * Builds and caches XStream readers that map the server's XML responses onto result bean classes.
 * forClass looks the class up in a static map. On a miss it starts from createBase, which installs
 * a mapper that skips members declared in Object, an ISO 8601 date converter and a type permission
 * for the app's packages. It then adds the element aliases that class's response needs and stores
 * the instance. The same element names, such as result and timeBill, stand for different classes
 * in different responses, which is why each result class gets its own instance.
 */
package com.galrilin.orchid.serialization.factory;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.ApproveTimeTrackAddResponseBean;
import com.galrilin.orchid.beans.C2DMAckParsedBean;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarEventAttendee;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Hours;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.PhoneCallContact;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.beans.TaskContact;
import com.galrilin.orchid.beans.TimeTrackResponseBean;
import com.galrilin.orchid.serialization.parsedBean.EventsParsedBean;
import com.galrilin.orchid.serialization.parsedBean.MyTimeTrackListParsedBean;
import com.galrilin.orchid.serialization.parsedBean.PhoneCallsParsedBean;
import com.galrilin.orchid.serialization.parsedBean.SendMailParsedBean;
import com.galrilin.orchid.serialization.parsedBean.ShareFriendsParsedBean;
import com.galrilin.orchid.serialization.parsedBean.TasksParsedBean;
import com.galrilin.orchid.serialization.parsedBean.TimeTrackParsedBean;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.ISO8601DateConverter;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members; the cache is its one piece of state and is shared by every caller in
 * the process.
 */
public final class XStreamFactory 
{
    /**
     * Holds one configured instance per result class, keyed by that class.
     */
    private static Map<Class<?>, XStream> cache = new HashMap<Class<?>, XStream> ();

    /**
     * Creates a new instance that skips members declared in Object and
     * reads dates in ISO 8601 form.
     */
    private static XStream createBase()
    {
        // An anonymous subclass is needed because wrapMapper is a protected hook that XStream
        // calls while it builds this instance's mapper chain.
        final XStream xstream = new XStream() 
        {
            @Override
            protected final MapperWrapper wrapMapper(final MapperWrapper next) 
            {
                return new MapperWrapper(next) 
                {
                    @Override
                    @SuppressWarnings("rawtypes")
                    public final boolean shouldSerializeMember(final Class definedIn, final String fieldName) 
                    {
                        // Members whose declaring class is Object are refused; any other member
                        // falls through to the next mapper's own decision, so normal aliasing
                        // still applies.
                        return (definedIn == Object.class) ? false : super.shouldSerializeMember(definedIn, fieldName);
                    }
                };
            }
        };

        // Every instance, the fallback included, gets this converter, so date fields in all
        // responses are read the same way.
        xstream.registerConverter(new ISO8601DateConverter());
        // The ** wildcard also matches nested packages, so both com.galrilin.orchid.beans.Task and
        // com.galrilin.orchid.serialization.parsedBean.TasksParsedBean fall under this permission.
        xstream.allowTypesByWildcard(new String[] {"com.galrilin.orchid.**"});

        return xstream;
    }
    
    /**
     * Returns the cached instance for the given result class, creating and
     * configuring it on first use.
     */
    public static XStream forClass(final Class<?> clazz) 
    {
        XStream xstream;

        // A class is configured at most once, and later calls get the same object, so aliases a
        // caller adds to the returned instance affect every later caller for that class. A null
        // class is never found here and then fails with NullPointerException at the first equals
        // below.
        if( cache.containsKey(clazz) ) 
        {
            xstream = cache.get(clazz);
        } 
        else 
        {

            // Each branch starts from a fresh base. alias names the class an element stands for,
            // with result always naming the requested root. aliasField renames one field only
            // within the class given, so a number element directly under the root fills
            // EventsParsedBean.count.
            if( clazz.equals(EventsParsedBean.class) ) 
            {
                xstream = createBase();

                xstream.alias("result",                 EventsParsedBean.class);
                xstream.alias("event",                  CalendarEvent.class);
                xstream.alias("attendee",               CalendarEventAttendee.class);
                xstream.alias("customField",            CustomFieldData.class);
                // Makes recurrenceDowMask the element name for String wherever a type is taken
                // from the element name rather than from a declared field.
                xstream.alias("recurrenceDowMask",      String.class);

                // A single event element under the root fills calendarEvent and a list element
                // fills calendarEventList, while the class alias event still decides the type of
                // each entry inside that list.
                xstream.aliasField("event",                  EventsParsedBean.class,     "calendarEvent");
                xstream.aliasField("list",                   EventsParsedBean.class,     "calendarEventList");
                // The owner, organizer and attendee elements fill RecordRef fields whose types
                // come from their field declarations, since no class alias is set for them.
                xstream.aliasField("owner",                  CalendarEvent.class,        "ownerRecordRef");
                xstream.aliasField("organizer",              CalendarEvent.class,        "organizerRecordRef");
                xstream.aliasField("number",                 EventsParsedBean.class,     "count");
                // Inside an attendee entry, a nested attendee element fills attendeeRecordRef,
                // while an attendee read as a list entry becomes CalendarEventAttendee.
                xstream.aliasField("attendee",               CalendarEventAttendee.class,"attendeeRecordRef");
            } 
            else if( clazz.equals(PhoneCallsParsedBean.class) ) 
            {
                xstream = createBase();

                // Phone calls use the same root, list and number layout as events, with phoneCall
                // entries.
                xstream.alias("result",                 PhoneCallsParsedBean.class);
                xstream.alias("phoneCall",              PhoneCall.class);
                xstream.alias("contact",                PhoneCallContact.class);
                xstream.alias("customField",            CustomFieldData.class);

                xstream.aliasField("list",                   PhoneCallsParsedBean.class,     "phoneCallList");
                xstream.aliasField("owner",                  PhoneCall.class,                "ownerRecordRef");
                // contact is both a class alias for PhoneCallContact and a field alias in
                // PhoneCall; within a PhoneCall the field alias applies, so a contact element
                // there fills contactRecordRef.
                xstream.aliasField("contact",                PhoneCall.class,                "contactRecordRef");
                xstream.aliasField("assigned",               PhoneCall.class,                "assignedRecordRef");
                xstream.aliasField("company",                PhoneCall.class,                "companyRecordRef");
                xstream.aliasField("transaction",            PhoneCall.class,                "transactionRecordRef");
                xstream.aliasField("number",                 PhoneCallsParsedBean.class,     "count");
                // PhoneCallContact entries carry their own nested contact and company references,
                // mapped the same way as on PhoneCall.
                xstream.aliasField("contact",                PhoneCallContact.class,         "contactRecordRef");
                xstream.aliasField("company",                PhoneCallContact.class,         "companyRecordRef");
            } 
            else if( clazz.equals(TasksParsedBean.class) ) 
            {
                xstream = createBase();

                // Tasks follow the phone-call layout, with task entries and TaskContact in place
                // of PhoneCallContact.
                xstream.alias("result",                 TasksParsedBean.class);
                xstream.alias("task",                   Task.class);
                xstream.alias("contact",                TaskContact.class);
                xstream.alias("customField",            CustomFieldData.class);

                xstream.aliasField("list",                   TasksParsedBean.class,  "taskList");
                xstream.aliasField("owner",                  Task.class,             "ownerRecordRef");
                xstream.aliasField("contact",                Task.class,             "contactRecordRef");
                xstream.aliasField("assigned",               Task.class,             "assignedRecordRef");
                xstream.aliasField("company",                Task.class,             "companyRecordRef");
                xstream.aliasField("number",                 TasksParsedBean.class,  "count");
                xstream.aliasField("contact",                TaskContact.class,      "contactRecordRef");
                xstream.aliasField("company",                TaskContact.class,      "companyRecordRef");
            } 
            else if ( clazz.equals(SendMailParsedBean.class)) 
            {
                xstream = createBase();
                // Only the root is renamed, so SendMailParsedBean's fields are read under their
                // own Java names.
                xstream.alias("result",                 SendMailParsedBean.class);
            }
            else if ( clazz.equals(ShareFriendsParsedBean.class)) 
            {
                xstream = createBase();

                xstream.alias("result",                 ShareFriendsParsedBean.class);
                // ShareFriendsItem is a nested class whose entries appear as item elements.
                xstream.alias("item",                   ShareFriendsParsedBean.ShareFriendsItem.class);
            }
            else if ( clazz.equals(C2DMAckParsedBean.class)) 
            {
                xstream = createBase();
                // As with the mail result, only the root element is renamed.
                xstream.alias("result",                 C2DMAckParsedBean.class);
            }
            else if (clazz.equals(TimeTrackParsedBean.class))
            {
                xstream = createBase();
                
                // TimeTrackParsedBean holds either one timeBill in approveTimeBean or several
                // under list in approveTimeBeanList, with the number element in count.
                xstream.alias("result",                 TimeTrackParsedBean.class);
                xstream.alias("timeBill",               ApproveTimeBean.class);
                xstream.aliasField("number",                 TimeTrackParsedBean.class, "count");
                // internalId in the XML fills the field internalID; the third argument of
                // aliasField is the Java field name exactly as declared on the given class.
                xstream.aliasField("internalId",             ApproveTimeBean.class, "internalID");
                xstream.aliasField("timeBill",               TimeTrackParsedBean.class, "approveTimeBean");
                xstream.aliasField("list",                   TimeTrackParsedBean.class, "approveTimeBeanList");
                xstream.aliasField("employee",               ApproveTimeBean.class, "employeeRecordRef");
                xstream.aliasField("payrollItem",            ApproveTimeBean.class, "payrollItemRecordRef");
                xstream.aliasField("department",             ApproveTimeBean.class, "dapartmentRecordRef");
                xstream.aliasField("caseTaskEvent",          ApproveTimeBean.class, "caseTaskEventRecordRef");
                xstream.aliasField("class",                  ApproveTimeBean.class, "classItemRecordRef");
                xstream.aliasField("customForm",             ApproveTimeBean.class, "customFormRecordRef");
                xstream.aliasField("customer",               ApproveTimeBean.class, "customerRecordRef");
                xstream.aliasField("item",                   ApproveTimeBean.class, "itemRecordRef");
                xstream.aliasField("location",               ApproveTimeBean.class, "locationRecordRef");
                xstream.aliasField("price",                  ApproveTimeBean.class, "priceRecordRef");
                xstream.aliasField("subsidiary",             ApproveTimeBean.class, "subsdiaryRecordRef");
                xstream.aliasField("temporaryLocalJurisdiction", ApproveTimeBean.class, "temporaryLocalJurisdictionRecordRef");
                xstream.aliasField("temporaryStateJurisdiction", ApproveTimeBean.class, "temporaryStateJurisdictionRecordRef");
                xstream.aliasField("workplace",              ApproveTimeBean.class, "workplaceRecordRef");
            } 
            else if (clazz.equals(MyTimeTrackListParsedBean.class))
            {
                xstream = createBase();
                
                // The personal time-track list reads its timeBill entries as MyTimeTrackBean
                // rather than ApproveTimeBean.
                xstream.alias("result", MyTimeTrackListParsedBean.class);
                xstream.alias("timeBill", MyTimeTrackBean.class);
                xstream.aliasField("number", MyTimeTrackListParsedBean.class,"count");
                xstream.aliasField("internalId", MyTimeTrackBean.class,"internalID");
                xstream.aliasField("timeBill", MyTimeTrackListParsedBean.class,"myTimeTrackBean");
                xstream.aliasField("list", MyTimeTrackListParsedBean.class,"myTimeTrackbeanList");
                xstream.aliasField("employee", MyTimeTrackBean.class,"employeeRecordRef");
                xstream.aliasField("caseTaskEvent", MyTimeTrackBean.class,"caseTaskEventRecordRef");
                xstream.aliasField("customer", MyTimeTrackBean.class,"customerRecordRef");
                xstream.aliasField("department", MyTimeTrackBean.class,"departmentRecordRef");
                xstream.aliasField("class", MyTimeTrackBean.class,"classitemRecordRef");
                xstream.aliasField("customer", MyTimeTrackBean.class,"customerRecordRef");
                xstream.aliasField("location", MyTimeTrackBean.class,"locationRecordRef");
                xstream.aliasField("item", MyTimeTrackBean.class,"itemRecordRef");
                // Inside an Hours object, a timeSpan element fills timeInFloat; Hours itself gets
                // no class alias here.
                xstream.aliasField("timeSpan", Hours.class,"timeInFloat");
            }
            else if (clazz.equals(TimeTrackResponseBean.class))
            {
                xstream = createBase();
                 
                // A single-record response: one timeBill under the root, read as ApproveTimeBean,
                // with no list or count.
                xstream.alias("result",                 TimeTrackResponseBean.class);
                xstream.alias("timeBill",               ApproveTimeBean.class);
                xstream.aliasField("internalId",             ApproveTimeBean.class, "internalID");
                xstream.aliasField("timeBill",               TimeTrackResponseBean.class, "approveTimeBean");
                xstream.aliasField("employee",               ApproveTimeBean.class, "employeeRecordRef");
                xstream.aliasField("department",             ApproveTimeBean.class, "departmentRecordRef");
                xstream.aliasField("class",                  ApproveTimeBean.class, "classitemRecordRef");
                xstream.aliasField("customer",               ApproveTimeBean.class, "customerRecordRef");
                xstream.aliasField("item",                   ApproveTimeBean.class, "itemRecordRef");
                xstream.aliasField("location",               ApproveTimeBean.class, "locationRecordRef");
                xstream.aliasField("timeSpan",               Hours.class, "timeInFloat");
            }
            else if (clazz.equals(ApproveTimeTrackAddResponseBean.class))
            {
                xstream = createBase();
                 
                // This add response reads its single timeBill as MyTimeTrackBean into
                // myTimeTrackBean, with the same reference fields as the list form.
                xstream.alias("result", ApproveTimeTrackAddResponseBean.class);
                xstream.alias("timeBill", MyTimeTrackBean.class);
                xstream.aliasField("internalId", MyTimeTrackBean.class, "internalID");
                xstream.aliasField("timeBill", ApproveTimeTrackAddResponseBean.class, "myTimeTrackBean");
                xstream.aliasField("employee", MyTimeTrackBean.class, "employeeRecordRef");
                xstream.aliasField("department", MyTimeTrackBean.class, "departmentRecordRef");
                xstream.aliasField("class", MyTimeTrackBean.class, "classitemRecordRef");
                xstream.aliasField("customer", MyTimeTrackBean.class, "customerRecordRef");
                xstream.aliasField("item", MyTimeTrackBean.class, "itemRecordRef");
                xstream.aliasField("location", MyTimeTrackBean.class, "locationRecordRef");
                xstream.aliasField("timeSpan", Hours.class, "timeInFloat");
            }
            else
            {
                // Any other class gets only the base configuration, so its XML must use XStream's
                // default element names, which are the fully qualified class names.
                xstream = createBase();
            }

            // The instance is stored only after its configuration is complete, and this holds for
            // every branch including the fallback.
            cache.put(clazz, xstream);
        }

        return xstream;
    }

}
