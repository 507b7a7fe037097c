/*
 * Writes debug-level messages to Logcat and drops null messages instead of passing them on.
 */
package unnamed;

import android.util.Log;

/**
 * Debug logging.
 */
public class DebugLog {

    public static void log(String tag, String msg) {
        if (msg != null)
            Log.d(tag, msg);
    }
}
