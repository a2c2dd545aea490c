/*
 * Drives the settings and place-search screen: onCreateView reads the stored preferences into the
 * radio buttons and wires each control to a handler that writes back through Prefs and refreshes
 * ForecastPagerAdapter. The location comes either from the device fix or from a searched name.
 * SearchTask asks GeoNames search for coordinates, stores them and hands them to
 * NotificationScheduler, while NearbyTask turns the device fix into a nearby city name. The static
 * cachedPlace outlives fragment instances, so refreshPlacePanel repeats the reverse lookup only
 * when the fix changes or no name is known. The handlers also set the shared
 * MainActivity.proActive flag to record whether a usable location exists.
 */
package app.notifications.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;
import info.syviren.weatheralarms.info.InfoActivity;

import app.alarm.WeatherDatabase;

import ui.ErrorDialog;
import ui.MessageDialog;
import ui.ProgressDialogHelper;
import ui.ToastHelper;

import app.pager.ForecastPagerAdapter;

import app.net.geonames.Coordinates;
import app.net.geonames.XmlReader;

import java.io.IOException;
import java.io.InputStream;

import app.location.LocationPermissionChecker;

import net.Connectivity;
import app.net.WeatherHttp;

import app.prefs.IconIds;
import app.prefs.Prefs;

import app.scheduler.NotificationScheduler;

public class SearchFragment extends Fragment {

	/**
	 * Shared by every instance of the fragment. It starts with a null name, so the first
	 * refreshPlacePanel call with a usable fix always starts a NearbyTask. NearbyTask fills in the
	 * name once a lookup succeeds.
	 */
	private static Coordinates cachedPlace = new Coordinates(null, "0", "0");
	/**
	 * Assigned in onCreateView and read later by the task callbacks and handlers, so those must
	 * run after the view has been created.
	 */
	private TextView nearbyNameView, statusView, placeNameView, latitudeView, longitudeView;
	private RelativeLayout resultLayout;
    private RelativeLayout placeholderLayout;

    private FloatingActionButton fab;

	/**
	 * Looks up a city name near a coordinate pair. onPreExecute shows the progress bar,
	 * doInBackground fetches and parses the findNearby response, and onPostExecute writes the
	 * String result to the view and to cachedPlace.
	 */
	private class NearbyTask extends AsyncTask {

		private Activity activity;
		private View view;
		private String latitude;
		private String longitude;
		private ProgressBar progressBar;

		/**
		 * The progress bar is not resolved here; onPreExecute finds it inside the view passed in.
		 */
		public NearbyTask(Activity activity, View view, String latitude, String longitude) {
			this.activity = activity;
			this.latitude = latitude;
			this.longitude = longitude;
			this.view = view;
		}

		/**
		 * doInBackground runs off the main thread, so the message dialog is posted to the
		 * activity's UI thread instead of being shown directly.
		 */
		private void runDialogOnUi(final int id) {
			activity.runOnUiThread(new java.lang.Runnable() {
				public void run() {
					showDialog(id);
				}
			});
		}
		
		private void showDialog(int id) {
            new MessageDialog(activity, id).show();
		}

        @Override
        protected Object doInBackground(Object... params) {
            // The coordinate strings are concatenated as they arrive from the caller, without URL
            // encoding.
            String nearbyUrl = "http://api.geonames.org/findNearby?" + "username=YOUR_GEONAMES_USERNAME" + "&lat=" + latitude + "&lng="
                    + longitude;

            try {
                InputStream stream = WeatherHttp.openWeatherStream(nearbyUrl);
                return XmlReader.readCityName(stream);
            } catch (IOException e) {
                // Returning null makes onPostExecute leave both the shown name and cachedPlace's
                // null name untouched, so the next refreshPlacePanel for the same fix tries the
                // lookup again.
                runDialogOnUi(R.string.invalid_place);
                return null;
            }
        }

		@Override
		protected void onPostExecute(Object result) {
			// Runs on success and failure alike, so the spinner is always hidden and the status
			// label reset.
			progressBar.setVisibility(View.GONE);
			statusView.setText(R.string.search_results);

			if (result != null) {
                String cityName = (String) result;
				nearbyNameView.setText(cityName);
				// With the name cached, a later refreshPlacePanel for identical coordinates takes
				// the cached branch and makes no network call.
				cachedPlace.setName(cityName);
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			statusView.setText(R.string.search_searching);
		}
	}

