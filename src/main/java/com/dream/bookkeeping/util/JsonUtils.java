package com.dream.bookkeeping.util;

public class JsonUtils {
	private static f.c.a.f_2 gson; 
	public static <T> T fromJson(String json, Class<T> type) {
		// The shared instance is built lazily by whichever method runs first, then reused by both.
		if(gson == null) {
			f.c.a.g_2 builder = new f.c.a.g_2();
			builder.c();
			builder.d();
			gson = builder.b();
		}
	    return gson.i(json, type); 
	}
	
	public static String toJson(Object obj) {
		if(gson == null) {
			f.c.a.g_2 builder = new f.c.a.g_2();
			builder.c();
			builder.d();
			gson = builder.b();
		}
	    return gson.r(obj);
	}	
}
