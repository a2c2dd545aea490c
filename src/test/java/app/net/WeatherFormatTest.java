/*
 * Robolectric tests of WeatherFormat. They cover temperature conversion from kelvin with the
 * chosen rounding, wind speed in the chosen unit, wind direction and force names, weather
 * descriptions by id, dates and times in the device zone, and the text of an event's threshold.
 * Each test sets the preferences before calling the formatter, because the formatter reads them.
 * The default time zone is captured when the test instance is built and restored after each test.
 */
package app.net;

import static org.junit.Assert.*;

import android.app.Application;

import app.alarm.WeatherEvent;
import app.prefs.Prefs;
import info.syviren.weatheralarms.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeatherFormatTest {

    private Application app;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = Host.start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private String describe(int type, String comparator, float units) {
        WeatherEvent e = new WeatherEvent();
        e.setEvent(type);
        e.setComparator(comparator);
        e.setUnits(units);
        return WeatherFormat.describeEvent(e, app);
    }

    @Test
    public void temperaturesFollowUnitAndRounding() {
        Prefs.setRoundingTemp(app, "%.1f");
        // 283.15 K minus 273.15 is 10 °C, and 10 times 9/5 plus 32 gives 50 °F.
        assertEquals("10.0\u00B0C", WeatherFormat.convertTemperature(283.15, "kelvin", "celsius"));
        assertEquals("50.0\u00B0F", WeatherFormat.convertTemperature(283.15, "kelvin", "fahrenheit"));
        Prefs.setRoundingTemp(app, "%.0f");
        // 300 K is 26.85 °C, which %.0f rounds to 27, while 26.85 times 1.8 plus 32 is 80.33 °F,
        // which rounds to 80.
        assertEquals("27\u00B0C", WeatherFormat.convertTemperature(300.0, "kelvin", "celsius"));
        assertEquals("80\u00B0F", WeatherFormat.convertTemperature(300.0, "kelvin", "fahrenheit"));
    }

    @Test
    public void windSpeedDirectionAndForce() {
        Prefs.setWindUnit(app, "m/s");
        assertEquals("10.0 m/s", WeatherFormat.formatWindSpeed(10));
        Prefs.setWindUnit(app, "km/h");
        // 10 m/s times 3.6 is 36 km/h, and 10 m/s times about 2.237 is 22.4 mph.
        assertEquals("36.0 km/h", WeatherFormat.formatWindSpeed(10));
        Prefs.setWindUnit(app, "mph");
        assertEquals("22.4 mph", WeatherFormat.formatWindSpeed(10));

        // The N to NNE boundary sits at 11.25 and the NNW to N boundary at 348.75, and 360 wraps
        // back to N.
        double[] degrees = {0, 11.2, 11.25, 90, 348.7, 348.75, 360};
        String[] names = {"N", "N", "NNE", "E", "NNW", "N", "N"};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals("deg " + degrees[i], names[i], WeatherFormat.getWindDirection(degrees[i]));
        }

        // The limits are in m/s: below 0.5 is Calm, and from 32.7 up is Hurricane.
        assertEquals("Calm", WeatherFormat.getWindDescription(0.49, app));
        assertEquals("Light air", WeatherFormat.getWindDescription(0.5, app));
        assertEquals("Violent storm", WeatherFormat.getWindDescription(32.69, app));
        assertEquals("Hurricane", WeatherFormat.getWindDescription(32.7, app));
    }

    @Test
    public void weatherDescriptionByIdGroup() {
        // One id is tested per group: 2xx thunderstorm, 3xx drizzle, 5xx rain, 6xx snow, 7xx mist
        // or fog, 800 clear sky and 801 clouds.
        String[] ids = {"211", "300", "502", "601", "741", "800", "801"};
        String[] texts = {"Thunderstorm", "Drizzle", "Rain", "Snow", "Mist or fog", "Clear sky", "Clouds"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], texts[i], WeatherFormat.getWeatherDescription(ids[i], app));
        }
    }

    @Test
    public void timesUseTheDeviceTimeZone() {
        long seconds = 2 * 86400 + 13 * 3600 + 5 * 60 + 9; // Saturday 1970-01-03 13:05:09 UTC
        // GMT+11 moves 13:05:09 UTC past midnight into Sunday, so the date, the time and the
        // weekday all change together.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+11:00"));
        assertEquals("1970-01-04 00:05:09", WeatherFormat.formatDateTime(seconds));
        assertEquals("00:05", WeatherFormat.formatTime(seconds));
        assertEquals(1, WeatherFormat.getDayOfWeek(seconds)); // Sunday there
    }

    @Test
    public void describeEventShowsTheThresholdInTheUserUnits() {
        Prefs.setRoundingTemp(app, "%.1f");
        Prefs.setTempUnit(app, "celsius");
        Prefs.setWindUnit(app, "km/h");
        // Rain keeps its threshold in mm, with no unit conversion.
        assertEquals("Rain above 2.5 mm", describe(0, ">", 2.5f));
        // 0 °C as the alarms tab stores it: 0 + 273.15f kelvin.
        assertEquals("Below 0.0\u00B0C", describe(1, "<", 0 + 273.15f));
        Prefs.setTempUnit(app, "fahrenheit");
        // 298.15 K is 25 °C, which is 77 °F.
        assertEquals("Above 77.0\u00B0F", describe(1, ">", 298.15f));
        // The wind threshold is stored in m/s, so 10 is shown as 36.0 km/h.
        assertEquals("Above 36.0 km/h", describe(2, ">", 10f));
        assertEquals("Humidity above 80 %", describe(5, ">", 80f));
        assertEquals("Humidity below 30 %", describe(5, "<", 30f));
        // Type 3 yields an empty description.
        assertEquals("", describe(3, ">", 50f));
    }
}
