/*
 * Two-valued choice passed where an object is handed over.
 */
package nl.teltevex.topogps.tools;

// REFERENCE keeps the given object itself; COPY takes a copy of it.
public enum CopyMode {
    REFERENCE,
    COPY
}
