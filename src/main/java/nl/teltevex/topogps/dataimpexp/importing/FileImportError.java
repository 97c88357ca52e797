/*
 * Describes one import failure and turns it into a user-facing message. Each failure kind has its
 * own static factory, which fixes the type and fills only the fields that kind uses.
 * getDescription then picks a localized string by type, adding the file name, line number or
 * exception message where the kind supplies one. All fields are private and there are no setters,
 * so an error does not change after its factory returns.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.content.res.Resources;

import be.rdzl.topo.gps.R;

import java.io.IOException;
import java.net.URL;

import nl.teltevex.topogps.tools.NT;

/*
    Different classes can produce an error.
    All errors are encapsulated by this FileImportError class.

 */
public class FileImportError {

                                                        /**
                                                         * Set once by the private constructor, and decides
                                                         * which branch getDescription takes.
                                                         */
                                                        private final FileImportErrorType type;

                                                        // These are only filled if applicable:
                                                        private int parserError_lineNumber      = 0;
                                                        /**
                                                         * Recorded by createParseError together with the
                                                         * line number. The parse message itself is formatted
                                                         * with the line number only.
                                                         */
                                                        private int parserError_columnNumber    = 0;
                                                        /**
                                                         * Stays null for download errors, which keep a URL
                                                         * and an exception instead.
                                                         */
                                                        private String filename                 = null;
                                                        private URL url                         = null;
                                                        /**
                                                         * Set only by createDownloadError, and supplies the
                                                         * text for download failure descriptions.
                                                         */
                                                        private IOException exception;

                                                        public FileImportErrorType getType() {
                                                                                    return type;
                                                        }
                                                        /**
                                                         * Resolves the message against the given resources.
                                                         * EMPTY_ARCHIVE and NO_CONTENTS share the no-data
                                                         * text, and any type without its own branch gets the
                                                         * general unknown-error string.
                                                         */
                                                        public String getDescription(Resources res) {
                                                            switch (type) {
                                                                case READING_FAILURE:
                                                                                    return getReadingFailureDescription(res);
                                                                case DOWNLOAD_FAILURE:
                                                                                    return getDownloadFailureDescription(res);
                                                                case PARSER_ERROR:
                                                                                    return getParserErrorDescription(res);
                                                                case EMPTY_ARCHIVE:
                                                                case NO_CONTENTS:
                                                                                    return getNoContentsDescription(res);
                                                                default:
                                                                                    return res.getString(R.string.general_UnknownError);
                                                            }
                                                        }
                                                        private String getParserErrorDescription(Resources res) {
                                                                                    if ((filename == null) || (!filename.contains(".")) || (filename.length() <= 1)) {
                                                                                        return String.format(res.getString(R.string.importError_parse), parserError_lineNumber);
                                                                                    } else {
                                                                                        return String.format(res.getString(R.string.importError_parse_filename), filename, parserError_lineNumber);
                                                                                    }
                                                        }
                                                        /**
                                                         * Applies the same file-name test as the parse
                                                         * message. Without a usable name, the fixed no-data
                                                         * string is returned unformatted.
                                                         */
                                                        private String getNoContentsDescription(Resources res) {
                                                                                    if ((filename == null) || (!filename.contains(".")) || (filename.length() <= 1)) {
                                                                                        return res.getString(R.string.importError_no_data);
                                                                                    } else {
                                                                                        return String.format(res.getString(R.string.importError_no_data_filename), filename);
                                                                                    }
                                                        }
                                                        /**
                                                         * Applies the same file-name test again, choosing
                                                         * between the plain processing text and the one that
                                                         * includes the file name.
                                                         */
                                                        private String getReadingFailureDescription(Resources res) {
                                                                                    if ((filename == null) || (!filename.contains(".")) || (filename.length() <= 1)) {
                                                                                        return res.getString(R.string.importError_process);
                                                                                    } else {
                                                                                        return String.format(res.getString(R.string.importError_process_filename), filename);
                                                                                    }
                                                        }
                                                        /**
                                                         * Passes the recorded exception's localized message
                                                         * to NT.nonNull, with the unknown-error string as
                                                         * the second argument. With no exception recorded,
                                                         * the unknown-error string is returned directly.
                                                         */
                                                        private String getDownloadFailureDescription(Resources res) {
                                                            if (exception != null) {
                                                                return NT.nonNull(exception.getLocalizedMessage(), res.getString(R.string.general_UnknownError));
                                                            }
                                                                                    return res.getString(R.string.general_UnknownError);
                                                        }

                                                        /**
                                                         * Private, so instances come only from the factories
                                                         * below, and each factory sets the type that matches
                                                         * the fields it fills.
                                                         */
                                                        private FileImportError(FileImportErrorType type) {
                                                                                    this.type = type;
                                                        }
                                                        /**
                                                         * Line and column are stored as given with no range
                                                         * check, so a line number of 0 appears in the
                                                         * message as 0.
                                                         */
                                                        public static FileImportError createParseError(String filename, int lineNumber, int columnNumber) {
                                                                                    FileImportError r = new FileImportError(FileImportErrorType.PARSER_ERROR);
                                                                                    r.filename = filename;
                                                                                    r.parserError_lineNumber = lineNumber;
                                                                                    r.parserError_columnNumber = columnNumber;
                                                                                    return r;
                                                        }
                                                        public static FileImportError createNoContentsError(String filename) {
                                                                                    FileImportError r = new FileImportError(FileImportErrorType.NO_CONTENTS);
                                                                                    r.filename = filename;
                                                                                    return r;
                                                        }
                                                        /**
                                                         * Stores the same field as createNoContentsError and
                                                         * yields the same description; only getType tells
                                                         * the two apart.
                                                         */
                                                        public static FileImportError createEmptyArchiveError(String filename) {
                                                                                    FileImportError r = new FileImportError(FileImportErrorType.EMPTY_ARCHIVE);
                                                                                    r.filename = filename;
                                                                                    return r;
                                                        }
                                                        public static FileImportError createReadingError(String filename) {
                                                                                    FileImportError r = new FileImportError(FileImportErrorType.READING_FAILURE);
                                                                                    r.filename = filename;
                                                                                    return r;
                                                        }
                                                        /**
                                                         * No file name is stored here, so the description
                                                         * for this kind comes from the exception alone.
                                                         */
                                                        public static FileImportError createDownloadError(URL url, IOException e) {
                                                                                    FileImportError r = new FileImportError(FileImportErrorType.DOWNLOAD_FAILURE);
                                                                                    r.url = url;
                                                                                    r.exception = e;
                                                                                    return r;
                                                        }
}
