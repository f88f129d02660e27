// Stand-in for AppMetrica's YandexMetricaConfig: a config that nothing reads, as nothing is sent.
package com.yandex.metrica;

public class YandexMetricaConfig {

    /**
     * The apiKey is ignored; the library keeps it in the config.
     */
    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static class Builder {
        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
