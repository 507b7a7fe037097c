// Stand-in for AppMetrica's YandexMetrica (the SDK is not served here): activation and activity
// tracking do nothing; nothing is sent anywhere.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/**
 * Lacks the SDK's reportEvent and its other reporting methods.
 */
public class YandexMetrica {

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
