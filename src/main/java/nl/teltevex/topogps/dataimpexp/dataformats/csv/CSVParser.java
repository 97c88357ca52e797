/*
 * A character-level state machine: process walks each piece of text and keeps its quoting state
 * across calls, so a cell or a row may span pieces, and each completed row goes to the listener.
 * finish flushes the final row and rejects a quote left open. A row always holds at least one
 * cell, because endRow closes the current cell first.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * Splits CSV text (RFC 4180: comma separated, cells in double quotes may hold commas, newlines
 * and doubled quotes) into rows. Text may come in several pieces; finish() ends the last row.
 * Each row goes to the listener with the line number it starts on; blank lines are skipped.
 */
public class CSVParser {

    public interface Listener {
        void processCSV(FList<String> values, int rowNumber) throws Exception;
    }

    private Listener listener = null;
    private FList<String> row = new FList<>();
    private final StringBuilder cell = new StringBuilder();
    private boolean inQuotes = false;
    private boolean afterQuote = false; // a quote seen inside quotes: it ends them or is doubled
    private boolean cellWasQuoted = false;
    private boolean isFirstCharacter = true;
    private int lineNumber = 1;
    /**
     * Set at the start of each row; lineNumber also counts newlines inside quotes, so a row
     * spanning lines reports the line it started on.
     */
    private int rowLineNumber = 1;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void process(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isFirstCharacter) {
                isFirstCharacter = false;
                // A byte order mark is skipped only as the very first character of all input, not
                // at the start of later pieces.
                if (c == '\uFEFF') continue; // byte order mark
            }
            if (afterQuote) {
                afterQuote = false;
                // Inside quotes a doubled quote gives one quote; any other character closes the
                // quotes and is then handled below as unquoted, e.g. "a"b gives the cell ab.
                if (c == '"') {
                    cell.append('"');
                    continue;
                }
                inQuotes = false;
            }
            if (inQuotes) {
                if (c == '"') afterQuote = true;
                else cell.append(c);
                // A quoted newline stays in the cell and advances lineNumber, but not
                // rowLineNumber.
                if (c == '\n') lineNumber++;
            } else if (c == '"') {
                inQuotes = true;
                cellWasQuoted = true;
            } else if (c == ',') {
                endCell();
            } else if (c == '\n') {
                endRow();
                lineNumber++;
                rowLineNumber = lineNumber;
            } else if (c != '\r') {
                cell.append(c);
            }
        }
    }

    public void finish() throws Exception {
        // A pending afterQuote means the last quote closed the cell, so only a truly open quote
        // fails, reporting the line the row started on.
        if (inQuotes && !afterQuote) throw new CSVParserException(rowLineNumber);
        endRow();
    }

    private void endCell() {
        row.add(cell.toString());
        cell.setLength(0);
        cellWasQuoted = false;
    }

    private void endRow() throws Exception {
        // Blank means no cells, no text and no quoted cell, so a line holding just "" is a row
        // with one empty cell; a trailing newline before finish leaves a blank row that is
        // skipped.
        boolean isBlank = row.isEmpty() && cell.length() == 0 && !cellWasQuoted;
        endCell();
        FList<String> values = row;
        row = new FList<>();
        if (!isBlank && listener != null) listener.processCSV(values, rowLineNumber);
    }
}
