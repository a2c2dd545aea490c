/*
 * Runs the daily check end to end under Robolectric and checks what it posts as notification id 1,
 * either the alert or an error. runCheck fires AlarmaReceiver, confirms it asked for
 * ServicioDescarga, runs that service and waits until it stops itself. Tests then read the outcome
 * from NotificationManager. The database and preferences persist within a test, so later runs also
 * see events inserted by earlier ones.
 */
package info.syviren.weatheralarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.alarm.WeatherDatabase;
import app.alarm.WeatherEvent;
import app.net.WeatherFormat;
import app.net.geonames.Coordinates;
import app.prefs.Prefs;
import info.syviren.weatheralarms.alarmas.AlarmaReceiver;
import info.syviren.weatheralarms.asynctasks.ServicioDescarga;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The daily check: the alarm starts the service, which downloads, matches and notifies. */
@RunWith(RobolectricTestRunner.class)
public class DailyCheckTest {

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = Host.start();
        nm = app.getSystemService(NotificationManager.class);
        Prefs.loadSettings(app);
        WeatherDatabase.openDatabase(app);
    }

    /** Fires the daily alarm and runs the service it starts until the service stops itself. */
    private void runCheck() {
        new AlarmaReceiver().onReceive(app, new Intent());
        // The receiver only asks for the service to start; the intent it used is taken back from
        // the shadow application.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServicioDescarga.class.getName(), started.getComponent().getClassName());
        ServicioDescarga service = Robolectric.buildService(ServicioDescarga.class, started)
                .create().startCommand(0, 1).get();
        Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * An active event compared against every forecast row, through the all-'X' day mask and
     * "anytime", met when the temperature is above kelvin; the first test expects 200 to be met
     * and 400 not.
     */
    private static WeatherEvent temperatureAbove(float kelvin) {
        WeatherEvent event = new WeatherEvent();
        event.setEvent(1);
        event.setEventName("Above " + kelvin);
        event.setComparator(">");
        event.setUnits(kelvin);
        event.setPeriodOfTime("anytime");
        event.setDays("XXXXXXX");
        event.setActivated(1);
        return event;
    }

    private String errorText() {
        // Errors reuse id 1, so this reads the latest failure's text.
        return shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alertListsOnlyTheEventsTheForecastMeets() {
        Prefs.setLocationMode(app, 0);
        WeatherDatabase.insertEvent(temperatureAbove(400));
        runCheck();
        assertNull("no event met, no alert", shadowOf(nm).getNotification(1));

        WeatherEvent met = temperatureAbove(200);
        // The 400 K event is still stored, so this run has two events and only one is met; the
        // summary counts 1 and the box holds one row.
        WeatherDatabase.insertEvent(met);
        runCheck();
        Notification alert = shadowOf(nm).getNotification(1);
        assertEquals(app.getResources().getQuantityString(R.plurals.summary, 1, 1) + " "
                + app.getString(R.string.summarytext, 24), alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ViewGroup box = alert.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_event_box);
        assertEquals(1, box.getChildCount());
        TextView row = box.getChildAt(0).findViewById(R.id.notification_event_description);
        assertEquals(WeatherFormat.getEventTypeName(1, app) + " " + WeatherFormat.describeEvent(met, app), row.getText().toString());
    }

    @Test
    public void failuresPostTheirErrorNotification() {
        WeatherDatabase.insertEvent(temperatureAbove(200));

        Prefs.setLocationMode(app, 1); // a saved place, but none was saved
        runCheck();
        assertEquals(app.getString(R.string.no_location), errorText());

        // Each case replaces notification 1, so the three failures are checked in order against
        // the latest message.
        Prefs.setLocationMode(app, 0); // GPS without the permission
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        runCheck();
        assertEquals(app.getString(R.string.no_location_permission), errorText());

        Prefs.setLocationMode(app, 1); // a saved place the weather service rejects
        // The service rejects these coordinates, and that request failure is reported with the
        // no_internet text.
        Prefs.setSavedLocation(app, new Coordinates("Nowhere", "north", "0"));
        runCheck();
        assertEquals(app.getString(R.string.no_internet), errorText());
    }

    /** Fails while a second start replaces the first run's wake lock, which then stays held. */
    @Test
    public void aStartDuringARunLeavesNoWakeLockHeld() {
        Prefs.setLocationMode(app, 0);
        new AlarmaReceiver().onReceive(app, new Intent());
        ServiceController<ServicioDescarga> service = Robolectric.buildService(ServicioDescarga.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The first run's lock is kept before the second start, so both locks can be checked once
        // the runs end.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // A second start command, with start id 2, is delivered to the same service right after
        // the first.
        service.startCommand(0, 2);
        // Both runs end, downloads included.
        Host.waitFor(() -> !Host.downloading());
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
