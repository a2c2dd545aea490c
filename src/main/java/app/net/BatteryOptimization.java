package app.net;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Battery optimisation can delay the daily check, so the alarms tab offers to turn it off.
 */
public abstract class BatteryOptimization {

    /**
     * True when the system optimises the app's battery use (from Android M).
     */
    public static boolean isOptimizationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // isIgnoringBatteryOptimizations exists only from API 23.
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void openBatterySettings(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context must be an activity. This opens the
        // system list, not a prompt for this app.
        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }
}
