/*
 * Single-method test interface whose and() stops as soon as the first test fails.
 */
package nl.teltevex.topogps.tools.functional;

public interface Predicate<T> {
    boolean test(T value);

    default Predicate<T> and(Predicate<T> other) {
        return value -> test(value) && other.test(value);
    }
}
