/*
 * Generic helper that substitutes a fallback for a null value.
 */
package nl.teltevex.topogps.tools;

// Null tools.
public class NT {

    public static <T> T nonNull(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
