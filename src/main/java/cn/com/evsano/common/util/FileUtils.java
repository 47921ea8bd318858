/*
 * Finds or creates app folders in cache or files storage, preferring external storage, and checks
 * that each one is writable before returning it.
 */
package cn.com.evsano.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static final String SEPARATOR = File.separator;

    /**
     * A folder under the app's cache directory, external when mounted.
     */
    public static File getDiskCacheDir(Context context, String name) throws IOException, IllegalAccessException {
        // External cache is used only when storage is mounted and the call returns a directory;
        // otherwise the internal cache is used.
        File parent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return makeDir(new File(parent, name));
    }

    public static File getDownloadCacheDir(Context context, String name) throws IOException, IllegalAccessException {
        return getDiskCacheDir(context, name);
    }

    /**
     * A folder under the app's files directory, external when mounted.
     */
    public static File getStorageDir(Context context, String name) throws IllegalAccessException, IOException {
        File parent = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (parent == null) {
            parent = context.getFilesDir();
        }
        return makeDir(new File(parent, name));
    }

    private static File makeDir(File dir) throws IOException, IllegalAccessException {
        // An existing folder is reused. A failed mkdirs raises IOException, and a folder that
        // cannot be written raises IllegalAccessException.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        if (!dir.canWrite()) {
            throw new IllegalAccessException("cannot write " + dir);
        }
        return dir;
    }
}
