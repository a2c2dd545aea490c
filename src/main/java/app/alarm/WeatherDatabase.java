/*
 * Stores the user's weather events in one SQLite table through static methods that share a single
 * lazily opened writable connection. Every public method other than openDatabase reaches the table
 * through db(). Reads go through query, which turns each row back into a WeatherEvent in id order,
 * and writes go through toValues. The id column is never written from an event: SQLite assigns it,
 * and update and delete name the row by a separate id argument.
 */
package app.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.syviren.weatheralarms.MainActivity;

import java.util.ArrayList;

/**
 * The user's weather events in SQLite. The store opens itself on first use with the context that
 * the app keeps in MainActivity.appContext, or with the one given to openDatabase.
 */
public abstract class WeatherDatabase {

    private static final String TABLE = "events";
    /**
     * The column names here must match the keys written by toValues and read by query.
     * AUTOINCREMENT gives each inserted row a new id that is not reused after a delete.
     */
    private static final String SCHEMA = "CREATE TABLE " + TABLE + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "event INTEGER NOT NULL, "
            + "name TEXT NOT NULL, "
            + "comparator TEXT NOT NULL, "
            + "units REAL NOT NULL, "
            + "period TEXT NOT NULL, "
            + "days TEXT NOT NULL, "
            + "activated INTEGER NOT NULL)";

    /**
     * Shared by all callers. It is null until the first open, and it is reopened when found
     * closed.
     */
    private static SQLiteDatabase database;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // onCreate runs only when this file does not exist yet, so an installed database keeps
            // the table it was created with.
            super(context, "weather_events.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SCHEMA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so that two threads cannot both build a helper. The application context keeps
     * the connection from holding on to an activity.
     */
    public static synchronized void openDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            database = new Helper(context.getApplicationContext()).getWritableDatabase();
        }
    }

    private static SQLiteDatabase db() {
        // Precondition: either openDatabase ran earlier or MainActivity.appContext is set.
        // Otherwise getApplicationContext is called on null.
        openDatabase(MainActivity.appContext);
        return database;
    }

    public static WeatherEvent[] getAllEvents() {
        return query(null, null);
    }

    public static WeatherEvent[] getActiveEvents() {
        // The text argument "1" still matches the integer 1, because the INTEGER column's affinity
        // turns it into a number for the comparison.
        return query("activated = ?", new String[]{"1"});
    }

    /**
     * Null when no event has that id.
     */
    public static WeatherEvent getEvent(int id) {
        WeatherEvent[] events = query("id = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so at most one row matches.
        return events.length == 0 ? null : events[0];
    }

    public static void insertEvent(WeatherEvent event) {
        // The returned row id is dropped, so the passed event keeps its old id field.
        db().insert(TABLE, null, toValues(event));
    }

    public static void updateEvent(int id, WeatherEvent event) {
        // Overwrites all seven data columns of that row. If no row has the id, nothing changes.
        db().update(TABLE, toValues(event), "id = ?", new String[]{String.valueOf(id)});
    }

    public static void deleteEvent(int id) {
        db().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int countEvents() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db(), TABLE);
    }

    public static int countActiveEvents() {
        return (int) DatabaseUtils.queryNumEntries(db(), TABLE, "activated = ?", new String[]{"1"});
    }

    /**
     * Every column except id.
     */
    private static ContentValues toValues(WeatherEvent event) {
        ContentValues values = new ContentValues();
        values.put("event", event.getEvent());
        values.put("name", event.getEventName());
        values.put("comparator", event.getComparator());
        values.put("units", event.getUnits());
        values.put("period", event.getPeriodOfTime());
        values.put("days", event.getDays());
        values.put("activated", event.getActivated());
        return values;
    }

    private static WeatherEvent[] query(String selection, String[] args) {
        ArrayList<WeatherEvent> events = new ArrayList<>();
        // Rows are ordered by id, so events come in insertion order. Try-with-resources closes the
        // cursor even when getColumnIndexOrThrow throws for a missing column.
        try (Cursor cursor = db().query(TABLE, null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                WeatherEvent event = new WeatherEvent();
                // Set through package access, since WeatherEvent has no id setter.
                event.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                event.setEvent(cursor.getInt(cursor.getColumnIndexOrThrow("event")));
                event.setEventName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                event.setComparator(cursor.getString(cursor.getColumnIndexOrThrow("comparator")));
                event.setUnits(cursor.getFloat(cursor.getColumnIndexOrThrow("units")));
                event.setPeriodOfTime(cursor.getString(cursor.getColumnIndexOrThrow("period")));
                event.setDays(cursor.getString(cursor.getColumnIndexOrThrow("days")));
                event.setActivated(cursor.getInt(cursor.getColumnIndexOrThrow("activated")));
                events.add(event);
            }
        }
        // Returns an empty array, never null, when no row matches.
        return events.toArray(new WeatherEvent[0]);
    }
}
