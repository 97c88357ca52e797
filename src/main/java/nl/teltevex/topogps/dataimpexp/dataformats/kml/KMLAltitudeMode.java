/*
 * Pairs each altitude mode with its KML text; KMLParser maps every text but "absolute" to clamp to
 * ground.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public enum KMLAltitudeMode {
    CLAMP_TO_GROUND("clampToGround"),
    ABSOLUTE("absolute");

    private final String rawValue;

    KMLAltitudeMode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
