// Stand-in for AdMob's AdSize.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * No width or height here, unlike the SDK's sizes.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
