/*
 * Drives the alarms tab of MainActivity under Robolectric: the master switch, the consult time
 * picker and the alert-type radio buttons. setUp starts the host, loads preferences and opens the
 * weather database before each test. alarmsTab then opens the tab, and each test clicks its views.
 * Results are read back from Prefs, from the alarms the shadow AlarmManager holds, and from the
 * static MediaPlayer kept by SoundPlayer. assertDailyAlarmAt is the shared check that exactly one
 * repeating, wake-up, daily alarm aimed at AlarmaReceiver is set for the next time the clock shows
 * a given time.
 */
package info.syviren.weatheralarms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import info.syviren.weatheralarms.alarmas.AlarmaReceiver;

import app.alarm.WeatherDatabase;
import app.alarm.WeatherEvent;
import app.net.SoundPlayer;
import app.notifications.ui.TimePickerFragment;
import app.prefs.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTabTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = Host.start();
        Prefs.loadSettings(app);
        WeatherDatabase.openDatabase(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Selecting tab index 1 and idling the main looper lets the tab's fragment be created and laid
     * out before any view is looked up.
     */
    private MainActivity alarmsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Stores one activated event with an all-'X' day mask and "anytime", so the switch has an
     * active event to schedule for.
     */
    private static void addActiveEvent() {
        WeatherEvent event = new WeatherEvent();
        event.setEvent(3);
        event.setEventName("Clouds");
        event.setComparator(">");
        event.setPeriodOfTime("anytime");
        event.setDays("XXXXXXX");
        event.setActivated(1);
        WeatherDatabase.insertEvent(event);
    }

    /** The daily alarm is set for the next time the clock shows hhmm and fires AlarmaReceiver. */
    private void assertDailyAlarmAt(String hhmm) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = now.toLocalDate().atTime(LocalTime.parse(hhmm));
        // A time already past today, or exactly now, moves to tomorrow; e.g. at 14:30 a consult
        // time of "09:00" is expected tomorrow at 09:00.
        if (!next.isAfter(now)) {
            next = next.plusDays(1);
        }
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The equality is exact to the millisecond; the expected value has zero seconds and
        // milliseconds because the parsed time holds only hours and minutes.
        assertEquals(next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        assertEquals(AlarmaReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void masterSwitchSetsAndCancelsTheDailyAlarm() {
        // Starting from off, the first click turns alarms on but schedules nothing without an
        // active event, and the second turns them off again before one is stored.
        Prefs.setAlarmsEnabled(app, false);
        View alerts = alarmsTab().findViewById(R.id.switchAlertas);
        alerts.performClick();
        assertTrue(Prefs.isAlarmsEnabled());
        assertNull("no active event, no alarm", alarms.getNextScheduledAlarm());
        alerts.performClick();
        assertFalse(Prefs.isAlarmsEnabled());

        addActiveEvent();
        alerts.performClick();
        assertDailyAlarmAt(Prefs.getConsultTime());
        alerts.performClick();
        assertFalse(Prefs.isAlarmsEnabled());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void newConsultTimeIsSavedShownAndScheduled() {
        addActiveEvent();
        MainActivity main = alarmsTab();
        View alerts = main.findViewById(R.id.switchAlertas);
        alerts.performClick();
        // Two clicks leave the switch where it started; the assertion below needs that state to
        // have the daily alarm set for the current consult time.
        alerts.performClick();
        assertDailyAlarmAt(Prefs.getConsultTime());
        Button time = main.findViewById(R.id.timePrograming);
        assertEquals(Prefs.getConsultTime(), time.getText().toString());
        time.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerFragment picker = (TimePickerFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TimePickerFragment).findFirst().get();
        assertTrue(picker.getDialog().isShowing());
        // Twelve hours ahead of the current hour, wrapped into 0-23: at 15:xx it is 3, and the
        // expected text is "03:05".
        int hour = (LocalTime.now().getHour() + 12) % 24;
        // onTimeSet is called directly with a null view rather than through the dialog's buttons.
        picker.onTimeSet(null, hour, 5);
        String expected = String.format("%02d:05", hour);
        assertEquals(expected, Prefs.getConsultTime());
        assertEquals(expected, time.getText().toString());
        assertDailyAlarmAt(expected);
    }

    @Test
    public void alertTypeIsSavedAndItsSamplePlays() {
        MainActivity main = alarmsTab();
        main.findViewById(R.id.mudeRadioButton).performClick();
        assertEquals(1, Prefs.getSoundType());
        // The MediaPlayer is read by reflection from SoundPlayer's static field player, so the
        // test sees the same instance the app plays.
        MediaPlayer music = ReflectionHelpers.getStaticField(SoundPlayer.class, "player");
        assertTrue(music.isPlaying());
        main.findViewById(R.id.soundRadioButton).performClick();
        assertEquals(0, Prefs.getSoundType());
        assertEquals("the music sample stops before the sound plays", ShadowMediaPlayer.State.END,
                shadowOf(music).getState());
        main.findViewById(R.id.vibrationRadioButton).performClick();
        assertEquals(2, Prefs.getSoundType());
    }
}
