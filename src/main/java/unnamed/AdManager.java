/*
 * Process-wide registry of ad providers. Each provider adds itself when it is constructed. A
 * single onDestroy call destroys them all and then empties the list, so a second call destroys
 * nothing twice.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Keeps the ad providers of the open screens and releases them all when the app's main screen
 * goes away.
 */
public class AdManager {
    private static AdManager instance;
    private final ArrayList<AdProvider> providers = new ArrayList<>();

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    void add(AdProvider provider) {
        providers.add(provider);
    }

    /**
     * Destroys every provider created so far.
     */
    public void onDestroy() {
        for (AdProvider provider : providers)
            provider.destroy();
        providers.clear();
    }
}
