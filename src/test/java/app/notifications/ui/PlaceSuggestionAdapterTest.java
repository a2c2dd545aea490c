/*
 * Robolectric tests of place suggestions on the settings tab. With app type 1, the place field
 * gets a PlaceSuggestionAdapter filled from the server, and picking a suggestion saves that
 * place's coordinates. Otherwise the field gets no adapter. placeField opens the main activity,
 * selects tab index 2 and runs the pending main thread work before it looks up the field.
 */
package app.notifications.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import app.prefs.Prefs;
import info.syviren.weatheralarms.Host;
import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlaceSuggestionAdapterTest {

    private static AutoCompleteTextView placeField() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<TabLayout>findViewById(R.id.tabs).getTabAt(2).select();
        // Selecting the tab queues work on the main looper, so idling first lets the tab's views,
        // including the field, be set up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.edittext_search_place);
    }

    @Test
    public void proSettingsTabSuggestsTheServersPlaces() {
        Prefs.setAppType(Host.start(), 1);
        // The server's answer for a prefix is checked directly first, then again through the
        // field's filter.
        assertEquals(Collections.singletonList("Madrid, ES"), PlaceSuggestionAdapter.fetchPredictions("Ma"));
        AutoCompleteTextView field = placeField();
        PlaceSuggestionAdapter adapter = (PlaceSuggestionAdapter) field.getAdapter();
        field.setText("Mad"); // the field filters from three letters on
        // The count is awaited instead of asserted at once, because the filter delivers its
        // results later.
        Host.waitFor(() -> adapter.getCount() > 0);
        assertEquals(1, adapter.getCount());
        assertEquals("Madrid, ES", adapter.getItem(0));

        // Picking a suggestion searches its own text and saves that place.
        field.setText("Lon");
        Host.waitFor(() -> "London, GB".equals(adapter.getItem(0)));
        field.showDropDown();
        // The popup is taken from the private mPopup field to reach its list view for the click.
        ListView dropDown = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        dropDown.performItemClick(adapter.getView(0, null, dropDown), 0, 0);
        // The place is saved only after a search for the picked text, so the test waits until a
        // saved location appears.
        Host.waitFor(() -> Prefs.getSavedLocation() != null);
        assertEquals("51.5074 -0.1278", Prefs.getSavedLocation().getLatitude() + " " + Prefs.getSavedLocation().getLongitude());
    }

    @Test
    public void freeSettingsTabOffersNoSuggestions() {
        Host.start();
        // Without app type 1 set, the place field gets no adapter at all.
        assertNull(placeField().getAdapter());
    }
}
