/*
 * Key for a tile position in hash-based collections; equals and hashCode both use only the two
 * coordinates.
 */
package nl.teltevex.topogps.paths;

/** Column and row of a tile at one zoom level; equal when both are equal. */
public class ColRowPair {
    public final int col;
    public final int row;

    public ColRowPair(int col, int row) {
        this.col = col;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColRowPair)) {
            return false;
        }
        ColRowPair other = (ColRowPair) o;
        return other.col == col && other.row == row;
    }

    @Override
    public int hashCode() {
        // Different pairs can share a hash, e.g. (0, 31) and (1, 0) both give 31; equals still
        // tells them apart.
        return 31 * col + row;
    }
}
