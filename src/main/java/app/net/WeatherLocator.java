package app.net;

import android.app.Activity;
import android.content.Context;

import info.syviren.weatheralarms.R;

import app.location.LocationPermissionChecker;
import app.net.geonames.Coordinates;
import app.prefs.Prefs;
import ui.MessageDialog;

/**
 * The location that the forecast is for, by the location mode in Prefs: 0 the GPS fix, 1 the
 * saved place.
 */
public abstract class WeatherLocator {

    /**
     * Null when no location can be had.
     */
    public static Coordinates getLocation(Context context) {
        // Any mode other than 0 uses the saved place.
        if (Prefs.getLocationMode() == 0) {
            // Null only when location permission is missing.
            return LocationPermissionChecker.getLastLocation(context);
        }
        return Prefs.getSavedLocation();
    }

    /**
     * Like getLocation, and tells the user when no location can be had.
     */
    public static Coordinates getLocationWithDialog(Activity activity) {
        Coordinates coordinates = getLocation(activity);
        if (coordinates == null) {
            // Shows the permission message in GPS mode and the general one in any other mode.
            new MessageDialog(activity, Prefs.getLocationMode() == 0 ? R.string.no_location_permission : R.string.no_location).show();
        }
        return coordinates;
    }
}
