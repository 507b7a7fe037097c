// Stand-in for the Google ads consent SDK's ConsentInformation (the SDK is not served here): no
// consent server is asked, the user counts as outside the EEA, and the status is kept in memory.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;
    /**
     * Lacks the SDK's requestConsentInfoUpdate, so only setConsentStatus ever changes this.
     */
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null)
            instance = new ConsentInformation();
        return instance;
    }

    /**
     * False: without the consent server the location is not in the EEA, so no consent is asked.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }
}
