/*
 * Single-method callback that acts on a value and returns nothing.
 */
package nl.teltevex.topogps.tools.functional;

public interface Performer<T> {
    void perform(T value);
}
