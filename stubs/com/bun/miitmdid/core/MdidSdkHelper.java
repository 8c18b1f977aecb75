// Stand-in for the MSA OAID SDK 1.0.25 entry (com.bun.miitmdid.core.MdidSdkHelper), which OkMdidSdkImp
// reaches by reflection: InitSdk records the call in `events` and hands the listener the ids at once.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.ArrayList;
import java.util.List;

public class MdidSdkHelper {

    /** InitSdk's result when the ids are handed over during the call. */
    public static final int INIT_INFO_RESULT_OK = 1008610;

    public static final List<String> events = new ArrayList<>();
    /** The device's OAID as this stand-in reports it. */
    public static String oaid = "msa-oaid-0001";
    /** InitSdk's result; any other hands the listener nothing, as on a device the SDK does not support. */
    public static int result = INIT_INFO_RESULT_OK;

    public static int InitSdk(Context context, boolean logging, IIdentifierListener listener) {
        synchronized (events) {
            events.add("InitSdk " + logging);
        }
        if (result != INIT_INFO_RESULT_OK) {
            return result;
        }
        final String id = oaid;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return id;
            }
        });
        return INIT_INFO_RESULT_OK;
    }
}
