// Stand-in for Play Core 1.x's AppUpdateInfo (com.google.android.play.core.appupdate): the stand-in
// app store offers no update.
package com.google.android.play.core.appupdate;

/**
 * Lacks the library's availableVersionCode and packageName.
 */
public class AppUpdateInfo {

    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    private static final int UPDATE_NOT_AVAILABLE = 1;
    /** InstallStatus.UNKNOWN */
    private static final int UNKNOWN = 0;

    AppUpdateInfo() {
    }

    public int updateAvailability() {
        return UPDATE_NOT_AVAILABLE;
    }

    public int installStatus() {
        return UNKNOWN;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
