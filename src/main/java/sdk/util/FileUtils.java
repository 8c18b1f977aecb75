/*
 * Writes and reads UTF-8 text files at paths relative to the external storage root. Both methods
 * first require storage permission and mounted storage. writeFile reports success as a boolean,
 * and readFile returns "" whenever it cannot produce content.
 */
package sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import okxx.http.CloseUtils;

public class FileUtils {

    /**
     * @param context
     * @param DirAndFileName 文件相对路径（相对于外部存储根目录）
     * @param texts          写入的字符串内容
     */
    public static boolean writeFile(Context context, String DirAndFileName, String texts) {
        if (texts == null) {
            return false;
        }
        // Empty content is refused just like a null one, so writeFile never creates or truncates a
        // file to zero length.
        if (TextUtils.isEmpty(DirAndFileName) || TextUtils.isEmpty(texts)) {
            return false;
        }
        // Failing either the permission check or the mounted-state check returns false before any
        // file or directory is touched.
        if (!PermissionUtil.hasStoragePermission(context) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File sdCardDir = Environment.getExternalStorageDirectory();
        // 得到SDcard目录
        File saveFile = new File(sdCardDir, DirAndFileName);
        // Parent directories are created only for a new file, and the mkdirs result is ignored; if
        // it fails, the FileOutputStream constructor throws and the method returns false.
        if (!saveFile.exists()) {
            File parentFile = saveFile.getParentFile();
            parentFile.mkdirs();// 创建父目录
        }
        FileOutputStream outStream = null;
        boolean result = true;
        try {
            // Opening without append truncates an existing file, so the new text replaces the old
            // content.
            outStream = new FileOutputStream(saveFile);
            outStream.write(texts.getBytes("utf-8"));
            outStream.flush();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths; outStream is still null here if the
            // constructor threw.
            CloseUtils.closeQuietly(outStream);
        }
        return result;
    }

    /**
     * @param context
     * @param DirAndFileName 文件相对路径（相对于外部存储根目录）
     */
    public static String readFile(Context context, String DirAndFileName) {
        // The same "" is returned for every refusal and every read error, so a caller cannot tell
        // an empty file from a failure.
        String temp = "";
        if (context == null) {
            return temp;
        }
        if (TextUtils.isEmpty(DirAndFileName)) {
            return temp;
        }
        if (!PermissionUtil.hasStoragePermission(context) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return temp;
        }
        File sdCardDir = Environment.getExternalStorageDirectory();  // 得到SDcard目录
        File saveFile = new File(sdCardDir, DirAndFileName);
        // A missing path or a directory yields "" without opening a stream.
        if (!saveFile.exists() || !saveFile.isFile()) {
            return temp;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(saveFile);
            byte[] b = new byte[512];
            int len = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Collects chunks of up to 512 bytes until read returns -1 at end of stream, then
            // decodes them at once, so a character split between chunks stays whole.
            while ((len = is.read(b)) > -1) {
                out.write(b, 0, len);
            }
            temp = out.toString("utf-8");
        } catch (Exception e) {
            // temp is assigned only after the whole loop, so bytes already read are discarded when
            // an exception occurs part-way.
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(is);
        }
        return temp;
    }
}
