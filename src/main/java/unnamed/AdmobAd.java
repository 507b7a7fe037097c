/*
 * AdMob implementation of AdProvider, which registers itself with AdManager when constructed. load
 * must run before any interstitial can show. show either displays a loaded interstitial and parks
 * the action in pendingAction until the ad closes, or runs the action at once. The close listener
 * then runs the parked action and requests the next ad. The banner view is built on the first
 * showBanner call and only reloaded afterwards, and its listener shows or hides the container as
 * loading succeeds or fails.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * AdMob banner and interstitial ads.
 */
public class AdmobAd implements AdProvider {
    private final Activity activity;
    private final String bannerId;
    private final String interstitialId;
    private final String testDeviceId;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private AdAction pendingAction;

    public AdmobAd(Activity activity, String bannerId, String interstitialId, String testDeviceId) {
        this.activity = activity;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.testDeviceId = testDeviceId;
        AdManager.getInstance().add(this);
    }

    private AdRequest newRequest() {
        // Every request carries the test device id, so that device receives test ads.
        return new AdRequest.Builder().addTestDevice(testDeviceId).build();
    }

    /**
     * Starts the SDK and loads the first interstitial; each closed one is replaced by a new one.
     */
    public void load() {
        MobileAds.initialize(activity);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(interstitialId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The action runs before the next load is requested, so the user goes on without
                // waiting for a new ad.
                runPendingAction();
                interstitialAd.loadAd(newRequest());
            }
        });
        interstitialAd.loadAd(newRequest());
    }

    @Override
    public void showBanner(ViewGroup container) {
        if (container == null)
            return;
        // The view and its listener are built only once; later calls just request a new ad, and
        // the listener keeps toggling the container passed on the first call.
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bannerId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    DebugLog.log("DCM", "=======>admob banner failed to load: " + errorCode);
                    container.setVisibility(View.GONE);
                }
            });
            // Any earlier content of the container is cleared, so the banner is its only child.
            container.removeAllViews();
            container.addView(adView);
        }
        adView.loadAd(newRequest());
    }

    @Override
    public void hide() {
        if (adView != null && adView.getParent() instanceof View)
            ((View) adView.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void show(AdAction action) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Stored before show so that the close callback can find it; a second show before the
            // close replaces it.
            pendingAction = action;
            interstitialAd.show();
        } else if (action != null) {
            action.onAction();
        }
    }

    private void runPendingAction() {
        AdAction action = pendingAction;
        // Cleared before the action runs, so an action that itself calls show can park a new
        // action without it being wiped afterwards.
        pendingAction = null;
        if (action != null)
            action.onAction();
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // After destroy, show runs its action at once until load is called again.
        interstitialAd = null;
        pendingAction = null;
    }
}
