/*
 * Closes a Closeable if it is non-null, printing any IOException's stack trace instead of passing
 * it to the caller.
 */
package okxx.http;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
