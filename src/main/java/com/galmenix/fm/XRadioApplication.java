/*
 * Sets up app-wide services once per process, before any activity runs. It starts the platform's
 * multidex support, queries the Audience Network SDK, activates AppMetrica and turns on its
 * automatic activity tracking.
 */
package com.galmenix.fm;

import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import unnamed.PlayerFragmentCallback;

/**
 * FM Radio Application Class
 */
public class XRadioApplication extends MultiDexApplication implements PlayerFragmentCallback {

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.isInitialized(this);
        // Built before activation because activate takes this config as its argument.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);

    }


}
