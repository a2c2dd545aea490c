/*
 * Gates entry to the main screen behind the ad consent flow for app type 0 and goes straight there
 * for other types. requestConsent asks for a consent update, which may load and show a form. Every
 * failing or permitting outcome funnels into goToMain. Its flag makes sure MainActivity is started
 * and this screen is finished only once, even when several callbacks fire.
 */
package info.syviren.weatheralarms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.Prefs;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadingActivity extends AppCompatActivity {

    private ConsentInformation consentInfo;
    /**
     * Set by the first goToMain call; later calls return at once.
     */
    private final AtomicBoolean navigated = new AtomicBoolean(false);

    private void onConsentFormDismissed(FormError formError) {
        if (formError != null) {
            Log.d("XXX", "1");
            goToMain();
        }
        // A form error still moves on; without an error, the app moves on only when ads may be
        // requested, and otherwise stays on this screen.
        if (consentInfo.canRequestAds()) {
            Log.d("XXX", "2");
            goToMain();
        }
    }

    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> onConsentFormDismissed(formError));
    }

    private void onConsentInfoUpdateFailed(FormError formError) {
        Log.d("XXX", "3");
        goToMain();
    }

    private void goToMain() {
        if (navigated.getAndSet(true)) return;
        Log.d("XXX", "4");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(this, params, () -> loadConsentForm(), formError -> onConsentInfoUpdateFailed(formError));
        // Checked right away using consent already known from an earlier session, so a returning
        // user need not wait for the update to finish.
        if (consentInfo.canRequestAds()) goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        Prefs.loadSettings(this);
        if (Prefs.getAppType() == 0) {
            requestConsent();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
