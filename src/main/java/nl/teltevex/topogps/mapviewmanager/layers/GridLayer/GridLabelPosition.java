/*
 * Grid.labelPosition returns one of these, and GridLayer2 picks its label loop from it.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

/** LINE: labels along the grid lines; CENTER: one label in each cell's centre. */
public enum GridLabelPosition {
    LINE,
    CENTER
}
