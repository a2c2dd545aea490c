/*
 * Holds a forecast's place details and the list of ForecastItem entries that ForecastParser
 * builds.
 */
package app.net.geonames;

import java.util.ArrayList;

public class Forecast {

	/**
	 * Starts empty, so getItems only returns null if setItems was given null; getItems hands out
	 * this live list itself.
	 */
	private ArrayList items = new ArrayList();
	private String lat;
	private String lon;
	private String country;
	private String name;
	
	public ArrayList getItems() {
		return items;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
	}
	
}
