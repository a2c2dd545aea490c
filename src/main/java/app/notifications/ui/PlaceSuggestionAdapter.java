/*
 * Backs an autocomplete drop-down with place names fetched from the Places autocomplete web
 * service. The Filter's performFiltering calls fetchPredictions with the typed text, which builds
 * the request URL, reads the whole JSON reply and keeps each prediction's description string.
 * publishResults then stores that list in predictions, which getCount and getItem read, and tells
 * the view whether to redraw or invalidate.
 */
package app.notifications.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSuggestionAdapter extends ArrayAdapter implements Filterable {

    /**
     * Null until the first published result, and null again after any failed request, since
     * publishResults stores the fetched list as it is.
     */
    private ArrayList predictions;

    public PlaceSuggestionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Returns null when the URL or the connection fails. A parse error returns null if it happens
     * before the list is created, else the descriptions added so far.
     */
    public static ArrayList fetchPredictions(String input) {

        HttpURLConnection connection = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            String apiKey = "key=YOUR_PLACES_API_KEY";
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?");
            sb.append(apiKey);

            // URL encoding keeps the typed text a single query value, so "New York" is sent as
            // input=New+York.
            String encoding = "&input=" + URLEncoder.encode(input, "utf8");

            String types = "&types=(regions)";

            sb.append(encoding);

            sb.append(types);

            URL url = new URL(sb.toString());

            connection = (HttpURLConnection) url.openConnection();

            InputStreamReader in = new InputStreamReader(connection.getInputStream());


            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Appends only the chars actually read, since the last chunk is usually partial: a
            // 2500-char reply arrives as 1024, 1024 and 452.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on success and on both failures, so the connection is released before the early
            // null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }

        ArrayList resultList = null;
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            // Keep whatever was parsed before the error
        }

        return resultList;
    }

    /**
     * With three predictions, positions 3 and up all map to index 0.
     */
    @Override
    public String getItem(int position) {

        // The predictions may change while the user is typing, so an out of range position
        // falls back to the first item
        if (position > predictions.size() - 1)
            position = 0;

        return (String) predictions.get(position);
    }

    @Override
    public int getCount() {
        // Zero rows until a filter result has been published.
        if (predictions == null )
            return  0;
        else
            return predictions.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, which publishResults treats as
                // no results.
                if (constraint != null) {


                    // Retrieve the autocomplete results; null when the request failed.
                    ArrayList list = fetchPredictions(constraint.toString());


                    // Assign the data to the FilterResults
                    filterResults.values = list;
                    filterResults.count = list == null ? 0 : list.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list the drop-down reads changes here, on the main thread, as it is told.
                if (constraint != null) {
                    // A null constraint keeps the previous list, though its zero count still
                    // invalidates the view.
                    predictions = (ArrayList) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
