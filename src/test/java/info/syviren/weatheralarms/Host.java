package info.syviren.weatheralarms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/**
 * The host's part for the start and the tests: the network stand-in server and Robolectric's
 * device (a GPS fix in Madrid, location permission, mounted storage, sounds that play), and a
 * clean app state.
 */
public final class Host {

    public static final double LATITUDE = 40.4168;
    public static final double LONGITUDE = -3.7038;

    private Host() {
    }

    /**
     * Call at the start of each test, before anything else touches the app. It waits for leftover
     * downloads, starts the server, sets up the device, and clears the app's static state.
     */
    public static Application start() {
        // A download that an earlier test left running ends first, so it writes none of this test's state.
        waitFor(() -> !downloading());
        WeatherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAltitude(650);
        // The fix is dated now, so it is as fresh as the test run.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every sound source gets an 800 ms length and no preparation delay, so the app can
        // prepare and play any sound under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // The app keeps its state in static fields, which live on between tests.
        ReflectionHelpers.setStaticField(app.prefs.Prefs.class, "tempUnit", null);
        // Each cleared field is built again on first use, reading the preferences and files of
        // this test only.
        ReflectionHelpers.setStaticField(app.alarm.WeatherDatabase.class, "database", null);
        ReflectionHelpers.setStaticField(app.service.AlarmNotificationService.class, "appContext", null);
        ReflectionHelpers.setStaticField(info.syviren.weatheralarms.alarmas.NotificacionPersistente.class, "alarmList", null);
        ReflectionHelpers.setStaticField(info.syviren.weatheralarms.alarmas.NotificacionPersistente.class, "inputStream", null);
        ReflectionHelpers.setStaticField(info.syviren.weatheralarms.alarmas.NotificacionPersistente.class, "outputStream", null);
        ReflectionHelpers.setStaticField(info.syviren.weatheralarms.alarmas.NotificacionPersistente.class, "storageDir", null);
        info.syviren.weatheralarms.alarmas.NotificacionPersistente.forecastItems = null;
        info.syviren.weatheralarms.alarmas.NotificacionPersistente.currentWeather = null;
        // Zero puts the last pause far in the past, so the first refresh meets no ten-minute wait.
        MainActivity.lastPausedTime = 0;
        MainActivity.proActive = false;
        return app;
    }

    /** True while a weather download, a place search or a daily check runs on some thread. */
    public static boolean downloading() {
        // Scans the stack frames of every live thread. Matching by prefix also catches nested and
        // anonymous classes, such as a name ending in "$1".
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(frame ->
                frame.getClassName().startsWith("net.WeatherFetcher") || frame.getClassName().startsWith("app.scheduler.NotificationScheduler")
                        || frame.getClassName().startsWith("app.notifications.ui.SearchFragment")
                        || frame.getClassName().startsWith(info.syviren.weatheralarms.asynctasks.ServicioDescarga.class.getName()));
    }

    /**
     * Runs the main looper until the condition holds (background downloads post their results
     * there); fails after about 20 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 400 rounds of 50 ms, so about 20 s plus the time spent idling.
        for (int i = 0; i < 400; i++) {
            // Idle before each check, so results the background posted to the main looper have
            // run. A condition that already holds returns with no sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
