package net;

import android.content.Context;

import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.WeatherHttp;
import app.net.geonames.CurrentWeather;
import app.net.geonames.CurrentWeatherParser;
import app.net.geonames.Forecast;
import app.net.geonames.ForecastParser;
import app.prefs.Prefs;

/**
 * Downloads the current weather and the 3-hourly forecast from OpenWeatherMap on a background
 * thread into NotificacionPersistente.currentWeather and forecastItems.
 */
public abstract class WeatherFetcher {

    private static final String BASE_URL = "https://api.openweathermap.org/data/2.5/";

    /**
     * This latch starts at zero, so awaitResult before any fetch returns at once, with succeeded
     * false.
     */
    private static CountDownLatch finished = new CountDownLatch(0);
    private static volatile boolean succeeded;

    /**
     * Starts the download; awaitResult tells when it has ended and whether it succeeded. The
     * altitude is not part of the request.
     */
    public static synchronized void fetch(String latitude, String longitude, String altitude, Context context) {
        // Each fetch gets its own latch, and its thread counts down only that one, not whichever
        // latch finished holds later.
        CountDownLatch latch = new CountDownLatch(1);
        finished = latch;
        succeeded = false;
        // The application context is captured instead of the caller, which may be an activity that
        // ends before the thread does.
        Context appContext = context.getApplicationContext();
        String query = "lat=" + latitude + "&lon=" + longitude + "&appid=" + Prefs.getApiKey();
        new Thread(() -> {
            try {
                CurrentWeather current = CurrentWeatherParser.parseCurrentWeather(
                        WeatherHttp.openWeatherStream(BASE_URL + "weather?" + query));
                // The forecast is only requested once the current weather was read without an
                // exception. An exception skips both updates.
                Forecast forecast = ForecastParser.parseForecast(
                        WeatherHttp.openWeatherStream(BASE_URL + "forecast?" + query), appContext);
                // The parsers return what they could read, so a broken answer has no weather id
                // or no forecast rows.
                if (current.getWeatherId() != null && !forecast.getItems().isEmpty()) {
                    // Both fields are set together and only after both checks, so a failed
                    // download leaves the previous weather in place.
                    NotificacionPersistente.currentWeather = current;
                    NotificacionPersistente.forecastItems = forecast.getItems();
                    succeeded = true;
                }
            } catch (Exception ignored) {
                // succeeded stays false
            } finally {
                // This runs in finally, so awaitResult does not wait out its full timeout for a
                // thread that threw.
                latch.countDown();
            }
        }).start();
    }

    /**
     * Waits up to the given milliseconds for the last download; true only if it ended and
     * succeeded.
     */
    public static boolean awaitResult(long millis) {
        try {
            // A timeout gives false even if the download succeeds later.
            return finished.await(millis, TimeUnit.MILLISECONDS) && succeeded;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
