/*
 * Binds the downloaded forecast items to the rows of the weather tab's list, one row per item in
 * list order. The list is kept by reference, not copied, so changes to it appear once the list
 * view redraws. Each row shows the day and time span, the icon, the temperature in the user's
 * unit, the wind, and the precipitation in mm.
 */
package app.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.syviren.weatheralarms.R;

import java.util.ArrayList;

import app.net.WeatherFormat;
import app.net.geonames.ForecastItem;
import app.prefs.Prefs;
import app.prefs.WeatherIcons;

/**
 * The forecast list of the weather tab: a row for each 3-hour forecast item.
 */
public class ForecastListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * ForecastItems; null before the first download.
     */
    private final ArrayList items;

    public ForecastListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never calls getItem or getView on it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. All five fields are set below each time, so no
        // text from the row's previous item remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.forecast_row, parent, false);
        // The raw list is cast per element, so anything other than a ForecastItem throws
        // ClassCastException. The time text reads as the day name, then start and end times, for
        // example a day name followed by 09:00-12:00.
        ForecastItem item = (ForecastItem) items.get(position);
        ((TextView) row.findViewById(R.id.row_time)).setText(WeatherFormat.formatDayName(item.getStartTime())
                + " " + WeatherFormat.formatTime(item.getStartTime()) + "-" + WeatherFormat.formatTime(item.getEndTime()));
        ((ImageView) row.findViewById(R.id.row_icon)).setImageResource(WeatherIcons.iconForCode(item.getIcon()));
        ((TextView) row.findViewById(R.id.row_temperature)).setText(
                WeatherFormat.convertTemperature(item.getTemperature(), "kelvin", Prefs.getTempUnit()));
        ((TextView) row.findViewById(R.id.row_wind)).setText(item.getWindDir() + " " + WeatherFormat.formatWindSpeed(item.getWindSpeed()));
        ((TextView) row.findViewById(R.id.row_rain)).setText(item.getPrecipitation() + " mm");
        return row;
    }
}
