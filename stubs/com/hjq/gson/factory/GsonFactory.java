// Stand-in for com.hjq.gson.factory.GsonFactory (served by no registry): hands on to a plain Gson.
package com.hjq.gson.factory;

import com.google.gson.Gson;

public final class GsonFactory {

    private static volatile Gson sGson;

    public static Gson getSingletonGson() {
        if (sGson == null) {
            synchronized (GsonFactory.class) {
                if (sGson == null) {
                    // A plain Gson, unlike the library's singleton, which registers its
                    // fault-tolerant type adapters, so a mistyped JSON field fails here instead of
                    // being tolerated.
                    sGson = new Gson();
                }
            }
        }
        return sGson;
    }
}
