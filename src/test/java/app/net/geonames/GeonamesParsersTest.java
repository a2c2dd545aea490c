/*
 * Robolectric tests of the weather and place parsers, fed from in-memory text:
 * CurrentWeatherParser on a current weather answer, ForecastParser on a forecast list, and
 * XmlReader on place search answers. The JSON is written with single quotes, which in turns into
 * double quotes, and it is built from a template whose ID, WIND and PRECIP markers are replaced
 * for each case. Each parser is checked on good input and on broken or cut-off input, where it
 * keeps only what it read before the fault.
 */
package app.net.geonames;

import static org.junit.Assert.*;

import android.app.Application;

import info.syviren.weatheralarms.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeonamesParsersTest {

    /**
     * WIND is placed inside the wind object and PRECIP after the name, so replacing either with an
     * empty string drops that field.
     */
    private static final String CURRENT = "{'coord':{'lon':-3.7,'lat':40.42},"
            + "'weather':[{'id':ID,'icon':'10d'}],"
            + "'sys':{'country':'ES','sunrise':1000,'sunset':2000},"
            + "'main':{'temp':290.5,'temp_min':289,'temp_max':292,'pressure':1013,'humidity':70},"
            + "'wind':{'speed':4.5WIND},'clouds':{'all':75},'dt':1500,'name':'Madrid'PRECIP}";
    private Application app;

    @Before
    public void setUp() {
        app = Host.start();
    }

    private static InputStream in(String text) {
        // getBytes uses the default charset, and all the text given here is ASCII.
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes());
    }

    private static String json(String id, String wind, String precip) {
        return CURRENT.replace("ID", id).replace("WIND", wind).replace("PRECIP", precip);
    }

    private static CurrentWeather current(String id, String wind, String precip) {
        return CurrentWeatherParser.parseCurrentWeather(in(json(id, wind, precip)));
    }

    @Test
    public void currentWeatherOnGoodAndBrokenJson() {
        // A rain block with a 3h value supplies the amount and sets rain type 1.
        CurrentWeather cw = current("500", ",'deg':200", ",'rain':{'3h':1.5}");
        assertEquals("40.42", cw.getLat());
        assertEquals("500", cw.getWeatherId());
        assertEquals("1013", cw.getPressure());
        assertEquals(4.5, cw.getWindSpeed(), 0);
        assertEquals(200, cw.getWindDeg(), 0);
        assertEquals("Madrid", cw.getName());
        assertEquals(1.5, cw.getRain3h(), 0);
        assertEquals(1, (int) ReflectionHelpers.getField(cw, "rainType"));

        // With a snow block instead, the 3h amount comes from the snow block and the rain type is
        // 0. With no deg in the wind object, the direction stays 0.
        cw = current("600", "", ",'snow':{'3h':0.7}");
        assertEquals(0.7, cw.getRain3h(), 0);
        assertEquals(0, (int) ReflectionHelpers.getField(cw, "rainType"));
        assertEquals(0, cw.getWindDeg(), 0);

        // Without a precipitation block, the amount is derived from the weather id: 500 gives
        // 2.999, 502 gives 10.0 and 800 gives 0.0.
        assertEquals(2.999, current("500", "", "").getRain3h(), 0);
        assertEquals(10.0, current("502", "", "").getRain3h(), 0);
        assertEquals(0.0, current("800", "", "").getRain3h(), 0);

        // "main" lacks temp_max: the fields before it are kept, the rest stay unset.
        cw = CurrentWeatherParser.parseCurrentWeather(in(json("800", "", "")
                .replace(",'temp_max':292", "")));
        assertEquals("40.42", cw.getLat());
        assertEquals(290.5, cw.getTemp(), 0);
        assertNull(cw.getPressure());
        assertNull(cw.getName());
        // Input cut off inside coord still returns an object, but its latitude is unset.
        assertNull(CurrentWeatherParser.parseCurrentWeather(in("{'coord':{'lat':40")).getLat());
    }

    private static String row(long dt, String precip) {
        return "{'dt':" + dt + ",'main':{'temp':280.5,'temp_min':280,'temp_max':281,'pressure':1010,'humidity':60},"
                + "'weather':[{'id':500,'main':'x','description':'rain','icon':'10d'}],"
                + "'wind':{'speed':9.0,'deg':90},'clouds':{'all':40}" + precip + "}";
    }

    @Test
    public void forecastKeepsGoodRowsAndDropsBrokenOnes() {
        // Row 1 has both rain and snow and keeps the rain amount with type 1. Row 2 has only snow
        // and gets type 0. Row 3 has an empty rain block. Row 4 misspells main and is dropped.
        String list = "'list':[" + row(3600, ",'rain':{'3h':0.5},'snow':{'3h':2}") + ","
                + row(7200, ",'snow':{'3h':1.2}") + "," + row(10800, ",'rain':{}") + ","
                + row(14400, "").replace("'main'", "'mian'") + "]";
        List<?> items = ForecastParser.parseForecast(in("{'city':{'name':'Madrid','country':'ES',"
                + "'coord':{'lat':40.4,'lon':-3.7}}," + list + "}"), app).getItems();
        assertEquals(3, items.size());
        ForecastItem rain = (ForecastItem) items.get(0);
        assertEquals("0.5", rain.getPrecipitation());
        assertEquals(1, rain.getRainType());
        assertEquals(3600, rain.getStartTime());
        // Each row spans three hours from its dt, so 3600 ends at 14400.
        assertEquals(3600 + 3 * 3600, rain.getEndTime());
        // A wind direction of 90 degrees maps to E.
        assertEquals("E", rain.getWindDir());
        assertEquals("1.2", ((ForecastItem) items.get(1)).getPrecipitation());
        assertEquals(0, ((ForecastItem) items.get(1)).getRainType());
        // An empty rain block gives the precipitation text "0".
        assertEquals("0", ((ForecastItem) items.get(2)).getPrecipitation());

        // No rows are kept when the city block is missing, or when the input ends right after
        // city.
        assertEquals(0, ForecastParser.parseForecast(in("{" + list + "}"), app).getItems().size());
        assertEquals(0, ForecastParser.parseForecast(in("{'city':"), app).getItems().size());
    }

    @Test
    public void xmlReaderReadsGeonamesAnswers() {
        String found = "<?xml version='1.0'?><geonames><totalResultsCount>1</totalResultsCount><geoname>"
                + "<toponymName>Madrid</toponymName><name>Madrid</name><lat>40.4168</lat><lng>-3.7038</lng>"
                + "</geoname></geonames>";
        String none = "<geonames><totalResultsCount>0</totalResultsCount></geonames>";
        // The name and coordinates are taken from the first geoname.
        assertEquals("Madrid", XmlReader.readCityName(in(found)));
        Coordinates c = XmlReader.readCoordinates(in(found));
        assertEquals("40.4168", c.getLatitude());
        assertEquals("-3.7038", c.getLongitude());

        // A count of 0 gives a null city name and a Coordinates object whose latitude is null.
        assertNull(XmlReader.readCityName(in(none)));
        assertNull(XmlReader.readCoordinates(in(none)).getLatitude());

        // Malformed XML gives null from readCityName and a null object from readCoordinates,
        // unlike the empty answer above.
        assertNull(XmlReader.readCityName(in("<geonames><geoname><name>Madrid</geoname>")));
        assertNull(XmlReader.readCoordinates(in("<geonames><lat>40.4</lat><lng>-3.7</geonames>")));
    }
}
