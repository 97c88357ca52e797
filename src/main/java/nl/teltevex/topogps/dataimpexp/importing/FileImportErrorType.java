/*
 * The kinds of failure an import can report.
 */
package nl.teltevex.topogps.dataimpexp.importing;

public enum FileImportErrorType {
    READING_FAILURE,
    DOWNLOAD_FAILURE,
    PARSER_ERROR,
    EMPTY_ARCHIVE,
    NO_CONTENTS
}
