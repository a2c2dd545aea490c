package app.net.geonames;

/**
 * A place: its name (null when unknown) and its latitude, longitude and altitude as decimal
 * strings, as GeoNames, the GPS fix and the preferences give them.
 */
public class Coordinates {

    /**
     * Kept as given, not parsed, so a value is not checked to be a number.
     */
    private String name;
    private String latitude;
    private String longitude;
    /**
     * Stays "0" unless a source sets it, as a GPS fix does.
     */
    private String altitude = "0";

    public Coordinates(String name, String latitude, String longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }
}
