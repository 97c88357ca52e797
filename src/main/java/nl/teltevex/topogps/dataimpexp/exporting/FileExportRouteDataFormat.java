/*
 * The formats a route export can be written in.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

public enum FileExportRouteDataFormat {
    GPX,
    KML
}
