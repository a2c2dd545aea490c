/*
 * Shows the Pro purchase screen. It loads the saved settings and shows the done text when the
 * stored app type is already 1. The buy button then starts a store purchase, and its result
 * callback either stores app type 1 or leaves the type unchanged.
 */
package info.syviren.weatheralarms.purchases;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import billing.PlayBilling;

import info.syviren.weatheralarms.R;

import app.prefs.Prefs;

/**
 * Offers the Pro version. The app becomes Pro (app type 1) only when the store reports the
 * purchase paid.
 */
public class PurchasesActivity extends AppCompatActivity {

    private static final String PRODUCT_PRO = "pro_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);
        // Loaded first so that the app type check below reads the stored value.
        Prefs.loadSettings(this);
        TextView status = findViewById(R.id.purchase_status);
        if (Prefs.getAppType() == 1) {
            status.setText(R.string.purchase_done);
        }
        findViewById(R.id.buy_button).setOnClickListener(v ->
                PlayBilling.launchPurchase(this, PRODUCT_PRO, paid -> onPurchaseResult(status, paid)));
    }

    private void onPurchaseResult(TextView status, boolean paid) {
        if (paid) {
            // Only a paid result stores app type 1. An unpaid result leaves the stored type as it
            // was and shows only the unpaid text.
            Prefs.setAppType(this, 1);
            status.setText(R.string.purchase_done);
        } else {
            status.setText(R.string.purchase_unpaid);
        }
    }
}
