package app.notifications.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import info.syviren.weatheralarms.R;

import app.alarm.WeatherDatabase;
import app.prefs.Prefs;
import app.service.AlarmNotificationService;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the given initial time as the default values for the picker
        String horaInicial = getArguments().getString("horaInicial");
        // Expects "horaInicial" as hours and minutes split by a colon; for example "07:30" gives 7
        // and 30. A missing part or a non-number throws here.
        final String[] horaSeparada = horaInicial.split(":");
        int hour = Integer.parseInt(horaSeparada[0]);
        int minute = Integer.parseInt(horaSeparada[1]);

        // Create a new instance of TimePickerDialog and return it
        Dialog dlg = new TimePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        dlg.setTitle("");
        return dlg;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Only the consult time button is handled; any other id leaves everything unchanged.
        int boton = getArguments().getInt("botonHora");
        // Zero-padded, so 7 and 5 become "07:05", the same shape onCreateDialog splits.
        String horaSeleccionada = String.format("%02d:%02d", hourOfDay, minute);

        // Choose the view for button label change
        if (boton == R.id.timePrograming) {

            Prefs.setConsultTime(getContext(), horaSeleccionada);

            // If the alarms are setup, set up for the new time
            if (Prefs.isAlarmsEnabled()) {

                // Rescheduled only when alarms are enabled and at least one event is active.
                if (WeatherDatabase.countActiveEvents() > 0)
                    AlarmNotificationService.startNotification(getContext(), Prefs.getConsultTime(), false);
            }

            Button btn = getActivity().findViewById(R.id.timePrograming);
            btn.setText(horaSeleccionada);
        }
    }
}
