/*
 * Shows the info screen and fills its version line with the installed package's version name,
 * which is read from the package manager when the screen is created.
 */
package info.syviren.weatheralarms.info;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import info.syviren.weatheralarms.R;

/**
 * The app's info screen: its name, version and what it does.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this package, the version line is formatted with
            // an empty name instead of failing.
            version = "";
        }
        ((TextView) findViewById(R.id.info_version)).setText(getString(R.string.info_version, version));
    }
}
