/*
 * Builds a Forecast from a JSON forecast document. The city object supplies the name, country and
 * coordinates, then each element of the list array becomes a ForecastItem. Entries are parsed
 * independently, so a malformed entry is dropped while the rest are kept. The Android Context is
 * passed only to WeatherFormat for the wind-speed text. A failure outside the entry loop returns
 * the Forecast with whatever city fields were set, and its items list stays empty because items
 * are attached only after the loop.
 */
package app.net.geonames;

import android.content.Context;

import app.net.WeatherFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ForecastParser {

	 public static Forecast parseForecast(InputStream in, Context context) {
	        Forecast f = new Forecast();
	        
	        final ArrayList items = new ArrayList();
	        

	        StringBuilder builder = new StringBuilder();
	        try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
				in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
				    builder.append(line);
				}
				JSONObject forecastBase	 = new JSONObject(builder.toString());
				JSONObject city = forecastBase.getJSONObject("city");
				f.setName(city.getString("name"));
				f.setCountry(city.getString("country"));
				f.setLat(city.getJSONObject("coord").getDouble("lat") + "");
				f.setLon(city.getJSONObject("coord").getDouble("lon") + "");
				JSONArray list = forecastBase.getJSONArray("list");
				for(int i = 0; i < list.length(); i++) {
					// Catches any exception, including ones from WeatherFormat, so a bad entry
					// skips only itself.
					try {
					JSONObject item = list.getJSONObject(i);
					ForecastItem fi = new ForecastItem();
					fi.setClouds(item.getJSONObject("clouds").getInt("all") + "");
					fi.setHumidity(item.getJSONObject("main").getInt("humidity") + "");
					
					// Both the block and its "3h" key must exist; a rain block without "3h" falls
					// through to the snow check.
					if(item.has("rain") && item.getJSONObject("rain").has("3h")) {
						fi.setRain(item.getJSONObject("rain").getDouble("3h") + "");
						fi.setRainType(1);
					} else if(item.has("snow") && item.getJSONObject("snow").has("3h")) {
						fi.setRain(item.getJSONObject("snow").getDouble("3h") + "");
						fi.setRainType(0);
					} else {
						// rainType stays at its default 0 here.
						fi.setRain("0");
					}
					fi.setPressure(item.getJSONObject("main").getDouble("pressure") + "");
					fi.setIcon(item.getJSONArray("weather").getJSONObject(0).getString("icon"));
					fi.setId(item.getJSONArray("weather").getJSONObject(0).getInt("id") + "");
					fi.setDescription(item.getJSONArray("weather").getJSONObject(0).getString("description"));
					fi.setTemp(item.getJSONObject("main").getDouble("temp"));
					fi.setTempMax(item.getJSONObject("main").getDouble("temp_max"));
					fi.setTempMin(item.getJSONObject("main").getDouble("temp_min"));
					fi.setDt(item.getInt("dt")); 
					// each forecast entry covers three hours
					fi.setDtEnd(item.getInt("dt") + 3 * 60 * 60); 
					// Unlike the current-weather parser, a missing "deg" here throws and the entry
					// is skipped.
					fi.setWindDir(WeatherFormat.getWindDirection(item.getJSONObject("wind").getDouble("deg")));
					double windSpeed = item.getJSONObject("wind").getDouble("speed");
					fi.setWindSpeed(windSpeed);
					fi.setWindSpeedText(WeatherFormat.getWindDescription(windSpeed, context));
					items.add(fi);
					} catch(Exception e) {
						// skip entries that cannot be parsed
					}
				}
			
				
				f.setItems(items);
		        
	        } catch (IOException | JSONException e) {
				// return whatever was parsed so far
			}
	        return f;
	    }
	 
}
