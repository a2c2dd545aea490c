/*
 * Tests the purchase screen reached from MainActivity's Pro button. A buy click while billing
 * reports unpaid keeps app type 0. After PlayBilling.setPaidForTest(true), the click sets type 1
 * both in Prefs and in the stored preferences, and a newly built screen shows the purchase as
 * done. tearDown resets the paid flag so no later test starts paid.
 */
package info.syviren.weatheralarms.purchases;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.Prefs;
import billing.PlayBilling;
import info.syviren.weatheralarms.Host;
import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasesActivityTest {

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the paid flag never carries into another test.
        PlayBilling.setPaidForTest(false);
    }

    @Test
    public void onlyAPaidPurchaseMakesTheAppPro() {
        Application app = Host.start();
        // The raw stored preferences are read beside Prefs to check the type reached storage; -1
        // as the default makes a missing key fail both checks.
        SharedPreferences prefs = app.getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Pro button sits beside the logo and calls onClickPro.
        ((ViewGroup) main.findViewById(R.id.logo).getParent()).getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PurchasesActivity.class.getName(), started.getComponent().getClassName());
        PurchasesActivity screen = Robolectric.buildActivity(PurchasesActivity.class, started).setup().get();
        View buy = screen.findViewById(R.id.buy_button);
        TextView status = screen.findViewById(R.id.purchase_status);

        buy.performClick();
        assertEquals(app.getString(R.string.purchase_unpaid), status.getText().toString());
        assertEquals(0, Prefs.getAppType());
        assertEquals(0, prefs.getInt("tipoApp", -1));

        PlayBilling.setPaidForTest(true);
        buy.performClick();
        assertEquals(app.getString(R.string.purchase_done), status.getText().toString());
        assertEquals(1, Prefs.getAppType());
        assertEquals(1, prefs.getInt("tipoApp", -1));
        // Opened again, the screen shows Pro as active.
        PurchasesActivity again = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        assertEquals(app.getString(R.string.purchase_done),
                again.<TextView>findViewById(R.id.purchase_status).getText().toString());
    }
}
