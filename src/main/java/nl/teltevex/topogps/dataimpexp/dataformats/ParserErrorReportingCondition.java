/*
 * Enum holding the two conditions, ALWAYS and ONLY_IF_CORRECT_FILE_TYPE, for reporting parser
 * errors.
 */
package nl.teltevex.topogps.dataimpexp.dataformats;

public enum ParserErrorReportingCondition {
    ALWAYS,
    ONLY_IF_CORRECT_FILE_TYPE
}
