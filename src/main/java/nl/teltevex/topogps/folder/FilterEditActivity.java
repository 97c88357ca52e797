package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.positionsearch.FilterPositionSearchActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.table.TitleEditUnitRow;
import nl.teltevex.topogps.table.TitleSpinnerRow;
import nl.teltevex.topogps.table.TitleSubTitleRow;
import nl.teltevex.topogps.tools.DoubleTools;

/**
 * The filter screen of the route and waypoint lists: the text, the area, the maximal distance in
 * the main length unit, the chosen position and, for route filters, the route type. OK returns the
 * edited filter under FILTER_KEY; a distance that is no positive number keeps the old one.
 */
public class FilterEditActivity extends TableRowActivity implements CancelOkActionBarListener {

    public static final String FILTER_KEY = "filter";
    private static final int POSITION_ROW_ID = 1;
    private static final int POSITION_SEARCH_REQUEST_ID = 1;

    private Filter filter;
    private TitleEditRow textRow;
    private TitleEditUnitRow distanceRow;
    private SystemOfMeasurementFormatter formatter;

    /** The filter must be one of the Parcelable filter parameters. */
    public static void start(Activity activity, Filter filter, int requestCode) {
        Intent intent = new Intent(activity, FilterEditActivity.class).putExtra(FILTER_KEY, (Parcelable) filter);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        filter = source == null ? null : source.getParcelable(FILTER_KEY);
        if (filter == null) {
            finish();
            return;
        }
        formatter = Formatter.createSystemOfMeasureFormatter(app.getPreferences().getSystemOfMeasurement());
        new CancelOkActionBar(this).setup(getSupportActionBar(), this, getString(R.string.general_Cancel), getString(R.string.filterEdit_apply));
        DisplayProperties displayProperties = new DisplayProperties(this);

        textRow = new TitleEditRow(displayProperties, getString(R.string.filterEdit_text), filter.text, false);
        rows.add(textRow);
        if (filter instanceof RouteFilterParameters) {
            RouteFilterParameters routeFilter = (RouteFilterParameters) filter;
            ArrayList<String> types = new ArrayList<>();
            types.add(getString(R.string.filterEdit_anyType));
            types.addAll(Arrays.asList(r.getStringArray(R.array.filter_routeTypes)));
            rows.add(new TitleSpinnerRow(displayProperties, getString(R.string.filterEdit_type), spinnerAdapter(types),
                    routeFilter.type == null ? 0 : routeFilter.type.ordinal() + 1,
                    (position, id) -> routeFilter.type = position == 0 ? null : RouteType.values()[position - 1]));
        }
        rows.add(new TitleSpinnerRow(displayProperties, getString(R.string.filterEdit_area),
                spinnerAdapter(Arrays.asList(r.getStringArray(R.array.filterEdit_areas))), filter.area.ordinal(),
                (position, id) -> filter.area = Filter.Area.values()[position]));
        distanceRow = new TitleEditUnitRow(displayProperties, getString(R.string.filterEdit_maxDistance), formatter.getMainLengthUnit(), false, 0);
        distanceRow.setEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        distanceRow.setInput(DoubleTools.roundToString(formatter.lengthInMainUnit(filter.maxDistanceInKM), 1, Locale.US));
        rows.add(distanceRow);
        // The position used with the area "near a chosen position"; tapping this row opens the
        // position search (FilterPositionSearchActivity).
        String position = filter.positionTitle != null ? filter.positionTitle
                : filter.positionWGS != null ? filter.positionWGS.toString() : getString(R.string.filterEdit_noPosition);
        rows.add(new TitleSubTitleRow(getString(R.string.filterEdit_position), position, POSITION_ROW_ID));
        adapter.notifyDataSetChanged();
    }

    private ArrayAdapter<String> spinnerAdapter(List<String> items) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return spinnerAdapter;
    }

    /** Puts the typed text and distance into the filter. */
    private void readInput() {
        String text = textRow.getInput().trim();
        filter.text = text.isEmpty() ? null : text;
        try {
            double distance = Double.parseDouble(distanceRow.getInput().trim().replace(',', '.'));
            if (distance > 0) filter.maxDistanceInKM = distance / formatter.lengthInMainUnit(1);
        } catch (NumberFormatException e) {
            // keeps the old distance
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        if (id == POSITION_ROW_ID) {
            startActivityForResult(new Intent(this, FilterPositionSearchActivity.class), POSITION_SEARCH_REQUEST_ID);
        }
    }

    /** The chosen area, or a found position as the area's position; the rows are then rebuilt. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != POSITION_SEARCH_REQUEST_ID || resultCode != Activity.RESULT_OK || data == null) return;
        PositionSearchResultItem item = data.getParcelableExtra(PositionSearchTab.POSITION_SEARCH_TAB_RESULT_KEY);
        if (item == null) return;
        switch (item.getType()) {
            case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_EVERYWHERE: filter.area = Filter.Area.EVERYWHERE; break;
            case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION: filter.area = Filter.Area.CURRENT_POSITION; break;
            case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_MAP: filter.area = Filter.Area.CURRENT_MAP; break;
            default:
                if (item.getWaypoint() == null) return;
                filter.area = Filter.Area.POSITION;
                filter.positionWGS = item.getWaypoint().getPositionWGS();
                filter.positionTitle = item.getTitle();
        }
        recreate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (filter == null) return;
        readInput();
        outState.putParcelable(FILTER_KEY, (Parcelable) filter);
    }

    @Override
    public void didPressCancel() {
        finish();
    }

    @Override
    public void didPressOk() {
        readInput();
        setResult(Activity.RESULT_OK, new Intent().putExtra(FILTER_KEY, (Parcelable) filter));
        finish();
    }
}
