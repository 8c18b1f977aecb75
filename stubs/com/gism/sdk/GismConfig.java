// Stand-in for UC Gism's settings (com.gism.sdk.GismConfig and its builder), built by
// OkUCActionSDKReflect by reflection: only the members it calls; it keeps what it was given.
package com.gism.sdk;

import android.app.Application;

public class GismConfig {

    public final String appId;
    public final String appName;
    public final String appChannel;

    GismConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        appChannel = builder.appChannel;
    }

    /**
     * The application is dropped here, though in the real SDK GismSDK.init gets only this config
     * to reach the app through.
     */
    public static Builder newBuilder(Application application) {
        return new Builder();
    }

    @Override
    public String toString() {
        return "appID=" + appId + " appName=" + appName + " appChannel=" + appChannel;
    }

    public static class Builder {
        String appId;
        String appName;
        String appChannel;

        public Builder appID(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public GismConfig build() {
            return new GismConfig(this);
        }
    }
}
