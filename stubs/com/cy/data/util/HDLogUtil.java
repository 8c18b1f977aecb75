// Stand-in for the CY CPS SDK's log switch (com.cy.data.util.HDLogUtil), set by OkCyCpsSdkImp by
// reflection; it keeps what it was told.
package com.cy.data.util;

public class HDLogUtil {

    public static boolean debug;

    public static void setDebug(boolean debug) {
        HDLogUtil.debug = debug;
    }
}
