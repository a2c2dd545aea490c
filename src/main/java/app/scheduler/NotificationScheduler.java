package app.scheduler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import java.util.concurrent.atomic.AtomicBoolean;

import app.pager.ForecastPagerAdapter;
import net.Connectivity;
import net.WeatherFetcher;
import ui.ProgressDialogHelper;
import ui.ToastHelper;

/**
 * Downloads the weather for a place off the main thread and refreshes the tabs when it arrives.
 * Where an activity is given, a progress dialog shows meanwhile and a failure is told in a toast.
 */
public abstract class NotificationScheduler {

    /**
     * One download at a time across all callers. A request made while one runs is dropped, not
     * queued.
     */
    private static final AtomicBoolean downloading = new AtomicBoolean(false);

    /**
     * True when a location is active and a download can start.
     */
    public static boolean shouldSchedule(Context context) {
        // Both must hold: MainActivity.proActive and canUpdate.
        return MainActivity.proActive && canUpdate(context);
    }

    /**
     * True when no download is running and a network is connected.
     */
    public static boolean canUpdate(Context context) {
        return !downloading.get() && Connectivity.isNetworkAvailable(context);
    }

    public static void schedule(Context context, String latitude, String longitude, String name) {
        // Argument order differs here: latitude comes before name, while download takes name
        // first.
        download(context, null, name, latitude, longitude);
    }

    public static void requestUpdate(Activity activity, String name, String latitude, String longitude) {
        download(activity, activity, name, latitude, longitude);
    }

    /**
     * Downloads the weather for a newly chosen place under its name.
     */
    public static void updateLocation(Activity activity, String name, String latitude, String longitude) {
        download(activity, activity, name, latitude, longitude);
    }

    private static void download(Context context, Activity activity, String name, String latitude, String longitude) {
        // The atomic claim stops two callers from both starting a download.
        if (!downloading.compareAndSet(false, true)) {
            return;
        }
        ProgressDialogHelper progress = activity == null ? null : new ProgressDialogHelper(activity, R.string.loading);
        if (progress != null) {
            progress.show();
        }
        Handler main = new Handler(Looper.getMainLooper());
        // Started on the calling thread; the worker then waits for the result.
        WeatherFetcher.fetch(latitude, longitude, "0", context);
        new Thread(() -> {
            // Blocks only the worker thread, for up to 30000 ms.
            boolean ok = WeatherFetcher.awaitResult(30000);
            if (ok) {
                // The alias is set only on success, so a failed download keeps the old name.
                NotificacionPersistente.currentWeather.setAlias(name);
            }
            // Cleared before the UI post, so a new request can start while the dialog is still
            // closing.
            downloading.set(false);
            main.post(() -> {
                if (progress != null) {
                    progress.dismiss();
                    // The toast shows only where an activity was given. The tabs refresh either
                    // way.
                    if (!ok) {
                        ToastHelper.showToast(R.string.error_weather_get, activity);
                    }
                }
                ForecastPagerAdapter.refresh();
            });
        }).start();
    }
}
