/*
 * Checks that the info button on the settings tab starts InfoActivity, and that this screen shows
 * "Version " followed by the versionName the package manager reports. Robolectric only records
 * started activities, so the recorded intent is used to build InfoActivity by hand.
 */
package info.syviren.weatheralarms.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import info.syviren.weatheralarms.Host;
import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void settingsInfoButtonOpensTheScreenWithTheVersion() throws Exception {
        Application app = Host.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<TabLayout>findViewById(R.id.tabs).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_info).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, info.<TextView>findViewById(R.id.info_version).getText().toString());
    }
}