	/**
	 * Searches for a place using GeoNames search method
	 */
	private class SearchTask extends AsyncTask {

		/**
		 * maxRows=1 means only the top match is returned; the encoded query is appended as q in
		 * doInBackground.
		 */
		private final String searchUrl = "http://api.geonames.org/search?" + "username=YOUR_GEONAMES_USERNAME" + "&maxRows=1"
				+ "&type=xml";

		/**
		 * Created by showSearchingDialog from onPreExecute; onPostExecute checks it for null
		 * because it may not exist yet.
		 */
		private ProgressDialogHelper progressDialog;

		private Activity activity;
		private String query;

		public SearchTask(Activity activity, String query) {
			this.activity = activity;
			this.query = query;
		}

		/**
		 * Shows a dialog when result is null
		 */
		private void notifyNoResult() {
			activity.runOnUiThread(new java.lang.Runnable() {
				public void run() {
					showNoResultDialog();
				}
			});
		}
		
		/**
		 * Used for both an IOException and a NullPointerException in doInBackground, so either
		 * failure is reported to the user as no_internet.
		 */
		private void notifyError() {
			activity.runOnUiThread(new java.lang.Runnable() {
				public void run() {
					showErrorDialog();
				}
			});
		}

		private void showNoResultDialog() {
            new MessageDialog(activity, R.string.invalid_place).show();
		}

		private void showErrorDialog() {
            new MessageDialog(activity, R.string.no_internet).show();
		}

		private void showSearchingDialog() {
            progressDialog = new ProgressDialogHelper(activity, R.string.loading);
            progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
                // NFD splits accented letters into a base letter plus combining marks, so the next
                // line can drop only the marks; for example "Málaga" becomes "Malaga" rather than
                // "Mlaga". Any non-ASCII character in the query is removed, and the query is then
                // URL-encoded, so spaces and ampersands stay part of it.
                String name = java.text.Normalizer.normalize(query, java.text.Normalizer.Form.NFD);
                // Characters outside ASCII that are not accented Latin letters, such as CJK text,
                // are deleted entirely. A query made only of them becomes empty before it is
                // encoded.
                name = name.replaceAll("[^\\p{ASCII}]", "");
                String url = searchUrl + "&q=" + java.net.URLEncoder.encode(name, "utf8");
                InputStream stream = WeatherHttp.openWeatherStream(url);
                Coordinates place = XmlReader.readCoordinates(stream);

				// A null latitude means the response held no match: the user sees invalid_place
				// and execution falls through to return null.
				if (place.getLatitude() != null)
					return place;
				else
					notifyNoResult();
			} catch (java.io.IOException | NullPointerException e) {
				notifyError();
			}

			return null;
		}

		/**
		 * On success it displays the place, persists it, marks a location as active, tells the
		 * scheduler and queues the fab hint. The name used everywhere is the user's query text,
		 * not any name carried inside c.
		 */
		protected void onPostExecute(Object result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (result != null) {
				Coordinates c = (Coordinates) result;
				showPlace(c, query);
				storePlace(c, query);
                MainActivity.proActive = true;
				NotificationScheduler.updateLocation(activity, query, c.getLatitude(), c.getLongitude());
                scheduleFabAnimation();
			}
		}

		/**
		 * The progress dialog is shown through a posted runnable rather than called directly.
		 */
		@Override
		protected void onPreExecute() {
			// show searching dialog
			activity.runOnUiThread(new java.lang.Runnable() {
				public void run() {
					showSearchingDialog();
				}
			});
		}
	}

	/**
	 * Copies the coordinates under the given name before saving. onSavedPlaceToggled and
	 * onCreateView read this saved location back in location mode 1.
	 */
	private void storePlace(Coordinates c, String name) {
		Coordinates toUpdate = new Coordinates(name, c.getLatitude(), c.getLongitude());
		Prefs.setSavedLocation(getContext(), toUpdate);
	}

