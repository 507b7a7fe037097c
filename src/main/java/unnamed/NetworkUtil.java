/*
 * Stateless device checks; each call queries the system afresh.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Small device checks: connectivity, layout direction and scratch storage.
 */
public class NetworkUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, e.g. in airplane mode,
        // which counts as offline just like a missing context or service.
        return info != null && info.isConnected();
    }

    /**
     * True when the default locale is written right to left.
     */
    public static boolean isRtl() {
        // Checks the default locale, not a view's resolved direction, so it follows a language
        // change at the next call.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Creates the process temp directory that StorageUtil.isStorageReady checks.
     */
    public static void prepareStorage() {
        StorageUtil.getTempDir().mkdirs();
    }
}
