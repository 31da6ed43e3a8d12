package com.dream.sports.ad.config;

public class AdConfig {
    public static String appName;

    public static String channel;

    public static String sdkVersion;

    public static boolean debugEnabled;
}
