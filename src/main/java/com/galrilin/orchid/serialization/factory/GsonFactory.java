/*
 * Builds a fresh Gson on each call that writes Date values through DateAdapter's ISO 8601 text and
 * writes Boolean values as quoted strings such as "false".
 */
package com.galrilin.orchid.serialization.factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public final class GsonFactory 
{
    public static Gson create()
    {
        final GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Date.class,       new com.galrilin.orchid.serialization.adapter.DateAdapter());
        builder.registerTypeAdapter(Boolean.class,    new com.galrilin.orchid.serialization.adapter.ObjectToStringAdapter<Boolean>());
        
        return builder.create();
    }
}
