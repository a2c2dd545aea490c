package app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.alarmas.AlarmaReceiver;

import java.util.Calendar;

/**
 * The daily alarm at the consult time that fires AlarmaReceiver, which starts the weather check.
 */
public abstract class AlarmNotificationService {

    /**
     * Kept so that stopNotification and isNotificationRunning can rebuild the same PendingIntent.
     */
    private static Context appContext;

    /**
     * Sets the daily alarm at consultTime ("HH:mm"), from today if that time is still to come,
     * else from tomorrow; replaces an alarm already set. showPersistent: every caller passes
     * false, and no persistent notification is posted.
     */
    public static void startNotification(Context context, String consultTime, boolean showPersistent) {
        appContext = context.getApplicationContext();
        Calendar next = Calendar.getInstance();
        // consultTime needs two-digit fields, e.g. "07:30"; otherwise substring or parseInt
        // throws.
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(consultTime.substring(0, 2)));
        next.set(Calendar.MINUTE, Integer.parseInt(consultTime.substring(3, 5)));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now also moves to tomorrow.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // setRepeating is inexact from API 19, so the check can run later than the consult time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                alarmIntent(appContext, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void stopNotification() {
        Context context = context();
        // FLAG_NO_CREATE returns null when no alarm is set, so nothing is created just to be
        // cancelled.
        PendingIntent intent = context == null ? null : alarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (intent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
            // Cancelling the PendingIntent too makes isNotificationRunning report false
            // afterwards.
            intent.cancel();
        }
    }

    public static boolean isNotificationRunning() {
        Context context = context();
        return context != null && alarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    private static Context context() {
        return appContext != null ? appContext : MainActivity.appContext;
    }

    private static PendingIntent alarmIntent(Context context, int flags) {
        // The same request code 0 and the same intent on every call, so all calls address one
        // alarm. FLAG_IMMUTABLE is required from Android S.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmaReceiver.class),
                flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
