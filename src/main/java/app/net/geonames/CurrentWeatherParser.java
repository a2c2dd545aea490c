/*
 * Turns a current-weather JSON document read from a stream into a CurrentWeather by copying its
 * values one by one. Fields are set in source order, so a missing key or an I/O error stops the
 * copying at that point. The object then comes back with only the earlier fields filled.
 */
package app.net.geonames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CurrentWeatherParser {
	
	public static CurrentWeather parseCurrentWeather(InputStream in) {
		CurrentWeather cw = new CurrentWeather();
        
        StringBuilder builder = new StringBuilder();
      try {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
		in, "UTF-8"));
		String line;
		// Lines are joined with no separator, which still leaves valid JSON because whitespace
		// between tokens carries no meaning.
		while ((line = reader.readLine()) != null) {
		    builder.append(line);
		}
		JSONObject json	 = new JSONObject(builder.toString());
		cw.setLat(json.getJSONObject("coord").getDouble("lat") + "");
		cw.setLon(json.getJSONObject("coord").getDouble("lon") + "");
		cw.setWeatherId(json.getJSONArray("weather").getJSONObject(0).getInt("id") + "");
		cw.setIcon(json.getJSONArray("weather").getJSONObject(0).getString("icon"));
		cw.setCountry(json.getJSONObject("sys").getString("country"));
		cw.setSunrise(json.getJSONObject("sys").getLong("sunrise"));
		cw.setSunset(json.getJSONObject("sys").getLong("sunset"));
		cw.setTemp(json.getJSONObject("main").getDouble("temp"));
		cw.setTempMax(json.getJSONObject("main").getDouble("temp_max"));
		cw.setTempMin(json.getJSONObject("main").getDouble("temp_min"));
		cw.setPressure(json.getJSONObject("main").getString("pressure"));
		cw.setHumidity(json.getJSONObject("main").getString("humidity"));
		cw.setWindSpeed(json.getJSONObject("wind").getDouble("speed"));
		// deg may be absent; it is then stored as 0.0 rather than failing the rest of the parse.
		if(json.getJSONObject("wind").has("deg")) {
			cw.setWindDeg(json.getJSONObject("wind").getDouble("deg"));
		} else {
			cw.setWindDeg(0.0);
		}
		cw.setClouds(json.getJSONObject("clouds").getInt("all") + "");
		cw.setDt(json.getLong("dt"));
		cw.setName(json.getString("name"));
		// A rain block wins over snow, and the chosen block must contain "3h", or a JSONException
		// ends parsing here.
		if(json.has("rain")) {
			cw.setRainType(1);
			cw.setRain3h(json.getJSONObject("rain").getDouble("3h"));
		} else if(json.has("snow")) {
			cw.setRainType(0);
			cw.setRain3h(json.getJSONObject("snow").getDouble("3h"));
		} else {
			// without rain or snow data, estimate precipitation from the
			// weather id (2xx, 3xx and 5xx ranges)
			String id = cw.getWeatherId();
			// For id "500" the first digit is 5 and the rest is "00", giving 2.999; "501" gives
			// 10.0, and an id such as "800" leaves rain3h at 0.0.
			if (id.charAt(0) == '2' || id.charAt(0) == '3' || id.charAt(0) == '5') {
				if (id.substring(1).equals("00")) {
					cw.setRain3h(2.999);
				} else {
					cw.setRain3h(10.0);
				}
			}
		}
      } catch(JSONException | IOException e) {
    	  // return whatever was parsed so far
      }
      return cw;
	}
}
