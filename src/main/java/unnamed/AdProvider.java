package unnamed;

import android.view.ViewGroup;

/**
 * One ad network: the banner at the bottom of a screen and the interstitial between station picks.
 */
public interface AdProvider {

    /**
     * Shows the banner in the container (the screen's layout_ads frame), which stays hidden until
     * an ad is loaded.
     */
    void showBanner(ViewGroup container);

    /**
     * Hides the banner.
     */
    void hide();

    /**
     * Shows an interstitial ad and runs the action when it is closed; runs the action at once when
     * no ad is loaded.
     */
    void show(AdAction action);

    /**
     * Releases the ads; called when the screen goes away.
     */
    void destroy();
}
