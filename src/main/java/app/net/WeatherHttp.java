package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP access to the weather and place services.
 */
public abstract class WeatherHttp {

    /**
     * OpenWeatherMap keys; Prefs picks one on the first run. Placeholders: a real key is set here
     * before a release.
     */
    public static final String[] API_KEYS = {"YOUR_OPENWEATHERMAP_KEY"};

    /**
     * The body of a GET request. A connection failure or an HTTP error status throws IOException.
     */
    public static InputStream openWeatherStream(String url) throws IOException {
        // Only http and https URLs give an HttpURLConnection; other schemes throw
        // ClassCastException here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Each timeout is 15 s, for connecting and for waiting on data. The caller must close the
        // stream.
        return connection.getInputStream();
    }
}
