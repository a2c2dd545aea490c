package app.notifications.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import app.net.geonames.Coordinates;
import app.net.WeatherFormat;
import app.net.WeatherLocator;
import app.net.geonames.CurrentWeather;
import app.prefs.Prefs;
import app.prefs.WeatherIcons;

import app.tabs.ForecastListAdapter;
import app.scheduler.NotificationScheduler;
import ui.MessageDialog;
import ui.ToastHelper;

/**
 * Fragment for the current weather header and the forecast list. Its views are filled from the
 * static data in NotificacionPersistente, not from arguments.
 */
public class WeatherFragment extends Fragment {

    // GUI
    private static androidx.fragment.app.FragmentActivity hostActivity;
    /**
     * Static like hostActivity, so the static createEmptyView handler and refreshList can reach
     * it. Every instance shares it, and each onCreateView replaces it.
     */
    private static ListView forecastList;
    private TextView locationName;
    private TextView updatedTimeText;
    private TextView conditionText;
    private TextView dateText;
    private TextView humidityText;
    private TextView dayNumberText;
    private android.widget.ImageView conditionIcon;
    private TextView conditionNameText;
    private TextView windSpeedText;
    private TextView pressureText;
    private LinearLayout rainLayout;
    private TextView rainText;
    private android.widget.ImageView windIcon;
    private TextView windDirectionText;
    private TextView windBeaufortText;
    private TextView temperatureText;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView cloudsText;

    // Override Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wait up to three times until the weather data is available
        int ciclos = 0;

        // Polls at most three times at 500 ms, so this can block the calling thread for about 1.5
        // s. It is skipped entirely while the intro is shown. It stops early once pro is active
        // and the history and settings exist with at least one entry.
        while ((!Prefs.isShowIntro()) && ciclos < 3 &&
                (!MainActivity.proActive ||
                        NotificacionPersistente.forecastItems == null ||
                        NotificacionPersistente.currentWeather == null ||
                        NotificacionPersistente.forecastItems.size() == 0)) {

            // Wait half a second and try again
            try {
                // Interruption is ignored, but the counter still advances, so the loop always ends
                // after three rounds.
                Thread.sleep(500);
            } catch (Exception e) {
            }
            ciclos++;
        }

        // Store activity for further interactions
        hostActivity = getActivity();

        // Get the forecast location. Null if not location found
        final Coordinates location = WeatherLocator.getLocationWithDialog(hostActivity);

        // A null location is let through. Only the exact string pair "0.0", "0.0" counts as an
        // error, so "0" or "0.00" would not match.
        if (location != null) {

            // If coordinates obtained gets 0.0, 0.0, an error has happened
            if (location.getLatitude().equals("0.0") && location.getLongitude().equals("0.0"))
                return createErrorView(inflater, container);
        }

