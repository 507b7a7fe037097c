// Stand-in for the Google ads consent SDK's ConsentFormListener.
package com.google.ads.consent;

/**
 * Lacks the SDK's onConsentFormOpened.
 */
public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
