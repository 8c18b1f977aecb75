// Stand-in for ByteDance's Hume channel reader (com.bytedance.hume.readapk.HumeSDK), which AdConfig
// asks by reflection for the channel written into the APK; this one hands out `channel` ("" = none written).
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String channel = "";

    /**
     * Ignores the context and reads no APK, unlike the real SDK, which takes the channel from the
     * installed package.
     */
    public static String getChannel(Context context) {
        return channel;
    }
}