        // Get the layout pro view
        if (MainActivity.proActive) {

            // This is the same condition the wait loop polled for. If it still fails, the empty
            // view offers a manual update.
            if (NotificacionPersistente.forecastItems == null ||
                    NotificacionPersistente.currentWeather == null ||
                    NotificacionPersistente.forecastItems.size() == 0) {

                return createEmptyView(inflater, container);
            }

            // Inflated without a parent, so no container layout params are applied to the root.
            View forecastView = inflater.inflate(R.layout.weather_view, null, false);
            forecastList = (ListView) forecastView.findViewById(R.id.forecast_list);

            // Load the header layout of the forecast list
            View weatherView = inflater.inflate(R.layout.list_main, null);

            locationName = (TextView) forecastView.findViewById(R.id.location_name);
            updatedTimeText = (TextView) forecastView.findViewById(R.id.updated_time);
            com.google.android.material.floatingactionbutton.FloatingActionButton refreshButton = (com.google.android.material.floatingactionbutton.FloatingActionButton) forecastView.findViewById(R.id.refresh_button);
            refreshButton.bringToFront();
            // The listener keeps the location found above and reuses it on every refresh.
            refreshButton.setOnClickListener(v -> {

                requestRefresh(location, v);
            });
            // Header fields come from weatherView, which becomes the list header. Name, time and
            // refresh button come from forecastView.
            conditionText = (TextView) weatherView.findViewById(R.id.current_conditions);
            dateText = (TextView) weatherView.findViewById(R.id.current_date);
            humidityText = (TextView) weatherView.findViewById(R.id.current_humidity);
            dayNumberText = (TextView) weatherView.findViewById(R.id.current_day_number);
            conditionIcon = (android.widget.ImageView) weatherView.findViewById(R.id.current_condition_icon);
            conditionNameText = (TextView) weatherView.findViewById(R.id.current_condition_name);
            windSpeedText = (TextView) weatherView.findViewById(R.id.current_wind_speed);
            pressureText = (TextView) weatherView.findViewById(R.id.current_pressure);
            rainLayout = (LinearLayout) weatherView.findViewById(R.id.current_rain_layout);
            rainText = (TextView) weatherView.findViewById(R.id.current_rain);
            windIcon = (android.widget.ImageView) weatherView.findViewById(R.id.current_wind_icon);
            windDirectionText = (TextView) weatherView.findViewById(R.id.current_wind_direction);
            windBeaufortText = (TextView) weatherView.findViewById(R.id.current_wind_beaufort);
            temperatureText = (TextView) weatherView.findViewById(R.id.current_temperature);
            sunriseText = (TextView) weatherView.findViewById(R.id.current_sunrise);
            sunsetText = (TextView) weatherView.findViewById(R.id.current_sunset);
            cloudsText = (TextView) weatherView.findViewById(R.id.current_clouds);


            // A missing icon shows a dialog, but the view is still built.
            if (NotificacionPersistente.currentWeather.getIcon() == null) {

                // No icon: show an error dialog
                MessageDialog dialogo = new MessageDialog(getContext(), R.string.error_no_icon);
                dialogo.show();

            } else if (NotificacionPersistente.currentWeather.getIcon().charAt(2) == 'n') {
                // A third character of 'n' in the icon code selects the night background. This
                // needs an icon code of at least three characters, and it runs outside the try
                // below.
                weatherView.setBackgroundResource(R.drawable.background_night);
            }

            // Add the main forecast area to the forecast list
            forecastList.addHeaderView(weatherView);

            // Any error while filling the views must not let the activity die
            try {

                // Fill the forecast list
                bindWeatherData();
                return forecastView;

            } catch (Exception ex) {

                // On failure null is returned, so the fragment has no view. The tab switch below
                // moves the user away from it.
                ToastHelper.showToast(R.string.error_weather_get, getContext());

                // Move to another tab to avoid showing null data in the view
                MainActivity.selectTabTwo();

                return null;
            }
        } else if (!MainActivity.proActive) {

            return createErrorView(inflater, container);
        } else {

            return createEmptyView(inflater, container);
        }
    }

    /**
     * resumeMode 1 always allows a request. Mode 0 allows one only after more than 600000 ms (ten
     * minutes) since lastPausedTime, the last pause or refresh. Any other mode only shows the wait
     * toast.
     */
    private void requestRefresh(Coordinates location, View view) {

        // Refresh button: unless the resume mode allows it, limit the requests to one every ten minutes
        if (MainActivity.resumeMode == 1 || (MainActivity.resumeMode == 0 && (System.currentTimeMillis() - MainActivity.lastPausedTime) > 600000)) {

            // When canUpdate refuses, nothing is shown, nor without a location, as the dialog
            // already told. A request that goes through starts the next ten minutes' wait.
            if (location != null && NotificationScheduler.canUpdate(getContext())) {
                MainActivity.lastPausedTime = System.currentTimeMillis();
                NotificationScheduler.requestUpdate(hostActivity, location.getName(), location.getLatitude(), location.getLongitude());
            }

        } else {

            // Remaining wait in whole seconds. For example, 150000 ms elapsed gives (600000 -
            // 150000) / 1000 = 450 s.
            long segundos = (600000 - ((System.currentTimeMillis() - MainActivity.lastPausedTime))) / 1000;

            // Above one minute the wait is shown in minutes rounded up: 450 s gives 450 / 60 + 1 =
            // 8. At 60 s or less it is shown in seconds.
            if (segundos > 60)
                ToastHelper.showToast(String.format(getResources().getString(R.string.wait_minutes), (segundos / 60 + 1)), hostActivity);
            else
                ToastHelper.showToast(String.format(getResources().getString(R.string.wait_seconds), (segundos)), hostActivity);
        }
    }

    // Create the view to show when there is no weather data yet
    public static View createEmptyView(LayoutInflater inflater, ViewGroup container) {

        // Static, so it can be built without an instance. Its button uses the static hostActivity,
        // which must already be set by onCreateView.
        View myView = inflater.inflate(R.layout.empty_view, container, false);
        android.widget.Button button = (android.widget.Button) myView.findViewById(R.id.button);
        button.setOnClickListener(v -> {

            // Get the forecast location. Null if not location found
            final Coordinates location = WeatherLocator.getLocationWithDialog(hostActivity);

            // Without a location no request is made, and the location dialog is the only feedback.
            if (location != null)
                NotificationScheduler.requestUpdate(hostActivity, location.getName(), location.getLatitude(), location.getLongitude());
        });

        return myView;
    }

    private View createErrorView(LayoutInflater inflater, ViewGroup container) {

        View myView = inflater.inflate(R.layout.error_view, container, false);
        android.widget.Button button = (android.widget.Button) myView.findViewById(R.id.buttonError);
        button.setOnClickListener(v -> MainActivity.selectTabTwo());

        return myView;
    }

    /**
     * Sets the weather data for this activity.
     */
    public void bindWeatherData() {

        // Only fill the views when there is data to show, to prevent NPE
        if (NotificacionPersistente.forecastItems != null && NotificacionPersistente.currentWeather != null && NotificacionPersistente.forecastItems.size() > 0) {

            CurrentWeather currentWeather = NotificacionPersistente.currentWeather;

            // First, the headers
            dayNumberText.setText(WeatherFormat.formatDateTime(currentWeather.getDt()).substring(8, 10));

            conditionText.setText(hostActivity.getResources().getString(R.string.servicio_condition_human) + ": " + (currentWeather.getName() == null ? hostActivity.getString(R.string.no_name) : currentWeather.getName()));
            dateText.setText(WeatherFormat.formatDayName(currentWeather.getDt()));

            // Second, the today details
            humidityText.setText(currentWeather.getHumidity() + "%");
            // One wind direction label drives both the condition icon and the condition text.
            String windDir = WeatherFormat.getWindDirection(currentWeather.getWindDeg());
            conditionIcon.setBackgroundResource(WeatherIcons.iconForWind(windDir));

            conditionNameText.setText(windDir);
            windSpeedText.setText(WeatherFormat.formatWindSpeed(currentWeather.getWindSpeed()));
            pressureText.setText(currentWeather.getPressure() + " hPa");

            // Show the rain row only for valid rain values
            if (currentWeather.getRain3h() > 0.0 && currentWeather.getRain3h() != 2.999 && currentWeather.getRain3h() != 10.0) {

                // The rain row appears only for positive values other than exactly 2.999 and 10.0.
                // It is never hidden here, so it stays visible after an earlier bind showed it.
                rainText.setText(currentWeather.getRain3h() + " mm");
                rainLayout.setVisibility(View.VISIBLE);
            }

            // Last, the header of the first card

            // Set the icon. Convert from the icon id
            windIcon.setBackgroundResource(WeatherIcons.iconForCode(currentWeather.getIcon()));
            windDirectionText.setText(WeatherFormat.getWeatherDescription(currentWeather.getWeatherId(), hostActivity));
            windBeaufortText.setText(WeatherFormat.getWindDescription(currentWeather.getWindSpeed(), hostActivity));
            // The temperature is read as kelvin and converted to the unit stored in Prefs.
            temperatureText.setText(WeatherFormat.convertTemperature(currentWeather.getTemp(), "kelvin", Prefs.getTempUnit()));

            sunriseText.setTypeface(MainActivity.lcdTypeface);
            sunsetText.setTypeface(MainActivity.lcdTypeface);
            dayNumberText.setTypeface(MainActivity.lcdTypeface);

            // substring(11, 19) takes eight characters. This relies on formatDateTime putting the
            // time at index 11, with the two-digit day at 8 to 9 used above.
            sunriseText.setText(WeatherFormat.formatDateTime(currentWeather.getSunrise()).substring(11, 19));
            sunsetText.setText(WeatherFormat.formatDateTime(currentWeather.getSunset()).substring(11, 19));

            // A null cloud value is shown as 0 %.
            if (currentWeather.getClouds() == null)
                cloudsText.setText(hostActivity.getString(R.string.clouds) + ": 0 %");
            else
                cloudsText.setText(hostActivity.getString(R.string.clouds) + ": " + currentWeather.getClouds() + " %");

            locationName.setText(currentWeather.getAlias());

            updatedTimeText.setTypeface(MainActivity.lcdTypeface);
            // substring(11) keeps everything from the time onward.
            updatedTimeText.setText(hostActivity.getString(R.string.menu_time) + ": " + WeatherFormat.formatDateTime(currentWeather.getDt()).substring(11));
        }

        // Runs even when the data check above failed, so the list is rebuilt either way.
        this.refreshList();
    }


    public void refreshList() {

        if (hostActivity != null) {

            // Posted to the UI thread so it can be called from any thread. A new adapter over the
            // current forecastItems is created on every call.
            hostActivity.runOnUiThread(() -> {

                // Create the adapter
                ForecastListAdapter vista = new ForecastListAdapter(hostActivity, NotificacionPersistente.forecastItems);

                forecastList.setAdapter(vista);
                // The shared forecast adapter is told to redraw as well.
                NotificacionPersistente.forecastAdapter.notifyDataSetChanged();
            });
        }
    }
}
