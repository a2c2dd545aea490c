/*
 * Keeps the app's settings in static fields that mirror the private SharedPreferences file
 * "fichero_preferencias". loadSettings must run before any getter: it fills every field from the
 * file once, and on the very first launch it writes a full set of defaults, picking units from the
 * device country and a random API key. Getters only return the cached fields, so before loading
 * they yield Java defaults such as null, 0 or false. Each setter changes its field and the
 * matching key together, which keeps memory and file in step.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import app.net.WeatherHttp;
import app.net.geonames.Coordinates;

/**
 * Datos de la aplicación (algunos se guardan en las preferencias).
 */
public abstract class Prefs {

    /**
     * A position in IconIds.iconIds, not a resource id; applyBackground uses it directly as an
     * array index.
     */
    private static int background;
    private static boolean gpsEnabled;
    /**
     * Also acts as the loaded marker: loadSettings reads the file only while this is null, and a
     * load leaves it non-null because a missing key falls back to celsius.
     */
    private static String tempUnit;
    private static String windUnit;
    private static String roundingTemp;
    /**
     * Coordinates are kept as strings. They default to "0.0" here and to "0" for the saved
     * location below.
     */
    private static String lastLatitude;
    private static String lastLongitude;
    private static int iconType;
    private static String apiKey;
    private static int locationMode;
    /**
     * The saved location's name doubles as its presence flag: null means no saved place, whatever
     * the saved latitude and longitude still hold.
     */
    private static String savedLocation;
    private static String savedLatitude;
    private static String savedLongitude;
    private static boolean alarmsEnabled;
    /**
     * On a fresh install this is the clock time at first load in HH:mm form, for example 14:05.
     */
    private static String consultTime;
    private static int forecastHours;
    private static int soundType;
    private static boolean showIntro;
    private static boolean showBatteryInfo;
    private static int appType;

    /**
     * Like every setter here, this changes the field first so getters see the value at once.
     * apply() updates the in-memory preferences immediately and writes the file asynchronously, so
     * nothing is returned or reported.
     */
    public static void setAppType(Context context, int value) {
        appType = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("tipoApp", value);
        editor.apply();
    }

    public static void setIconType(Context context, int value) {
        iconType = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("tipoIconos", value);
        editor.apply();
    }

    public static void setSoundType(Context context, int value) {
        soundType = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("tipoSonido", value);
        editor.apply();
    }

    /**
     * Latitude and longitude go through one editor and one apply(), so the pair is stored
     * together.
     */
    public static void setLastCoordinates(Context context, String latitude, String longitude) {
        lastLatitude = latitude;
        lastLongitude = longitude;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putString("ultimaLatGPS", latitude);
        editor.putString("ultimaLonGPS", longitude);
        editor.apply();
    }

    public static void setTempUnit(Context context, String value) {
        tempUnit = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putString("medidaTemp", value);
        editor.apply();
    }

    public static void setWindUnit(Context context, String value) {
        windUnit = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putString("medidaViento", value);
        editor.apply();
    }

    /**
     * Repaints the main activity's logo view with the resource at this position and a fade-in
     * animation. While MainActivity.logoView is null it does nothing, and background keeps its old
     * value. It never writes the preferences, so pair it with setBackground to persist the choice.
     * A non-null view with a position outside 0 to iconIds.length - 1 throws
     * ArrayIndexOutOfBoundsException; with the eleven entries shown, 11 is already out of range.
     */
    public static void applyBackground(int position, Context context) {
        if (MainActivity.logoView != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
            MainActivity.logoView.setAnimation(animation);
            MainActivity.logoView.setBackgroundResource(IconIds.iconIds[position]);
            background = position;
        }
    }

