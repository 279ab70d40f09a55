/*
 * Lets Gson write java.util.Date values as ISO 8601 date-time text and read such text back,
 * through one Joda-Time formatter used in both directions. serialize and deserialize only delegate
 * to the static helpers, which hold the formatter's lock while they use it.
 */
package com.galrilin.orchid.serialization.adapter;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateAdapter 
implements JsonSerializer, JsonDeserializer
{
    /**
     * ISODateTimeFormat.dateTime prints the date, then the time with milliseconds, then a zone
     * offset.
     */
    private static DateTimeFormatter formatter = ISODateTimeFormat.dateTime();

    @Override
    public final JsonElement serialize(final Object javaResponse, final Type srcType, final JsonSerializationContext context)
    {
        // The cast relies on this adapter being registered for Date only; any other object fails
        // with ClassCastException.
        return toPrimitive((Date) javaResponse);
    }

    @Override
    public final Object deserialize(final JsonElement jsonResponse, final Type targetType, final JsonDeserializationContext context)
    {
    	// The target type is ignored, so the result is always a java.util.Date.
    	return fromPrimitive (jsonResponse);
    }

    // The shared formatter is guarded so that concurrent conversions do not interfere.
    private static JsonElement toPrimitive (Date date)
    {
    	synchronized( formatter ) 
        {
    		String dateString = formatter.print(date.getTime());
            return new JsonPrimitive(dateString);
        }
    }
    
    private static Date fromPrimitive (JsonElement jsonPrimitive)
    {
        try 
        {
        	synchronized( formatter ) 
            {
        		// The offset in the text only shifts the parsed instant; the returned Date holds
        		// no zone of its own.
        		Date date = DateTime.parse(jsonPrimitive.getAsString(), formatter).toDate();
            	return date;
            }

        } 
        catch (ParseException e) 
        {
            throw new JsonParseException(jsonPrimitive.getAsString(), e);
        }

    }

}
