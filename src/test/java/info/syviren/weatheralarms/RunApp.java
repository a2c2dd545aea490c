/*
 * Drives the whole app under Robolectric so its screens can be looked at, with no assertions. It
 * launches the loading screen with a launcher intent and builds the MainActivity that screen
 * started. It then switches location to GPS on the third tab and waits until the download fills
 * NotificacionPersistente.forecastItems. Finally it selects each tab in turn, draws the window
 * into a PNG under target/screens, and walks that tab's view tree printing every visible non-empty
 * text. Host.start must run first, since it sets the GPS fix, the permissions and the reset static
 * state this run relies on.
 */
package info.syviren.weatheralarms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on its host here: Robolectric plays the device. Launches LoadingActivity as
 * the launcher does, follows it to MainActivity, turns GPS on in the settings tab as a user would,
 * then saves each tab to target/screens/ and prints the texts on screen.
 * Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class RunApp {

    @Test
    public void start() throws Exception {
        Application app = Host.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoadingActivity.class);
        // setup() takes the loading screen through create, start and resume; Robolectric only
        // records the MainActivity intent it starts, so that intent is fetched and built by hand
        // below.
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Index 2 is the settings tab; the looper is idled so its page view exists before
        // radio_gps is looked up through the activity.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.radio_gps).performClick();
        // The GPS click starts a background download, and waiting on forecastItems keeps the
        // screens from being drawn before weather data has arrived.
        Host.waitFor(() -> NotificacionPersistente.forecastItems != null);
        new File("target/screens").mkdirs();
        String[] names = {"weather", "alarms", "settings"};
        for (int i = 0; i < names.length; i++) {
            tabs.getTabAt(i).select();
            // Five seconds of looper time let the page change and any posted UI updates finish
            // before drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            View root = main.getWindow().getDecorView();
            // Robolectric does not run drawable state animations, so end them before drawing.
            root.jumpDrawablesToCurrentState();
            // The bitmap takes the decor view's laid-out size, which follows the w411dp-h891dp
            // qualifier in the Config.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screens/" + names[i] + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + names[i] + " tab (target/screens/" + names[i] + ".png)");
            // The pager tags each page fragment android:switcher:<container id>:<position>, so
            // position i finds the fragment of tab i.
            printTexts(main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.container + ":" + i).getView());
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, so INVISIBLE and GONE
     * branches print nothing. Otherwise a TextView with text is printed, and children are visited
     * depth-first in layout order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