	/**
	 * Animates the fab button
	 */
	private void startFabAnimation() {
		// Skips the animation if the view or context is no longer available, for example when the
		// delayed call from scheduleFabAnimation fires after detach.
		if (fab != null && getContext() != null) {
			Animation fabAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_bubble);
			fab.startAnimation(fabAnimation);
		}
	}

    /**
     * Stores a printf-style pattern for temperatures. With String.format, 21.64 gives "21.6" under
     * "%.1f" and "22" under "%.0f". Any other checked id is ignored.
     */
    private void onPrecisionChanged(RadioGroup rg, int checkedId) {
        if (checkedId == R.id.radio_0_decimal) {
            if (Prefs.getRoundingTemp() != "%.0f") {
                Prefs.setRoundingTemp(getContext(), "%.0f");
            }
        } else if (checkedId == R.id.radio_1_decimal) {
            if (Prefs.getRoundingTemp() != "%.1f") {
                Prefs.setRoundingTemp(getContext(), "%.1f");
            }
        }
    }

    /**
     * Writes icon type 1 or 0 only when the stored value differs; other ids change nothing.
     */
    private void onModeRadioChanged(RadioGroup rg, int checkedId) {
        if (checkedId == R.id.radio_1_mode) {
            if (Prefs.getIconType() != 1) {
                Prefs.setIconType(getContext(), 1);
            }
        } else if (checkedId == R.id.radio_0_mode) {
            if (Prefs.getIconType() != 0) {
                Prefs.setIconType(getContext(), 0);
            }
        }
    }

    /**
     * Tapping the picture selects the mode. rg.check then fires gpMode's listener, whose
     * onModeRadioChanged call writes again only if Prefs still reports a different type.
     */
    private void onModeOneClicked(RadioGroup rg, View v) {
        if (Prefs.getIconType() != 1) {
            Prefs.setIconType(getContext(), 1);
            rg.check(R.id.radio_1_mode);
        }
    }

    private void onModeZeroClicked(RadioGroup rg, View v) {
        if (Prefs.getIconType() != 0) {
            Prefs.setIconType(getContext(), 0);
            rg.check(R.id.radio_0_mode);
        }
    }

    /**
     * Advances the background index and wraps past the last icon. With four entries in
     * IconIds.iconIds, index 3 goes to 0 and index 2 goes to 3. The new index is saved and then
     * applied.
     */
    private void onCycleOptionClicked(View v) {
        int currentBackground = Prefs.getBackground();
        if (currentBackground == IconIds.iconIds.length-1)
            currentBackground = 0;
        else
            currentBackground = currentBackground + 1;
        Prefs.setBackground(getContext(), currentBackground);
        Prefs.applyBackground(currentBackground, getContext());
    }

    private void openInfo(View v) {
        Intent infoIntent = new Intent(getContext(), InfoActivity.class);
        startActivity(infoIntent);
    }

    /**
     * Toggles the soft keyboard, then scrolls the options list to the top 600 ms later through a
     * posted runnable.
     */
    private void showKeyboardAndScrollTop(ScrollView scrollView) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        scrollView.postDelayed(() -> scrollView.fullScroll(View.FOCUS_UP), 600);
    }

    /**
     * searchPlace reads the field's text, which AutoCompleteTextView has already replaced with the
     * chosen suggestion before it calls the item listener.
     */
    private void onSuggestionSelected(ScrollView scrollView, AutoCompleteTextView place,
                                      AdapterView<?> parent, View itemView, int position, long id) {
        String selection = (String) (parent.getItemAtPosition(position));
        getActivity().runOnUiThread(() -> showKeyboardAndScrollTop(scrollView));
        searchPlace(place);
    }

    private void onSearchClicked(AutoCompleteTextView place, View v) {
        searchPlace(place);
    }

    /**
     * Switches to device location. When GPS is off, the radio is unchecked, the mode is not
     * changed and an error dialog appears.
     */
    private void onGpsToggled(RadioButton rbSavedLocation, RadioButton rbGps, ImageView placeIcon,
                              View rootView, RelativeLayout layout_place, TextView latitudeTv, TextView longitudeTv, View v) {
        if (LocationPermissionChecker.isGpsEnabled(getContext())) {
            MainActivity.proActive = true;
            // A place is pushed to the scheduler only when the user switches away from saved-place
            // mode; a tap while GPS is already selected just refreshes the panel.
            if (rbSavedLocation.isChecked()) {
                Coordinates coordinates = LocationPermissionChecker.getLastLocation(getActivity());
                // No fix here means no location permission. The toggle is undone, permissions are
                // requested with request code 1, and the method returns before the location mode
                // is changed.
                if (coordinates == null) {
                    MainActivity.proActive = false;
                    rbGps.setChecked(false);
                    androidx.core.app.ActivityCompat.requestPermissions(MainActivity.mainActivity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                } else {
                    if (coordinates.getLatitude().equals("0.0") && coordinates.getLongitude().equals("0.0")) {
                        MainActivity.proActive = false;
                        ForecastPagerAdapter.refresh();
                    } else {
                        // The scheduler receives the literal name "GPS" for a device fix, unlike a
                        // searched place, which is stored under its query text.
                        NotificationScheduler.updateLocation(getActivity(), "GPS", coordinates.getLatitude(),
                                coordinates.getLongitude());
                        scheduleFabAnimation();
                    }
                }
            }
            rbSavedLocation.setChecked(false);
            placeholderLayout.setVisibility(View.GONE);
            placeIcon.setBackgroundResource(R.drawable.other_gps);
            // Mode 0 is what onCreateView later uses to restore the device-location view.
            Prefs.setLocationMode(getContext(), 0);
            refreshPlacePanel(rootView, placeIcon, layout_place, latitudeTv, longitudeTv);
        } else {
            MainActivity.proActive = false;
            rbGps.setChecked(false);
            placeIcon.setBackgroundResource(R.drawable.other_location);
            new ErrorDialog(getContext(), R.string.notification_gps_disabled, R.drawable.other_gps).show();
        }
    }

    /**
     * Switches to the saved place. Mode 1 is stored first, even when no place has been saved.
     */
    private void onSavedPlaceToggled(final RadioButton rbGps, ImageView placeIcon, RelativeLayout layout_place,
                                     View v) {
        Coordinates saved = Prefs.getSavedLocation();
        Prefs.setLocationMode(getContext(), 1);
        // Only when coming from GPS mode is the saved place sent to the scheduler; staying in
        // saved mode does not reschedule.
        if (rbGps.isChecked() && saved != null) {
            MainActivity.proActive = true;
            NotificationScheduler.updateLocation(getActivity(), saved.getName(),
                    saved.getLatitude(), saved.getLongitude());
            showPlace(new Coordinates(null, saved.getLatitude(), saved.getLongitude()), saved.getName());
        }
        rbGps.setChecked(false);
        placeIcon.setBackgroundResource(R.drawable.other_location);
        layout_place.setVisibility(View.GONE);

        // With no saved place, the placeholder is shown and the forecast and current weather held
        // statically by NotificacionPersistente are dropped.
        if (saved == null) {
            MainActivity.proActive = false;
            placeholderLayout.setVisibility(View.VISIBLE);
            NotificacionPersistente.forecastItems = null;
            NotificacionPersistente.currentWeather = null;
        } else {
            showPlace(saved, saved.getName());
            MainActivity.proActive = true;
        }
    }

    /**
     * Clears the searched place: it hides the result, shows the placeholder, re-enables the search
     * inputs, deletes the saved location and drops the notification's cached forecast and weather.
     * The location mode is left as it was.
     */
    private void onClearPlace(AutoCompleteTextView autoText, Button searchPlaceButton, View v) {
        MainActivity.proActive = false;
        resultLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
        autoText.setEnabled(true);
        searchPlaceButton.setEnabled(true);
        Prefs.setSavedLocation(getContext(), null);
        NotificacionPersistente.forecastItems = null;
        NotificacionPersistente.currentWeather = null;
    }

    /**
     * The forecast pages are reloaded only when WeatherDatabase holds events, but they are always
     * redrawn.
     */
    private void onTemperatureUnitChanged(RadioGroup rg, int checkedId) {
        if (checkedId == R.id.radio_c) {
            if (Prefs.getTempUnit() != "celsius") {
                Prefs.setTempUnit(getContext(), "celsius");
            }
        } else if (checkedId == R.id.radio_f) {
            if (Prefs.getTempUnit() != "fahrenheit") {
                Prefs.setTempUnit(getContext(), "fahrenheit");
            }
        }
        if (WeatherDatabase.countEvents() > 0)
            ForecastPagerAdapter.reloadData();
        ForecastPagerAdapter.refresh();
    }

    /**
     * Unlike the temperature handler, this reloads the pager data unconditionally; an unknown
     * checked id still triggers the reload.
     */
    private void onWindUnitChanged(RadioGroup rg, int checkedId) {
        if (checkedId == R.id.radio_ms)
            Prefs.setWindUnit(getContext(), "m/s");
        else if (checkedId == R.id.radio_mph)
            Prefs.setWindUnit(getContext(), "mph");
        else if (checkedId == R.id.radio_kmh)
            Prefs.setWindUnit(getContext(), "km/h");

        ForecastPagerAdapter.reloadData();
        ForecastPagerAdapter.refresh();
    }

    /**
     * Fills the device-location panel. It shows a cached city name when the fix matches
     * cachedPlace, starts a NearbyTask when it does not, and hides the searched-place result.
     */
    private void refreshPlacePanel(View rootView, ImageView placeIcon, RelativeLayout layout_place,
                                   TextView latitudeTv, TextView longitudeTv) {
        Coordinates c = LocationPermissionChecker.getLastLocation(getActivity());
        // Coordinates of "0.0"/"0.0" are treated here as having no usable fix, not as a real
        // position. The GPS toggle and the view setup apply the same test. Without the location
        // permission there is no fix either, and it shows the same way.
        if (c == null)
            c = new Coordinates(null, "0.0", "0.0");
        if (c.getLongitude().equals("0.0") && c.getLatitude().equals("0.0")) {
            // No lookup runs for a missing fix, so the status line is hidden.
            statusView.setVisibility(View.GONE);
            nearbyNameView
                    .setText(R.string.search_location_disabled);
        } else {
            // Example: cachedPlace holds 40.4/-3.7 named "Madrid". A fix of 40.4/-3.7 shows
            // "Madrid" right away, while 41.3/2.1 clears the name and starts a new lookup.
            if (!c.getLatitude().equals(cachedPlace.getLatitude()) || !c.getLongitude().equals(cachedPlace.getLongitude())
                    || cachedPlace.getName() == null) {
                cachedPlace.setLatitude(c.getLatitude());
                cachedPlace.setLongitude(c.getLongitude());
                // Clearing the name before the lookup ensures a failed lookup cannot leave the
                // previous city attached to the new coordinates.
                cachedPlace.setName(null);
                new NearbyTask(getActivity(), rootView, c.getLatitude(), c.getLongitude()).execute();
            } else {
                String cityName = cachedPlace.getName();
                // A lookup that yielded an empty name shows the placeholder text instead.
                if (cityName == null || cityName.equals(""))
                    cityName = getString(R.string.place_placeholder);
                nearbyNameView.setText(cityName);
            }
        }

        // Coordinates are written in every case, including the "0.0" values when there is no fix.
        latitudeTv.setText(c.getLatitude());
        longitudeTv.setText(c.getLongitude());

        layout_place.setVisibility(View.VISIBLE);
        placeIcon.setBackgroundResource(R.drawable.other_gps);
        resultLayout.setVisibility(View.GONE);

    }

	/**
	 * Starts the fab animation after 4 seconds
	 */
	private void scheduleFabAnimation() {
        // The delay is 4000 ms. fab is null until onCreateView runs, which is the
        // NullPointerException caught here; startFabAnimation checks again when the delay ends.
        try {
            fab.postDelayed(() -> startFabAnimation(), 4000);
        } catch (NullPointerException ignored) {
        }
	}

	private void searchPlace(AutoCompleteTextView edit) {
		String query = edit.getText().toString();
		// The check is on length alone, so a query of only spaces is still sent.
		if (query.length() != 0) {
			// The query is handed to SearchTask by value, so clearing the field below does not
			// affect the running search.
			if (Connectivity.isNetworkAvailable(getContext()))
				new SearchTask(getActivity(), query).execute();
			else {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
                        new MessageDialog(getContext(), R.string.no_internet_connection)
                                .show();
					}
				});
			}
			// The field is cleared whether the search started or the no-connection dialog was
			// shown.
			edit.setText("");
		} else
			ToastHelper.showToast(R.string.enter_place_name, getContext());
	}

	/**
	 * Shows the searched-place panel in place of the placeholder, using the name passed in rather
	 * than any name stored in coordinates.
	 */
	private void showPlace(Coordinates coordinates, String name) {
		resultLayout.setVisibility(View.VISIBLE);
		placeNameView.setText(name);
		latitudeView.setText(coordinates.getLatitude());
		longitudeView.setText(coordinates.getLongitude());
        placeholderLayout.setVisibility(View.GONE);
	}

	/**
	 * Order matters here: each radio button is checked from Prefs before its group's change
	 * listener is attached. That way restoring the stored state does not call the handlers, which
	 * would write Prefs and reload the pager.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.preferences, container, false);

        final ScrollView layout_options = (ScrollView) rootView.findViewById(R.id.layout_options);
		final RadioButton rbC = (RadioButton) rootView.findViewById(R.id.radio_c);
		final RadioButton rbF = (RadioButton) rootView.findViewById(R.id.radio_f);
		RadioGroup gpTemp = (RadioGroup) rootView.findViewById(R.id.radio_temperature);
		final RadioButton rbMph = (RadioButton) rootView.findViewById(R.id.radio_mph);
		final RadioButton rbMs = (RadioButton) rootView.findViewById(R.id.radio_ms);
		final RadioButton rbKmh = (RadioButton) rootView.findViewById(R.id.radio_kmh);
		RadioGroup gpWind = (RadioGroup) rootView.findViewById(R.id.radio_wind_speed);
		final RadioButton rb0D = (RadioButton) rootView.findViewById(R.id.radio_0_decimal);
		final RadioButton rb1D = (RadioButton) rootView.findViewById(R.id.radio_1_decimal);
		RadioGroup gpDecimal = (RadioGroup) rootView.findViewById(R.id.radio_precision);
        final RadioButton rb1_mode = (RadioButton) rootView.findViewById(R.id.radio_1_mode);
        final RadioButton rb0_mode = (RadioButton) rootView.findViewById(R.id.radio_0_mode);
        RadioGroup gpMode = (RadioGroup) rootView.findViewById(R.id.radio_mode);
        ImageView modeZero = (ImageView) rootView.findViewById(R.id.image0);
        ImageView modeOne = (ImageView) rootView.findViewById(R.id.image1);

		final SearchFragment fragment = this;

		// App type 0 shows the extra text view, and app type 1 turns on place suggestions; any
		// other type gets neither.
		if (Prefs.getAppType() == 0) {
            rootView.findViewById(R.id.textview_adder).setVisibility(View.VISIBLE);
		}

		// Stored in the field so scheduleFabAnimation can post the delayed animation; a tap
		// switches MainActivity to its first tab.
		fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(v -> MainActivity.selectFirstTab());

        resultLayout = (RelativeLayout) rootView.findViewById(R.id.result);
		final android.widget.ImageView placeIcon = (android.widget.ImageView) rootView.findViewById(R.id.imageview_place);
		final RelativeLayout layout_place = (RelativeLayout) rootView.findViewById(R.id.layout_place);
		placeholderLayout = (RelativeLayout) rootView.findViewById(R.id.placeholder);
		final RadioButton rbSavedLocation = (RadioButton) rootView.findViewById(R.id.radio_localPlace);
		final RadioButton rbGps = (RadioButton) rootView.findViewById(R.id.radio_gps);
		final TextView latitudeTv = (TextView) rootView.findViewById(R.id.latitude);
		final TextView longitudeTv = (TextView) rootView.findViewById(R.id.longitude);
		nearbyNameView = (android.widget.TextView) rootView.findViewById(R.id.nearby_name);
		statusView = (android.widget.TextView) rootView.findViewById(R.id.nearby_status);

        placeNameView = (android.widget.TextView) rootView.findViewById(R.id.name_label);
        latitudeView = (android.widget.TextView) rootView.findViewById(R.id.latitude_value);
        longitudeView = (android.widget.TextView) rootView.findViewById(R.id.longitude_value);

		
		final AutoCompleteTextView autoText = (AutoCompleteTextView) rootView.findViewById(R.id.edittext_search_place);
		if (Prefs.getAppType() == 1) {
            PlaceSuggestionAdapter suggestionAdapter = new PlaceSuggestionAdapter(getContext(), R.layout.suggestion_row);

            autoText.setAdapter(suggestionAdapter);
            autoText.setOnItemClickListener((parent, view, position, id) ->
                    fragment.onSuggestionSelected(layout_options, autoText, parent, view, position, id));
        }

		final Button searchPlaceButton = (Button) rootView.findViewById(R.id.search_button);
		searchPlaceButton.setOnClickListener(v -> fragment.onSearchClicked(autoText, v));
		
		// In device-location mode, proActive records whether a usable fix exists. The placeholder
		// is hidden even when GPS is off and the panel is not filled.
		if (Prefs.getLocationMode() == 0) {
            if (LocationPermissionChecker.isGpsEnabled(getContext())) {
                Coordinates c = LocationPermissionChecker.getLastLocation(getContext());
                // Without the location permission there is no fix at all.
                if (c == null || c.getLongitude().equals("0.0") && c.getLatitude().equals("0.0")) {
                    MainActivity.proActive = false;
                    ForecastPagerAdapter.refresh();
                } else
                    MainActivity.proActive = true;
                rbGps.setChecked(true);
                refreshPlacePanel(rootView, placeIcon, layout_place, latitudeTv, longitudeTv);
            }
            placeholderLayout.setVisibility(View.GONE);
        }
		// In saved-place mode the GPS panel is hidden, and the saved place is shown if one exists.
		if (Prefs.getLocationMode() == 1) {
            rbSavedLocation.setChecked(true);
            layout_place.setVisibility(View.GONE);
            placeIcon.setBackgroundResource(R.drawable.other_location);
            Coordinates saved = Prefs.getSavedLocation();
            if (saved != null) {
                MainActivity.proActive = true;
                // The name is passed separately, so the copy is built with a null name.
                showPlace(new Coordinates(null, saved.getLatitude(),
                        saved.getLongitude()), saved.getName());
            } else {
                MainActivity.proActive = false;
            }
		}

		// Click listeners rather than checked-change listeners, so the setChecked calls above do
		// not trigger these handlers.
		rbGps.setOnClickListener(v -> fragment.onGpsToggled(rbSavedLocation, rbGps, placeIcon, rootView, layout_place, latitudeTv, longitudeTv, v));

		rbSavedLocation.setOnClickListener(v -> fragment.onSavedPlaceToggled(rbGps, placeIcon, layout_place, v));

		ImageButton imgCloseResult = (ImageButton) rootView.findViewById(R.id.image_close_result);
		imgCloseResult.setOnClickListener(v -> fragment.onClearPlace(autoText, searchPlaceButton, v));

        // A stored unit matching neither value leaves both buttons unchecked; the same holds for
        // the wind, precision and icon groups below.
        if (Prefs.getTempUnit().equals("celsius")) {
            rbC.setChecked(true);
        } else if (Prefs.getTempUnit().equals("fahrenheit")) {
            rbF.setChecked(true);
        }
        gpTemp.setOnCheckedChangeListener((rg, checkedId) -> fragment.onTemperatureUnitChanged(rg, checkedId));

        if (Prefs.getWindUnit().equals("m/s")) {
            rbMs.setChecked(true);
        } else if (Prefs.getWindUnit().equals("km/h")) {
            rbKmh.setChecked(true);
        } else if (Prefs.getWindUnit().equals("mph")) {
            rbMph.setChecked(true);
        }
        gpWind.setOnCheckedChangeListener((rg, checkedId) -> fragment.onWindUnitChanged(rg, checkedId));

        if (Prefs.getRoundingTemp().equals("%.1f")) {
            rb1D.setChecked(true);
        } else if (Prefs.getRoundingTemp().equals("%.0f")) {
            rb0D.setChecked(true);
        }
        gpDecimal.setOnCheckedChangeListener((rg, checkedId) -> fragment.onPrecisionChanged(rg, checkedId));

        if (Prefs.getIconType() == 1) {
            rb1_mode.setChecked(true);
        } else if (Prefs.getIconType() == 0){
            rb0_mode.setChecked(true);
        }
        gpMode.setOnCheckedChangeListener((rg, checkedId) -> fragment.onModeRadioChanged(rg, checkedId));

        // Tapping a mode image selects the matching radio as well as storing the mode.
        modeOne.setOnClickListener(v -> fragment.onModeOneClicked(gpMode, v));
        modeZero.setOnClickListener(v -> fragment.onModeZeroClicked(gpMode, v));

        // Each tap moves to the next background, wrapping around.
        Button btnCycleOption = (Button) rootView.findViewById(R.id.btn_cycle_option);
        btnCycleOption.setOnClickListener(v -> fragment.onCycleOptionClicked(v));

        Button btn_info = (Button) rootView.findViewById(R.id.btn_info);
        btn_info.setOnClickListener(v -> fragment.openInfo(v));

		return rootView;
	}
}
