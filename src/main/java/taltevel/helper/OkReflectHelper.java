/*
 * Loads optional plugin implementations by class name at runtime and keeps one instance of each in
 * the static cache, so an absent plugin class yields null rather than a crash. createInstance
 * loads the class and calls its no-argument constructor. The two getters check the cache first and
 * fall back to createInstance. They cache only non-null results, so a missing plugin is looked up
 * again on every call.
 */
package taltevel.helper;

import android.util.Log;

import java.util.HashMap;

import taltevel.mdid.MdidSdk;
import taltevel.service.OkCustomerServiceSdk;

public class OkReflectHelper {

    // Plugin instances created by reflection, keyed by class name
    public static HashMap<String, Object> cache = new HashMap<>();

    /**
     * Returns null, after logging, when the class cannot be found, accessed or instantiated.
     * Exceptions thrown by the constructor itself are not caught. The cast is unchecked, so a
     * wrong T shows up as a ClassCastException at the caller's assignment.
     */
    public static <T> T createInstance(String className) {
        Class clazz = null;
        Object instance;
        try {
            clazz = Class.forName(className);
            instance = clazz.newInstance();
        } catch (ClassNotFoundException e) {
            Log.e("OkReflectHelper", "getSdkWithReflect: " + e.getMessage());
            instance = null;
        } catch (IllegalAccessException e) {
            Log.e("OkReflectHelper", "getSdkWithReflect: " + e.getMessage());
            instance = null;
        } catch (InstantiationException e) {
            Log.e("OkReflectHelper", "getSdkWithReflect: " + e.getMessage());
            instance = null;
        }
        if (clazz == null) {
            return null;
        } else {
            return (T) instance;
        }
    }

    public static OkCustomerServiceSdk getQiyuSdk() {
        if (cache.get("com.obmetro.okgame.in.helper.plugin.qiyu.OkQiyuSdkImp") != null) {
            return (OkCustomerServiceSdk) cache.get("com.obmetro.okgame.in.helper.plugin.qiyu.OkQiyuSdkImp");
        } else {
            OkCustomerServiceSdk sdk = createInstance("com.obmetro.okgame.in.helper.plugin.qiyu.OkQiyuSdkImp");

            if (sdk == null) {
                return null;
            }

            cache.put("com.obmetro.okgame.in.helper.plugin.qiyu.OkQiyuSdkImp", sdk);
            return sdk;
        }
    }

    public static MdidSdk getMdidSdk() {
        if (cache.get("com.obmetro.okgame.in.helper.plugin.mdid.OkMdidSdkImp") != null) {
            return (MdidSdk) cache.get("com.obmetro.okgame.in.helper.plugin.mdid.OkMdidSdkImp");
        } else {
            MdidSdk sdk = createInstance("com.obmetro.okgame.in.helper.plugin.mdid.OkMdidSdkImp");

            if (sdk == null) {
                return null;
            }

            cache.put("com.obmetro.okgame.in.helper.plugin.mdid.OkMdidSdkImp", sdk);
            return sdk;
        }
    }
}
