/*
 * Holds one location's current weather readings as plain mutable fields, filled through setters by
 * CurrentWeatherParser and read back through getters. Coordinates, pressure, humidity, clouds and
 * the weather id are kept as strings. equals treats two objects as the same place when their
 * aliases or their coordinate strings match.
 */
package app.net.geonames;

import java.util.Objects;

public class CurrentWeather {
	
	private String name;
	private String alias;
	/**
	 * Holds the parser's double-to-string form, such as "52.52"; equals compares this text
	 * exactly, so a different spelling of the same number, such as "52.520", would not match.
	 */
	private String lat;
	private String lon;
	private String country;
	private long sunrise;
	private long sunset;
	private double temp;
	private double tempMin;
	private double tempMax;
	private String pressure;
	private String humidity;
	private long dt;
	private double windSpeed;
	private double windDeg;
	private String clouds;
	/**
	 * Precipitation amount from the feed's rain or snow "3h" value. When neither block is present,
	 * the parser estimates 2.999 or 10.0 from the weather id; otherwise it stays 0.0.
	 */
	private double rain3h;
	/**
	 * 1 when the parser found a rain block and 0 for a snow block; it is left at the default 0
	 * when neither appears.
	 */
	private int rainType;
	/**
	 * Decimal text of the numeric weather id; the parser inspects its first digit and its
	 * remaining digits to estimate precipitation.
	 */
	private String weatherId;
	private String icon;
	
	public void setPressure(String pressure) {
		this.pressure = pressure;
	}
	public void setSunrise(long sunrise) {
		this.sunrise = sunrise;
	}
	public void setSunset(long sunset) {
		this.sunset = sunset;
	}
	public void setTempMax(double tempMax) {
		this.tempMax = tempMax;
	}
	public void setTempMin(double tempMin) {
		this.tempMin = tempMin;
	}
	public void setTemp(double temp) {
		this.temp = temp;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setWeatherId(String weatherId) {
		this.weatherId = weatherId;
	}
	public void setWindDeg(double windDeg) {
		this.windDeg = windDeg;
	}
	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}
	public String getName() {
		return name;
	}
	public String getAlias() {
		return alias;
	}
	public String getClouds() {
		return clouds;
	}
	public String getLat() {
		return lat;
	}
	public String getLon() {
		return lon;
	}
	public String getHumidity() {
		return humidity;
	}
	public long getDt() {
		return dt;
	}
	public double getRain3h() {
		return rain3h;
	}
	public String getPressure() {
		return pressure;
	}
	public long getSunrise() {
		return sunrise;
	}
	public long getSunset() {
		return sunset;
	}
	public double getTemp() {
		return temp;
	}
	public String getIcon() {
		return icon;
	}
	public String getWeatherId() {
		return weatherId;
	}
	
	public double getWindDeg() {
		return windDeg;
	}
	public double getWindSpeed() {
		return windSpeed;
	}
	
	
	/**
	 * Two objects are equal if their aliases match, ignoring case, or if both lat and lon are
	 * equal as strings. A null alias counts as "" on either side. Anything that is not a
	 * CurrentWeather, null included, is not equal. hashCode is not overridden, so hash-based
	 * collections won't honour this equality.
	 */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof CurrentWeather)) {
			return false;
		}
		CurrentWeather c2 = (CurrentWeather)o;
		// Two objects with no alias set are always equal.
		String ownAlias = alias == null ? "" : alias;
		// Either test is enough: "Berlin" and "berlin" match on alias alone, while aliases "A" and
		// "B" still match if both objects hold lat "52.52" and lon "13.41".
		if(ownAlias.equalsIgnoreCase(c2.getAlias() == null ? "" : c2.getAlias()) || (Objects.equals(c2.getLat(), lat) && Objects.equals(c2.getLon(), lon))) {
			return true;
		}
		return false;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setClouds(String clouds) {
		this.clouds = clouds;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public void setDt(long dt) {
		this.dt = dt;
	}
	public void setRainType(int rainType) {
		this.rainType = rainType;
	}
	public void setRain3h(double rain3h) {
		this.rain3h = rain3h;
	}
}
