/*
 * Lists four anchor positions, each named by horizontal then vertical placement.
 */
package nl.teltevex.topogps.plot;

public enum PlotAnchorType
{
    CENTER_TOP,
    RIGHT_CENTER,
    RIGHT_TOP,
    LEFT_TOP
}
