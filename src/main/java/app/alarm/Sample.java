package app.alarm;

import java.io.Serializable;

/**
 * One forecast value that met a weather event: the start of its period in epoch seconds and the
 * value found (-1 when the event has no magnitude).
 */
public class Sample implements Serializable {

    /**
     * Kept at 1 so serialized samples, carried inside a WeatherEvent, stay readable after
     * compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private final long timestamp;
    private final float value;

    public Sample(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getValue() {
        return value;
    }
}
