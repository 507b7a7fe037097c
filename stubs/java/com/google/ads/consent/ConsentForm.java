// Stand-in for the Google ads consent SDK's ConsentForm (the SDK is not served here): no form is
// fetched; load() reports it loaded on the main thread and show() asks the user in a plain dialog
// for personalised or non-personalised ads.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onConsentFormLoaded();
        });
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("Show personalised ads?")
                .setPositiveButton("Personalised", (d, w) -> close(ConsentStatus.PERSONALIZED))
                .setNegativeButton("Non-personalised", (d, w) -> close(ConsentStatus.NON_PERSONALIZED))
                .setCancelable(false)
                .show();
    }

    private void close(ConsentStatus status) {
        if (listener != null)
            listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        /**
         * privacyPolicyUrl is ignored here, while the SDK's form links to that policy.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both option methods are ignored. The dialog always offers both choices, while the SDK's
         * form shows only the options requested.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
