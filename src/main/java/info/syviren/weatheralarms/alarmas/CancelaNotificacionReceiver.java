/*
 * Runs when the alert notification is dismissed: it stops the alert sound and discards the stored
 * events, the same cleanup as the "borrar" button but without cancelling a notification.
 */
package info.syviren.weatheralarms.alarmas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.net.SoundPlayer;

import java.io.File;

public class CancelaNotificacionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.stop();
        NotificacionPersistente.deleteEventFile(context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath() + File.separator + "info_eventos.data");
    }
}
