/*
 * Tests the table of bought tiles for one map and base level: joining, counting, switching,
 * saving, loading and resetting. It also checks that the French for-sale data switches on exactly
 * the land tiles of its map grid. Tiles are addressed by column and row at the table's base level;
 * the second test derives these from projected map coordinates.
 */
package nl.teltevex.topogps.purchase.boughttable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.purchase.ForSaleTableData.ForSaleTableDataFR;

public class BoughtTableTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void joinsCountsResetsAndPersists() throws Exception {
        BoughtTable table = new BoughtTable(MapID.FR_TOPO, 3);
        table.setSwitchedOn(0, 0, true);
        table.setSwitchedOn(17, 3, true);
        BoughtTable other = new BoughtTable(MapID.FR_TOPO, 3);
        other.setSwitchedOn(17, 3, true);
        other.setSwitchedOn(100, 200, true);
        // Joining adds into table only. Its (0,0) and (17,3) plus other's (17,3) and (100,200)
        // give three tiles, with the shared tile counted once, while other keeps its two.
        table.joinTable(other);
        assertEquals(3, table.numberOfSwitchedOnTiles());
        assertEquals(2, other.numberOfSwitchedOnTiles());
        table.setSwitchedOn(0, 0, false);
        assertFalse(table.isSwitchedOn(0, 0));
        // Tile (16,3) was never set: switching (17,3) on leaves its neighbour off.
        assertFalse(table.isSwitchedOn(16, 3));

        // The "sub" folder does not exist yet, so the save must create it for the load to succeed.
        File file = new File(folder.getRoot(), "sub/table");
        table.save(file);
        BoughtTable loaded = BoughtTable.load(file);
        assertEquals(MapID.FR_TOPO, loaded.getMapID());
        assertEquals(3, loaded.getBaseLevel());
        assertEquals(2, loaded.numberOfSwitchedOnTiles());
        assertTrue(loaded.isSwitchedOn(100, 200) && loaded.isSwitchedOn(17, 3));
        loaded.resetTable();
        assertEquals(0, loaded.numberOfSwitchedOnTiles());
    }

    @Test
    public void franceIsForSaleOnItsMapsGridOnLandOnly() {
        BoughtTable table = new BoughtTable(MapID.FR_TOPO, 3);
        ForSaleTableDataFR.joinForSaleTable(table);
        // This is the number of tiles the for-sale data switches on in a fresh table.
        assertEquals(35669, table.numberOfSwitchedOnTiles());
        Coordinate coordinate = new Coordinate();
        coordinate.setProjectionParameters(MapSelector.getMapWithID(MapID.FR_TOPO).getProjectionParameters());
        // 256 shifted left by 3 is 2048, so a projected x of 5000 falls in column floor(5000 /
        // 2048) = 2.
        double size = 256 << 3; // a tile of base level 3
        double[][] land = {{48.8566, 2.3522}, {45.764, 4.8357}, {48.5734, 7.7521}}; // Paris, Lyon, Strasbourg
        double[][] sea = {{43.15, 5.35}, {45.5, -2.5}}; // off Marseille, the Bay of Biscay
        for (double[][] points : new double[][][]{land, sea}) {
            for (double[] point : points) {
                DBPoint xy = coordinate.xyFromWGS(new DBPoint(point[0], point[1]));
                // Each point is projected to map x and y and divided by the tile size. Land points
                // must be switched on and sea points off, and the failure message names the point.
                assertEquals(point[0] + " " + point[1], points == land, table.isSwitchedOn((int) Math.floor(xy.x / size), (int) Math.floor(xy.y / size)));
            }
        }
    }
}
