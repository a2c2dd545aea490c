package app.net;

import android.content.Context;

import info.syviren.weatheralarms.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.alarm.WeatherEvent;
import app.prefs.Prefs;

/**
 * Formats times (epoch seconds, in the device's time zone), units and weather texts for display.
 */
public abstract class WeatherFormat {

    /**
     * Sixteen sectors of 22.5 degrees each, clockwise from north.
     */
    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    /**
     * Upper wind speed limits in m/s of Beaufort forces 0 to 11; anything faster is force 12.
     */
    private static final double[] BEAUFORT_LIMITS = {0.5, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2,
            20.8, 24.5, 28.5, 32.7};
    /**
     * Both arrays are indexed by event type 0 to 6. Any other type throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] EVENT_ICONS = {R.drawable.icon_lluvia, R.drawable.icon_temperatura,
            R.drawable.icon_viento, R.drawable.icon_nubes, R.drawable.icon_nieve,
            R.drawable.icon_humedad, R.drawable.icon_tormenta};
    private static final int[] EVENT_NAMES = {R.string.rain, R.string.temperature, R.string.wind,
            R.string.clouds, R.string.snowCondition, R.string.humidity, R.string.stormCondition};

    private static String format(String pattern, long seconds) {
        // Converts seconds to milliseconds and uses the default time zone. A new formatter is made
        // per call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDateTime(long seconds) {
        return format("yyyy-MM-dd HH:mm:ss", seconds);
    }

    /**
     * "HH:mm".
     */
    public static String formatTime(long seconds) {
        return format("HH:mm", seconds);
    }

    public static String formatDayName(long seconds) {
        return format("EEEE", seconds);
    }

    /**
     * Calendar's day of the week: 1 is Sunday, 7 is Saturday.
     */
    public static int getDayOfWeek(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String formatFloat(float value, int decimals) {
        // Locale.US keeps a dot as the decimal mark, e.g. 2.5 with 1 decimal gives "2.5" in every
        // locale.
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * From kelvin to "celsius" or "fahrenheit"; any other pair of units returns the value as given.
     */
    public static float convertTemperatureValue(double value, String from, String to) {
        // In float, like the thresholds stored from the alarms tab (e.g. 0 °C as 0 + 273.15f).
        if (from.equals("kelvin") && to.equals("celsius")) {
            return (float) value - 273.15f;
        } else if (from.equals("kelvin") && to.equals("fahrenheit")) {
            // E.g. 300 K gives (300 - 273.15) * 1.8 + 32 = 80.33 °F.
            return ((float) value - 273.15f) * 1.8f + 32;
        }
        return (float) value;
    }

    /**
     * The converted value with the rounding chosen in Prefs and the unit's symbol.
     */
    public static String convertTemperature(double value, String from, String to) {
        // Any target other than fahrenheit gets the °C symbol.
        String symbol = to.equals("fahrenheit") ? "\u00B0F" : "\u00B0C";
        // The rounding pref is a format pattern applied to one float.
        return String.format(Locale.US, Prefs.getRoundingTemp(), convertTemperatureValue(value, from, to)) + symbol;
    }

    /**
     * A speed in m/s shown in the wind unit chosen in Prefs.
     */
    public static String formatWindSpeed(double metersPerSecond) {
        String unit = Prefs.getWindUnit();
        double value = metersPerSecond;
        if (unit.equals("km/h")) {
            // E.g. 10 m/s is 36.0 km/h or 22.4 mph. Any other unit shows the m/s value unchanged.
            value = metersPerSecond * 3.6;
        } else if (unit.equals("mph")) {
            value = metersPerSecond / 0.44704;
        }
        return formatFloat((float) value, 1) + " " + unit;
    }

    /**
     * The 16-point compass direction the wind blows from, e.g. 30 degrees gives "NNE".
     */
    public static String getWindDirection(double degrees) {
        // Rounds to the nearest sector: 30 / 22.5 = 1.33 gives 1, NNE. 355 degrees rounds to 16,
        // which % 16 wraps to N. Below -11.25 degrees the index is negative.
        return DIRECTIONS[(int) Math.round(degrees / 22.5) % 16];
    }

    /**
     * The Beaufort name of a speed in m/s.
     */
    public static String getWindDescription(double metersPerSecond, Context context) {
        int force = 0;
        // Counts the limits reached, e.g. 9 m/s reaches 0.5 through 8.0, giving force 5.
        // beaufort_scale needs 13 entries, for forces 0 to 12.
        while (force < BEAUFORT_LIMITS.length && metersPerSecond >= BEAUFORT_LIMITS[force]) {
            force++;
        }
        return context.getResources().getStringArray(R.array.beaufort_scale)[force];
    }

    /**
     * The group of an OpenWeatherMap condition id, e.g. "501" gives rain.
     */
    public static String getWeatherDescription(String weatherId, Context context) {
        // "800" shares its first digit with the cloud ids, so clear sky is handled first.
        if (weatherId.equals("800")) {
            return context.getString(R.string.clear_sky);
        }
        // The first digit is the index, e.g. "501" gives entry 5. The array needs an entry for
        // every leading digit that can arrive.
        return context.getResources().getStringArray(R.array.weather_groups)[weatherId.charAt(0) - '0'];
    }

    public static int getEventIcon(int eventType) {
        return EVENT_ICONS[eventType];
    }

    public static String getEventTypeName(int eventType, Context context) {
        return context.getString(EVENT_NAMES[eventType]);
    }

    /**
     * The condition of an event with a threshold (rain, temperature, wind, humidity) in the
     * user's units; empty for the other types.
     */
    public static String describeEvent(WeatherEvent event, Context context) {
        // Any comparator other than "<" reads as above.
        boolean below = "<".equals(event.getComparator());
        switch (event.getEvent()) {
            case 0:
                return String.format(context.getString(R.string.volumeRainAlarmCondition), formatFloat(event.getUnits(), 1));
            case 1:
                return context.getString(below ? R.string.temperature_condition3 : R.string.temperature_condition2)
                        + " " + convertTemperature(event.getUnits(), "kelvin", Prefs.getTempUnit());
            case 2:
                // Wind always uses the above text, whatever the comparator.
                return context.getString(R.string.temperature_condition2) + " " + formatWindSpeed(event.getUnits());
            case 5:
                return String.format(context.getString(below ? R.string.humidityBelowProgramingCondition
                        : R.string.humidityUpProgramingCondition), formatFloat(event.getUnits(), 0)) + " %";
            default:
                return "";
        }
    }
}
