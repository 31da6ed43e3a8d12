package com.dream.sports.ad.util;

public class JsonUtil {

    private static f.c.a.f_2 mapper = null;

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (mapper == null) {
            f.c.a.g_2 builder = new f.c.a.g_2();
            builder.c();
            builder.d();
            mapper = builder.b();
        }
        return mapper.i(json, clazz);
    }

    public static String toJson(Object val) {
        if (mapper == null) {
            f.c.a.g_2 builder = new f.c.a.g_2();
            builder.c();
            builder.d();
            mapper = builder.b();
        }
        return mapper.r(val);
    }
}
