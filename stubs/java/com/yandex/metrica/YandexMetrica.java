// Stand-in for AppMetrica's YandexMetrica (the SDK is not served here): activation and activity
// tracking are kept in this process only; nothing is sent anywhere.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {
    private static YandexMetricaConfig activeConfig;
    private static boolean activityTracking;

    public static void activate(Context context, YandexMetricaConfig config) {
        activeConfig = config;
    }

    public static void enableActivityAutoTracking(Application application) {
        activityTracking = activeConfig != null;
    }
}
