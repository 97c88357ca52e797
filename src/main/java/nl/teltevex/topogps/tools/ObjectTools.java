/*
 * Null-safe equality that otherwise relies on the first argument's equals.
 */
package nl.teltevex.topogps.tools;

public class ObjectTools {

    // Null-safe equality: two nulls are equal.
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
