package app.notifications.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import app.alarm.WeatherDatabase;
import app.alarm.WeatherEvent;
import app.net.BatteryOptimization;
import app.net.SoundPlayer;
import app.net.WeatherFormat;
import app.prefs.Prefs;

import ui.ToastHelper;
import ui.PurchaseDialog;

import app.pager.ForecastPagerAdapter;

import app.service.AlarmNotificationService;

/**
 * Settings screen: master alarm switch, consult time, forecast range, notification type and the
 * list of weather alarms drawn from NotificacionPersistente.alarms.
 */
public class NotificationSettingsFragment extends Fragment {

    /**
     * The checked state of the switch and the radio buttons is set before their listeners are
     * attached, so restoring saved values does not write preferences again or play a sound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Obtiene referencia a layout
        View view = inflater.inflate(R.layout.fragmento_ajustes, container, false);

        // Obtiene referencia al icono de estado de alarmas
        ImageView iconoEstado = view.findViewById(R.id.bell_status);
        // Obtiene referencia al Switch de activar/desactivar alarmas
        Switch interruptor = view.findViewById(R.id.switchAlertas);
        // Obtiene referencia al texto de estado de alarmas
        TextView activationState = view.findViewById(R.id.activationState);

        // Si las alarmas están activas
        if (Prefs.isAlarmsEnabled()) {
            // Selecciona icono de campana sin silenciar
            iconoEstado.setBackgroundResource(R.drawable.bell);
            // Escribe texto: "Alarmas activas."
            activationState.setText(R.string.activeAlarms);
            // Activa el interruptor
            interruptor.setChecked(true);
        } else {
            // Selecciona icono de campana silenciada
            iconoEstado.setBackgroundResource(R.drawable.bell_mute);
            // Escribe texto: "Alarmas desactivadas."
            activationState.setText(R.string.disactivatedAlarms);
            // Desactiva el interruptor
            interruptor.setChecked(false);
        }

        // Activar/desactivar las alarmas cuando cambia
        interruptor.setOnCheckedChangeListener((buttonView, isChecked) ->
                onMasterSwitchChanged(iconoEstado, activationState, buttonView, isChecked));

        // Botón hora consulta
        Button botonHora = view.findViewById(R.id.timePrograming);
        // The consult time button uses the shared LCD typeface and shows the stored consult time
        // as text.
        botonHora.setTypeface(MainActivity.lcdTypeface);
        botonHora.setText(Prefs.getConsultTime());
        botonHora.setOnClickListener(view1 -> onTimeButtonClicked(view1));

        // Rango de previsión
        RadioGroup forecastRange = view.findViewById(R.id.notificationsPredictionSelection);
        // Botón de 24 horas
        RadioButton botonRango24 = view.findViewById(R.id.periodo24h);
        // Botón de 48 horas
        RadioButton botonRango48 = view.findViewById(R.id.periodo48h);
        // Botón de 72 horas
        RadioButton botonRango72 = view.findViewById(R.id.periodo72h);
        // Marca el rango guardado en las preferencias
        if (Prefs.getForecastHours() == 24) {
            // If the stored hours are not 24, 48 or 72, no range button is checked.
            botonRango24.setChecked(true);
        } else if (Prefs.getForecastHours() == 48) {
            botonRango48.setChecked(true);
        } else if (Prefs.getForecastHours() == 72) {
            botonRango72.setChecked(true);
        }
        // Actualiza previsión al seleccionar el correspondiente RadioButton
        forecastRange.setOnCheckedChangeListener((group, checkedId) -> onForecastRangeChanged(group, checkedId));

        // Tipo de visualización de alarmas
        RadioGroup displayMode = view.findViewById(R.id.notificationsSoundSelection);
        // Botón para seleccionar notificaciones sonoras
        RadioButton botonSonora = view.findViewById(R.id.soundRadioButton);
        // Botón para seleccionar el tipo de notificación 1
        RadioButton botonSilencio = view.findViewById(R.id.mudeRadioButton);
        // Botón para seleccionar notificaciones con vibración
        RadioButton botonVibracion = view.findViewById(R.id.vibrationRadioButton);

        // Marca el tipo de notificación guardado en las preferencias
        if (Prefs.getSoundType() == 0) {
            // Sound type codes: 0 sound, 1 the second type (plays the music sample), 2 vibration;
            // any other value leaves nothing checked.
            botonSonora.setChecked(true);
        } else if (Prefs.getSoundType() == 1) {
            botonSilencio.setChecked(true);
        } else if (Prefs.getSoundType() == 2) {
            botonVibracion.setChecked(true);
        }

        // Selecciona el tipo de notificación al seleccionar el correspondiente RadioButton
        displayMode.setOnCheckedChangeListener((group, checkedId) -> onDisplayModeChanged(group, checkedId));

        // Muestra enlace a cambiar ajustes de optimización de batería
        if (BatteryOptimization.isOptimizationEnabled(getContext())) {
            // This link is shown only while battery optimization is on for the app; otherwise it
            // keeps its layout visibility.
            TextView enlaceOptimizacion = view.findViewById(R.id.notificationsBatteryConfig);
            enlaceOptimizacion.setVisibility(View.VISIBLE);
            // Clic en el enlace
            enlaceOptimizacion.setOnClickListener(view1 -> onBatteryOptimizationClicked(view1));
        }

        // Muestra enlace a entrar en ajustes de notificación
        if (!areNotificationsEnabled()) {
            // Shown only when areNotificationsEnabled() reports false, which can only happen on
            // Android O and later.
            TextView enlaceNotificaciones = view.findViewById(R.id.notificationsConfig);
            enlaceNotificaciones.setVisibility(View.VISIBLE);
            // Clic en el enlace
            enlaceNotificaciones.setOnClickListener(view1 -> onNotificationSettingsClicked(view1));
        }

        // Botón FAB: Añadir alerta meteorológica
        FloatingActionButton botonAñadirEvento = view.findViewById(R.id.addEventoMeteorologico);
        // The add button enforces the event limit for app type 0 before opening the type picker.
        botonAñadirEvento.setOnClickListener(view1 -> onAddAlarmClicked(view1));

        // Contenedor
        LinearLayout contenedor = view.findViewById(R.id.contenedorEventos);
        // Se añade contenido por cada evento
        for (WeatherEvent evento : NotificacionPersistente.alarms) {

            // Se crea un layout para contener cada evento
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_evento_sobre,
                    container, false);

            // Obtiene referencia al botón de edición
            ImageButton botonEditar = layout.findViewById(R.id.botonModificarEvento);
            // Listener al botón editar el evento
            botonEditar.setOnClickListener(view1 -> onEditEventClicked(evento, view1));

            // Imagen con icono de condición
            ImageView icono = layout.findViewById(R.id.condicionEvento);
            // Obtiene información sobre el nombre de un evento.
            TextView titulo = layout.findViewById(R.id.nombreEvento);
            // Información sobre la condición meteorológica
            TextView descripcion = layout.findViewById(R.id.condicionEvento_descripcion);
            // Nombre del evento
            TextView nombreevento = layout.findViewById(R.id.eventName);
            // Each row is built once from the in-memory list; later edits rebuild that list, but
            // the rows here change only when the view is recreated or a row is deleted.
            titulo.setText(evento.getEventName());
            // Texto periodo de tiempo
            TextView texto_periodo_tiempo = layout.findViewById(R.id.eventTime);
            // Pinta el periodo de tiempo en el que se busca el evento
            // Si el periodo de tiempo no importa
            String periodo_tiempo;
            // periodOfTime is either "anytime" or "HH:mm-HH:mm"; characters 0-4 are the start and
            // everything after index 5 is the end, e.g. "10:00-12:00" gives "10:00" and "12:00".
            if (evento.getPeriodOfTime().equals("anytime")) {
                periodo_tiempo = getString(R.string.anytime);
            } else {
                // Periodo determinado de horas
                String horaInicio = evento.getPeriodOfTime().substring(0, 5);
                String horaFin = evento.getPeriodOfTime().substring(6);
                periodo_tiempo = String.format(getString(R.string.programingTimes), horaInicio, horaFin);
            }

            // Muestra los días seleccionados
            LinearLayout days = layout.findViewById(R.id.daysGroup);
            // days is a 7 character mask from Monday to Sunday, 'X' for selected and '_' for not;
            // it must have at least 7 characters or charAt throws, and the daysGroup children must
            // follow the same order.
            for (int i = 0; i < 7; i++) {
                if (evento.getDays().charAt(i) == 'X') {
                    days.getChildAt(i).setBackgroundResource(R.drawable.style_day_on);
                }
            }
            texto_periodo_tiempo.setText(periodo_tiempo);
            // Event codes: 0 rain, 1 temperature, 2 wind, 3 clouds, 4 snow, 5 humidity, 6 storm.
            // The order of this chain is not numeric but every code is matched once.
            if (evento.getEvent() == 0) { // Lluvia
                icono.setBackgroundResource(R.drawable.icon_lluvia);
                nombreevento.setText(R.string.rain);
                // Rain amount is shown as the first three characters of the float text, e.g. 2.5
                // gives "2.5"; the value must print with at least three characters, so 0.0 works
                // but a shorter form would throw.
                descripcion.setText(String.format(getString(R.string.volumeRainAlarmCondition), ("" + evento.getUnits()).substring(0, 3)));
            } else if (evento.getEvent() == 5) { // Humedad
                icono.setBackgroundResource(R.drawable.icon_humedad);
                nombreevento.setText(R.string.humidity);
                if (evento.getComparator().equals("<")) {
                    descripcion.setText(String.format(getString(R.string.humidityBelowProgramingCondition), "" + evento.getUnits()) + " %");
                } else {
                    descripcion.setText(String.format(getString(R.string.humidityUpProgramingCondition), "" + evento.getUnits()) + " %");
                }
            } else if (evento.getEvent() == 1) { // Temperatura
                // Temperature is stored in kelvin and converted only for display, e.g. 293.15 K
                // gives 20 °C, or (20 × 1.8) + 32 = 68 °F.
                icono.setBackgroundResource(R.drawable.icon_temperatura);
                nombreevento.setText(R.string.temperature);
                float auxUnits = evento.getUnits();
                // Any unit value other than "celsius" is treated as Fahrenheit here.
                if (Prefs.getTempUnit().equals("celsius")) {
                    auxUnits -= 273.15f;
                } else {
                    auxUnits = (auxUnits - 273.15f) * 1.8f + 32;
                }
                if (evento.getComparator().equals("<")) {
                    descripcion.setText(getString(R.string.temperature_condition3) + " "
                            + WeatherFormat.formatFloat(auxUnits, 0) + "\u00B0");
                } else {
                    descripcion.setText(getString(R.string.temperature_condition2) + " "
                            + WeatherFormat.formatFloat(auxUnits, 0) + "\u00B0");
                }
            } else if (evento.getEvent() == 2) { // Viento
                icono.setBackgroundResource(R.drawable.icon_viento);
                nombreevento.setText(R.string.wind);
                // Wind is stored in m/s: × 3.6 for km/h (10 m/s gives 36 km/h) and ÷ 0.44704 for
                // mph (10 m/s gives about 22 mph). An unknown unit leaves the description empty.
                if (Prefs.getWindUnit().equals("m/s")) {
                    descripcion.setText(getString(R.string.temperature_condition2) + " " +
                            WeatherFormat.formatFloat(evento.getUnits(), 0) + " " + "m/s");
                } else if (Prefs.getWindUnit().equals("km/h")) {
                    descripcion.setText(getString(R.string.temperature_condition2) + " " +
                            WeatherFormat.formatFloat(evento.getUnits() * 3.6F, 0)
                            + " " + "km/h");
                } else if (Prefs.getWindUnit().equals("mph")) {
                    descripcion.setText(getString(R.string.temperature_condition2) + " " +
                            WeatherFormat.formatFloat(evento.getUnits() / 0.44704F,
                                    0) + " " + "mph");
                }
            } else if (evento.getEvent() == 3) { // Nubes
                icono.setBackgroundResource(R.drawable.icon_nubes);
                descripcion.setText(R.string.clouds);
                nombreevento.setText(R.string.clouds);
            } else if (evento.getEvent() == 4) { // Nieve
                icono.setBackgroundResource(R.drawable.icon_nieve);
                descripcion.setText(R.string.snowCondition);
                nombreevento.setText(R.string.snowCondition);
            } else if (evento.getEvent() == 6) { // Tormenta
                icono.setBackgroundResource(R.drawable.icon_tormenta);
                descripcion.setText(R.string.stormCondition);
                nombreevento.setText(R.string.stormCondition);
            }

            // Obtiene referencia al botón de borrado
            ImageButton botonBorrar = layout.findViewById(R.id.botonBorrarEvento);
            // Listener al botón borrar evento
            botonBorrar.setOnClickListener(view1 -> onDeleteEventClicked(evento, contenedor, layout, view1));

            // Obtiene referencia al botón de activación/desactivación de evento
            ImageButton botonActDes = layout.findViewById(R.id.botonActivacionEvento);
            // activated is 1 for on and 0 for off; the button shows the opposite action.
            if (evento.getActivated() == 1) {
                botonActDes.setImageResource(R.drawable.button_desactivate);
            } else {
                botonActDes.setImageResource(R.drawable.button_activate);
            }
            // Listener al botón activar/desactivar evento
            botonActDes.setOnClickListener(view1 -> onToggleEventClicked(evento, view1));

            // Añade el evento al contenedor contenedor
            contenedor.addView(layout);
        }
        // The returned layout already contains one row per stored event.
        return view;
    }

    /**
     * Saves the master switch state. Turning it on starts the service only when at least one event
     * is active; turning it off always stops it.
     */
    private void onMasterSwitchChanged(ImageView iconoEstado, TextView activationState, CompoundButton interruptor, boolean activated) {
        if (activated) {  // Alarmas activas
            // Selecciona icono de campana sin silenciar
            iconoEstado.setBackgroundResource(R.drawable.bell);
            // Escribe texto: "Alarmas activas."
            activationState.setText(R.string.activeAlarms);
            // Persiste el cambio en las preferencias
            Prefs.setAlarmsEnabled(getContext(), true);
            // Muestra mensaje.
            ToastHelper.showToast(R.string.activeAlarms, getContext());
            // En caso de tener algún evento activo
            if (WeatherDatabase.countActiveEvents() > 0) {
                // Lanza notificación persistente y alarmas
                AlarmNotificationService.startNotification(getContext(), Prefs.getConsultTime(), false);
            }
        } else { // Alarmas desactivas
            // Selecciona icono de campana silenciada
            iconoEstado.setBackgroundResource(R.drawable.bell_mute);
            // Escribe texto: "Alarmas desactivadas."
            activationState.setText(R.string.disactivatedAlarms);
            // Persiste el cambio en las preferencias
            Prefs.setAlarmsEnabled(getContext(), false);
            // Muestra mensaje
            ToastHelper.showToast(R.string.disactivatedAlarms, getContext());
            // Desactiva las alarmas y cancela las notificaciones
            AlarmNotificationService.stopNotification();
        }
    }

