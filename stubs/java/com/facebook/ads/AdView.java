// Stand-in for Facebook Audience Network's banner AdView (the SDK is not served here): an empty
// view; every load fails with AdError.NO_FILL, so it never shows an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener listener;

    /**
     * placementId and adSize are ignored; no ad request is ever made.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is served: the listener hears of the failure on the main thread.
     */
    public void loadAd() {
        post(() -> {
            if (listener != null)
                listener.onError(this, AdError.NO_FILL);
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
