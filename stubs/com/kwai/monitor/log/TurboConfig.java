// Stand-in for Kuaishou's SDK settings (com.kwai.monitor.log.TurboConfig and its builder), built by
// OkKuaiShouActionSDKReflect by reflection: only the members it calls; it keeps what it was given.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {

    public final String appId;
    public final String appName;
    public final String appChannel;
    public final boolean enableDebug;

    TurboConfig(TurboConfigBuilder builder) {
        appId = builder.appId;
        appName = builder.appName;
        appChannel = builder.appChannel;
        enableDebug = builder.enableDebug;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " appName=" + appName + " appChannel=" + appChannel + " enableDebug=" + enableDebug;
    }

    public static class TurboConfigBuilder {
        String appId;
        String appName;
        String appChannel;
        boolean enableDebug;

        /**
         * The context is dropped here, though in the real SDK TurboAgent.init gets only the built
         * config to reach the app through.
         */
        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
