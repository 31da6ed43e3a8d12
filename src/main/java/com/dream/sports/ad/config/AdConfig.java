/*
 * Process-wide mutable static settings; Logger checks debugEnabled before each log call.
 */
package com.dream.sports.ad.config;

public class AdConfig {
    public static String adxId;

    public static String appId;

    public static String oaid;

    public static boolean debugEnabled;
}
