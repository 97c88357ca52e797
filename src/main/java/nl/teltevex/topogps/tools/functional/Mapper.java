/*
 * Single-method conversion from an input value to an output value.
 */
package nl.teltevex.topogps.tools.functional;

public interface Mapper<A, B> {
    B map(A input);
}
