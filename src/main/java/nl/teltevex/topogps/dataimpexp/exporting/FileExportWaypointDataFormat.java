/*
 * The formats a waypoint export can be written in.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

public enum FileExportWaypointDataFormat {
    GPX,
    CSV,
    KML
}
