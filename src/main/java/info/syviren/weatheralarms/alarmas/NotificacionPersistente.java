package info.syviren.weatheralarms.alarmas;

import android.app.Application;
import android.os.Environment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import app.ads.AdManager;
import app.alarm.WeatherEvent;
import app.net.geonames.CurrentWeather;
import app.prefs.Prefs;
import app.tabs.ForecastListAdapter;

/**
 * The application class holds global state in static fields, so it is shared across activities and
 * receivers.
 */
public class NotificacionPersistente extends Application {
	
	private static ObjectInputStream inputStream;
	private static ObjectOutputStream outputStream;
	private static ArrayList alarmList;
	public static WeatherEvent[] alarms;
	private static File storageDir;
	public static ArrayList forecastItems;
	public static CurrentWeather currentWeather;
	public static ForecastListAdapter forecastAdapter;
	public static TabLayout tabLayout;
	private static AdManager adManager;

	/**
	 * The path is treated as a directory, and the events file is deleted inside it; the directory
	 * is also remembered. The events kept in memory go with the file.
	 */
	public static void deleteEventFile(String path) {
		storageDir = new File(path);
		new File(storageDir.getAbsolutePath() + File.separator + "info_eventos.data").delete();
		alarmList = null;
	}

	public static void saveEvents(ArrayList events, String path) {
		alarmList = events;
		try {										
			// Obtener directorio de almacenamiento			
			// A new file each time: an earlier alert's file may have been deleted since.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				storageDir = new File(path);
				
				// Crear directorio
				if (!storageDir.exists())
					storageDir.mkdir();
				
				FileOutputStream fOut = new FileOutputStream(storageDir.getAbsolutePath() + File.separator + "info_eventos.data");				
				outputStream = new ObjectOutputStream(fOut);
			
				// Without mounted storage the events stay in memory only.
				outputStream.writeObject(alarmList);
				outputStream.close();
			}
			
		} catch (IOException ignored) { }
	}

	private void onAdsInitialized(InitializationStatus status) {
        adManager = new AdManager(this);
    }

	public static ArrayList loadEvents(String directory) {
		try {
			// The in-memory list takes priority, so a saved list is returned without reading the
			// file.
			if (alarmList != null)
				return alarmList;
			
			// Obtener directorio de almacenamiento
			if (inputStream == null) {
				if (storageDir == null)
					storageDir = new File(directory);				
				
				FileInputStream fin = new FileInputStream(storageDir.getAbsolutePath() + File.separator + "info_eventos.data");						
				inputStream = new ObjectInputStream(fin);
			}
			
			// Reads the saved list; if reading fails, the previous value is returned, possibly
			// null. The stream is closed once read, so the next read opens the file anew.
			alarmList = (ArrayList) inputStream.readObject();
			inputStream.close();
			inputStream = null;
		} catch (IOException | ClassNotFoundException ignored) { }
		
		return alarmList;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Ads are only set up for app type 0, and the ad manager is created after initialisation
		// finishes.
		Prefs.loadSettings(this);
		if (Prefs.getAppType() == 0) {
			MobileAds.initialize(this, initializationStatus -> onAdsInitialized(initializationStatus));		
		}
	}
}
