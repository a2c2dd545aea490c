/*
 * Tests the launch path: the loading screen, started as the launcher does, must finish and start
 * MainActivity exactly once. Whether consent is asked depends on the stored app type. setUp resets
 * Prefs.appType and ConsentInformation's consentGiven flag so each test begins as a new process
 * would, and consentAsked reads that flag back. The first test also checks that MainActivity shows
 * three tabs with the right titles and page fragments.
 */
package info.syviren.weatheralarms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentInformation;

import app.notifications.ui.NotificationSettingsFragment;
import app.notifications.ui.SearchFragment;
import app.notifications.ui.WeatherFragment;
import app.prefs.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.start();
        // As in a new process: Prefs not loaded yet, no consent given.
        ReflectionHelpers.setStaticField(Prefs.class, "appType", 0);
        // With the flag cleared, a true read later can only come from this launch.
        ReflectionHelpers.setStaticField(ConsentInformation.class, "consentGiven", false);
    }

    private static boolean consentAsked() {
        return ReflectionHelpers.getStaticField(ConsentInformation.class, "consentGiven");
    }

    private Intent launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the loading screen run its posted work; it must be finishing so it does not
        // stay under MainActivity.
        assertTrue(loading.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A second recorded intent would mean MainActivity was started twice.
        assertNull("MainActivity is started only once", shadowOf(app).getNextStartedActivity());
        return next;
    }

    @Test
    public void launcherGoesThroughConsentToMainActivityWithThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        assertTrue(consentAsked());
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.container);
        int[] titles = {R.string.tab_weather, R.string.tab_alarms, R.string.tab_settings};
        Class<?>[] pages = {WeatherFragment.class, NotificationSettingsFragment.class, SearchFragment.class};
        assertEquals(3, tabs.getTabCount());
        // Walking from 2 down to 0 makes every select move the pager, including the last one back
        // to position 0, where the pager starts.
        for (int i = 2; i >= 0; i--) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(titles[i]), tabs.getTabAt(i).getText().toString());
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.container + ":" + i)));
        }
    }

    @Test
    public void paidVersionSkipsConsent() {
        // Settings are loaded before setAppType(app, 1) stores the paid type; with the in-memory
        // fields reset below, the launch can find type 1 only in stored preferences.
        Prefs.loadSettings(app);
        Prefs.setAppType(app, 1);
        // The app starts again: only the stored preferences remain.
        ReflectionHelpers.setStaticField(Prefs.class, "appType", 0);
        ReflectionHelpers.setStaticField(Prefs.class, "tempUnit", null);
        launch();
        assertFalse("a paid app asks for no consent", consentAsked());
    }
}
