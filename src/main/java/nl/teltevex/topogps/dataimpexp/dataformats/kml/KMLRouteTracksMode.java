/*
 * Two data-free constants that choose how tracks are written.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/** How KMLBuilder writes route tracks: as gx:Track (with times) or as plain LineStrings. */
public enum KMLRouteTracksMode {
    TRACKS,
    LINESTRINGS
}
