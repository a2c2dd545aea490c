/*
 * Hosts the tabbed forecast screen and exposes itself, its context, the logo view and the LCD
 * typeface through static fields for other classes. onCreate loads settings and stored events,
 * wires the pager to the tab layout kept in NotificacionPersistente, and works out proActive from
 * the location settings. It may then show the welcome and rating dialogs. onResume schedules
 * notifications again when the resume mode calls for it, using the pause time that onPause
 * records.
 */
package info.syviren.weatheralarms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.alarm.WeatherDatabase;
import ui.WelcomeDialog;
import app.location.LocationPermissionChecker;
import app.net.geonames.Coordinates;
import app.net.WeatherLocator;
import app.pager.ForecastPagerAdapter;
import app.prefs.Prefs;
import app.rating.RatingDialogFragment;
import app.scheduler.NotificationScheduler;
import app.tabs.ForecastListAdapter;

import info.syviren.weatheralarms.alarmas.NotificacionPersistente;
import info.syviren.weatheralarms.purchases.PurchasesActivity;

public class MainActivity extends AppCompatActivity {

    public static Context appContext;
    public static Activity mainActivity;
    /**
     * Zero until the first pause, so under resume mode 0 the first resume in a process always
     * counts as a long absence.
     */
    public static long lastPausedTime = 0;
    public static int resumeMode;
    public static boolean pendingFlag = false;
    public static ImageView logoView;
    public static Typeface lcdTypeface;
    /**
     * True when a fixed location is saved under location mode 1, or when location permission is
     * held under mode 0.
     */
    public static boolean proActive;

    public static void selectTabOne() {
        // Tab indexes start at zero, so this selects the second tab and selectTabTwo selects the
        // third.
        NotificacionPersistente.tabLayout.getTabAt(1).select();
    }

    public static void selectTabTwo() {
        NotificacionPersistente.tabLayout.getTabAt(2).select();
    }

    public static void selectFirstTab() {
        NotificacionPersistente.tabLayout.getTabAt(0).select();
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the first tab; only from the first tab does it leave
        // the activity.
        if (NotificacionPersistente.tabLayout.getSelectedTabPosition() == 0) {
            super.onBackPressed();
        } else {
            NotificacionPersistente.tabLayout.getTabAt(0).select();
        }
    }

    public void onClickPro(View view) {
        startActivity(new Intent(this, PurchasesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = this;
        mainActivity = this;
        logoView = findViewById(R.id.logo);
        Prefs.loadSettings(this);
        NotificacionPersistente.alarms = WeatherDatabase.getAllEvents();
        NotificacionPersistente.forecastAdapter = new ForecastListAdapter(this, NotificacionPersistente.forecastItems);
        ForecastPagerAdapter pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager(), this);
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // Kept statically so the tab helpers and onBackPressed can reach it; they rely on onCreate
        // having run first.
        NotificacionPersistente.tabLayout = findViewById(R.id.tabs);
        NotificacionPersistente.tabLayout.setupWithViewPager(viewPager);
        proActive = false;
        if (Prefs.getLocationMode() == 1 && Prefs.getSavedLocation() != null) {
            proActive = true;
        } else if (Prefs.getLocationMode() == 0 && LocationPermissionChecker.hasLocationPermission(this)) {
            proActive = true;
        }
        // Cached for the process and shared with DetallesAlarmaActivity, which loads it itself
        // when it is still null.
        if (lcdTypeface == null) {
            lcdTypeface = Typeface.createFromAsset(getAssets(), "lcd.ttf");
        }
        Prefs.applyBackground(Prefs.getBackground(), this);
        if (Prefs.isShowIntro()) {
            new WelcomeDialog(this).show();
        }
        RatingDialogFragment ratingDialog = new RatingDialogFragment(this);
        // Requires 2 days, 2 launches and a minimum rating of 5, so any rating under five stars
        // goes to the feedback prompt rather than the store.
        ratingDialog.checkAndShow(getSupportFragmentManager(), 2, 2, 5);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Handler handler = new Handler();
        // Refreshes the pager half a second after the activity comes back from a stopped state.
        handler.postDelayed(ForecastPagerAdapter::refresh, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = getApplicationContext();
        // Mode 1 reschedules on every resume; mode 0 only after more than 600000 ms (ten minutes)
        // since the last pause; any other mode never does. A null location skips scheduling.
        if (resumeMode == 1 || (resumeMode == 0 && System.currentTimeMillis() - lastPausedTime > 600000)) {
            if (NotificationScheduler.shouldSchedule(this)) {
                Coordinates coordinates = WeatherLocator.getLocationWithDialog(this);
                if (coordinates != null) {
                    NotificationScheduler.schedule(this, coordinates.getLatitude(), coordinates.getLongitude(), coordinates.getName());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastPausedTime = System.currentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
