// Stand-in for AppMetrica's YandexMetricaConfig (the SDK is not served here): it keeps nothing, as
// the stand-in YandexMetrica sends nothing and needs no API key.
package com.yandex.metrica;

public class YandexMetricaConfig {

    private YandexMetricaConfig() {
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    /**
     * Lacks the SDK's builder options, such as withLogs.
     */
    public static class Builder {

        Builder() {
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
