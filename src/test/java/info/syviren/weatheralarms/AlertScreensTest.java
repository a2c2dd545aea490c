/*
 * Tests the alert notification raised by the daily check, and DetallesAlarmaActivity, which it
 * opens. alert stores events, fires AlarmaReceiver, runs the ServicioDescarga it starts until that
 * service stops itself, and returns notification id 1. Tests then inflate its RemoteViews to click
 * buttons, or send its content and delete intents, and check the notification, SoundPlayer's
 * static MediaPlayer and the saved events file. That file is shared state between the screens: the
 * alert writes it, and the details screen reads and removes it.
 */
package info.syviren.weatheralarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.alarm.WeatherDatabase;
import app.alarm.WeatherEvent;
import app.net.SoundPlayer;
import app.prefs.Prefs;
import info.syviren.weatheralarms.alarmas.AlarmaReceiver;
import info.syviren.weatheralarms.alarmas.DetallesAlarmaActivity;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;
import info.syviren.weatheralarms.asynctasks.ServicioDescarga;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** The alert notification's buttons and dismissal, and the details screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {

    private Application app;
    private NotificationManager nm;
    /**
     * Whether this file exists is how the tests tell that an alert's events were saved or cleared.
     */
    private File eventsFile;

    @Before
    public void setUp() {
        app = Host.start();
        nm = app.getSystemService(NotificationManager.class);
        Prefs.loadSettings(app);
        Prefs.setLocationMode(app, 0);
        WeatherDatabase.openDatabase(app);
        // NotificacionPersistente takes the path it is given as the folder of info_eventos.data
        eventsFile = new File(app.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS),
                "info_eventos.data/info_eventos.data");
    }

    /** Stores events that every forecast row meets, runs the daily check, returns its alert. */
    private Notification alert(int... types) {
        for (int type : types) {
            WeatherEvent event = new WeatherEvent();
            event.setEvent(type);
            event.setEventName("Event " + type);
            event.setComparator(">");
            event.setUnits(type == 1 ? 200 : 0); // temperature > 200 K, wind > 0 m/s
            WeatherDatabase.insertEvent(event);
        }
        // The receiver only requests the service; buildService with that started intent runs it
        // here, with start id 1.
        new AlarmaReceiver().onReceive(app, new Intent());
        ServicioDescarga service = Robolectric.buildService(ServicioDescarga.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The alert is looked up by notification id 1; null means no alert was posted.
        return shadowOf(nm).getNotification(1);
    }

    private void click(Notification alert, int button) {
        // Inflating the RemoteViews into a throwaway FrameLayout gives real views whose clicks
        // fire the handlers set on them; idling the main looper lets whatever the click starts run
        // before the caller asserts.
        alert.contentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MediaPlayer sound() {
        // Taken before a button is pressed, so the test still holds the same player after the app
        // is done with it.
        return ReflectionHelpers.getStaticField(SoundPlayer.class, "player");
    }

    @Test
    public void deleteButtonClearsTheAlertItsSoundAndItsEvents() {
        Notification alert = alert(1);
        MediaPlayer sound = sound();
        assertTrue(sound.isPlaying());
        assertTrue(eventsFile.exists());

        click(alert, R.id.button1);
        assertNull(shadowOf(nm).getNotification(1));
        // END is the MediaPlayer state after release, so the sample is released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertFalse(eventsFile.exists());
    }

    @Test
    public void detailsButtonOpensTheDetailsOfThisAlert() {
        Notification alert = alert(1);
        // The "hora" extra of the content intent identifies this alert; the details button must
        // pass on the same value.
        long hora = shadowOf(alert.contentIntent).getSavedIntent().getLongExtra("hora", 0);
        click(alert, R.id.button2);
        assertNull(shadowOf(nm).getNotification(1));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(DetallesAlarmaActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(hora, details.getLongExtra("hora", 0));
        // Zero would equal the getLongExtra default and could not show that the extra was set.
        assertTrue(hora > 0);
    }

    @Test
    public void dismissingTheAlertDeletesItsEvents() throws Exception {
        Notification alert = alert(1);
        MediaPlayer sound = sound();
        // Sending deleteIntent stands for the user swiping the notification away.
        alert.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertFalse(eventsFile.exists());
    }

    /** Fails while saveEvents keeps writing to the stream of the file that was deleted. */
    @Test
    public void theNextAlertSavesItsEventsAgain() {
        // The button deletes the first alert's file; the second check stores no new events, but
        // the first call's event is still in the database and meets the forecast again.
        click(alert(1), R.id.button1);
        alert();
        assertTrue("the second alert's events file", eventsFile.exists());
    }

    @Test
    public void detailsScreenListsEachEventWithItsSamples() throws Exception {
        Notification alert = alert(1, 2);
        // Read before the details screen opens, because the screen removes the file once it has
        // read it.
        ArrayList<?> events = NotificacionPersistente.loadEvents(eventsFile.getParent());
        alert.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        DetallesAlarmaActivity screen = Robolectric.buildActivity(DetallesAlarmaActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // Two events over 24 forecast hours fill the alert_in_your_forecast format string.
        assertEquals(String.format(app.getString(R.string.alert_in_your_forecast), 2, 24),
                ((TextView) screen.findViewById(R.id.forecast)).getText().toString());
        ViewGroup list = screen.findViewById(R.id.listaEventosAlarma);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            View item = list.getChildAt(i);
            WeatherEvent event = (WeatherEvent) events.get(i);
            assertEquals(event.getEventName(), ((TextView) item.findViewById(R.id.eventName)).getText().toString());
            assertTrue(event.getSamples().size() >= 8); // the 8 forecast rows of 24 hours at least
            assertEquals(event.getSamples().size(), ((ViewGroup) item.findViewById(R.id.samples)).getChildCount());
        }
        assertFalse("read once", eventsFile.exists());

        // Opened again in the same process, it has no events left to show.
        Robolectric.buildActivity(DetallesAlarmaActivity.class).setup();
        // With nothing left to show, the screen hands over to MainActivity, as in the last test.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fails while saving the events without mounted storage ends the run before it stops. */
    @Test
    public void alertWithoutMountedStorageStillEndsTheRun() {
        // Unmounted storage means the events file cannot be written, yet alert returns only once
        // the service has stopped itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNotNull(alert(1));
        assertFalse(eventsFile.exists());
    }

    @Test
    public void detailsScreenWithoutSavedEventsOpensTheMainScreen() {
        DetallesAlarmaActivity screen = Robolectric.buildActivity(DetallesAlarmaActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows the screen closed itself after starting MainActivity.
        assertTrue(screen.isFinishing());
    }
}
