// Stand-in for Facebook Audience Network's AdSettings: settings kept for no ad network.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
