// Stand-in for the Google Mobile Ads SDK (AdMob) MobileAds (the SDK is not served here): nothing is
// initialised and no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
