/*
 * Tests the weather tab, pager position 0. It covers a GPS download that fills the forecast list
 * and names the place, and the refresh limit measured from MainActivity.lastPausedTime. It also
 * covers the error button that leads to settings when no place is set, and a refresh in GPS mode
 * with no permission and GPS off. setUp runs Host.start and loads settings, and each test then
 * sets the location mode before building the activity. Tests wait on
 * NotificacionPersistente.forecastItems and NotificationScheduler.canUpdate to know when a
 * download has ended.
 */
package info.syviren.weatheralarms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import app.prefs.Prefs;
import app.scheduler.NotificationScheduler;
import ui.ProgressDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.start();
        Prefs.loadSettings(app);
    }

    /**
     * The page fragment is found by the pager's switcher tag; its view is null until the pager has
     * created it.
     */
    private static View tab(MainActivity main, int i) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + i).getView();
    }

    /**
     * Returns null until the weather page view exists, so Host.waitFor can poll it.
     */
    private static ListView forecastList(MainActivity main) {
        View view = tab(main, 0);
        return view == null ? null : view.findViewById(R.id.forecast_list);
    }

    @Test
    public void gpsDownloadShowsPlaceAndForecastAndRefreshIsLimitedToOnceInTenMinutes() {
        Prefs.setLocationMode(app, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Host.waitFor(() -> NotificacionPersistente.forecastItems != null);
        Host.waitFor(() -> forecastList(main) != null);
        ListView list = forecastList(main);
        // Adapter position 0 is the row holding current_conditions; header rows count in the
        // adapter, so the next check subtracts them to compare only forecast rows with
        // forecastItems.
        TextView conditions = list.getAdapter().getView(0, null, list).findViewById(R.id.current_conditions);
        assertTrue(conditions.getText().toString(), conditions.getText().toString().contains("Madrid"));
        assertEquals(NotificacionPersistente.forecastItems.size(), list.getCount() - list.getHeaderViewsCount());
        assertEquals("GPS", ((TextView) tab(main, 0).findViewById(R.id.location_name)).getText().toString());

        // Pause and resume record lastPausedTime, the time the refresh limit is measured from.
        controller.pause().resume();
        MainActivity.lastPausedTime -= 150_000; // paused two and a half minutes ago
        // Cleared so that the null check after the click shows no download ran.
        NotificacionPersistente.forecastItems = null;
        tab(main, 0).findViewById(R.id.refresh_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage);
        // With the pause 150 s ago, 10 minutes less 2.5 leaves 7.5, which the message shows as 8.
        assertEquals(main.getString(R.string.wait_minutes, 8), toast.getText().toString());
        assertTrue("no download runs", NotificationScheduler.canUpdate(main));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialogHelper);
        assertNull(NotificacionPersistente.forecastItems);

        // Another 600 000 ms back puts the pause 12.5 minutes ago, past the ten-minute limit, so
        // this click starts a download and shows the progress dialog at once.
        MainActivity.lastPausedTime -= 600_000;
        tab(main, 0).findViewById(R.id.refresh_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialogHelper);
        Host.waitFor(() -> NotificacionPersistente.forecastItems != null);
        Host.waitFor(() -> NotificationScheduler.canUpdate(main));

        // The refresh that went through starts a new ten minutes' wait.
        NotificacionPersistente.forecastItems = null;
        tab(main, 0).findViewById(R.id.refresh_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage);
        assertEquals(main.getString(R.string.wait_minutes, 10), toast.getText().toString());
        assertNull(NotificacionPersistente.forecastItems);
    }

    @Test
    public void withoutLocationTheErrorViewLeadsToSettings() {
        // Mode 1 with no place searched in this test, so there is nothing to download and
        // proActive stays false.
        Prefs.setLocationMode(app, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.proActive);
        tab(main, 0).findViewById(R.id.buttonError).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The error button must switch the pager to the settings tab at position 2.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertNull(NotificacionPersistente.forecastItems);
    }

    /** Fails while the refresh button reads the GPS location that a missing permission leaves null. */
    @Test
    public void refreshWithoutAGpsLocationDownloadsNothing() {
        Prefs.setLocationMode(app, 0);
        // Denied permissions and a disabled GPS provider together leave no GPS location to read.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) tab(main, 2).findViewById(R.id.edittext_search_place)).setText("London");
        tab(main, 2).findViewById(R.id.search_button).performClick();
        Host.waitFor(() -> NotificacionPersistente.forecastItems != null && NotificationScheduler.canUpdate(main));
        tabs.getTabAt(0).select();
        Host.waitFor(() -> forecastList(main) != null);
        tab(main, 0).findViewById(R.id.refresh_button).performClick();
        // canUpdate is read right after the click, with no idle, to show the GPS-mode refresh
        // started nothing.
        assertTrue("no download runs", NotificationScheduler.canUpdate(main));
    }
}
