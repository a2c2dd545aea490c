package app.alarm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One weather event set up by the user, and the samples that the daily check found for it. Event
 * types: 0 rain, 1 temperature (units in kelvin), 2 wind (units in m/s), 3 clouds, 4 snow,
 * 5 humidity (units in %), 6 storm. Two events are equal when they have the same database id, so
 * an event read again from the database is found in a list of earlier reads.
 */
public class WeatherEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private so WeatherDatabase can set it. It stays 0 until the event is read from the
     * database, since AUTOINCREMENT ids start at 1.
     */
    int id;
    private int event;
    private String eventName;
    private String comparator = ">";
    private float units;
    private String periodOfTime = "anytime";
    /**
     * Default: all seven days selected.
     */
    private String days = "XXXXXXX";
    /**
     * New events start switched on.
     */
    private int activated = 1;
    /**
     * Not stored in the database: filled by the check and kept only in memory or when serialized.
     */
    private final ArrayList<Sample> samples = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * ">" or "<": whether the forecast value must be above or below the threshold.
     */
    public String getComparator() {
        return comparator;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public float getUnits() {
        return units;
    }

    public void setUnits(float units) {
        this.units = units;
    }

    /**
     * The value that the forecast is compared against: the event's units.
     */
    public float getThreshold() {
        return units;
    }

    /**
     * "anytime" or "HH:mm-HH:mm".
     */
    public String getPeriodOfTime() {
        return periodOfTime;
    }

    public void setPeriodOfTime(String periodOfTime) {
        this.periodOfTime = periodOfTime;
    }

    /**
     * Seven characters, 'X' for a selected day and '_' for one that is not.
     */
    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * 1 when the event is switched on, 0 when it is off.
     */
    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public void addSample(Sample sample) {
        samples.add(sample);
    }

    /**
     * The live list, not a copy, so changes through it change the event.
     */
    public ArrayList<Sample> getSamples() {
        return samples;
    }

    /**
     * The sample added last, or null when the check found none.
     */
    public Sample getLastSample() {
        return samples.isEmpty() ? null : samples.get(samples.size() - 1);
    }

    /**
     * Events never read from the database all have id 0, so they are all equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof WeatherEvent && ((WeatherEvent) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the id.
        return id;
    }
}
