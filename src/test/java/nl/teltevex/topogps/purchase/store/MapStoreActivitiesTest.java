package nl.teltevex.topogps.purchase.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.table.FragmentListActivity;
import nl.teltevex.topogps.table.TableRowActivity;

@RunWith(RobolectricTestRunner.class)
public class MapStoreActivitiesTest {

    private final TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
    private final FragmentListActivity host = Robolectric.buildActivity(FragmentListActivity.class).setup().get();

    @After
    public void clearStore() {
        BillingClient.clearPurchasesForTest();
    }

    private <T extends TableRowActivity> T open(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row texts of the screen, "title|subtitle" per row. */
    private static String texts(TableRowActivity activity) {
        ListView list = activity.getListView();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.row_title);
            TextView subtitle = list.getAdapter().getView(i, null, list).findViewById(R.id.row_subtitle);
            texts.append(title.getText()).append('|').append(subtitle == null ? "" : subtitle.getText()).append('\n');
        }
        return texts.toString();
    }

    @Test
    public void mapSelectorMarksAccessAndOpensOwnedMapsOrTheirOffers() {
        MapSelectorActivity.start(host, null, new DBPoint(46.8, 8.2)); // Switzerland
        MapSelectorActivity selector = open(MapSelectorActivity.class);
        String texts = texts(selector);
        assertTrue(texts, texts.startsWith("Maps at this location|\n"));
        assertTrue(texts, texts.indexOf("Switzerland|Not owned") < texts.indexOf("Other maps"));
        assertTrue(texts, texts.indexOf("France|Available") < texts.indexOf("Other maps"));

        selector.onListItemClick(null, null, 0, MapID.CH_TOPO.ordinal() + 1);
        MapBuyActivity buy = Robolectric.buildActivity(MapBuyActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        assertTrue(texts(buy), texts(buy).contains("Switzerland|Price not available"));

        selector.onListItemClick(null, null, 0, MapID.FR_TOPO.ordinal() + 1);
        assertTrue(selector.isFinishing());
        assertEquals(MapID.FR_TOPO, app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
    }

    @Test
    public void purchaseFlowEndsUnpaidAndAReportedPurchaseOpensTheMap() throws Exception {
        MapBuyActivity.startWithRouteLIDs(host, MapID.CH_TOPO, new nl.teltevex.topogps.tools.functional.FList<>());
        MapBuyActivity buy = open(MapBuyActivity.class);
        buy.getListView().getAdapter().getView(1, null, buy.getListView()).findViewById(R.id.row_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getMapAccess().hasAccess(MapID.CH_TOPO));
        assertFalse(buy.isFinishing());

        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP,
                new Purchase("{\"productId\":\"ch_topo\",\"purchaseToken\":\"t\"}", ""));
        app.getPurchaseManager().getPurchasesRetriever().retrieve();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(buy.isFinishing());
        assertEquals(MapID.CH_TOPO, app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
    }

    @Test
    public void regionOffersComeNearestFirstOrByName() {
        app.getMapViewManager().getBaseLayerManager().changeMap(MapID.DE_TOPO);
        app.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(new DBPoint(48.1, 11.6), false); // Munich
        MapBuyActivity.start(host, MapID.DE_TOPO, app.getMapViewManager());
        assertTrue(texts(open(MapBuyActivity.class)).startsWith("Germany|\nBavaria|"));
        MapBuyActivity.start(host, MapID.DE_TOPO, MapBuyActivity.MapBuyActivityOrder.BY_NAME);
        assertTrue(texts(open(MapBuyActivity.class)).matches("(?s)Germany\\|\nBavaria\\|[^\n]*\nLower Saxony\\|.*"));
    }
}
