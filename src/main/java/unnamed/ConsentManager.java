/*
 * Singleton that builds, loads and shows the ads consent form. showConsentForm builds the form
 * with both the personalised and the non-personalised option, starts loading it, and shows it from
 * the load callback. When the user closes the form, the chosen status is written to
 * ConsentInformation before the caller's listener is told. Every callback is passed on to the
 * optional listener after the manager's own handling.
 */
package unnamed;

import android.app.Activity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The ads consent (GDPR) form: lets the user choose personalised or non-personalised ads.
 */
public class ConsentManager {
    static final String PRIVACY_URL = "https://station.example/privacy_policy.html";
    private static ConsentManager instance;

    private ConsentManager() {
    }

    public static synchronized ConsentManager getInstance() {
        if (instance == null)
            instance = new ConsentManager();
        return instance;
    }

    /**
     * Loads the consent form and shows it; the user's choice is stored with the consent SDK. The
     * optional listener hears of the same events.
     */
    public void showConsentForm(Activity activity, ConsentFormListener listener) {
        URL privacyUrl;
        try {
            privacyUrl = new URL(PRIVACY_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed privacy URL ends the call: nothing is shown and the listener is never
            // called.
            return;
        }
        // A one-element array lets the listener, which is created before build returns, reach the
        // finished form; a plain local variable would not be effectively final.
        ConsentForm[] form = new ConsentForm[1];
        form[0] = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Skips showing the form in an activity that is finishing, but the
                        // listener still hears of the load.
                        if (!activity.isFinishing())
                            form[0].show();
                        if (listener != null)
                            listener.onConsentFormLoaded();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);
                        if (listener != null)
                            listener.onConsentFormClosed(consentStatus, userPrefersAdFree);
                    }

                    @Override
                    public void onConsentFormError(String reason) {
                        DebugLog.log("DCM", "=======>consent form error: " + reason);
                        if (listener != null)
                            listener.onConsentFormError(reason);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the form is shown in onConsentFormLoaded.
        form[0].load();
    }
}
