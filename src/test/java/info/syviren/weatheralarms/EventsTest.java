/*
 * Tests the event list on the alarms tab of MainActivity under Robolectric: adding an event
 * through the type picker and editor, editing, toggling and deleting a listed row, the free
 * version's limit on events, and the editor's error messages. setUp only builds the activity
 * controller, so a test can store events in the database before calling setup. Helpers select the
 * tab, find shown fragments and read the listed names. Results are checked in WeatherDatabase, in
 * the rows of the list container, in dialogs and toasts, and in the shadow AlarmManager.
 */
package info.syviren.weatheralarms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.alarm.WeatherDatabase;
import app.alarm.WeatherEvent;
import app.notifications.ui.NotificationSettingsFragment.EventEditorDialog;
import app.notifications.ui.NotificationSettingsFragment.EventTypeDialog;
import app.prefs.Prefs;
import ui.ChoiceDialog;
import ui.PurchaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private Application app;
    /**
     * Built but not created in setUp; each test calls setup, recreate or lifecycle steps on it
     * itself.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = Host.start();
        Prefs.loadSettings(app);
        WeatherDatabase.openDatabase(app);
        controller = Robolectric.buildActivity(MainActivity.class);
    }

    private MainActivity alarmsTab() {
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View rows() {
        // The tab fragment is found by the tag the pager adapter gives position 1:
        // "android:switcher:", then the container id, a colon and the position.
        return controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":1").getView().findViewById(R.id.contenedorEventos);
    }

    private List<String> listedNames() {
        LinearLayout list = (LinearLayout) rows();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.nombreEvento)).getText().toString());
        }
        return names;
    }

    /**
     * Idles the main looper first so a dialog fragment shown by a click is attached; returns the
     * first fragment of the type, or null if none is shown.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        idle();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private EventEditorDialog openNewTemperatureEditor() {
        alarmsTab().findViewById(R.id.addEventoMeteorologico).performClick();
        // The picker's temperature option opens the editor for a new event, which is stored with
        // type 1.
        shown(EventTypeDialog.class).getView().findViewById(R.id.event_temperature).performClick();
        return shown(EventEditorDialog.class);
    }

    private static void insert(String name, String period, String days) {
        WeatherEvent event = new WeatherEvent();
        event.setEvent(3);
        event.setEventName(name);
        event.setComparator(">");
        event.setPeriodOfTime(period);
        event.setDays(days);
        // Inserted activated, so the row's activation button first turns it off.
        event.setActivated(1);
        WeatherDatabase.insertEvent(event);
    }

    private static String toast() {
        // The message is read from the tvMessage view in the latest toast's custom layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void eventAddedThroughTheEditorIsStoredAndListed() {
        controller.setup();
        EventEditorDialog editor = openNewTemperatureEditor();
        ((EditText) editor.getView().findViewById(R.id.nombre_evento)).setText("Frost");
        editor.getView().findViewById(R.id.aceptar).performClick();
        idle();
        assertNull(shown(EventEditorDialog.class));
        WeatherEvent[] stored = WeatherDatabase.getAllEvents();
        assertEquals(1, stored.length);
        assertEquals("Frost", stored[0].getEventName());
        assertEquals(1, stored[0].getEvent());
        assertEquals(1, stored[0].getActivated());
        assertEquals(List.of("Frost"), listedNames());

        // Recreating the activity rebuilds the tab, which must list the stored event again from
        // the database.
        controller.recreate();
        alarmsTab();
        assertEquals(List.of("Frost"), listedNames());
    }

    @Test
    public void listedEventIsEditedToggledAndDeleted() {
        // The mask "XX_____" sets only the first two days; the editor checks below expect martes
        // checked, miercoles unchecked and a start time of 08:00.
        insert("Clouds", "08:00-11:00", "XX_____");
        controller.setup();
        alarmsTab();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The event was inserted active, so this click turns it off.
        rows().findViewById(R.id.botonActivacionEvento).performClick();
        assertEquals(0, WeatherDatabase.countActiveEvents());
        rows().findViewById(R.id.botonModificarEvento).performClick();
        View editor = shown(EventEditorDialog.class).getView();
        EditText name = editor.findViewById(R.id.nombre_evento);
        assertEquals("Clouds", name.getText().toString());
        assertTrue(((CheckBox) editor.findViewById(R.id.martes)).isChecked());
        assertFalse(((CheckBox) editor.findViewById(R.id.miercoles)).isChecked());
        assertEquals("08:00", ((TextView) editor.findViewById(R.id.tiempo_inicio)).getText().toString());
        name.setText("Overcast");
        editor.findViewById(R.id.aceptar).performClick();
        idle();
        WeatherEvent[] stored = WeatherDatabase.getAllEvents();
        assertEquals(1, stored.length);
        assertEquals("Overcast", stored[0].getEventName());
        assertEquals("08:00-11:00", stored[0].getPeriodOfTime());
        assertEquals("XX_____", stored[0].getDays());
        assertEquals(List.of("Overcast"), listedNames());
        assertEquals("an edit keeps the event off", 0, WeatherDatabase.countActiveEvents());

        rows().findViewById(R.id.botonActivacionEvento).performClick();
        assertEquals(1, WeatherDatabase.countActiveEvents());
        // Once the event is active again, exactly one alarm is scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());

        rows().findViewById(R.id.botonBorrarEvento).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ChoiceDialog);
        confirm.findViewById(R.id.btnContinue).performClick();
        // Advances the main looper by three seconds, so work the deletion posts with a delay up to
        // that runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, WeatherDatabase.countEvents());
        assertEquals(List.of(), listedNames());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The user leaves the app and comes back: the tabs are rebuilt.
        controller.pause().stop().restart().start().resume();
        // One second of looper time lets the rebuilt tabs finish loading before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), listedNames());
    }

    @Test
    public void freeVersionAllowsTwoEvents() {
        insert("One", "anytime", "XXXXXXX");
        controller.setup();
        View add = alarmsTab().findViewById(R.id.addEventoMeteorologico);
        add.performClick();
        EventTypeDialog picker = shown(EventTypeDialog.class);
        assertNotNull(picker);
        // Dismissed so the next click can show either a fresh picker or the purchase dialog.
        picker.dismiss();

        insert("Two", "anytime", "XXXXXXX");
        add.performClick();
        // With two stored events the add button shows PurchaseDialog instead of the type picker.
        assertNull(shown(EventTypeDialog.class));
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertTrue(purchase instanceof PurchaseDialog);
        assertNotNull(purchase.findViewById(R.id.btnPurchase));

        purchase.findViewById(R.id.btnOk).performClick();
        // After setAppType(app, 1) the picker opens again with two events stored.
        Prefs.setAppType(app, 1);
        add.performClick();
        assertNotNull(shown(EventTypeDialog.class));
    }

    @Test
    public void editorRefusesIncompleteEvents() {
        controller.setup();
        EventEditorDialog editor = openNewTemperatureEditor();
        View view = editor.getView();
        int[] days = {R.id.lunes, R.id.martes, R.id.miercoles, R.id.jueves, R.id.viernes, R.id.sabado, R.id.domingo};
        for (int day : days) {
            // Each of the seven day boxes is clicked once, which leaves the editor in a state
            // accept refuses with error3; the lunes click below changes that state.
            view.findViewById(day).performClick();
        }
        view.findViewById(R.id.aceptar).performClick();
        assertEquals(app.getString(R.string.error3), toast());

        view.findViewById(R.id.lunes).performClick();
        // entre switches to a time range; an end time of 10:00 is refused with error4, and 12:00
        // below passes that check.
        view.findViewById(R.id.entre).performClick();
        view.findViewById(R.id.tiempo_final).performClick();
        EventEditorDialog.TimePickerFragment end = shown(EventEditorDialog.TimePickerFragment.class);
        end.onTimeSet(null, 10, 0);
        view.findViewById(R.id.aceptar).performClick();
        assertEquals(app.getString(R.string.error4), toast());

        end.onTimeSet(null, 12, 0);
        ((EditText) view.findViewById(R.id.nombre_evento)).setText("  ");
        view.findViewById(R.id.aceptar).performClick();
        assertEquals(app.getString(R.string.error5), toast());

        assertEquals(0, WeatherDatabase.countEvents());
        // Every refusal keeps the editor open and stores nothing.
        assertTrue(editor.getDialog().isShowing());
    }
}
