/*
 * Reports an unreadable CSV row, keeping its starting line number both in the message and in a
 * field that getLineNumber returns.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

/**
 * A CSV row that cannot be read; the line number is the one the row starts on.
 */
public class CSVParserException extends Exception {
    private final int lineNumber;

    public CSVParserException(int lineNumber) {
        super("CSV error on line " + lineNumber);
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
