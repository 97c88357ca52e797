/*
 * Pairs each way of joining tracks with an int raw value, and maps a raw value back to its
 * constant.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

/**
 * How the tracks of a route go into GPX: one trkseg each, or tracks that continue where the
 * previous one ended joined into one trkseg.
 */
public enum TracksJoinMethod {
    NONE(0),
    JOIN_CONSECUTIVE(1);

    private final int rawValue;

    TracksJoinMethod(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Scans the constants for a matching raw value; an unknown one, such as 7, returns fallback,
     * which may be null.
     */
    public static TracksJoinMethod createWithRawValue(int rawValue, TracksJoinMethod fallback) {
        for (TracksJoinMethod method : values()) {
            if (method.rawValue == rawValue) return method;
        }
        return fallback;
    }
}
