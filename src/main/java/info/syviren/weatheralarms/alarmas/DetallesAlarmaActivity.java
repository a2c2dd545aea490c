/*
 * Shows the weather events that raised an alert. onCreate loads the saved event list and deletes
 * the stored file once loaded. It then builds one inflated row per event, each with a nested list
 * of samples showing start and end time, day and formatted value. An arrow button per event
 * expands or collapses its sample list with the static height animations, and the view's tag
 * remembers which state it is in. onClickPrevision leaves for the forecast by restarting the app
 * at LoadingActivity.
 */
package info.syviren.weatheralarms.alarmas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.alarm.Sample;
import app.alarm.WeatherEvent;
import app.net.SoundPlayer;
import app.net.WeatherFormat;
import app.prefs.IconIds;
import app.prefs.Prefs;

import info.syviren.weatheralarms.LoadingActivity;
import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;

public class DetallesAlarmaActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

		ArrayList<WeatherEvent> eventos = null;
		
		try {
			// The result is copied into a new list; loadEvents returns its cached list when it
			// holds one and reads the file only otherwise.
			eventos = new ArrayList<>(NotificacionPersistente.loadEvents(getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath() + File.separator + "info_eventos.data"));
		} catch (Exception ignored) {
			finish();
		}
		
		// With nothing to show, the main screen opens instead.
		if (eventos == null || eventos.size() == 0) {
			
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		
		Prefs.loadSettings(this);
		
		// Detener sonido de la notificacion	
		SoundPlayer.stop();
		
		// Cargar fuente
		if (MainActivity.lcdTypeface == null) {
			// Loaded here when MainActivity has not loaded it in this process, since an alert can
			// open this screen directly.
			MainActivity.lcdTypeface = Typeface.createFromAsset(getAssets(), "lcd.ttf");
		}
		
		// Obtener tiempo del evento
		long tiempo = getIntent().getLongExtra("hora", 0);
		
		// Borrar archivo de eventos
		NotificacionPersistente.deleteEventFile(getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath() + File.separator + "info_eventos.data");
		
		// Poner fondo de pantalla
		RelativeLayout fondo = findViewById(R.id.layout_alarma);
		// The saved background index selects an entry of IconIds.iconIds.
		fondo.setBackgroundResource(IconIds.iconIds[Prefs.getBackground()]);
		
		// Poner cabecera Forecast de acuerdo con el número de eventos
		int numEventos = eventos.size();
		TextView forecast = findViewById(R.id.forecast);
		// One event uses the string that takes only the forecast hours; several events use the one
		// that also takes the count.
		if (numEventos == 1) {
			forecast.setText(String.format(getString(R.string.alert_in_your_forecast_n), Prefs.getForecastHours()));
		} else {
			forecast.setText(String.format(getString(R.string.alert_in_your_forecast), numEventos, Prefs.getForecastHours()));
		}
		
		// Poner hora en formato LCD en cabecera
		TextView txtLcd = findViewById(R.id.txtLcdAlarma);
		txtLcd.setTypeface(MainActivity.lcdTypeface);		
		String dia = WeatherFormat.formatDayName(tiempo);
		// NFD splits accented letters into a base letter and a combining mark, and the next step
		// removes the marks and any other non-ASCII character, so "sábado" becomes "sabado".
		dia = Normalizer.normalize(dia, Normalizer.Form.NFD);
		dia = dia.replaceAll("[^\\p{ASCII}]", "");
		txtLcd.setText(dia + " " + WeatherFormat.formatTime(tiempo));
		
		// Obtener LayoutInfalter
    	LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    	
    	LinearLayout listaEventos = findViewById(R.id.listaEventosAlarma);
		
		// Cargar eventos en la lista
		for (final WeatherEvent evento : eventos) {
			// Rows are inflated without a parent and attached by addView afterwards.
			final LinearLayout itemDetalles = (LinearLayout) inflater.inflate(R.layout.item_events, null);
			TextView nombre = itemDetalles.findViewById(R.id.eventName);
			ImageView icono = itemDetalles.findViewById(R.id.eventImage);			
			icono.setImageResource(WeatherFormat.getEventIcon(evento.getEvent()));
			TextView tipo = itemDetalles.findViewById(R.id.eventType);
			tipo.setText(WeatherFormat.getEventTypeName(evento.getEvent(), this));
			TextView descripcion = itemDetalles.findViewById(R.id.eventDetails);
			// Only event types 0, 1, 2 and 5 get the extra description line; the others keep the
			// layout's default visibility.
			if (evento.getEvent() == 0 || evento.getEvent() == 2 || evento.getEvent() == 1 || evento.getEvent() == 5) {
				descripcion.setVisibility(View.VISIBLE);
				descripcion.setText(WeatherFormat.describeEvent(evento, this));
			}
			nombre.setText(evento.getEventName());
			final LinearLayout muestras = itemDetalles.findViewById(R.id.samples);
			ArrayList<Sample> samples = evento.getSamples();
			
			for (final Sample sample : samples) {
				String dia2 = WeatherFormat.formatDayName(sample.getTimestamp());
				String hora = WeatherFormat.formatTime(sample.getTimestamp());
				// The end time is the sample timestamp plus 3 * 60 * 60, i.e. 10800 units later.
				String hora2 = WeatherFormat.formatTime(sample.getTimestamp() + 3 * 60 * 60);
				String ev = "";
				
				// Types 0, 4 and 6 show the raw value in mm, type 1 a temperature converted from
				// kelvin to the chosen unit, type 2 a wind speed and type 5 a percentage; type 3
				// and any other type show an empty string.
				switch(evento.getEvent()) {
				case 0:
					ev = sample.getValue() + " mm";
					break;
				case 1:
					ev = WeatherFormat.convertTemperature(sample.getValue(), "kelvin", Prefs.getTempUnit());
					break;
				case 2:
					ev = WeatherFormat.formatWindSpeed(sample.getValue());
					break;
				case 3:
					ev = "";
					break;
				case 4:
					ev = sample.getValue() + " mm";
					break;
				case 5:
					ev = sample.getValue() + "%";
					break;
				case 6:
					ev = sample.getValue() + " mm";
					break;
				}
				
				final LinearLayout muestra = (LinearLayout) inflater.inflate(R.layout.item_samples, null);
				
				TextView txtSampleLcd = muestra.findViewById(R.id.txtSampleLcd);
				TextView txtEndSampleLcd = muestra.findViewById(R.id.txtEndSampleLcd);
				TextView txtDayItem = muestra.findViewById(R.id.txtDayItem);
				TextView txtInfoItem = muestra.findViewById(R.id.txtInfoItem);
				
				txtSampleLcd.setTypeface(MainActivity.lcdTypeface);
				txtEndSampleLcd.setTypeface(MainActivity.lcdTypeface);
				
				txtSampleLcd.setText(hora);
				txtEndSampleLcd.setText(hora2);
				txtDayItem.setText(dia2);
				txtInfoItem.setText(ev);
				
				if (evento.getEvent() == 0) {
					// For type 0, a sample value of exactly 2.999 or 10 is replaced by the event's
					// units plus 0.1, passed through formatFloat with 1, followed by " mm".
					if (sample.getValue() == 2.999 || sample.getValue() == 10) {
						txtInfoItem.setText(WeatherFormat.formatFloat(evento.getUnits() + 0.1F, 1) + " mm");
					}
				}
				
				muestras.addView(muestra);

				// Montar botón expandir/contraer
				ImageView expand = itemDetalles.findViewById(R.id.expand);
				// Tag 0 means collapsed and 1 expanded; the click handler flips it and swaps the
				// arrow icon to match.
				expand.setTag(0);
				expand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((int) v.getTag() == 1) {
							v.setTag(0);
							((ImageButton)v).setImageResource(android.R.drawable.arrow_down_float);
							collapse(muestras);
						} else {
							v.setTag(1);
							((ImageButton)v).setImageResource(android.R.drawable.arrow_up_float);
							expand(muestras);
						}
					}
				});
			}
		
			listaEventos.addView(itemDetalles);
		}
	}
	
	//
	// Animaciones
	//
	public static void expand(final View v) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // The duration set below is this height in dp taken as milliseconds: 300 px at density 2
	    // gives 150 ms.
	    final int targtetHeight = v.getMeasuredHeight();

	    v.getLayoutParams().height = 1;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation() {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // On the last frame the height returns to WRAP_CONTENT, so later content changes
	            // still fit.
	            v.getLayoutParams().height = interpolatedTime == 1
	                    ? ViewGroup.LayoutParams.WRAP_CONTENT
	                    : (int)(targtetHeight * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // 1dp/ms
	    a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}

	public static void collapse(final View v) {
	    // Shrinks from the last measured height and, on the final frame, hides the view with GONE
	    // instead of leaving it at height 0.
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation() {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                // Halfway through, a 200 px view is 200 - 100 = 100 px tall.
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	            
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // 1dp/ms
	    a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}
	
	public void onClickPrevision(View v) {
		Intent intent = new Intent(DetallesAlarmaActivity.this, LoadingActivity.class);
		// The flags clear the whole task, so back does not return here and the app starts again
		// through LoadingActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
