package nl.teltevex.topogps.main.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.main.screenshotmaker.AppScreenshotType;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.DisplayProperties;

/** A few pages on the app's main functions (one per AppScreenshotType), for the given map; Next turns the page. */
public class TourActivity extends AppCompatActivity {
    static final String KEY_MAP_ID = "tourMapID";
    private static final String KEY_PAGE = "tourPage";
    private static final AppScreenshotType[] PAGES = AppScreenshotType.values();

    private int page = 0;
    private TextView titleView;
    private TextView textView;
    private TextView countView;
    private Button nextButton;

    public static void startFromActivity(Activity activity, MapID mapID) {
        activity.startActivity(new Intent(activity, TourActivity.class).putExtra(KEY_MAP_ID, mapID.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mapID = getIntent().getStringExtra(KEY_MAP_ID);
        if (getSupportActionBar() != null && mapID != null) {
            getSupportActionBar().setSubtitle(MapSelector.getMapWithID(MapID.valueOf(mapID)).getTitle(getResources()));
        }
        int padding = new DisplayProperties(this).pointsToPixels(24);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = addText(layout, 22);
        textView = addText(layout, 16);
        countView = addText(layout, 13);
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            if (page + 1 < PAGES.length) showPage(page + 1); else finish();
        });
        layout.addView(nextButton);
        setContentView(layout);
        showPage(savedInstanceState != null ? savedInstanceState.getInt(KEY_PAGE) : 0);
    }

    private TextView addText(LinearLayout layout, float textSizeSP) {
        TextView view = new TextView(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSP);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, 0, 0, new DisplayProperties(this).pointsToPixels(16));
        layout.addView(view);
        return view;
    }

    private void showPage(int page) {
        this.page = page;
        titleView.setText(PAGES[page].titleResourceID);
        textView.setText(PAGES[page].textResourceID);
        countView.setText(getString(R.string.tour_pageCount, page + 1, PAGES.length));
        nextButton.setText(page + 1 < PAGES.length ? R.string.tour_next : R.string.tour_done);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, page);
    }
}
