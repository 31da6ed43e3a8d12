/*
 * Serializes and parses JSON through one lazily built Gson that both methods share and configure
 * identically. HTML escaping is off, and NaN and infinite numbers are allowed on output.
 */
package com.dream.bookkeeping.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {
	private static Gson gson; 
	public static <T> T fromJson(String json, Class<T> type) {
		if(gson == null) {
			GsonBuilder builder = new GsonBuilder();
			builder.disableHtmlEscaping();
			builder.serializeSpecialFloatingPointValues();
			gson = builder.create();
		}
	    return gson.fromJson(json, type); 
	}
	
	public static String toJson(Object obj) {
		if(gson == null) {
			GsonBuilder builder = new GsonBuilder();
			builder.disableHtmlEscaping();
			builder.serializeSpecialFloatingPointValues();
			gson = builder.create();
		}
	    return gson.toJson(obj);
	}	
}
