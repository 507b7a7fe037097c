/*
 * Audience Network implementation of AdProvider, which registers with AdManager and flags the test
 * device when constructed. show displays a loaded interstitial and parks the action until the ad
 * is dismissed. Otherwise show runs the action at once and starts loading an interstitial, so the
 * first pick shows no ad. The dismiss listener runs the parked action and loads the next
 * interstitial. The banner view is made on the first showBanner call and reloaded on later ones;
 * its listener shows the container when an ad loads and hides it on error.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Facebook Audience Network banner and interstitial ads. Nothing loads up front: the banner loads
 * when shown, the interstitial after the first station pick that asks for one.
 */
public class FacebookAd implements AdProvider {
    private final Activity activity;
    private final String bannerId;
    private final String interstitialId;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private AdAction pendingAction;

    public FacebookAd(Activity activity, String bannerId, String interstitialId, String testDeviceId) {
        this.activity = activity;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        // AdSettings is static, so the test device applies to every Audience Network ad in the
        // process.
        AdSettings.addTestDevice(testDeviceId);
        AdManager.getInstance().add(this);
    }

    @Override
    public void showBanner(ViewGroup container) {
        if (container == null)
            return;
        if (adView == null) {
            adView = new AdView(activity, bannerId, AdSize.BANNER_HEIGHT_50);
            // The banner also uses the interstitial Listener type, which compiles because that
            // listener interface extends the plain ad listener; only the load and error callbacks
            // are overridden.
            adView.setAdListener(new Listener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    DebugLog.log("DCM", "=======>facebook banner failed to load: " + adError.getErrorMessage());
                    container.setVisibility(View.GONE);
                }
            });
            // Clears the container, so the banner is its only child.
            container.removeAllViews();
            container.addView(adView);
        }
        adView.loadAd();
    }

    @Override
    public void hide() {
        if (adView != null && adView.getParent() instanceof View)
            ((View) adView.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void show(AdAction action) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Stored before show so that the dismiss callback can find it.
            pendingAction = action;
            interstitialAd.show();
            return;
        }
        // The action runs first so the user is not held up; the load that follows serves the next
        // pick.
        if (action != null)
            action.onAction();
        loadInterstitial();
    }

    /**
     * Loads an interstitial for the next pick; a closed one is replaced by a new one.
     */
    private void loadInterstitial() {
        // The ad object and its listener are made only once; later calls just request another ad.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity, interstitialId);
            interstitialAd.setAdListener(new Listener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AdAction next = pendingAction;
                    // Cleared before the action runs, so an action that calls show again can park
                    // its own action.
                    pendingAction = null;
                    if (next != null)
                        next.onAction();
                    // Reloads right away, so an ad is likely to be ready for the next pick.
                    interstitialAd.loadAd();
                }
            });
        }
        interstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // After destroy, the next show runs its action and builds a fresh interstitial.
        pendingAction = null;
    }

    /**
     * A listener that ignores what it does not override.
     */
    private static class Listener implements InterstitialAdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }
    }
}
