package info.syviren.weatheralarms.asynctasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;
import info.syviren.weatheralarms.alarmas.BotonesNotificacionReceiver;
import info.syviren.weatheralarms.alarmas.CancelaNotificacionReceiver;
import info.syviren.weatheralarms.alarmas.DetallesAlarmaActivity;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.alarm.Sample;
import app.alarm.WeatherDatabase;
import app.alarm.WeatherEvent;
import app.location.LocationPermissionChecker;
import net.Connectivity;
import net.WeatherFetcher;
import app.prefs.Prefs;
import app.net.geonames.Coordinates;
import app.net.SoundPlayer;
import app.net.WeatherFormat;
import app.net.WeatherLocator;
import app.net.geonames.CurrentWeather;
import app.net.geonames.ForecastItem;

/**
 * Foreground service that waits for a network connection, downloads the forecast, matches it
 * against the active weather events and posts one alert notification. Every path ends in
 * stopServiceSafely(), which drops the foreground notification, stops the service and releases the
 * wake lock.
 */
public class ServicioDescarga extends Service {
    PowerManager.WakeLock wakeLock;
    private NotificationManager nm;
    private Notification foregroundNotif;

    /**
     * Static, so it is shared by every instance and thread. onStartCommand() resets it to null
     * before each run, and null means no alarm fired. Holds WeatherEvent objects.
     */
    private static ArrayList triggeredAlarms;

    /**
     * Expects "HH:mm" or "HH:mm:ss". It reads the first two characters as hours and the part after
     * index 3 as minutes, so "07:30" gives 7*60+30 = 450. A one-digit hour such as "7:30" would
     * throw NumberFormatException.
     */
    private static int toMinutes(String time) {
        return (Integer.parseInt(time.substring(0, 2)))*60 + Integer.parseInt(time.substring(3));
    }

    /**
     * Creates the alert channel. Both this method and createInfoChannel() use the id
     * "ID_CHANNEL_01" with high importance; Android would let a lower one here silence the alerts
     * that come after.
     */
    private void createAlertChannel(Context context, NotificationManager nm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel);
            String description = context.getString(R.string.channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel("ID_CHANNEL_01", name, importance);

            // Configure the channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);

            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.parseColor("#30aab3"));
            // The pattern alternates off and on times in milliseconds: 0 off, 500 on, 0 off, 500
            // on.
            mChannel.setVibrationPattern(new long[]{0, 500, 0, 500});

            // Sound is off on the channel because alert sounds are played by SoundPlayer instead,
            // depending on Prefs.getSoundType().
            mChannel.setSound(null, null);
            mChannel.enableVibration(true);

