/*
 * Tests the settings tab, pager position 2 of MainActivity. It covers searching a place by name,
 * switching to GPS, GPS without location permission, and the unit, decimal, icon and background
 * choices. Each test begins with Host.start and a reset place cache. open() then builds a fresh
 * MainActivity, selects the tab and keeps its root view in settings, which text, search and pick
 * query. Tests that start a download end with awaitDownload, so no background work from one test
 * runs on into the next.
 */
package info.syviren.weatheralarms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import app.net.geonames.Coordinates;
import app.notifications.ui.SearchFragment;
import app.prefs.IconIds;
import app.prefs.Prefs;
import app.scheduler.NotificationScheduler;
import ui.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private Application app;
    private MainActivity main;
    private View settings;

    @Before
    public void setUp() {
        app = Host.start();
        // The nearest place found in an earlier test stays cached.
        ReflectionHelpers.setStaticField(SearchFragment.class, "cachedPlace", new Coordinates(null, "0", "0"));
        open();
    }

    private void open() {
        // Each call builds a new activity, so a test can change preferences or permissions and
        // re-open to see the tab as first drawn with them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the pager create the page fragment and its view, which is then found
        // by the pager's switcher tag for position 2.
        settings = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":2").getView();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private void search(String place) {
        ((EditText) settings.findViewById(R.id.edittext_search_place)).setText(place);
        settings.findViewById(R.id.search_button).performClick();
    }

    /**
     * Waits first for the forecast to be stored, then until NotificationScheduler.canUpdate is
     * true again, which the weather tab tests treat as no download running; together they mean the
     * download has finished.
     */
    private void awaitDownload() {
        Host.waitFor(() -> NotificacionPersistente.forecastItems != null);
        Host.waitFor(() -> NotificationScheduler.canUpdate(main));
    }

    @Test
    public void searchedPlaceIsSavedAndShownAndUnknownPlaceIsRefused() {
        search("Atlantis");
        // The unknown name is answered asynchronously, so the test polls until a MessageDialog is
        // the latest dialog instead of checking at once.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.invalid_place), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertNull(Prefs.getSavedLocation());
        // The error dialog is closed before the second search so it does not stay over the tab.
        dialog.findViewById(R.id.btnClose).performClick();

        search("London");
        // A saved location is the sign that the search finished; its coordinates are then compared
        // as the strings Prefs keeps.
        Host.waitFor(() -> Prefs.getSavedLocation() != null);
        Coordinates saved = Prefs.getSavedLocation();
        assertEquals("London", saved.getName());
        assertEquals("51.5074", saved.getLatitude());
        assertEquals("-0.1278", saved.getLongitude());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.result).getVisibility());
        assertEquals("London", text(R.id.name_label));
        // A successful search sets location mode 1, the mode GPS leaves, and sets
        // MainActivity.proActive; a download follows, hence awaitDownload.
        assertEquals(1, Prefs.getLocationMode());
        assertTrue(MainActivity.proActive);
        awaitDownload();
    }

    @Test
    public void gpsShowsTheNearestPlace() {
        // The fresh state is in mode 1, so the click is seen to change it to 0.
        assertEquals(1, Prefs.getLocationMode());
        settings.findViewById(R.id.radio_gps).performClick();
        assertEquals(0, Prefs.getLocationMode());
        assertTrue(MainActivity.proActive);
        // Host.start puts the last known GPS fix at Host.LATITUDE and Host.LONGITUDE, so the
        // nearest place found is Madrid and the latitude label shows the same double as text.
        Host.waitFor(() -> text(R.id.nearby_name).equals("Madrid"));
        assertEquals(String.valueOf(Host.LATITUDE), text(R.id.latitude));
        awaitDownload();
    }

    /** Fails while the tab reads the GPS fix that a missing location permission leaves null. */
    @Test
    public void gpsWithoutTheLocationPermissionShowsNoPlace() {
        // GPS mode is set before open() so the tab is first drawn in that mode with the
        // permissions already denied.
        Prefs.setLocationMode(app, 0);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        assertEquals(app.getString(R.string.search_location_disabled), text(R.id.nearby_name));
        settings.findViewById(R.id.radio_gps).performClick();
        assertEquals(app.getString(R.string.search_location_disabled), text(R.id.nearby_name));
        assertEquals(0, Prefs.getLocationMode());
    }

    /**
     * The getter is checked right after the click with no looper idle, so each choice must be
     * saved by the click itself.
     */
    private void pick(int id, Supplier<Object> setting, Object expected) {
        settings.findViewById(id).performClick();
        assertEquals(expected, setting.get());
    }

    @Test
    public void unitsDecimalsIconsAndBackgroundAreSaved() {
        // Picking Celsius, Fahrenheit, then Celsius again shows each radio changes the value in
        // both directions; the same pattern follows for decimals and icons.
        pick(R.id.radio_c, Prefs::getTempUnit, "celsius");
        pick(R.id.radio_f, Prefs::getTempUnit, "fahrenheit");
        pick(R.id.radio_c, Prefs::getTempUnit, "celsius");
        pick(R.id.radio_ms, Prefs::getWindUnit, "m/s");
        pick(R.id.radio_mph, Prefs::getWindUnit, "mph");
        pick(R.id.radio_kmh, Prefs::getWindUnit, "km/h");
        pick(R.id.radio_0_decimal, Prefs::getRoundingTemp, "%.0f");
        pick(R.id.radio_1_decimal, Prefs::getRoundingTemp, "%.1f");
        pick(R.id.radio_0_decimal, Prefs::getRoundingTemp, "%.0f");
        pick(R.id.radio_0_mode, Prefs::getIconType, 0);
        pick(R.id.radio_1_mode, Prefs::getIconType, 1);
        pick(R.id.radio_0_mode, Prefs::getIconType, 0);
        // Round the whole cycle of backgrounds, then one step on.
        for (int i = 1; i <= IconIds.iconIds.length + 1; i++) {
            pick(R.id.btn_cycle_option, Prefs::getBackground, i % IconIds.iconIds.length);
        }

        // After tempUnit is cleared and settings are loaded again, the values must match the last
        // picks, including background 1 from the step past the full cycle.
        ReflectionHelpers.setStaticField(Prefs.class, "tempUnit", null);
        Prefs.loadSettings(app);
        assertEquals("celsius km/h %.0f 0 1", Prefs.getTempUnit() + " " + Prefs.getWindUnit() + " "
                + Prefs.getRoundingTemp() + " " + Prefs.getIconType() + " " + Prefs.getBackground());
    }
}
