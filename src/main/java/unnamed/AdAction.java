/*
 * Callback that a provider runs after an interstitial closes, or straight away when there is no ad
 * to show.
 */
package unnamed;

/**
 * What runs once an interstitial ad is closed (or at once when none shows).
 */
public interface AdAction {
    void onAction();
}
