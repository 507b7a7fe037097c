package unnamed;

import android.util.Log;

/**
 * Debug logging for development builds.
 */
public class DebugLog {
    /**
     * Off in a release; tests and development runs may switch it on.
     */
    public static boolean enabled = true;

    public static void log(String tag, String msg) {
        if (enabled && msg != null)
            Log.d(tag, msg);
    }
}