            nm.createNotificationChannel(mChannel);
        }
    }

    private void createInfoChannel(Context context, NotificationManager nm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel);
            String description = context.getString(R.string.channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel("ID_CHANNEL_01", name, importance);

            mChannel.setDescription(description);

            nm.createNotificationChannel(mChannel);
        }
    }

    /**
     * Integer division, so 2879 minutes gives day 1 and 2880 gives day 2. It is used to find which
     * weekday index, counted from 0, a minute-of-week offset falls on.
     */
    private int minutesToDays(int daysInMinutes) {
        return daysInMinutes / 1440;
    }

    /**
     * Waits for a network connection, checking every 60 seconds, and then calls the checkAlarms() method.
     */
    private void fetchWeather(Coordinates myLocation) {
        // This loop blocks the calling thread, so it must run on the background thread started in
        // onStartCommand() and never on the main thread.
        while (!Connectivity.isNetworkAvailable(this)) {
            Log.i("XXX", "Waiting 60 seconds for network...");

            try {
                Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
            } catch (InterruptedException e) {
                Log.i("XXX", "Error waiting for internet.");
                // After an interrupt the service is stopped, but the loop keeps waiting for the
                // network.
                stopServiceSafely();
            }
        }

        // Fills triggeredAlarms. It may also post an error notification and leave the list null.
        checkAlarms(this, myLocation);

        // Null here means either no event matched or the download timed out.
        if (triggeredAlarms != null) {
            // There is at least one event.
            showAlertNotification(this);
            stopServiceSafely();
        } else {
            // There were no events.
            stopServiceSafely();
            Log.i("XXX", "There were no events.");
        }
    }

    /**
     * Needs triggeredAlarms to be non-null and non-empty. Builds a custom notification with up to
     * four event rows and a "more" row, plays the chosen sound, and saves the events to
     * info_eventos.data.
     */
    private void showAlertNotification(Context context) {

        int i;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels any previous notification with the same id.
        nm.cancel(1);

        createAlertChannel(context, nm);

        // Creating the title and the message texts to be used into the notification.
        String titleText = context.getResources().getQuantityString(R.plurals.summary, triggeredAlarms.size(), triggeredAlarms.size()) + " " +
                context.getString(R.string.summarytext, Prefs.getForecastHours());

        long timestamp = System.currentTimeMillis()/1000;

        RemoteViews notiLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notiLayout.setViewVisibility(R.id.placeholder, View.GONE); // hidden on Android 12 and later
        }

        notiLayout.setTextViewText(R.id.titulo_notificacion, titleText);
        notiLayout.setTextViewText(R.id.tPubDate, WeatherFormat.formatTime(timestamp));

        int eventsToDisplay;

        // Up to 3 event rows are shown. If there are more, a 'View more events' row is added.
        if (triggeredAlarms.size() == 4) {
            // If there are 4, not showing the 'View more' message.
            eventsToDisplay = 4;
        } else {
            eventsToDisplay = 3;
        }

        // Adding a row for each triggered alarm.
        for (i = 0; i < triggeredAlarms.size() && i < eventsToDisplay; i++) {

            WeatherEvent alarma = (WeatherEvent)triggeredAlarms.get(i);

            RemoteViews event_row = new RemoteViews(context.getPackageName(), R.layout.notification_event);

            StringBuilder evento = new StringBuilder();

            evento.append(WeatherFormat.getEventTypeName(alarma.getEvent(), context) + " ");

            // Only event types 0, 1, 2 and 5 get a detail appended after their name. The other
            // types show just the name.
            if (alarma.getEvent() == 0 || alarma.getEvent() == 2 || alarma.getEvent() == 1 || alarma.getEvent() == 5) {
                evento.append(WeatherFormat.describeEvent(alarma, context));
            }

            String descripcionEvento = evento.toString();

            event_row.setTextViewText(R.id.notification_event_description, descripcionEvento);
            event_row.setImageViewResource(R.id.notification_event_icon, WeatherFormat.getEventIcon(alarma.getEvent()));

            notiLayout.addView(R.id.notification_event_box, event_row);
        } // end for i.

        if (triggeredAlarms.size() > 4) {
            // Showing the 'View more events' message as there are more than 4 triggered alarms
            RemoteViews event_row = new RemoteViews(context.getPackageName(), R.layout.notification_more);
            // The count matches the 3 rows shown. With 7 events the row says 4 more.
            String mensaje = String.format(context.getString(R.string.more_events), triggeredAlarms.size() - 3);
            event_row.setTextViewText(R.id.notification_more_events_description, mensaje);
            notiLayout.addView(R.id.notification_event_box, event_row);
        }

        Intent notificationIntent = new Intent(context, DetallesAlarmaActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // "hora" is in seconds. The button intents below use the same value, so the receivers can
        // link the notification to this run.
        notificationIntent.putExtra("hora", timestamp);

        // Request code 0 together with FLAG_UPDATE_CURRENT means each alert replaces the extras of
        // the earlier pending intent. That way the detail screen always gets the latest timestamp.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Intent broadcast when the user deletes the notification.
        Intent deleteNotificationIntent = new Intent(context, CancelaNotificacionReceiver.class);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, deleteNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Building the rich notification.
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context, "ID_CHANNEL_01")
                .setContent(notiLayout)
                .setLights(Color.parseColor("#30aab3"), 500, 500)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setColor(Color.parseColor("#30aab3"))
                .setContentTitle(context.getString(R.string.channel))
                .setContentText(titleText)
                .setCategory(Notification.CATEGORY_EVENT)
                .setWhen(timestamp*1000)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDeleteIntent(deletePendingIntent);

        // Agregando los botones a la notificación
        Intent boton1 = new Intent(context, BotonesNotificacionReceiver.class)
                .putExtra("hora", timestamp)
                .setAction("borrar");
        // Request codes 1 and 2 keep the two button PendingIntents apart. Without them both would
        // share the same component and would only differ by action.
        PendingIntent boton1Pending = PendingIntent.getBroadcast(context, 1, boton1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The click handlers are set on notiLayout after it was passed to the builder, but before
        // build() builds the notification. They still take effect because RemoteViews is a mutable
        // object that the builder holds by reference.
        notiLayout.setOnClickPendingIntent(R.id.button1, boton1Pending);

        Intent boton2 = new Intent(context, BotonesNotificacionReceiver.class)
                .putExtra("hora", timestamp)
                .setAction("detalles");
        PendingIntent boton2Pending = PendingIntent.getBroadcast(context, 2, boton2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notiLayout.setOnClickPendingIntent(R.id.button2, boton2Pending);

        Notification n = builder.build();
        n.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Log.i("XXX", "Showing alert notification.");
        // Id 1 is shared with the error notification, so an alert and an error replace each other.
        notificationManager.notify(1, n);

        // Play sound alert if it is selected.

        if (Prefs.getSoundType() != 2) {
            if (Prefs.getSoundType() == 0) {
                SoundPlayer.play(R.raw.redalert, context, false);
            } else if (Prefs.getSoundType() == 1) {
                SoundPlayer.play(R.raw.c3po, context, true);
            }
            SoundPlayer.start();
        }

        // Saves the triggered events to a file.
        NotificacionPersistente.saveEvents(triggeredAlarms, context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath() + File.separator + "info_eventos.data");
    }

    /**
     * mensaje is a string resource id. Uses the same id 1 as the alert, so it replaces any earlier
     * alert from this app.
     */
    private void showErrorNotification(Context context, int mensaje) {
        Log.i("XXX", "Showing error notification.");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(1);

        // Sonido.
        SoundPlayer.play(R.raw.redalert, context, false);
        SoundPlayer.start();

        createAlertChannel(context, notificationManager);

        long timestamp = System.currentTimeMillis()/1000;

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("hora", timestamp);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Building the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ID_CHANNEL_01");

        builder.setLights(Color.parseColor("#30aab3"), 500, 500)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setColor(Color.parseColor("#30aab3"))
                .setContentTitle(context.getString(R.string.channel))
                .setContentText(context.getString(mensaje))
                .setCategory(Notification.CATEGORY_EVENT)
                .setWhen(timestamp*1000)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        nm.notify(1, builder.build());
    }

    /**
     * Safe to call more than once. The wake lock is only released while it is held, and any
     * exception from release() is swallowed, so stopping never throws.
     */
    private void stopServiceSafely() {
        Log.i("XXX", "Stopping the service and clearing notification: stopForeground(true)");
        // The argument true removes the foreground notification (id 6623) together with stopping
        // the foreground state.
        stopForeground(true);

        Log.i("XXX", "stopSelf().");
        stopSelf();

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                Log.i("XXX", "Releasing the WakeLock.");
                wakeLock.release();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Gets the weather information for all the forecasted instants, compares it against all the registered alarms
     * and stores the triggered alarms in the triggeredAlarms list.
     */
    private void checkAlarms(Context context, Coordinates myLocation) {

        int contador = 0;
        int contador2 = 0;

        int hours = Prefs.getForecastHours();

        // Loads the information from the server into the current weather and forecastItems structures.
        WeatherFetcher.fetch(myLocation.getLatitude(), myLocation.getLongitude(), myLocation.getAltitude(), context);
        // Waits for the weather data to be downloaded.
        if (!WeatherFetcher.awaitResult(10000)) {
            showErrorNotification(context, R.string.no_internet);
            triggeredAlarms = null;
            return;
        }

        WeatherDatabase.openDatabase(context);
        WeatherEvent[] eventos = WeatherDatabase.getActiveEvents();

        // Current weather conditions.
        CurrentWeather currentWeather = NotificacionPersistente.currentWeather;

        // Calculates current day of the week here as it does not affect the results
        // of each triggered alarm in the next two for blocks.
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        int weekday = c.get(Calendar.DAY_OF_WEEK);

        // Evaluates the list of events and compares it to the current weather.
        // If there is a match for an event, this event gets a Sample object attached to it
        // with the value that triggered the event.
        long sampleTime = ((ForecastItem)NotificacionPersistente.forecastItems.get(0)).getStartTime() - 10800;

        for (contador = 0; contador < eventos.length; contador++) {
            String dias = eventos[contador].getDays();

            // contador2 is a weekday index from 0 (Sunday) to 6. It matches Calendar.DAY_OF_WEEK,
            // where 1 is Sunday. The 7-character mask in getDays() runs from Monday to Sunday, so
            // weekday index d is mask character (d + 6) % 7.
            for (contador2=0; contador2 < 7; contador2++) {
                // 1440 minutes in a day.
                String firstStartTime = WeatherFormat.formatTime(((ForecastItem) NotificacionPersistente.forecastItems.get(0)).getStartTime());
                // timeStamp is the minute-of-day of the first forecast item, moved onto weekday
                // contador2. For example, at 09:00 on index 2 it is 540 + 2880 = 3420. startTime
                // is 180 minutes earlier, so the consult window is [3240, 3420].
                int timeStamp = toMinutes(firstStartTime);
                int timeStamp2 = contador2 *1440;
                timeStamp += timeStamp2;
                int startTime = timeStamp - 180;

                // Passes on the current weekday if that weekday is in the mask. It also passes
                // when the window start falls on the current weekday and today is in the mask. The
                // lower checks use the same 3-hour window.
                if ((dias.charAt((contador2 + 6) % 7) == 'X' && contador2 + 1 == weekday) || (minutesToDays(startTime) == weekday -1 && dias.charAt((weekday + 5) % 7) == 'X')) {
                    // El día de la semana de la iteración actual del bloque es igual al día de la semana actual y
                    // un valor de X denota que la alarma está programada para dispararse ese día.

                    // El horario puede ser predefinido o definido por el usuario.
                    int alerta_inicio = 0;
                    int alerta_final = 0;

                    if (!eventos[contador].getPeriodOfTime().equals("anytime")) {
                        // getPeriodOfTime() is "HH:mm-HH:mm": characters 0 to 5 are the start and
                        // characters from 6 on are the end.
                        alerta_inicio = toMinutes(eventos[contador].getPeriodOfTime().substring(0, 5)) + timeStamp2;
                        alerta_final = toMinutes(eventos[contador].getPeriodOfTime().substring(6)) + timeStamp2;
                    } else {
                        // Uses the configured consult time on the current weekday.
                        alerta_inicio = (weekday - 1) * 1440 + toMinutes(Prefs.getConsultTime());
                        alerta_final = alerta_inicio;
                    }

                    // Hay varios casos para verificar: si la hora de inicio o de final de la alarma, o ambas están contenidas dentro de la hora de consulta.
                    // Y también caso contrario: si la hora de la alarma contiene dentro a la hora de consulta.

                    if (!((alerta_inicio >= startTime && alerta_inicio <= timeStamp) || (alerta_final >= startTime && alerta_final <= timeStamp) || ((alerta_inicio <= startTime && alerta_final >= timeStamp)))) {
                        // The alarm interval does not overlap the consult interval.
                    } else {
                        switch (eventos[contador].getEvent()) {
                            case 0:
                                if (currentWeather.getRain3h() > eventos[contador].getThreshold()) {
                                    eventos[contador].addSample(new Sample(sampleTime, (float) currentWeather.getRain3h()));
                                }
                                break;
                            case 1:
                                // Comparing temperatures in Kelvin.

                                if (eventos[contador].getComparator().equals(">")) {
                                    if (currentWeather.getTemp() > eventos[contador].getThreshold()) {
                                        eventos[contador].addSample(new Sample(sampleTime, (float) currentWeather.getTemp()));
                                    }
                                } else if (eventos[contador].getComparator().equals("<")) {
                                    if (currentWeather.getTemp() < eventos[contador].getThreshold()) {
                                        eventos[contador].addSample(new Sample(sampleTime, (float) currentWeather.getTemp()));
                                    }
                                }
                                break;
                            case 2:
                                if (currentWeather.getWindSpeed() > eventos[contador].getThreshold()) {
                                    eventos[contador].addSample(new Sample(sampleTime, (float) currentWeather.getWindSpeed()));
                                }
                                break;
                            case 3:
                                // Event 3 fires for these three weather codes, stored as strings.
                                // The sample value -1 means there is no magnitude.
                                if (currentWeather.getWeatherId().equals("701") || currentWeather.getWeatherId().equals("721") || currentWeather.getWeatherId().equals("741")) {
                                    eventos[contador].addSample(new Sample(sampleTime, -1f));
                                }
                                break;
                            case 4:
                                // Events 4 and 6 match on the first digit of the weather code.
                                // They record precipitation as the value.
                                if (currentWeather.getWeatherId().charAt(0) == '6') {
                                    eventos[contador].addSample(new Sample(sampleTime, (float) currentWeather.getRain3h()));
                                }
                                break;
                            case 5:
                                if (eventos[contador].getComparator().equals(">")) {
                                    // Humidity is a nullable string, so a missing value never
                                    // fires. Unlike the forecast pass below, this pass does not
                                    // throw on missing humidity.
                                    if (currentWeather.getHumidity() != null && Float.parseFloat(currentWeather.getHumidity()) > eventos[contador].getThreshold()) {
                                        eventos[contador].addSample(new Sample(sampleTime, Float.parseFloat(currentWeather.getHumidity())));
                                    }
                                } else if (eventos[contador].getComparator().equals("<")) {
                                    if (currentWeather.getHumidity() != null) {
                                        if (Float.parseFloat(currentWeather.getHumidity()) < eventos[contador].getThreshold()) {
                                            eventos[contador].addSample(new Sample(sampleTime, Float.parseFloat(currentWeather.getHumidity())));
                                        }
                                    }
                                }
                                break;
                            case 6:
                                if (currentWeather.getWeatherId().charAt(0) == '2') {
                                    eventos[contador].addSample(new Sample(sampleTime, (float) currentWeather.getRain3h()));
                                }
                                break;
                        }
                    }

                }
            }

            // An event enters the list once here, only if at least one sample was added for it in
            // this pass.
            if ((eventos[contador].getLastSample() != null)) {
                if (triggeredAlarms == null) {
                    triggeredAlarms = new ArrayList();
                    triggeredAlarms.add(eventos[contador]);
                } else {
                    triggeredAlarms.add(eventos[contador]);
                }
            }
        }

        // Checks each forecast interval.
        TimeSlotBuilder slotBuilder = new TimeSlotBuilder();
        for(contador=0; contador < eventos.length; contador++) {
            slotBuilder.addEvent(eventos[contador]);
        }

        TimeSlot[] timeSlots = slotBuilder.getSlots();

        // Each slot is taken as 3 hours, so with 24 forecast hours only slots 0 to 7 are checked.
        // Slot index and forecastItems index must stay aligned. Both come from the same list in the
        // same order.
        for (contador=0; contador < timeSlots.length && contador*3 < hours; contador++) {
            if (timeSlots[contador].getAlarmIds() != null) {
                ArrayList alarmIds = timeSlots[contador].getAlarmIds();

                Sample sample = null;

                for (int i = 0; i < alarmIds.size(); i++) {
                    // The events are loaded again by id from the database. So indexOf() below
                    // finds an earlier object only if WeatherEvent equality matches it, and not
                    // just by identity.
                    WeatherEvent evento = WeatherDatabase.getEvent((int) alarmIds.get(i));
                    ForecastItem pronostico = (ForecastItem) NotificacionPersistente.forecastItems.get(contador);

                    switch (evento.getEvent()) {
                        case 0:
                            // Forecast precipitation and humidity are strings parsed here. A null
                            // or non-numeric value throws NumberFormatException, and that aborts
                            // the background thread.
                            if (Float.parseFloat(pronostico.getPrecipitation()) > evento.getThreshold()) {
                                sample = new Sample(pronostico.getStartTime(), Float.parseFloat(pronostico.getPrecipitation()));
                                evento.addSample(sample);
                            }
                            break;
                        case 1:

                            // Both values are converted to the user's unit before comparing, but
                            // the stored sample keeps the raw Kelvin temperature.
                            float valuePronostico = (WeatherFormat.convertTemperatureValue(pronostico.getTemperature(), "kelvin", Prefs.getTempUnit()));
                            float valueEvento = (WeatherFormat.convertTemperatureValue(evento.getThreshold(), "kelvin", Prefs.getTempUnit()));

                            if (evento.getComparator().equals(">")) {
                                if (valuePronostico > valueEvento) {
                                    sample = new Sample(pronostico.getStartTime(), (float) pronostico.getTemperature());
                                    evento.addSample(sample);
                                }
                            } else if (evento.getComparator().equals("<")) {
                                if (valuePronostico < valueEvento) {
                                    sample = new Sample(pronostico.getStartTime(), (float)pronostico.getTemperature());
                                    evento.addSample(sample);
                                }
                            }
                            break;
                        case 2:
                            if (pronostico.getWindSpeed() > evento.getThreshold()) {
                                sample = new Sample(pronostico.getStartTime(), (float) pronostico.getWindSpeed());
                                evento.addSample(sample);
                            }
                            break;
                        case 3:
                            if (pronostico.getWeatherCode().equals("701") || pronostico.getWeatherCode().equals("721") || pronostico.getWeatherCode().equals("741")) {
                                sample = new Sample(pronostico.getStartTime(), -1f);
                                evento.addSample(sample);
                            }
                            break;
                        case 4:
                            if (pronostico.getWeatherCode().charAt(0) == '6') {
                                sample = new Sample(pronostico.getStartTime(), Float.parseFloat(pronostico.getPrecipitation()));
                                evento.addSample(sample);
                            }
                            break;
                        case 5:
                            if (evento.getComparator().equals(">")) {
                                if (Float.parseFloat(pronostico.getHumidity()) > evento.getThreshold()) {
                                    sample = new Sample(pronostico.getStartTime(), Float.parseFloat(pronostico.getHumidity()));
                                    evento.addSample(sample);
                                }
                            } else if (evento.getComparator().equals("<")) {
                                if (Float.parseFloat(pronostico.getHumidity()) < evento.getThreshold()) {
                                    sample = new Sample(pronostico.getStartTime(), Float.parseFloat(pronostico.getHumidity()));
                                    evento.addSample(sample);
                                }
                            }
                            break;
                        case 6:
                            if (pronostico.getWeatherCode().charAt(0) == '2') {
                                sample = new Sample(pronostico.getStartTime(), Float.parseFloat(pronostico.getPrecipitation()));
                                evento.addSample(sample);
                            }
                            break;
                    }

                    // sample keeps its value across loop iterations and is never reset.
                    // getLastSample() can be non-null from an earlier slot or pass even when this
                    // slot added nothing. In that case the last-assigned sample, possibly null, is
                    // added again to the event already in the list.
                    if ((evento.getLastSample() != null)) {
                        // Adding the alarm dispatched to the ArrayList of triggered alarms.
                        if (triggeredAlarms == null) {
                            // Creating the ArrayList object if it is null.
                            triggeredAlarms = new ArrayList();
                            triggeredAlarms.add(evento);
                        } else {
                            int index = triggeredAlarms.indexOf(evento);

                            if (index == -1) {
                                triggeredAlarms.add(evento);
                            } else {
                                // Adding the sample to the alarm already in the triggeredAlarms ArrayList.
                                ((WeatherEvent)triggeredAlarms.get(index)).addSample(sample);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("goToMainActivity");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        createInfoChannel(this, nm);

        foregroundNotif = new NotificationCompat.Builder(this, "ID_CHANNEL_01")
                .setContentTitle(getText(R.string.channel))
                .setContentText(getText(R.string.channel))
                .setSmallIcon(R.drawable.ic_stat_mountain)
                .setContentIntent(pendingIntent)
                .setTicker(getText(R.string.channel))
                .setChannelId("ID_CHANNEL_01")
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                Log.i("XXX", "Releasing the WakeLock into onDestroy() service event.");
                wakeLock.release();
            }
        } catch (RuntimeException e) {
            // Ignored.
        }
    }

    /**
     * The system asks a short service to stop once its time is up.
     */
    @Override
    public void onTimeout(int startId) {
        stopServiceSafely();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posted before startForeground() with the same id 6623, so startForeground takes over
        // that notification.
        nm.notify(6623, foregroundNotif);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // FOREGROUND_SERVICE_TYPE_SHORT_SERVICE needs API 34 and must also be declared in the
            // manifest. A short service has about three minutes, see onTimeout().
            startForeground(6623, foregroundNotif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        } else {
            // API levels < 34
            startForeground(6623, foregroundNotif);
        }

        try {
            //Acquire a WakeLock: Avoid that the device falls asleep while the task is running.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            String wakeLockTag = "WeatherAlerts: WakeLock adquired.";
            // A run that is still going hands its lock over to this one.
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
            Log.i("XXX", "WakeLock adquired.");
            // Acquired with no timeout. Only stopServiceSafely() or onDestroy() release it, so
            // every exit path must reach one of them.
            wakeLock.acquire();
        } catch (Exception e) {
            // In case the acquire() method fails the service should still continue to run.
        }

        // Initializing the ArrayList that holds the alarms being triggered as null.
        // It must be cleared at the beginning of every check.
        triggeredAlarms = null;

        Prefs.loadSettings(this);

        boolean checkAlarms = true;

        // Location mode 0 needs the location permission. Other modes run without it.
        if (!LocationPermissionChecker.hasLocationPermission(this) && Prefs.getLocationMode() == 0) {
            checkAlarms = false;
        }

        if (checkAlarms) {
            try {
                Coordinates myLocation = WeatherLocator.getLocation(this);

                if (myLocation != null) {
                    // The network wait and the download block, so they run off the main thread. A
                    // non-daemon thread keeps the process alive until the thread finishes. A
                    // failure there ends the run as the catches below do.
                    Thread backgroundThread = new Thread(() -> {
                        try {
                            fetchWeather(myLocation);
                        } catch (RuntimeException e) {
                            Log.i("XXX", "General exception error.");
                            stopServiceSafely();
                        }
                    });
                    // A 'false' parameter means this is a user thread and not a daemon thread.
                    backgroundThread.setDaemon(false);
                    backgroundThread.start();
                } else {
                    // No location available.
                    showErrorNotification(this, R.string.no_location);
                    Log.i("XXX", "No current location.");
                    stopServiceSafely();
                }
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                showErrorNotification(this, R.string.no_internet);
                Log.i("XXX", "Error accesing the weather server. Exception.");
                stopServiceSafely();
            } catch (Exception e) {
                Log.i("XXX", "General exception error.");
                stopServiceSafely();
            }
        } else {
            showErrorNotification(this, R.string.no_location_permission);
            Log.i("XXX", "There is no location.");
            stopServiceSafely();
        }

        // START_STICKY lets the system restart the service after the process is killed, which runs
        // a new check with a null intent.
        return START_STICKY;
    }

    /**
     * Splits the forecast into minute-of-week intervals, from 0 to 10079 with Sunday 00:00 at 0,
     * and records which event ids cover each interval.
     */
    private static class TimeSlotBuilder {
        private TimeSlot[] slots;

        //This private function is a helper function for the addEvent method below.
        private void markSlots(WeatherEvent e, int startMinute, int endMinute) {
            for (int i = 0; i < slots.length; i++) {

                // Because && binds tighter than ||, the check startMinute < endMinute applies only
                // to the third case (slot inside the alarm interval). The first two cases are
                // partial overlaps at the start and at the end.
                if ((startMinute >= slots[i].getStartMinute() && startMinute < slots[i].getEndMinute()) ||
                        (endMinute > slots[i].getStartMinute() && endMinute <= slots[i].getEndMinute()) ||
                        (slots[i].getStartMinute() >= startMinute && slots[i].getEndMinute() < endMinute)
                                && slots[i].getStartMinute() < slots[i].getEndMinute()) {

                    slots[i].addAlarmId(e.getId());
                }
            }
        }

        public TimeSlotBuilder() {
            // slots[i] lines up with forecastItems[i], and checkAlarms() depends on that.
            this.slots = new TimeSlot[NotificacionPersistente.forecastItems.size()];

            // Creating a list of timeslots. slots.length equals forecastItems.size()

            for (int i = 0; i < slots.length; i++) {
                slots[i] = new TimeSlot();

                int day = WeatherFormat.getDayOfWeek(((ForecastItem) NotificacionPersistente.forecastItems.get(i)).getStartTime());
                slots[i].setDay(day);

                // Characters 11 to 16 of the formatted date-time are taken as "HH:mm".
                // getDayOfWeek() is assumed to use 1 for Sunday, like Calendar.
                String start = WeatherFormat.formatDateTime(((ForecastItem) NotificacionPersistente.forecastItems.get(i)).getStartTime()).substring(11,16);
                int startMinute = toMinutes(start);
                startMinute = startMinute + (day - 1)*1440;


                String end = WeatherFormat.formatDateTime(((ForecastItem) NotificacionPersistente.forecastItems.get(i)).getEndTime()).substring(11,16);
                int endMinute = toMinutes(end);
                endMinute = endMinute + (day - 1)*1440;

                // If endMinute is smaller than startMinute it is in the next day.
                if (endMinute < startMinute) {
                    // A slot crossing midnight, such as 22:00 to 01:00 on day 1 (Sunday), becomes
                    // 1320 to 1500.
                    endMinute = endMinute + 1440;
                }

                slots[i].setStartMinute(startMinute);
                slots[i].setEndMinute(endMinute);
            }
        }

        public TimeSlot[] getSlots() {
            return slots;
        }

        public void addEvent(WeatherEvent e) {
            String dias = e.getDays();

            for (int i=0; i < 7; i++) {
                // Weekday i counts from Sunday as 0 (slot day i+1); the mask runs from Monday, so
                // its character is (i + 6) % 7.
                if (dias.charAt((i + 6) % 7) == 'X') {
                    // 1440 minutes in a day.

                    if (e.getPeriodOfTime().equals("anytime")) {
                        for (int j = 0; j < slots.length; j++) {
                            // For "anytime", every slot on that weekday is marked. So are slots
                            // from other days that cross into this day's start or end.
                            if (slots[j].getDay() == i+1) {
                                slots[j].addAlarmId(e.getId());
                            } else {
                                // Marking slots that belong to a week day that does not match a slot day.
                                if (i*1440 >= slots[j].getStartMinute() && i*1440 < slots[j].getEndMinute() ||
                                        i*1440 + 1440 > slots[j].getStartMinute() && i*1440 + 1440 < slots[j].getEndMinute())
                                    slots[j].addAlarmId(e.getId());
                            }
                        }
                        continue;
                    }

                    String timeStart = e.getPeriodOfTime().substring(0, 5);
                    int startMinute = toMinutes(timeStart);
                    startMinute = startMinute + (i * 1440);

                    String timeEnd = e.getPeriodOfTime().substring(6);
                    int endMinute = toMinutes(timeEnd);
                    endMinute = endMinute + (i * 1440);

                    if (endMinute < startMinute) {
                        // If endMinute is smaller than startMinute it is in the next day.
                        endMinute = endMinute + 1440;
                    }

                    markSlots(e, startMinute, endMinute);

                    // A Saturday interval that runs past the end of the week (10080 = 7*1440) is
                    // wrapped. It marks 0 to the overflow at the start of Sunday too. For example,
                    // 23:00 to 02:00 on Saturday becomes 9780 to 9960, then also 0 to 120 after
                    // wrapping.
                    if (i == 6 && endMinute > 10080) {
                        endMinute -= 10080;
                        markSlots(e, 0, endMinute);
                    }
                }
            }

        }
    }

    private static class TimeSlot {
        private int day;
        private ArrayList alarmIds;
        private int startMinute;
        private int endMinute;

        /**
         * Ids are stored boxed and without duplicates, so an event marked by several days or
         * passes is listed only once per slot.
         */
        public void addAlarmId(int alarmId) {
            if (alarmIds == null) {
                alarmIds = new ArrayList();
            }
            if (!alarmIds.contains(alarmId)) {
                alarmIds.add(alarmId);
            }
        }
        public int getDay() {
            return day;
        }
        /**
         * Null, not an empty list, when no event covers the slot. Callers check for null.
         */
        public ArrayList getAlarmIds() {
            return (alarmIds == null ? null : alarmIds);
        }
        public int getEndMinute() {
            return this.endMinute;
        }
        public int getStartMinute() {
            return startMinute;
        }
        public void setDay(int day) {
            this.day = day;
        }
        public void setEndMinute(int endMinute) {
            this.endMinute = endMinute;
        }
        public void setStartMinute(int startMinute) {
            this.startMinute = startMinute;
        }
        private TimeSlot() {
            alarmIds = null;
        }

    }

}
