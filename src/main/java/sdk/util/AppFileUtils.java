/*
 * Saves and loads whole UTF-8 text files in the app's private internal storage, for callers such
 * as the device-id persistence code. Each call opens a stream, does the full read or write, and
 * always closes the stream quietly. Failures are signalled by false or "" rather than by
 * exceptions.
 */
package sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import okxx.http.CloseUtils;

public class AppFileUtils {

    /**
     * MODE_PRIVATE replaces any earlier content instead of appending. Null or empty text or file
     * name returns false without touching the file, and a null context throws inside the try, so
     * it also gives false.
     */
    public static boolean writeText(Context context, String fileName, String text) {
        if (text != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(text)) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                fileOutputStream.write(text.getBytes("utf-8"));
                fileOutputStream.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                CloseUtils.closeQuietly(fileOutputStream);
            }
        }
        return false;
    }

    /**
     * Reads in 512-byte chunks until read reports end of stream, then decodes the bytes as UTF-8.
     * A missing file throws FileNotFoundException and gives "", so callers cannot tell an absent
     * file from an empty one.
     */
    public static String readText(Context context, String fileName) {
        if (context != null && !TextUtils.isEmpty(fileName)) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = context.openFileInput(fileName);
                byte[] buffer = new byte[512];
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= -1) {
                        return text.toString("utf-8");
                    }
                    text.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                CloseUtils.closeQuietly(fileInputStream);
            }
        }
        return "";
    }
}
