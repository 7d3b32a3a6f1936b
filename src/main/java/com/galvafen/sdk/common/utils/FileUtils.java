/*
 * File helpers: one resolves and creates an app-private directory, the other reads a whole file
 * into a string.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtils {

    /**
     * The app's own directory named dir (external app files if present, else internal files).
     */
    public static String getSecurityPath(Context context, String dir) {
        // Null when external storage is unavailable; the internal files fallback keeps the result
        // usable.
        File file = context.getExternalFilesDir(dir);
        if (file == null) {
            file = new File(context.getFilesDir(), dir);
        }
        if (!file.exists()) {
            // The path is returned even if mkdirs reports false, so writes there can still fail
            // with an IOException.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * The file's text in UTF-8; "" if it is missing or unreadable.
     */
    public static String fileReadToStr(String path) {
        File file = new File(path);
        // Directories and missing paths both fail isFile and return "" without logging.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are decoded only after the whole file is read, so multibyte characters split
            // across 4096-byte chunks stay intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
