// Stand-in for AdMob's AdListener: with the SDK stand-in only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdOpened, onAdClicked and onAdImpression.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
