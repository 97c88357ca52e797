/*
 * Immutable pair of two values, either of which may be null.
 */
package nl.teltevex.topogps.tools;

public class FPair<A, B> {
    public final A first;
    public final B second;

    public FPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
