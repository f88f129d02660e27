/*
 * Starts analytics once at process start: builds an AppMetrica config from the API key, activates
 * it with the application context, enables automatic activity tracking, then caches that context
 * statically.
 */
package app.mods.mine.modern;

import android.app.Application;
import android.content.Context;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class App extends Application
{
    private static Context appContext;

    public void onCreate()
    {
        super.onCreate();

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();

        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        appContext = getApplicationContext();
    }
}