    /**
     * Reads each key with its fallback. The tempUnit guard turns any later call into a no-op once
     * one load has happened.
     */
    public static void loadSettings(Context context) {
        if (tempUnit == null) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
            background = sharedPreferences.getInt("background", 0);
            gpsEnabled = sharedPreferences.getBoolean("activadaLocalizacionGPS", false);
            tempUnit = sharedPreferences.getString("medidaTemp", "celsius");
            windUnit = sharedPreferences.getString("medidaViento", "m/s");
            roundingTemp = sharedPreferences.getString("redondeoTemp", "%.1f");
            lastLatitude = sharedPreferences.getString("ultimaLatGPS", "0.0");
            lastLongitude = sharedPreferences.getString("ultimaLonGPS", "0.0");
            iconType = sharedPreferences.getInt("tipoIconos", 1);
            apiKey = sharedPreferences.getString("keyOpenWeatherMap", "");
            locationMode = sharedPreferences.getInt("modoUbicacion", 1);
            savedLocation = sharedPreferences.getString("localidadGuardada", null);
            savedLatitude = sharedPreferences.getString("latitudGuardada", "0");
            savedLongitude = sharedPreferences.getString("longitudGuardada", "0");
            alarmsEnabled = sharedPreferences.getBoolean("alarmasActivadas", true);
            forecastHours = sharedPreferences.getInt("numeroHorasPrevision", 24);
            Calendar calendar = Calendar.getInstance();
            // The fallback is built from the current clock in the default locale, so 9:07 becomes
            // "09:07". It is computed on every load but used only while the key is missing.
            consultTime = sharedPreferences.getString("horaConsulta",
                    new SimpleDateFormat("HH:mm").format(calendar.getTime()));
            soundType = sharedPreferences.getInt("tipoSonido", 0);
            showIntro = sharedPreferences.getBoolean("mostrarPresentacion", true);
            showBatteryInfo = sharedPreferences.getBoolean("mostrarInfoBateria", true);
            appType = sharedPreferences.getInt("tipoApp", 0);

            //Si se inicia la aplicación por primera vez, se guardan los datos por defecto
            if (!sharedPreferences.contains("background")) {
                // A missing background key marks the first launch, and setBackground writes that
                // same key. Every loaded default is written back so later loads find the keys. The
                // exception is the null saved location: putString with null removes that key, so
                // it stays absent.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("background", background);
                editor.putBoolean("activadaLocalizacionGPS", gpsEnabled);
                // The units read above are overwritten by the default locale's country: US gets
                // fahrenheit and mph, GB gets celsius and mph, and any other country gets celsius
                // and km/h. As a result the m/s fallback is never stored here.
                if (Locale.getDefault().getCountry().equals("US")) {
                    tempUnit = "fahrenheit";
                    windUnit = "mph";
                } else {
                    tempUnit = "celsius";
                    if (Locale.getDefault().getCountry().equals("GB")) {
                        windUnit = "mph";
                    } else {
                        windUnit = "km/h";
                    }
                }
                editor.putString("medidaTemp", tempUnit);
                editor.putString("medidaViento", windUnit);
                editor.putString("redondeoTemp", roundingTemp);
                editor.putString("ultimaLatGPS", lastLatitude);
                editor.putString("ultimaLonGPS", lastLongitude);
                editor.putInt("tipoIconos", iconType);
                editor.putInt("modoUbicacion", locationMode);
                editor.putString("localidadGuardada", savedLocation);
                editor.putString("latitudGuardada", savedLatitude);
                editor.putString("longitudGuardada", savedLongitude);
                editor.putBoolean("alarmasActivadas", alarmsEnabled);
                editor.putInt("numeroHorasPrevision", forecastHours);
                editor.putString("horaConsulta", consultTime);
                editor.putInt("tipoSonido", soundType);
                editor.putBoolean("mostrarPresentacion", showIntro);
                editor.putBoolean("mostrarInfoBateria", showBatteryInfo);
                editor.putInt("tipoApp", appType);

                //Seleccionar API KEY aleatoriamente
                Random rand = new Random();

                // WeatherHttp.API_KEYS must hold at least one key, since nextInt throws
                // IllegalArgumentException on a zero bound. Otherwise each key is equally likely.
                apiKey = WeatherHttp.API_KEYS[rand.nextInt(WeatherHttp.API_KEYS.length)];

                editor.putString("keyOpenWeatherMap", apiKey);
                // The defaults are committed to the in-memory preferences first. Only then is the
                // first background, position 0, painted, and only if the logo view already exists.
                editor.apply();
                applyBackground(background, context);
            }
        }
    }

    public static boolean isAlarmsEnabled() {
        return alarmsEnabled;
    }

    public static String getConsultTime() {
        return consultTime;
    }

    public static int getBackground() {
        return background;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /**
     * Returns null unless a name is saved. Otherwise it builds a new Coordinates from the name and
     * the cached latitude and longitude strings on each call.
     */
    public static Coordinates getSavedLocation() {
        String savedLoc = Prefs.savedLocation;
        if (savedLoc == null) {
            return null;
        }
        return new Coordinates(savedLoc, savedLatitude, savedLongitude);
    }

    public static int getLocationMode() {
        return locationMode;
    }

    public static boolean isShowIntro() {
        return showIntro;
    }

    public static int getForecastHours() {
        return forecastHours;
    }

    public static String getRoundingTemp() {
        return roundingTemp;
    }

    public static int getAppType() {
        return appType;
    }

    public static int getIconType() {
        return iconType;
    }

    public static int getSoundType() {
        return soundType;
    }

    public static String getLastLatitude() {
        return lastLatitude;
    }

    public static String getLastLongitude() {
        return lastLongitude;
    }

    public static String getTempUnit() {
        return tempUnit;
    }

    public static String getWindUnit() {
        return windUnit;
    }

    public static void setConsultTime(Context context, String value) {
        consultTime = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putString("horaConsulta", consultTime);
        editor.apply();
    }

    public static void setSavedLocation(Context context, Coordinates coordinates) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        // Clearing touches only the name, and putString with null removes that key. The old
        // latitude and longitude stay in the file and in memory, hidden because getSavedLocation
        // checks only the name.
        if (coordinates == null) {
            editor.putString("localidadGuardada", null);
            savedLocation = null;
        } else {
            editor.putString("localidadGuardada", coordinates.getName());
            editor.putString("longitudGuardada", coordinates.getLongitude());
            editor.putString("latitudGuardada", coordinates.getLatitude());
            savedLocation = coordinates.getName();
            savedLatitude = coordinates.getLatitude();
            savedLongitude = coordinates.getLongitude();
        }
        editor.apply();
    }

    public static void setShowIntro(Context context, boolean value) {
        showIntro = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("mostrarPresentacion", showIntro);
        editor.apply();
    }

    public static void setForecastHours(Context context, int value) {
        forecastHours = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("numeroHorasPrevision", forecastHours);
        editor.apply();
    }

    public static void setAlarmsEnabled(Context context, boolean value) {
        alarmsEnabled = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("alarmasActivadas", alarmsEnabled);
        editor.apply();
    }

    /**
     * Stores the position only and does not repaint the view; repainting is applyBackground's job.
     */
    public static void setBackground(Context context, int id) {
        background = id;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("background", id);
        editor.apply();
    }

    public static void setLocationMode(Context context, int value) {
        locationMode = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("modoUbicacion", locationMode);
        editor.apply();
    }

    public static void setRoundingTemp(Context context, String value) {
        roundingTemp = value;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE)
                .edit();
        editor.putString("redondeoTemp", value);
        editor.apply();
    }
}
