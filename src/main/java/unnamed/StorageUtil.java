/*
 * Static checks. isStorageReady asks whether the directory named by java.io.tmpdir, or /tmp when
 * that property is unset, exists as a directory; a plain file or a missing path gives false.
 * isOreoOrAbove compares the SDK level with API 26.
 */
package unnamed;

import android.os.Build;

import java.io.File;

/**
 * Storage and platform checks.
 */
public class StorageUtil {

    /**
     * True when the process temp directory (java.io.tmpdir, the app cache on a device) exists.
     */
    public static boolean isStorageReady() {
        return getTempDir().isDirectory();
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    static File getTempDir() {
        return new File(System.getProperty("java.io.tmpdir", "/tmp"));
    }
}
