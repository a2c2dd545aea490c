package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import app.net.geonames.Coordinates;
import app.prefs.Prefs;

/**
 * Location permission, GPS state and the device's last fix.
 */
public abstract class LocationPermissionChecker {

    /**
     * True when fine or coarse location is granted.
     */
    public static boolean hasLocationPermission(Context context) {
        // Either permission is enough for getLastLocation to run.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // False when the location service is unavailable.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The last fix of the GPS or network provider, remembered in Prefs; without a fix, the last
     * remembered coordinates ("0.0", "0.0" when there never was one), named "GPS" as the settings
     * tab names the GPS choice. Null without permission.
     */
    @SuppressWarnings("MissingPermission")
    public static Coordinates getLastLocation(Context context) {
        if (!hasLocationPermission(context)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix is preferred, and the network fix is used only when there is none.
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (fix != null) {
            // Remembered so that a later call without any fix still returns this place.
            Prefs.setLastCoordinates(context, String.valueOf(fix.getLatitude()), String.valueOf(fix.getLongitude()));
        }
        Coordinates coordinates = new Coordinates("GPS", Prefs.getLastLatitude(), Prefs.getLastLongitude());
        if (fix != null) {
            // Without a fix, the altitude keeps the Coordinates default of "0".
            coordinates.setAltitude(String.valueOf(fix.getAltitude()));
        }
        return coordinates;
    }
}
