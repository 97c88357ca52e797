/*
 * Both fields start null; the copy constructor copies both, so the copy can be changed without
 * touching the source.
 */
package nl.teltevex.topogps.dataimpexp.importing;

/**
 * Title and description the source of an import proposes (file name, download link); the parsers
 * use them where the file has none.
 */
public class SuggestedImportProperties {
    public String title = null;
    public String description = null;

    public SuggestedImportProperties() {
    }

    public SuggestedImportProperties(SuggestedImportProperties copyOf) {
        this.title = copyOf.title;
        this.description = copyOf.description;
    }
}
