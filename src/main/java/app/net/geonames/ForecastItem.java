/*
 * Holds one forecast period as filled by ForecastParser, with its start and end times, wind,
 * clouds, precipitation, pressure, weather code, icon and temperatures. Several of these values
 * are stored as text.
 */
package app.net.geonames;

public class ForecastItem {
	
	private long dt;
	/**
	 * The parser sets this to the start time plus 10800, the three-hour span of one entry.
	 */
	private long dtEnd;
	/**
	 * Text produced by WeatherFormat.getWindDirection from the feed's wind degrees.
	 */
	private String windDir;
	private double windSpeed;
	private String windSpeedText;
	private String clouds;
	/**
	 * The rain or snow "3h" amount as text, or "0" when neither is given; getPrecipitation returns
	 * it.
	 */
	private String rain;
	/**
	 * 1 for rain and 0 for snow, and also 0 when no precipitation block was found; read it
	 * together with rain to tell which kind applies.
	 */
	private int rainType;
	private String pressure;
	/**
	 * The numeric weather id as text, exposed through getWeatherCode.
	 */
	private String id;
	private String icon;
	private String description;
	private double temp;
	private double tempMin;
	private double tempMax;
	private String humidity;
	
	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}
	public void setWindSpeedText(String windSpeedText) {
		this.windSpeedText = windSpeedText;
	}
	public String getClouds() {
		return clouds;
	}
	public String getHumidity() {
		return humidity;
	}
	public int getRainType() {
		return rainType;
	}
	public String getPrecipitation() {
		return rain;
	}
	
	public String getPressure() {
		return pressure;
	}
	
	
	public String getWeatherCode() {
		return id;
	}
	public String getIcon() {
		return icon;
	}
	public double getTemperature() {
		return temp;
	}

	public long getStartTime() {
		return dt;
	}
	public long getEndTime() {
		return dtEnd;
	}
	public String getWindDir() {
		return windDir;
	}
	
	public double getWindSpeed() {
		return windSpeed;
	}
	public void setClouds(String clouds) {
		this.clouds = clouds;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public void setRainType(int rainType) {
		this.rainType = rainType;
	}
	public void setRain(String rain) {
		this.rain = rain;
	}
	public void setPressure(String pressure) {
		this.pressure = pressure;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIcon(String icon) {
		this.icon = icon;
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
	public void setDt(long dt) {
		this.dt = dt;
	}
	public void setDtEnd(long dtEnd) {
		this.dtEnd = dtEnd;
	}
	public void setWindDir(String windDir) {
		this.windDir = windDir;
	}

}
