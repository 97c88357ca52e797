package nl.teltevex.topogps.purchase.boughttable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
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
        table.joinTable(other);
        assertEquals(3, table.numberOfSwitchedOnTiles());
        assertEquals(2, other.numberOfSwitchedOnTiles());
        table.setSwitchedOn(0, 0, false);
        assertFalse(table.isSwitchedOn(0, 0));
        assertFalse(table.isSwitchedOn(16, 3));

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
    public void forSaleTilesOfFranceJoinInMortonOrder() {
        BoughtTable table = new BoughtTable(MapID.FR_TOPO, 3);
        ForSaleTableDataFR.joinForSaleTable(table);
        assertEquals(35669, table.numberOfSwitchedOnTiles());
        // block (14, 20) is all on: the tile of level 3 + 4 above it is fully on, its neighbour not
        assertTrue(table.isFullySwitchedOn(14, 20, 7));
        assertTrue(table.hasAccessToTile(14 * 16 + 5, 20 * 16 + 9, 3));
        assertFalse(table.isFullySwitchedOn(0, 0, 7));
    }
}
