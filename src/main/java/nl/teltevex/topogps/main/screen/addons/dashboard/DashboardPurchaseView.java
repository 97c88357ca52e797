package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.mapaddons.TopoButton;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.purchase.store.MapBuyActivity;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The dashboard while tiles are selected for purchase: a hint and the buttons cancel (id 301),
 * offers (the map's buy screen, id 302) and buy the selected tiles (id 300).
 */
@SuppressLint("ViewConstructor")
public class DashboardPurchaseView extends FixedLayout {
    private final FList<TopoButton> buttons = new FList<>();

    public DashboardPurchaseView(Context context, float pixelDensity, int buttonWidth) {
        super(context, true);
        TextView hint = new TextView(context);
        hint.setText(R.string.dashboard_tilesHint);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hint.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(6 * pixelDensity);
        hint.setPadding(padding, 0, padding, 0);
        LayoutParams hintParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
        hintParams.widthOffset = 3 * buttonWidth;
        hint.setLayoutParams(hintParams);
        addView(hint);
        int[] ids = {300, 302, 301};
        int[] titles = {R.string.dashboard_buy, R.string.dashboard_offers, R.string.general_Cancel};
        for (int i = 0; i < ids.length; i++) {
            TopoButton button = new TopoButton(context, pixelDensity, ids[i], context.getString(titles[i]), false);
            button.setLayoutParams(LayoutParams.createAnchorRightBottom(buttonWidth, LayoutParams.MATCH_PARENT, i * buttonWidth, 0));
            buttons.add(button);
            addView(button);
        }
    }

    /** The map's offers nearest to the selection first. */
    public MapBuyActivity.MapBuyActivityOrder getPreferredMapBuyActivityOrder() {
        return MapBuyActivity.MapBuyActivityOrder.NEAREST_FIRST;
    }

    public void setTopoButtonListener(TopoButtonListener listener) {
        for (TopoButton button : buttons) button.setTopoButtonListener(listener);
    }
}
