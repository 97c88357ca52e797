/*
 * Two-valued sort direction for callers that sort either way.
 */
package nl.teltevex.topogps.tools;

public enum Ordering {
    ASCENDING,
    DESCENDING
}
