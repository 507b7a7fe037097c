// Stand-in for AdMob's banner AdView (the SDK is not served here): an empty view; every load
// fails with ERROR_CODE_NO_FILL, so it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored, as is the unit id, while the SDK's loadAd throws if either is unset.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is served: the listener hears of the failure on the main thread.
     */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void destroy() {
        listener = null;
    }
}
