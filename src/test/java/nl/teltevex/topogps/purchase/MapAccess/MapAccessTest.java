/*
 * Checks which maps a fresh install may open, that the map view falls back to an allowed map, and
 * that granted access and saved bought tables survive a reload. A reload is a new MapAccess built
 * over a new MapAccessPreferences for the same app. Whatever it reports must therefore come from
 * stored state, not from the first instance.
 */
package nl.teltevex.topogps.purchase.MapAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.MapViewState;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;

@RunWith(RobolectricTestRunner.class)
public class MapAccessTest {

    @Test
    public void freshInstallOpensTheDefaultTileBuyAndRegionBuyMapsOnly() {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        MapAccess access = app.getMapAccess();
        assertTrue(access.hasAccess(MapID.BE_TOPO) && access.hasAccess(MapID.FR_TOPO) && access.hasAccess(MapID.DE_TOPO));
        assertFalse(access.hasAccess(MapID.CH_TOPO));
        assertFalse(access.hasAccess(MapID.NL_TOPO));
        // the map view opens only maps the access allows
        MapViewManager mapViewManager = app.getMapViewManager();
        // CH_TOPO has no access, so asking for it leaves the base layer on BE_TOPO. FR_TOPO has
        // access, so it is opened.
        mapViewManager.setState(new MapViewState(MapID.CH_TOPO, null, 0, null), MapViewState.MapCenterPreference.LAST_KNOWN_MAP_CENTER);
        assertEquals(MapID.BE_TOPO, mapViewManager.getBaseLayerManager().getBaseLayerMapID());
        mapViewManager.setState(new MapViewState(MapID.FR_TOPO, null, 0, null), MapViewState.MapCenterPreference.LAST_KNOWN_MAP_CENTER);
        assertEquals(MapID.FR_TOPO, mapViewManager.getBaseLayerManager().getBaseLayerMapID());
    }

    @Test
    public void grantsAndBoughtTablesAreKept() throws Exception {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        app.getMapAccess().grantAccess(MapID.NL_TOPO);
        // This MapAccess is built anew from preferences, so the NL_TOPO grant must have been
        // stored; the same grant also opens NL_AERIAL.
        MapAccess reloaded = new MapAccess(app, new MapAccessPreferences(app));
        assertTrue(reloaded.hasAccess(MapID.NL_TOPO) && reloaded.hasAccess(MapID.NL_AERIAL));

        BoughtTable swiss = new BoughtTable(MapID.CH_TOPO, 3);
        reloaded.getTileAccessManager().saveBoughtTable(swiss, 1);
        // A bought table with no tile switched on gives no access, even once it is saved under
        // index 1.
        assertFalse(new MapAccess(app, new MapAccessPreferences(app)).hasAccess(MapID.CH_TOPO));
        swiss.setSwitchedOn(5, 5, true);
        // Saving again under the same index replaces the empty table, and one switched-on tile is
        // enough for access.
        reloaded.getTileAccessManager().saveBoughtTable(swiss, 1);
        assertTrue(new MapAccess(app, new MapAccessPreferences(app)).hasAccess(MapID.CH_TOPO));
    }
}
