// Stand-in for Facebook Audience Network's AudienceNetworkAds (the SDK is not served here):
// no ad network is reached, so the SDK never reports itself initialised.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static boolean isInitialized(Context context) {
        return false;
    }
}
