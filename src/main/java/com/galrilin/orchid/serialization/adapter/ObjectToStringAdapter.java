/*
 * Gson serializer that writes any value as a JSON string of its toString text, and writes null as
 * an empty string.
 */
package com.galrilin.orchid.serialization.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ObjectToStringAdapter<T>
implements JsonSerializer<T>
{
    @Override
    public final JsonElement serialize(final T javaResponse, final Type srcType, final JsonSerializationContext context)
    {
        // For example, Boolean.TRUE becomes the JSON string "true" rather than the literal true.
        return new JsonPrimitive(javaResponse != null ? javaResponse + "" : "");
    }

}
