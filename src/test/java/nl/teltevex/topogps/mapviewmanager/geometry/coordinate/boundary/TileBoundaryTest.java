/*
 * Checks TileBoundary's count of tiles inside a column-row rectangle at a level. One case reads
 * the boundary from a file written into a temporary folder. The other points at a file that does
 * not exist and falls back to the map's area box.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class TileBoundaryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void countsTheTilesOfAMapInsideARect() throws Exception {
        // An L of 12 level-0 tiles, clockwise with rows down: the 4 x 2 top and a 2 x 2 foot.
        File file = folder.newFile("boundary.txt");
        // After the leading 0, the corners (0,0) (4,0) (4,2) (2,2) (2,4) (0,4) trace the L.
        Files.write(file.toPath(), "0 0 0 4 0 4 2 2 2 2 4 0 4\n".getBytes());
        TileBoundary lShape = new TileBoundary(file, MapID.BE_TOPO);
        assertEquals(12, lShape.totalNumberOfTilesInColRowRectAtLevel(new DBRect(0, 0, 4, 4), 0));
        // The 2 × 2 rect covers cells (1,1), (2,1) and (1,2) of the L. Cell (2,2) lies in the
        // notch, so 3 are counted.
        assertEquals(3, lShape.totalNumberOfTilesInColRowRectAtLevel(new DBRect(1, 1, 3, 3), 0));

        // Without boundary data the map's area box bounds it: Belgium spans 3 x 2 tiles at the
        // top level (zoom 7), the whole frame of the map there.
        TileBoundary belgium = new TileBoundary(new File(folder.getRoot(), "missing.txt"), MapID.BE_TOPO);
        // The rect spans 3 × 512 by 2 × 512 units at level 9, and the count of 6 equals 3 × 2.
        assertEquals(6, belgium.totalNumberOfTilesInColRowRectAtLevel(new DBRect(0, 0, 3 * 512, 2 * 512), 9));
    }
}
