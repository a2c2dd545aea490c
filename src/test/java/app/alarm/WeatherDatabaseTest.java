/*
 * Robolectric tests of the event store. They insert, read, count, update and delete weather events
 * through WeatherDatabase. They also round-trip events, together with their samples, through the
 * events file that NotificacionPersistente saves and loads. Each test starts a fresh host, and
 * events are compared through a text built from every stored field except the id.
 */
package app.alarm;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import info.syviren.weatheralarms.Host;
import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {

    private Application app;
    private String eventsFile;

    @Before
    public void setUp() {
        app = Host.start();
        // Set here so that code reading MainActivity.appContext during the test finds this run's
        // application.
        MainActivity.appContext = app;
        // The path the daily check and the details screen use.
        eventsFile = app.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS) + "/info_eventos.data";
    }

    /**
     * Sets units to the type plus 0.5, so type 2 gives 2.5, and each event built here stores a
     * different value.
     */
    private static WeatherEvent event(int type, String name, int activated) {
        WeatherEvent e = new WeatherEvent();
        e.setEvent(type);
        e.setEventName(name);
        e.setComparator("<");
        e.setUnits(type + 0.5f);
        e.setPeriodOfTime("08:00-20:00");
        e.setDays("X_X_X_X");
        e.setActivated(activated);
        return e;
    }

    /** Every stored field of the events, without their ids. */
    private static String text(WeatherEvent... events) {
        StringBuilder b = new StringBuilder();
        for (WeatherEvent e : events) {
            b.append(e.getEvent()).append(e.getEventName()).append(e.getComparator()).append(e.getUnits())
                    .append(e.getPeriodOfTime()).append(e.getDays()).append(e.getActivated()).append(';');
        }
        return b.toString();
    }

    @Test
    public void storesUpdatesAndDeletesEvents() {
        // The first name holds an apostrophe and double quotes, which checks that such characters
        // are stored and read back unchanged.
        WeatherEvent rain = event(0, "O'Brien \"x\"", 1), wind = event(2, "wind", 0), humid = event(5, "humid", 1);
        WeatherDatabase.insertEvent(rain);
        WeatherDatabase.insertEvent(wind);
        WeatherDatabase.insertEvent(humid);
        WeatherEvent[] all = WeatherDatabase.getAllEvents();
        assertEquals(text(rain, wind, humid), text(all));
        // wind was inserted with activated 0, so only rain and humid are active, still in
        // insertion order.
        assertEquals(text(rain, humid), text(WeatherDatabase.getActiveEvents()));
        // all[0] is rain because getAllEvents keeps insertion order, as the assertion above shows.
        assertEquals(text(rain), text(WeatherDatabase.getEvent(all[0].getId())));
        assertEquals(3, WeatherDatabase.countEvents());
        assertEquals(2, WeatherDatabase.countActiveEvents());

        WeatherEvent cold = event(1, "it's \"cold\"", 1);
        // The update replaces wind in place, so after rain is deleted the list reads cold, then
        // humid.
        WeatherDatabase.updateEvent(all[1].getId(), cold);
        WeatherDatabase.deleteEvent(all[0].getId());
        assertNull(WeatherDatabase.getEvent(all[0].getId()));
        assertEquals(text(cold, humid), text(WeatherDatabase.getAllEvents()));
        assertEquals(2, WeatherDatabase.countEvents());
    }

    @Test
    public void eventsTravelThroughTheEventsFileWithTheirSamples() {
        WeatherDatabase.openDatabase(app);
        WeatherDatabase.insertEvent(event(0, "rain", 1));
        WeatherEvent rain = WeatherDatabase.getAllEvents()[0];
        rain.addSample(new Sample(1000L, 1.5f));
        rain.addSample(new Sample(4600L, 3.0f));
        NotificacionPersistente.saveEvents(new ArrayList<>(Arrays.asList(rain)), eventsFile);

        // Restarting before the load shows that the events come only from the file.
        Host.start(); // a new process: the in-memory list and the streams are gone
        WeatherEvent back = (WeatherEvent) NotificacionPersistente.loadEvents(eventsFile).get(0);
        // The text comparison on the next line checks the other fields separately.
        assertEquals(rain, back); // the same id
        assertEquals(text(rain), text(back));
        assertEquals(2, back.getSamples().size());
        // Samples come back in the order they were added: the first has timestamp 1000, and the
        // last has 4600 with value 3.0.
        assertEquals(1000L, back.getSamples().get(0).getTimestamp());
        assertEquals(4600L, back.getLastSample().getTimestamp());
        assertEquals(3.0f, back.getLastSample().getValue(), 0);
    }

    @Test
    public void aLaterCheckReplacesTheSavedEvents() {
        // The second save overwrites the file instead of appending, so after the restart index 0
        // holds tuesday.
        NotificacionPersistente.saveEvents(new ArrayList<>(Arrays.asList(event(0, "monday", 1))), eventsFile);
        NotificacionPersistente.saveEvents(new ArrayList<>(Arrays.asList(event(4, "tuesday", 1))), eventsFile);
        Host.start();
        assertEquals("tuesday", ((WeatherEvent) NotificacionPersistente.loadEvents(eventsFile).get(0)).getEventName());
    }
}