    /**
     * Opens a TimePickerDialogFragment seeded with the stored consult time and tagged with the id
     * of the consult time button.
     */
    private void onTimeButtonClicked(View view) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        // Indica el botón cuya hora se debe editar
        args.putInt("botonHora", R.id.timePrograming);
        // Hora de inicialización
        args.putString("horaInicial", Prefs.getConsultTime());
        // Añade argumentos al fragmento
        timePickerFragment.setArguments(args);
        // Muestra Time Picker
        timePickerFragment.show(getFragmentManager(), "");
    }

    /**
     * Any selection other than 24 or 48 saves 72. Picking 24 or 48 again when it is already stored
     * also falls through to that branch, so it saves 72.
     */
    private void onForecastRangeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.periodo24h && Prefs.getForecastHours() != 24) {
            Prefs.setForecastHours(getContext(), 24);
        } else if (checkedId == R.id.periodo48h && Prefs.getForecastHours() != 48) {
            Prefs.setForecastHours(getContext(), 48);
        } else {
            Prefs.setForecastHours(getContext(), 72);
        }
    }

    /**
     * Saves the notification type and plays a sample for the two audible types; vibration saves
     * only, and any sample already playing keeps going.
     */
    private void onDisplayModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.soundRadioButton) {
            if (Prefs.getSoundType() != 0) {
                // Guarda la configuración: notificación sonora
                Prefs.setSoundType(getContext(), 0);
            }
            // Para la reproducción, por si el usuario escucha el audio previamente
            SoundPlayer.stop();
            // Notifica que se ha activado la opción: "sonida" para que el usuario escuche
            // la alerta.
            SoundPlayer.play(R.raw.notificacion, getContext(), false);
            // stop() comes first so switching options does not layer two samples.
            SoundPlayer.start();
        } else if (checkedId == R.id.mudeRadioButton) {
            if (Prefs.getSoundType() != 1) {
                // Guarda la configuración: tipo de notificación 1
                Prefs.setSoundType(getContext(), 1);
            }
            // Para la reproducción, por si el usuario escucha el audio previamente
            SoundPlayer.stop();
            // Notifica que se ha activado la opción: "música" para que el usuario escuche la
            // música de alerta
            SoundPlayer.play(R.raw.musica, getContext(), false);
            SoundPlayer.start();
        } else if (checkedId == R.id.vibrationRadioButton) {
            if (Prefs.getSoundType() != 2) {
                // Guarda la configuración: notificación con vibración
                Prefs.setSoundType(getContext(), 2);
            }
        }
    }

    /**
     * Opens the battery optimization settings for this app.
     */
    private void onBatteryOptimizationClicked(View view) {
        // Abre ajustes de batería
        BatteryOptimization.openBatterySettings(getContext());
    }

    /**
     * Opens the app's notification settings.
     */
    private void onNotificationSettingsClicked(View view) {
        // Abre ajustes de notificación
        openAppSettings();
    }

    /**
     * For app type 0 the add is refused once countEvents() exceeds 1.
     */
    private void onAddAlarmClicked(View view) {
        // Limita el número de eventos según el tipo de aplicación
        if (Prefs.getAppType() == 0 && WeatherDatabase.countEvents() > 1) {
            // No es posible guardar otro evento. Se muestra mensaje.
            new PurchaseDialog(getContext(), R.string.notAddAlarmsMessage).show();
        } else {
            // Muestra el tipo de diálogo: selección del evento meteorológico
            showEventTypeDialog();
        }
    }

    /**
     * Opens the editor in edit mode; the editor reloads the event from the database using this id,
     * not from the passed object.
     */
    private void onEditEventClicked(WeatherEvent evento, View view) {
        // Muestra como diálogo el evento (recuerda que se puede editar)
        // Abre el fragmento para editar un evento meteorológico
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Crea instancia del fragmento
        EventEditorDialog eventEditorDialogFragment = new EventEditorDialog();
        // Pasa el id del evento
        Bundle args = new Bundle();
        // The key names must match the reads in EventEditorDialog.onCreateView and onSaveClicked.
        args.putInt("idTableEvento", evento.getId());
        args.putBoolean("edicionEvento", true);
        // Añade argumentos al fragmento
        eventEditorDialogFragment.setArguments(args);
        eventEditorDialogFragment.show(transaction, "detalles_evento");
    }

    /**
     * The database delete and removal of the row happen only if the user confirms in
     * EventDeleteDialog.
     */
    private void onDeleteEventClicked(WeatherEvent evento, LinearLayout contenedor, LinearLayout layout, View view) {
        // Muestra cuadro de diálogo (Confirmar borrado de evento: Título y mensaje)
        EventDeleteDialog eventoDeleteDialog = new EventDeleteDialog(this,
                getContext(), R.string.delete, R.drawable.alerta, evento, contenedor, layout);
        eventoDeleteDialog.show();
    }

    /**
     * Toggles the event in memory and in the database, then keeps the service in line with the
     * active count: it stops when none are active and starts only when the master switch is on.
     */
    private void onToggleEventClicked(WeatherEvent evento, View view) {
        // Si el evento estaba activado pasa a desactivarlo
        if (evento.getActivated() == 1) {
            ((ImageView) view).setImageResource(R.drawable.button_activate);
            // The event object in memory is changed too, so later toggles on this row read the new
            // state.
            evento.setActivated(0);
            ToastHelper.showToast(R.string.disactivatedEvent, getContext());
        } else {
            ((ImageView) view).setImageResource(R.drawable.button_desactivate);
            evento.setActivated(1);
            ToastHelper.showToast(R.string.activatedEvent, getContext());
        }
        WeatherDatabase.updateEvent(evento.getId(), evento);
        if (WeatherDatabase.countActiveEvents() == 0) {
            AlarmNotificationService.stopNotification();
        } else {
            if (Prefs.isAlarmsEnabled()) {
                AlarmNotificationService.startNotification(getContext(), Prefs.getConsultTime(), false);
            }
        }
    }

    /**
     * Before Android O, notifications are always treated as enabled.
     */
    private boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(getContext());
            // This is the compat manager's report on whether the app's notifications are enabled.
            return notificationManager.areNotificationsEnabled();
        }
        // Respuesta afirmativa para versiones anteriores a Android Oreo
        return true;
    }

    private void showEventTypeDialog() {
        DialogFragment eventTypeDialogFragment = new EventTypeDialog();
        eventTypeDialogFragment.show(getFragmentManager().beginTransaction(), "dialog");
    }

    /**
     * From O, opens the app's notification settings page; older versions open the app details page
     * through a package: URI.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
            // The channel id extra is set to the app uid as an int.
            intent.putExtra("android.provider.extra.CHANNEL_ID", getContext().getApplicationInfo().uid);
        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        }
        startActivity(intent);
    }

    /**
     * Dialog to create or edit one weather alarm. Arguments: "edicionEvento" chooses the mode,
     * "idTableEvento" the event to edit, and "tituloEvento" the type of a new event.
     */
    public static class EventEditorDialog extends DialogFragment {
        // Diálogo para configurar un evento meteorológico

        // Guarda referencia a los Botones de las horas para poder acceder desde
        // el TimePickerFragment al botón correspondiente.
        private static Button startTimeButton; // Botón de la hora de inicio
        /**
         * The two time buttons are static so TimePickerFragment can reach them; they point to the
         * views of the last dialog that was built.
         */
        private static Button endTimeButton; // Botón de la hora final

        /**
         * Read by TimePickerFragment.onTimeSet to write the chosen start time.
         */
        static Button getStartTimeButton() {
            return startTimeButton;
        }

        // Codifica los días seleccionados
        private static String encodeDays(CheckBox lunes, CheckBox martes, CheckBox miercoles, CheckBox jueves,
                                         CheckBox viernes, CheckBox sabado, CheckBox domingo) {
            // Builds the 7 character Monday to Sunday mask, 'X' for checked and '_' for unchecked,
            // e.g. only Monday and Sunday give "X_____X".
            StringBuilder daysSelected = new StringBuilder();
            // Lunes
            if (lunes.isChecked()) {
                daysSelected.append("X");
            } else {
                daysSelected.append("_");
            }
            // Martes
            if (martes.isChecked()) {
                daysSelected.append("X");
            } else {
                daysSelected.append("_");
            }
            // Miércoles
            if (miercoles.isChecked()) {
                daysSelected.append("X");
            } else {
                daysSelected.append("_");
            }
            // Jueves
            if (jueves.isChecked()) {
                daysSelected.append("X");
            } else {
                daysSelected.append("_");
            }
            // Viernes
            if (viernes.isChecked()) {
                daysSelected.append("X");
            } else {
                daysSelected.append("_");
            }
            // Sábado
            if (sabado.isChecked()) {
                daysSelected.append("X");
            } else {
                daysSelected.append("_");
            }
            // Domingo
            if (domingo.isChecked()) {
                daysSelected.append("X");
            } else {
                daysSelected.append("_");
            }
            return daysSelected.toString();
        }

        // Devuelve la variable estática con el botón de la hora final
        static Button getEndTimeButton() {
            return endTimeButton;
        }

        /**
         * Seeds the picker with the button text when editing, or with 10:00 for a new event.
         */
        private void onStartTimeClicked(View view) {
            // Crea instancia del TimePicker del Layout
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            Bundle args = new Bundle();
            // Indica el botón cuya hora se debe editar
            args.putInt("botonHora", R.id.tiempo_inicio);
            // Hora de inicialización
            if (getArguments().getBoolean("edicionEvento")) {
                args.putString("horaInicial", startTimeButton.getText().toString());
            } else {
                args.putString("horaInicial", "10:00");
            }
            // Añade argumentos al fragmento
            timePickerFragment.setArguments(args);
            // Muestra Time Picker
            timePickerFragment.show(getFragmentManager(), "");
        }

        /**
         * Seeds the picker with the button text when editing, or with 12:00 for a new event.
         */
        private void onEndTimeClicked(View view) {
            // Crea instancia del TimePicker del Layout
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            Bundle args = new Bundle();
            // Indica el botón cuya hora se debe editar
            args.putInt("botonHora", R.id.tiempo_final);
            // Hora de inicialización
            if (getArguments().getBoolean("edicionEvento")) {
                args.putString("horaInicial", endTimeButton.getText().toString());
            } else {
                args.putString("horaInicial", "12:00");
            }
            // Añade argumentos al fragmento
            timePickerFragment.setArguments(args);
            // Muestra Time Picker
            timePickerFragment.show(getFragmentManager(), "");
        }

        /**
         * Validates, builds a new WeatherEvent, then inserts it or updates the edited row by id,
         * re-syncs the service and closes the dialog. event and evento receive the same object,
         * which is null for a new event.
         */
        private void onSaveClicked(CheckBox lunes, CheckBox martes, CheckBox miercoles, CheckBox jueves, CheckBox viernes, CheckBox sabado, CheckBox domingo, EditText nombre_evento, int titulo, SeekBar seekBar, RadioGroup radioGroupEvent, float offsetSeekBar, WeatherEvent event, RadioGroup radioGroupTime, WeatherEvent evento, View view) {
            // Al menos un día debe estar seleccionado
            if (!lunes.isChecked() && !martes.isChecked() && !miercoles.isChecked()
                    && !jueves.isChecked() && !viernes.isChecked() && !sabado.isChecked()
                    && !domingo.isChecked()) {
                // Muestra mensaje
                ToastHelper.showToast(R.string.error3, getContext());
                // Requires at least one selected day.
                return;
            }

            // La hora de inicio y final no pueden ser iguales
            if (startTimeButton.getText().equals(endTimeButton.getText())) {
                // Muestra mensaje
                ToastHelper.showToast(R.string.error4, getContext());
                // Start and end must differ even when "anytime" is selected, because both buttons
                // always hold a time.
                return;
            }

            // Si no se ha introducido nombre para el evento de forma obligatoria se debe
            // introducir uno
            if (nombre_evento.getText().toString().trim().length() == 0) {
                // Muestra mensaje
                ToastHelper.showToast(R.string.error5, getContext());
                // The name must not be blank once trimmed; the untrimmed text is what gets saved.
                return;
            }

            // Contenerá el evento
            WeatherEvent evento_info = new WeatherEvent();

            // Datos del evento
            if (titulo == R.string.rain) {
                // Rain is always stored as "greater than"; progress 0-50 ÷ 10 gives 0.0-5.0 mm.
                evento_info.setEvent(0);
                evento_info.setComparator(">");
                // Precipitaciones como máximo puede ser 5 mm. Por lo que se divide el progress
                // por 10
                evento_info.setUnits(seekBar.getProgress() / 10.0F);
            } else if (titulo == R.string.humidity) {
                evento_info.setEvent(5);
                if (radioGroupEvent.getCheckedRadioButtonId() == R.id.mayor) {
                    evento_info.setComparator(">");
                } else {
                    evento_info.setComparator("<");
                }
                // Humidity = progress + 1, so progress 0-98 maps to 1-99 %.
                evento_info.setUnits(seekBar.getProgress() + offsetSeekBar);

            } else if (titulo == R.string.temperature) {
                evento_info.setEvent(1);
                // Si es mayor
                if (radioGroupEvent.getCheckedRadioButtonId() == R.id.mayor) {
                    evento_info.setComparator(">");
                } else {
                    evento_info.setComparator("<");
                }
                // Stored in kelvin: °C + 273.15, or (°F + 459.67) × 5 ÷ 9; e.g. progress 40 with
                // offset 10 gives 50 °F, which is about 283.15 K.
                if (Prefs.getTempUnit().equals("celsius")) {
                    // Formateo de las unidades de temperatura (ºC -> K)
                    evento_info.setUnits(seekBar.getProgress() + offsetSeekBar + 273.15f);
                } else if (Prefs.getTempUnit().equals("fahrenheit")) {
                    // Formateo de las unidades de temperatura (ºF -> K)
                    evento_info.setUnits(((seekBar.getProgress() + offsetSeekBar + 459.67f) * 5) / 9);
                }

            } else if (titulo == R.string.wind) {
                evento_info.setEvent(2);
                evento_info.setComparator(">");
                // Stored in m/s: km/h ÷ 3.6 (36 gives 10) or mph × 0.44704 (20 gives about 8.94).
                if (Prefs.getWindUnit().equals("m/s")) {
                    evento_info.setUnits(seekBar.getProgress());
                } else if (Prefs.getWindUnit().equals("km/h")) {
                    evento_info.setUnits(seekBar.getProgress() / 3.6F);
                } else if (Prefs.getWindUnit().equals("mph")) {
                    evento_info.setUnits(seekBar.getProgress() * 0.44704F);
                }
            } else if (titulo == R.string.clouds) {
                // Clouds, snow and storm leave comparator and units unset.
                evento_info.setEvent(3);
            } else if (titulo == R.string.snowCondition) {
                evento_info.setEvent(4);
            } else if (titulo == R.string.stormCondition) {
                evento_info.setEvent(6);
            }
            // On edit, a disabled event stays disabled; new events and enabled ones are saved as
            // active.
            evento_info.setEventName(nombre_evento.getText().toString());
            // En las ediciones, si el evento estaba desactivo se seguirá estando
            if (getArguments().getBoolean("edicionEvento") && event.getActivated() == 0) {
                evento_info.setActivated(0);
            } else {
                evento_info.setActivated(1);
            }
            // Periodo de tiempo
            if (radioGroupTime.getCheckedRadioButtonId() == R.id.siempre) {
                // Without a range, "anytime" is saved; otherwise "start-end", the format the list
                // splits at index 5.
                evento_info.setPeriodOfTime("anytime");
            } else {
                evento_info.setPeriodOfTime(startTimeButton.getText().toString() + "-"
                        + endTimeButton.getText().toString());
            }
            // Días seleccionados
            evento_info.setDays(encodeDays(lunes, martes, miercoles, jueves, viernes, sabado,
                    domingo));

            // Guardar evento en la base de datos
            if (getArguments().getBoolean("edicionEvento")) { // Actualiza
                // An edit replaces the whole row by id with the newly built object.
                WeatherDatabase.updateEvent(evento.getId(), evento_info);
            } else { // Guarda un evento nuevo
                WeatherDatabase.insertEvent(evento_info);
            }

            // Resetear la alarma del servicio de notificación cada vez que se crea
            // o se modifica un evento meteorológico
            // Al menos tiene que haber un evento activo
            int numberEvents = WeatherDatabase.countActiveEvents();
            // The service is started or stopped only when the master switch is on and its running
            // state does not match the active count.
            if (Prefs.isAlarmsEnabled() && (numberEvents > 0)
                    && ! AlarmNotificationService.isNotificationRunning()) {
                AlarmNotificationService.startNotification(getContext(), Prefs.getConsultTime(), false);
            } else if (Prefs.isAlarmsEnabled() && (numberEvents==0) &&
                    AlarmNotificationService.isNotificationRunning()) {
                AlarmNotificationService.stopNotification();
            }

            // Actualiza la lista de eventos. Útil para la reconstrucción del sobre (y los estados
            // de los eventos)
            NotificacionPersistente.alarms = WeatherDatabase.getAllEvents();

            // Actualiza las alertas del Fragmento Principal
            ForecastPagerAdapter.refresh();

            // Cierra fragmento
            dismiss();
        }

        /**
         * Only unchecks days marked '_'; any other character leaves the checkbox as the layout set
         * it. days needs at least 7 characters.
         */
        private static void applyDays(String days, CheckBox lunes, CheckBox martes,
                                      CheckBox miercoles, CheckBox jueves, CheckBox viernes,
                                      CheckBox sabado, CheckBox domingo) {
            // Lunes
            if (days.charAt(0) == '_') {
                lunes.setChecked(false);
            }
            // Martes
            if (days.charAt(1) == '_') {
                martes.setChecked(false);
            }
            // Miercoles
            if (days.charAt(2) == '_') {
                miercoles.setChecked(false);
            }
            // Jueves
            if (days.charAt(3) == '_') {
                jueves.setChecked(false);
            }
            // Viernes
            if (days.charAt(4) == '_') {
                viernes.setChecked(false);
            }
            // Sabado
            if (days.charAt(5) == '_') {
                sabado.setChecked(false);
            }
            // Domingo
            if (days.charAt(6) == '_') {
                domingo.setChecked(false);
            }
        }

        /**
         * Builds the form, setting the seekbar scale and offset for the event type before
         * attaching the listener, which captures the final offset.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The dialog window is styled and its title removed while the view is being created.
            View view = inflater.inflate(R.layout.item_nuevo_evento, container, false);

            // Fondo del diálogo
            requireDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bottom_radius);
            //  Quitar el título
            requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // Se crea un slider para fijar el valor a alertar.
            // Texto desplegable
            TextView seekBarText = view.findViewById(R.id.seek_bar_progress);
            // SeekBar
            SeekBar seekBar = view.findViewById(R.id.seek_bar_alert);
            // Grupo de radio: Mayor/menor a la variable
            RadioGroup radioGroupEvent = view.findViewById(R.id.grupo);
            // Mayor que el valor indicado en el slider
            RadioButton greaterThan = view.findViewById(R.id.mayor);
            // Menor que el valor indicado en el slider
            RadioButton lessThan = view.findViewById(R.id.menor);

            // Nombre del evento
            EditText nombre_evento = view.findViewById(R.id.nombre_evento);

            // Desplazamiento entre el valor del seekbar y el valor real de la variable
            float offsetSeekBar = 0;

            // Checkbox para los días
            CheckBox lunes = view.findViewById(R.id.lunes);
            // Checkbox order must be Monday to Sunday to match the mask.
            CheckBox martes = view.findViewById(R.id.martes);
            CheckBox miercoles = view.findViewById(R.id.miercoles);
            CheckBox jueves = view.findViewById(R.id.jueves);
            CheckBox viernes = view.findViewById(R.id.viernes);
            CheckBox sabado = view.findViewById(R.id.sabado);
            CheckBox domingo = view.findViewById(R.id.domingo);

            // Opción: Entre las horas indicadas
            RadioButton betweenTime = view.findViewById(R.id.entre);

            // Botón de aceptar
            Button botonAceptar = view.findViewById(R.id.aceptar);

            // Rango de horario
            RelativeLayout rangoHorario = view.findViewById(R.id.layoutRangoHorario);

            // Seleccione modo de horario (cualquier momento o intervalo de horario)
            RadioGroup radioGroup = view.findViewById(R.id.grupo2);
            // The time range block is visible only while "between" is selected.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.entre) { // Entre ahora indicado
                    rangoHorario.setVisibility(View.VISIBLE);
                } else {
                    rangoHorario.setVisibility(View.GONE);
                }
            });

            // Botones de hora
            startTimeButton = view.findViewById(R.id.tiempo_inicio);
            // The static fields are replaced on every build, so the picker writes to this dialog.
            endTimeButton = view.findViewById(R.id.tiempo_final);
            startTimeButton.setTypeface(MainActivity.lcdTypeface);
            endTimeButton.setTypeface(MainActivity.lcdTypeface);
            // Por defecto el intervalo es de 10:00 a 12:00
            startTimeButton.setText("10:00");
            // Default range for new events; overwritten below when editing an event with a range.
            endTimeButton.setText("12:00");

            // Abre: diálogo definir hora
            startTimeButton.setOnClickListener(view1 -> onStartTimeClicked(view1));
            endTimeButton.setOnClickListener(view1 -> onEndTimeClicked(view1));

            // A new event needs "tituloEvento"; an edit needs "idTableEvento".
            Bundle args = getArguments();

            // Título y evento
            int titulo;

            // evento stays null for a new event; the code below reads it only when "edicionEvento"
            // is true.
            WeatherEvent evento = null;

            // Comprobación: Nuevo evento o edición
            if (args.getBoolean("edicionEvento")) {

                // Obtiene detalle del evento
                evento = WeatherDatabase.getEvent(args.getInt("idTableEvento"));
                // An unknown event code gives titulo 0, so no type-specific setup runs.
                switch (evento.getEvent()) {
                    case 0:
                        titulo = R.string.rain;
                        break;
                    case 1:
                        titulo = R.string.temperature;
                        break;
                    case 2:
                        titulo = R.string.wind;
                        break;
                    case 3:
                        titulo = R.string.clouds;
                        break;
                    case 4:
                        titulo = R.string.snowCondition;
                        break;
                    case 5:
                        titulo = R.string.humidity;
                        break;
                    case 6:
                        titulo = R.string.stormCondition;
                        break;
                    default:
                        titulo = 0;
                        break;
                }
                // Rellena el formulario con los datos del evento
                nombre_evento.setText(evento.getEventName());
                applyDays(evento.getDays(), lunes, martes, miercoles, jueves, viernes, sabado, domingo);
                botonAceptar.setText(R.string.modify);
                if (!evento.getPeriodOfTime().equals("anytime")) {
                    rangoHorario.setVisibility(View.VISIBLE);
                    startTimeButton.setText(evento.getPeriodOfTime().substring(0, 5));
                    endTimeButton.setText(evento.getPeriodOfTime().substring(6));
                    betweenTime.setChecked(true);
                }
                if (evento.getComparator().equals(">")) {
                    greaterThan.setChecked(true);
                } else {
                    lessThan.setChecked(true);
                }
            } else {
                // For a new event the type comes from the string resource id passed as
                // "tituloEvento".
                titulo = args.getInt("tituloEvento");
            }

            // Escala del seekbar según la variable
            if (titulo == R.string.rain) {
                // Permite seleccionar entre 0 mm y 5 mm
                seekBar.setMax(50);
                // Muestra la cantidad seleccionada
                seekBarText.setVisibility(View.VISIBLE);
                // Rain slider: progress 0-50 stands for 0.0-5.0 mm in steps of 0.1.
                if (!args.getBoolean("edicionEvento")) {
                    seekBarText.setText(getString(R.string.volume) + " 0 mm");
                } else { // Edición de un evento disponible
                    seekBarText.setText(getString(R.string.volume) + " " + evento.getUnits() + " mm");
                    seekBar.setProgress((int) (10 * (evento.getUnits() + 0.0f)));
                }

            } else if (titulo == R.string.humidity) {
                // Valores porcentuales
                seekBar.setMax(98);
                // Oculta el texto de la cantidad
                seekBarText.setVisibility(View.INVISIBLE);
                // Humidity offset is +1, so progress 49 is the 50 % that the initial labels show.
                if (!args.getBoolean("edicionEvento")) {
                    greaterThan.setText(getString(R.string.temperature_condition2) + " 50 %");
                    lessThan.setText(getString(R.string.temperature_condition3) + " 50 %");
                    seekBar.setProgress(49);
                } else {  // Edita evento existente
                    seekBar.setProgress((int) (evento.getUnits() - 1.0f));
                    greaterThan.setText(getString(R.string.temperature_condition2) + " "
                            + (int) (evento.getUnits()) + " %");
                    lessThan.setText(getString(R.string.temperature_condition3) + " "
                            + (int) (evento.getUnits()) + " %");
                }

                offsetSeekBar = 1.0f;
                radioGroupEvent.setVisibility(View.VISIBLE);

            } else if (titulo == R.string.temperature) {
                // Depende del formato seleccionado por el usuario.
                if (Prefs.getTempUnit().equals("celsius")) {
                    // Celsius slider 0-50 with offset -10 covers -10 to 40 °C; stored K + 10 -
                    // 273.15 gives the progress, e.g. 293.15 K gives 30, which means 20 °C.
                    seekBar.setMax(50);
                    if (!args.getBoolean("edicionEvento")) {
                        seekBar.setProgress(20);
                    } else {
                        // Conversión a grados Celsius
                        seekBar.setProgress(
                                Integer.parseInt(WeatherFormat.formatFloat((evento.getUnits() + 10f)
                                - 273.15f, 0)));
                    }
                    // Ajusta desplazamiento
                    offsetSeekBar = -10.0f;
                } else if (Prefs.getTempUnit().equals("fahrenheit")) {
                    // Fahrenheit slider 0-100 with offset +10 covers 10 to 110 °F; the progress is
                    // K × 9 ÷ 5 - 459.67 - 10.
                    seekBar.setMax(100);
                    if (!args.getBoolean("edicionEvento")) {
                        seekBar.setProgress(40);
                    } else {
                        // Conversión a grados Fahrenheit
                        seekBar.setProgress(
                                Integer.parseInt(WeatherFormat.formatFloat((evento.getUnits() * 9) / 5 -
                                        459.67f - 10f, 0)));
                    }
                    // Ajusta desplazamiento
                    offsetSeekBar = 10.0f;
                }

                // Muestra la cantidad seleccionada
                greaterThan.setText(getString(R.string.temperature_condition2) + " " + (+seekBar.getProgress() +
                        offsetSeekBar));
                // The labels show progress plus offset as a float, e.g. "20.0".
                lessThan.setText(getString(R.string.temperature_condition3) + " " + (+seekBar.getProgress() +
                        offsetSeekBar));
                // Permite seleccionar en valores absolutos o respecto a la variable
                radioGroupEvent.setVisibility(View.VISIBLE);
            } else if (titulo == R.string.wind) {
                // Depende del formato seleccionado por el usuario
                if (Prefs.getWindUnit().equals("m/s")) {
                    // m/s slider 0-30; stored m/s is cut to an int for the progress.
                    seekBar.setMax(30);
                    if (!args.getBoolean("edicionEvento")) {
                        seekBar.setProgress(10);
                        seekBarText.setText(getString(R.string.temperature_condition2) + " " +
                                seekBar.getProgress() + " m/s");
                    } else {
                        seekBar.setProgress((int) (evento.getUnits()));
                        seekBarText.setText(getString(R.string.temperature_condition2) + " " +
                                WeatherFormat.formatFloat(evento.getUnits(), 0) +
                                " m/s");
                    }
                } else if (Prefs.getWindUnit().equals("km/h")) {
                    // km/h slider 0-100; progress is m/s × 18 ÷ 5, e.g. 10 m/s gives 36.
                    seekBar.setMax(100);
                    if (!args.getBoolean("edicionEvento")) {
                        seekBar.setProgress(40);
                        seekBarText.setText(getString(R.string.temperature_condition2) + " " +
                                seekBar.getProgress() + " km/h");
                    } else {
                        seekBar.setProgress(Integer.parseInt(WeatherFormat.formatFloat(
                                (evento.getUnits() * 18 / 5), 0))); // M/S -> Km/h
                        seekBarText.setText(getString(R.string.temperature_condition2) + " " +
                                seekBar.getProgress() + " km/h");
                    }
                } else {
                    // Any unit other than m/s or km/h uses the mph slider 0-60; progress is m/s ×
                    // 36 ÷ 16, i.e. × 2.25.
                    seekBar.setMax(60);
                    if (!args.getBoolean("edicionEvento")) {
                        seekBar.setProgress(20);
                        seekBarText.setText(getString(R.string.temperature_condition2) + " " +
                                seekBar.getProgress() + " mph");
                    } else {
                        seekBar.setProgress(Integer.parseInt(WeatherFormat.formatFloat((evento.getUnits() * 36 /
                                16), 0))); // M/S -> mph
                        seekBarText.setText(getString(R.string.temperature_condition2) + " " +
                                seekBar.getProgress() + " mph");
                    }
                }
                seekBarText.setVisibility(View.VISIBLE);
            } else if (titulo == R.string.clouds) {
                seekBarText.setVisibility(View.VISIBLE);
                seekBarText.setText(R.string.clouds);
                // Tipo de fuente en negrita
                seekBarText.setTypeface(Typeface.DEFAULT_BOLD);
                seekBar.setVisibility(View.GONE);

            } else if (titulo == R.string.snowCondition) {
                seekBarText.setVisibility(View.VISIBLE);
                seekBarText.setText(R.string.snowCondition);
                // Tipo de fuente en negrita
                seekBarText.setTypeface(Typeface.DEFAULT_BOLD);
                seekBar.setVisibility(View.GONE);

            } else if (titulo == R.string.stormCondition) {
                seekBarText.setVisibility(View.VISIBLE);
                seekBarText.setText(R.string.stormCondition);
                // Tipo de fuente en negrita
                seekBarText.setTypeface(Typeface.DEFAULT_BOLD);
                seekBar.setVisibility(View.GONE);

            }

            // An effectively final copy of the offset so the listener and the save handler can
            // capture it.
            float seekBarOffset = offsetSeekBar;

            // Actualiza el valor seleccionado por el seekbar
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the labels are updated here; the value is read from the seekbar when
                    // saving.
                    if (titulo == R.string.rain) {
                        seekBarText.setText(getString(R.string.volume) + " " +
                                (((float) progress) / 10) + " mm");
                    } else if (titulo == R.string.humidity) {
                        greaterThan.setText(getString(R.string.temperature_condition2) + " " +
                                ((int) seekBarOffset + progress) + " %");
                        lessThan.setText(getString(R.string.temperature_condition3) + " " +
                                ((int) seekBarOffset + progress) + " %");
                    } else if (titulo == R.string.temperature) {
                        greaterThan.setText(getString(R.string.temperature_condition2) + " " +
                                (progress + seekBarOffset) + "\u00B0");
                        lessThan.setText(getString(R.string.temperature_condition3) + " " +
                                (progress + seekBarOffset) + "\u00B0");
                    } else if (titulo == R.string.wind) {
                        if (Prefs.getWindUnit().equals("m/s")) {
                            seekBarText.setText(getString(R.string.temperature_condition2) + " " +
                                    progress + " m/s");
                        } else if (Prefs.getWindUnit().equals("km/h")) {
                            seekBarText.setText(getString(R.string.temperature_condition2) + " " +
                                    progress + " km/h");
                        } else if (Prefs.getWindUnit().equals("mph")) {
                            seekBarText.setText(getString(R.string.temperature_condition2)  + " " +
                                    progress + " mph");
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Actualiza la base de datos al pulsar el botón Aceptar
            // An effectively final copy so the save lambda can capture it.
            WeatherEvent eventoActual = evento;
            botonAceptar.setOnClickListener(view1 -> onSaveClicked(lunes, martes, miercoles, jueves, viernes, sabado, domingo, nombre_evento, titulo, seekBar, radioGroupEvent, seekBarOffset, eventoActual, radioGroup, eventoActual, view1));

            return view;
        }

        /**
         * Time picker for the editor's start and end buttons; "horaInicial" must be "H:mm" or
         * "HH:mm", and "botonHora" selects the target button.
         */
        public static class TimePickerFragment extends DialogFragment
                implements TimePickerDialog.OnTimeSetListener {

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Lee hora inicial
                String[] putTime = getArguments().getString("horaInicial").split(":");
                // The hour and minute parts must be digits or parseInt throws.
                int hour = Integer.parseInt(putTime[0]);
                int minutes = Integer.parseInt(putTime[1]);

                // Crea una nueva instancia para TimePickerDialog y lo retorna
                // La hora es leída del parámetro pasados en los argumentos
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.DialogTheme,
                        this, hour, minutes, DateFormat.is24HourFormat(getActivity()));
                timePickerDialog.setTitle("");

                return timePickerDialog;
            }

            /**
             * Writes the chosen time zero-padded, e.g. 9:5 becomes "09:05", the fixed width needed
             * by the substring split.
             */
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Captura el botón pulsado
                int boton = getArguments().getInt("botonHora");
                // Hora seleccionada que irá en los botones
                String horaSeleccionada;
                // Selecciona la hora
                horaSeleccionada = String.format("%02d:%02d", hourOfDay, minute);

                // Establece el texto de la hora seleccionada
                if (boton == R.id.tiempo_inicio) {
                    // Writes to the static button of the last editor that was built.
                    getStartTimeButton().setText(horaSeleccionada);
                } else if (boton == R.id.tiempo_final) {
                    getEndTimeButton().setText(horaSeleccionada);
                }
            }
        }
    }

    /**
     * Picker for the type of a new event. Each choice opens EventEditorDialog in create mode and
     * closes this picker.
     */
    public static class EventTypeDialog extends DialogFragment {
        // Muestra dialogo juntos con los eventos meteorólogicos disponibles

        private void onRainSelected(FragmentTransaction transaction, View v) {
            // Abre el fragmento para configurar un nuevo evento
            EventEditorDialog eventEditorDialogFragment = new EventEditorDialog();
            // Se programa el evento
            Bundle args = new Bundle();
            // Lluvia
            args.putInt("tituloEvento", R.string.rain);
            // Es un evento nuevo, no una edición
            args.putBoolean("edicionEvento", false);
            // Shown through a transaction taken from getFragmentManager(), so the editor is not tied to this
            // picker, which closes right after.
            eventEditorDialogFragment.setArguments(args);
            eventEditorDialogFragment.show(transaction, "detalles_evento");
            dismiss();
        }

        private void onHumiditySelected(FragmentTransaction transaction, View v) {
            // Abre el fragmento para configurar un nuevo evento
            EventEditorDialog eventEditorDialogFragment = new EventEditorDialog();
            // Se programa el evento
            Bundle args = new Bundle();
            // Humedad
            args.putInt("tituloEvento", R.string.humidity);
            // Es un evento nuevo, no una edición
            args.putBoolean("edicionEvento", false);
            eventEditorDialogFragment.setArguments(args);
            eventEditorDialogFragment.show(transaction, "detalles_evento");
            dismiss();
        }

        private void onTemperatureSelected(FragmentTransaction transaction, View v) {
            // Abre el fragmento para configurar un nuevo evento
            EventEditorDialog eventEditorDialogFragment = new EventEditorDialog();
            // Se programa el evento
            Bundle args = new Bundle();
            // Temperatura
            args.putInt("tituloEvento", R.string.temperature);
            // Es un evento nuevo, no una edición
            args.putBoolean("edicionEvento", false);
            eventEditorDialogFragment.setArguments(args);
            eventEditorDialogFragment.show(transaction, "detalles_evento");
            dismiss();
        }

        private void onWindSelected(FragmentTransaction transaction, View v) {
            // Abre el fragmento para configurar un nuevo evento
            EventEditorDialog eventEditorDialogFragment = new EventEditorDialog();
            // Se programa el evento
            Bundle args = new Bundle();
            // Viento
            args.putInt("tituloEvento", R.string.wind);
            // Es un evento nuevo, no una edición
            args.putBoolean("edicionEvento", false);
            eventEditorDialogFragment.setArguments(args);
            eventEditorDialogFragment.show(transaction, "detalles_evento");
            dismiss();
        }

        private void onCloudSelected(FragmentTransaction transaction, View v) {
            // Abre el fragmento para configurar un nuevo evento
            EventEditorDialog eventEditorDialogFragment = new EventEditorDialog();
            // Se programa el evento
            Bundle args = new Bundle();
            // Nubes
            args.putInt("tituloEvento", R.string.clouds);
            // Es un evento nuevo, no una edición
            args.putBoolean("edicionEvento", false);
            eventEditorDialogFragment.setArguments(args);
            eventEditorDialogFragment.show(transaction, "detalles_evento");
            dismiss();
        }

        private void onSnowSelected(FragmentTransaction transaction, View v) {
            // Abre el fragmento para configurar un nuevo evento
            EventEditorDialog eventEditorDialogFragment = new EventEditorDialog();
            // Se programa el evento
            Bundle args = new Bundle();
            // Nieve
            args.putInt("tituloEvento", R.string.snowCondition);
            // Es un evento nuevo, no una edición
            args.putBoolean("edicionEvento", false);
            eventEditorDialogFragment.setArguments(args);
            eventEditorDialogFragment.show(transaction, "detalles_evento");
            dismiss();
        }

        private void onStormSelected(FragmentTransaction transaction, View v) {
            // Abre el fragmento para configurar un nuevo evento
            EventEditorDialog eventEditorDialogFragment = new EventEditorDialog();
            // Se programa el evento
            Bundle args = new Bundle();
            // Tormenta
            args.putInt("tituloEvento", R.string.stormCondition);
            // Es un evento nuevo, no una edición
            args.putBoolean("edicionEvento", false);
            eventEditorDialogFragment.setArguments(args);
            eventEditorDialogFragment.show(transaction, "detalles_evento");
            dismiss();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View vista = inflater.inflate(R.layout.item_tipo_evento, container, false);

            // Abre un cuadro de dialogo con los eventos disponibles
            requireDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bottom_radius);
            requireDialog().setTitle(R.string.system_events_connection_ecowitt);

            // One transaction object is shared by every button; only one choice runs before the
            // picker closes.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Botón: Precipitación
            Button botonPrecipitaciones = vista.findViewById(R.id.event_rain);
            botonPrecipitaciones.setOnClickListener(view -> onRainSelected(transaction, view));

            // Botón: Humedad
            Button botonHumedad = vista.findViewById(R.id.event_humidty);
            botonHumedad.setOnClickListener(view -> onHumiditySelected(transaction, view));

            // Botón: Temperatura
            Button botonTemperatura = vista.findViewById(R.id.event_temperature);
            botonTemperatura.setOnClickListener(view -> onTemperatureSelected(transaction, view));

            // Botón: Viento
            Button botonViento = vista.findViewById(R.id.event_wind);
            botonViento.setOnClickListener(view -> onWindSelected(transaction, view));

            // Botón: Nubes
            Button botonNubes = vista.findViewById(R.id.event_clouds);
            botonNubes.setOnClickListener(view -> onCloudSelected(transaction, view));

            // Botón: Nieve
            Button botonNieve = vista.findViewById(R.id.event_snow);
            botonNieve.setOnClickListener(view -> onSnowSelected(transaction, view));

            // Botón: Tormenta
            Button botonTormenta = vista.findViewById(R.id.event_storm);
            botonTormenta.setOnClickListener(view -> onStormSelected(transaction, view));

            return vista;
        }

    }
}
