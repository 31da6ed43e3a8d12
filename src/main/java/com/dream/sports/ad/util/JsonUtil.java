/*
 * Keeps one shared Gson instance, built by whichever method runs first, with HTML escaping off and
 * NaN or Infinity allowed when serializing. AdHttpClient uses it for request bodies and for
 * responses.
 */
package com.dream.sports.ad.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {

    private static Gson mapper = null;

    public static <T> T fromJson(String json, Class<T> clazz) {
        // The lazy build has no lock, so concurrent first calls may each build an identical Gson,
        // and the last assignment is kept.
        if (mapper == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            builder.serializeSpecialFloatingPointValues();
            mapper = builder.create();
        }
        return mapper.fromJson(json, clazz);
    }

    public static String toJson(Object val) {
        if (mapper == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            builder.serializeSpecialFloatingPointValues();
            mapper = builder.create();
        }
        return mapper.toJson(val);
    }
}
