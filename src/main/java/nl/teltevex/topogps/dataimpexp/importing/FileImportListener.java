/*
 * Map items arrive as FList batches; the errors come together as one list of FileImportError.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.tools.functional.FList;

/** Told what an import saved, batch by batch, and at the end its errors. */
public interface FileImportListener {
    void didImportMapItems(FList<MapItem> mapItems);

    void didFinishImporting(FList<FileImportError> errors);
}
