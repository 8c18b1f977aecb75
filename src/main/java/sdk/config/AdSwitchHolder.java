/*
 * Lazily creates one shared holder that reads the OK_SWITCH meta-data through AdConfig on first
 * use. Later calls return that same holder, whatever context they pass.
 */
package sdk.config;

import android.content.Context;

import sdk.util.AdConfig;

/**
 * Holds the switch value of the game's manifest meta-data OK_SWITCH ("True" turns it on), read once.
 */
public class AdSwitchHolder {

    public static AdSwitchHolder instance;

    public final String switchValue;

    public AdSwitchHolder(Context context) {
        switchValue = AdConfig.getMetaDataString(context, "OK_SWITCH");
    }

    /**
     * synchronized keeps two first calls from both building a holder; the first caller's context
     * is the only one ever read.
     */
    public static synchronized AdSwitchHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AdSwitchHolder(context);
        }
        return instance;
    }

    public String getSwitchValue() {
        return switchValue;
    }
}
