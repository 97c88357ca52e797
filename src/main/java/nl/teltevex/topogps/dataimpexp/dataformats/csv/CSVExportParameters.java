/*
 * Public mutable CSV export settings, each starting at its default; 6 WGS decimals keep degrees to
 * one millionth.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

public class CSVExportParameters {
    /** Null means WGS84 in decimal degrees. */
    public ProjectionID preferredProjectionID = null;
    public String lineSeparator = "\n";
    public int eastingNorthingDecimals = 2;
    public int altitudeDecimals = 1;
    public int wgsDecimals = 6;
}
