package info.syviren.weatheralarms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import app.alarm.Sample;
import app.alarm.WeatherDatabase;
import app.alarm.WeatherEvent;
import app.net.geonames.CurrentWeather;
import app.net.geonames.ForecastItem;
import app.prefs.Prefs;
import info.syviren.weatheralarms.alarmas.AlarmaReceiver;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;
import info.syviren.weatheralarms.asynctasks.ServicioDescarga;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The rules of the daily check: each event type against its forecast value, the comparator, the
 * period of time and the days. The time zone puts local time between 12:00 and 15:00, so the first
 * forecast row starts at 15:00 today, the current weather covers 12:00-15:00 (the consult time,
 * which defaults to now, falls there) and the 8 rows of 24 hours reach 12:00 tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

    private static final long SLOT = 3 * 3600_000L;
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() throws InterruptedException {
        long untilNextSlot = SLOT - System.currentTimeMillis() % SLOT;
        if (untilNextSlot < 30_000) {
            // Waking just past the boundary keeps the slot used below the same as the one the
            // check runs in.
            Thread.sleep(untilNextSlot + 1000); // keep the consult time and the first row apart
        }
        // The UTC hour at which the current 3-hour slot began: 0, 3, ..., 21. For example, 10:40
        // UTC gives 9.
        long slotHour = System.currentTimeMillis() / SLOT % 8 * 3;
        // An offset of 12 - slotHour hours shows the slot start as 12:00 local. With slotHour 9
        // the offset is +3 h; the range runs from -9 h to +12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 - slotHour) * 3600_000L), "Noon"));
        app = Host.start();
        Prefs.loadSettings(app);
        // Location mode 0 is GPS, which needs no saved place.
        Prefs.setLocationMode(app, 0);
        WeatherDatabase.openDatabase(app);
    }

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so it is restored before later tests run.
        TimeZone.setDefault(savedZone);
    }

    private static void insert(int type, String comparator, float units, String period, String days) {
        WeatherEvent event = new WeatherEvent();
        event.setEvent(type);
        // The name holds every field, for example "1>200.0 anytime XXXXXXX". Results are looked up
        // by this name, so each insert needs distinct fields.
        event.setEventName(type + comparator + units + " " + period + " " + days);
        event.setComparator(comparator);
        event.setUnits(units);
        event.setPeriodOfTime(period);
        event.setDays(days);
        event.setActivated(1);
        WeatherDatabase.insertEvent(event);
    }

    /** Runs the daily check; returns the sample times of each alerted event, by event name. */
    private Map<String, List<Long>> runCheck() {
        // onReceive only records the service start. The service is then built and started by hand
        // from that intent.
        new AlarmaReceiver().onReceive(app, new Intent());
        ServicioDescarga service = Robolectric.buildService(ServicioDescarga.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The run is over once the service has stopped itself.
        Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
        Map<String, List<Long>> alerted = new HashMap<>();
        ArrayList<?> events = NotificacionPersistente.loadEvents(app.getExternalFilesDir(
                Environment.DIRECTORY_NOTIFICATIONS) + "/info_eventos.data");
        // A null list, when nothing was saved, gives an empty map.
        for (Object e : events == null ? new ArrayList<>() : events) {
            List<Long> times = new ArrayList<>();
            for (Sample s : ((WeatherEvent) e).getSamples()) {
                times.add(s.getTimestamp());
            }
            alerted.put(((WeatherEvent) e).getEventName(), times);
        }
        return alerted;
    }

    private static ForecastItem row(int i) {
        return (ForecastItem) NotificacionPersistente.forecastItems.get(i);
    }

    /** Whether a value meets the event: temperature, rain, wind, humidity, weather id. */
    private static boolean meets(int type, String comparator, float units, double temp, double rain,
            double wind, float humidity, String id) {
        // Types 1, 2 and 5 compare temperature, wind and humidity; other comparing types use rain.
        // Types 3, 4 and 6 ignore the comparator and units and test only the weather id.
        double value = type == 1 ? temp : type == 2 ? wind : type == 5 ? humidity : rain;
        switch (type) {
            case 3: return id.equals("701") || id.equals("721") || id.equals("741");
            case 4: return id.startsWith("6");
            case 6: return id.startsWith("2");
            default: return comparator.equals(">") ? value > units : value < units;
        }
    }

    /** The mask of the given days, counted from today (0) on. */
    private static String days(int... fromToday) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // 1 is Sunday
        char[] mask = "_______".toCharArray();
        for (int day : fromToday) {
            // Today Wednesday (4) with day 0 gives (4 + 0 + 5) % 7 = 2, the third character.
            // Sunday (1) gives 6, the last character.
            mask[(today + day + 5) % 7] = 'X'; // the mask runs from Monday
        }
        return new String(mask);
    }

    @Test
    public void eachTypeAndComparatorIsMatchedAgainstTheForecastHours() {
        // Each case is {type, comparator, units}. Cases never share all three fields, so each gets
        // its own result.
        Object[][] cases = {{0, ">", 0.55f}, {1, ">", 290.55f}, {1, "<", 280.55f}, {2, ">", 5.55f},
                {3, ">", 0f}, {4, ">", 0f}, {5, ">", 85.5f}, {5, "<", 60.5f}, {6, ">", 0f}};
        for (Object[] c : cases) {
            insert((int) c[0], (String) c[1], (float) c[2], "anytime", "XXXXXXX");
        }
        Map<String, List<Long>> alerted = runCheck();

        CurrentWeather now = NotificacionPersistente.currentWeather;
        for (Object[] c : cases) {
            int type = (int) c[0];
            String comparator = (String) c[1];
            float units = (float) c[2];
            List<Long> expected = new ArrayList<>();
            if (meets(type, comparator, units, now.getTemp(), now.getRain3h(), now.getWindSpeed(),
                    Float.parseFloat(now.getHumidity()), now.getWeatherId())) {
                // The current weather is timed one slot before the first row: 10800 s, three
                // hours, because start times are in seconds.
                expected.add(row(0).getStartTime() - 10800);
            }
            // Three hours per row, so 24 forecast hours give 8 rows.
            for (int i = 0; i < Prefs.getForecastHours() / 3; i++) {
                ForecastItem r = row(i);
                if (meets(type, comparator, units, r.getTemperature(), Float.parseFloat(r.getPrecipitation()),
                        r.getWindSpeed(), Float.parseFloat(r.getHumidity()), r.getWeatherCode())) {
                    expected.add(r.getStartTime());
                }
            }
            String name = type + comparator + units + " anytime XXXXXXX";
            // An event nothing meets is absent from the map, so null is expected instead of an
            // empty list.
            assertEquals(name, expected.isEmpty() ? null : expected, alerted.get(name));
        }
    }

    @Test
    public void periodsAndDaysLimitTheHoursThatCount() {
        String todayOnly = days(0);
        insert(1, ">", 200f, "05:00-08:00", todayOnly); // before now and before the first row
        insert(1, ">", 200f, "13:00-14:00", todayOnly); // the current weather's hours
        insert(1, ">", 200f, "16:00-17:00", todayOnly); // the first row's hours
        insert(1, ">", 200f, "05:00-08:00", days(1)); // tomorrow's 03:00 and 06:00 rows
        insert(1, ">", 200f, "anytime", days(2, 3, 4, 5, 6)); // every day but today and tomorrow
        insert(1, "<", 200f, "anytime", "XXXXXXX"); // the comparator still applies
        Map<String, List<Long>> alerted = runCheck();

        long first = row(0).getStartTime();
        // Neither the current weather nor any row falls in 05:00-08:00 today.
        assertEquals(null, alerted.get("1>200.0 05:00-08:00 " + todayOnly));
        assertEquals(List.of(first - 10800), alerted.get("1>200.0 13:00-14:00 " + todayOnly));
        assertEquals(List.of(first), alerted.get("1>200.0 16:00-17:00 " + todayOnly));
        assertEquals(List.of(row(4).getStartTime(), row(5).getStartTime()), alerted.get("1>200.0 05:00-08:00 " + days(1)));
        // The "<" event and the days 2-6 event match no hour, since the rows end at 12:00
        // tomorrow. That leaves three alerted events.
        assertEquals(3, alerted.size());
    }

    /** Fails while an anytime day also takes the next day's 00:00 row (ServicioDescarga:852). */
    @Test
    public void anytimeOnTodayCoversTodaysRowsButNotTomorrowsMidnightRow() {
        insert(1, ">", 200f, "anytime", days(0));
        Map<String, List<Long>> alerted = runCheck();
        // the current weather and the 15:00, 18:00 and 21:00 rows; the 00:00 row is tomorrow's
        List<Long> expected = List.of(row(0).getStartTime() - 10800, row(0).getStartTime(),
                row(1).getStartTime(), row(2).getStartTime());
        // A single event was stored, so the only entry is its list.
        assertEquals(expected, alerted.values().iterator().next());
    }
}
