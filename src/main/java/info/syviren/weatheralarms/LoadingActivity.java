package info.syviren.weatheralarms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.Prefs;

import c2.d_2;
import c2.f_2;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadingActivity extends AppCompatActivity {

    private c2.c_2 consentInfo;
    private final AtomicBoolean navigated = new AtomicBoolean(false);

    /**
     * Both branches can run; goToMain ignores every call after the first.
     */
    private void onConsentInfoUpdated(c2.e_2 formError) {
        if (formError != null) {
            Log.d("XXX", "1");
            goToMain();
        }
        if (consentInfo.a()) {
            Log.d("XXX", "2");
            goToMain();
        }
    }

    private void loadConsentForm() {
        f_2.b(this, formError -> onConsentInfoUpdated(formError));
    }

    private void onConsentFormFailed(c2.e_2 formError) {
        Log.d("XXX", "3");
        goToMain();
    }

    /**
     * The atomic flag makes sure MainActivity is started only once, whichever consent callback
     * arrives first.
     */
    private void goToMain() {
        if (navigated.getAndSet(true)) return;
        Log.d("XXX", "4");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void requestConsent() {
        d_2 params = new d_2.a_2().a();
        consentInfo = f_2.a(this);
        // The update is asynchronous; if consent is already available, the check below moves on
        // without waiting for the form.
        consentInfo.b(this, params, () -> loadConsentForm(), formError -> onConsentFormFailed(formError));
        if (consentInfo.a()) goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Only app type 0 goes through the consent flow; other types go straight to the main
        // screen.
        Prefs.loadSettings(this);
        if (Prefs.getAppType() == 0) {
            requestConsent();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
