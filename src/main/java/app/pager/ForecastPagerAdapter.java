package app.pager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import info.syviren.weatheralarms.R;
import info.syviren.weatheralarms.alarmas.NotificacionPersistente;

import app.alarm.WeatherDatabase;
import app.notifications.ui.NotificationSettingsFragment;
import app.notifications.ui.SearchFragment;
import app.notifications.ui.WeatherFragment;

/**
 * The three tabs of the main screen: weather, alarms and settings.
 */
public class ForecastPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.tab_weather, R.string.tab_alarms, R.string.tab_settings};
    /**
     * The adapter made last, so refresh reaches only the newest one. It keeps that adapter's
     * context alive.
     */
    private static ForecastPagerAdapter current;
    private final Context context;

    public ForecastPagerAdapter(FragmentManager fragmentManager, Context context) {
        // Only the visible tab is resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        current = this;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new WeatherFragment();
            case 1:
                return new NotificationSettingsFragment();
            // Every position other than 0 and 1 gives the settings tab.
            default:
                return new SearchFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    /**
     * The weather and alarms tabs are rebuilt on every refresh; the settings tab, which asks for
     * refreshes itself, keeps its view.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create those fragments on
        // notifyDataSetChanged.
        return object instanceof SearchFragment ? POSITION_UNCHANGED : POSITION_NONE;
    }

    /**
     * Rebuilds the tabs' views with the current data, on the main thread.
     */
    public static void refresh() {
        ForecastPagerAdapter adapter = current;
        if (adapter != null) {
            // Posted so refresh can be called from any thread; notifyDataSetChanged must run on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(adapter::notifyDataSetChanged);
        }
    }

    /**
     * Reloads the events shown in the alarms tab from the database.
     */
    public static void reloadData() {
        // Runs the query on the calling thread and does not redraw. Call refresh() for the tab to
        // show the new events.
        NotificacionPersistente.alarms = WeatherDatabase.getAllEvents();
    }
}
