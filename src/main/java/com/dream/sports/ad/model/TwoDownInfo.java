/*
 * Plain holder whose data field wraps two string values, clickid and dstlink.
 */
package com.dream.sports.ad.model;

public class TwoDownInfo {
    public DownInfo data;

    public static class DownInfo {
        public String clickid;
        public String dstlink;
    }

}
