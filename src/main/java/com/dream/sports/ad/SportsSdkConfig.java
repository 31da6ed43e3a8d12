/*
 * Holds the ad ids and debug flag and cannot be changed after build. Values come from the nested
 * Builder, whose setters return the builder for chaining, and build copies its current values into
 * a new config. Fields that are never set stay null or false, and SportsMobAds.init rejects null
 * ids.
 */
package com.dream.sports.ad;

/**
 * 加载广告所需的id
 */
public class SportsSdkConfig {

    private String adxId;
    private String appId;
    private boolean debug;

    private SportsSdkConfig(Builder builder) {
        this.adxId = builder.adxId;
        this.appId = builder.appId;
        this.debug = builder.debug;
    }

    public String getSdkAdxId() {
        return adxId;
    }

    public String getSdkAppId() {
        return appId;
    }

    public boolean isSdkDebug() {
        return debug;
    }

    public static class Builder {
        private String adxId;
        private String appId;
        private boolean debug;

        public Builder adxId(String adxId) {
            this.adxId = adxId;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Sets the flag that isSdkDebug returns. It stays false unless set.
         */
        public Builder isDebug(boolean isDebug) {
            this.debug = isDebug;
            return this;
        }

        public SportsSdkConfig build() {
            return new SportsSdkConfig(this);
        }
    }
}
