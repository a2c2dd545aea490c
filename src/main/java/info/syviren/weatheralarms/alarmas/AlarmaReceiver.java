/*
 * Starts the download service each time the alarm broadcast arrives.
 */
package info.syviren.weatheralarms.alarmas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import info.syviren.weatheralarms.asynctasks.ServicioDescarga;

public class AlarmaReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ServicioDescarga.class);
        serviceIntent.setAction("servicioDescarga");
        Log.i("XXX", "Alarm received. Starting service...");
        try {
            // From API 26 on, background apps cannot use startService, so the foreground variant
            // is used there; if the system still refuses, the IllegalStateException is logged and
            // this alarm is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ServicioDescarga.class));
            } else {
                context.startService(new Intent(context, ServicioDescarga.class));
            }
        } catch (IllegalStateException ise) {
            Log.i("XXX", "Error starting the service. Check the restrictions.");
        }
    }
}
