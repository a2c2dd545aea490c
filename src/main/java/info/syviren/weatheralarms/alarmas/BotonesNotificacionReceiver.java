/*
 * Handles the two action buttons of the alert notification. Both cancel notification 1 and stop
 * the alert sound; then "borrar" discards the stored events, while "detalles" opens the details
 * screen for the event time in the "hora" extra.
 */
package info.syviren.weatheralarms.alarmas;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.net.SoundPlayer;

import java.io.File;

public class BotonesNotificacionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
        SoundPlayer.stop();
        if (intent.getAction().equals("borrar")) {
            // The path is the app's notifications folder joined with the events file name;
            // deleteEventFile also clears the cached event list.
            NotificacionPersistente.deleteEventFile(context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath() + File.separator + "info_eventos.data");
        }
        else if (intent.getAction().equals("detalles")) {
            Intent intentDetalles = new Intent(context, DetallesAlarmaActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            intentDetalles.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentDetalles.putExtra("hora", intent.getLongExtra("hora", 0));
            context.startActivity(intentDetalles);
        }
    }
}
