/*
 * Checks the table list parts: the adapter that reads ids and enabled state from its rows, the key
 * alignment shared by key rows, and the edit row that filters typing and reports only user edits.
 * show installs an adapter on a fragment list activity and drains the main looper so the list has
 * laid out its child views before they are measured or edited.
 */
package nl.teltevex.topogps.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextPaint;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.functional.FList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

    private FragmentListActivity activity;
    private DisplayProperties dp;

    /**
     * A new activity per test, with display properties taken from it for converting text sizes to
     * pixels.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentListActivity.class).setup().get();
        dp = new DisplayProperties(activity);
    }

    /**
     * Idling the main looper lets the list lay out its rows, so getChildAt returns views with real
     * widths.
     */
    private ListView show(List<TableRow> rows) {
        activity.setListAdapter(new TableAdapter(activity, rows));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getListView();
    }

    @Test
    public void itemIdsAreRowIdsOfTheLiveList() {
        List<TableRow> rows = new ArrayList<>();
        // The adapter is made before any rows are added, so counts and ids must follow later
        // changes to the same list.
        TableAdapter adapter = new TableAdapter(activity, rows);
        rows.add(new TitleRow("a", 7));
        rows.add(new SectionHeaderRow("header"));
        rows.add(new TitleSubTitleRow("b", "c", 42));
        assertEquals(3, adapter.getCount());
        // Item ids are the ids given to the rows, 7 and 42, not positions; the section header sits
        // in between.
        assertEquals(7, adapter.getItemId(0));
        assertEquals(42, adapter.getItemId(2));
        assertTrue(adapter.isEnabled(0));
        // A section header is not clickable, and setAllEnabled(false) turns off the title row as
        // well.
        assertFalse(adapter.isEnabled(1));
        adapter.setAllEnabled(false);
        assertFalse(adapter.isEnabled(0));
    }

    @Test
    public void alignKeyRowsGivesEveryKeyTheSameWidth() {
        FList<TableRow> rows = new FList<>();
        rows.add(new KeyValueRow(dp, "A", "1", 0));
        rows.add(new KeyValueRow(dp, "A much longer key", "2", 0));
        rows.add(new TitleEditRow(dp, "Middle", "", false));
        rows.add(new TitleRow("no key", 0));
        // 10 is extra space added to the widest key.
        KeyValueRow.alignKeyRows(rows, 10);
        ListView list = show(rows);

        TextPaint paint = new TextPaint();
        paint.setTextSize(dp.scaledPointsToPixels(KeyRow.KEY_TEXT_SIZE_SP));
        // The expected width is the text width of the longest key at the key text size, plus 10,
        // rounded up: ceil(width + 10).
        int expected = (int) Math.ceil(paint.measureText("A much longer key") + 10);
        // Only the first three rows have a key view; the plain title row is left out of the
        // alignment.
        for (int i = 0; i < 3; i++) {
            assertEquals(expected, list.getChildAt(i).findViewById(R.id.row_key).getWidth());
        }
    }

    @Test
    public void editRowRefusesRejectedTypingAndReportsOnlyUserEdits() {
        TitleEditRow row = new TitleEditRow(dp, "Lat", "", false);
        // Any text longer than three characters is refused.
        row.inputPredicate = s -> s.length() <= 3;
        List<String> reported = new ArrayList<>();
        List<TableRow> nexts = new ArrayList<>();
        row.setInputChangeListener((r, viewID, text) -> reported.add(viewID == R.id.row_edit ? text.toString() : "?"));
        row.setNextButtonListener(nexts::add);
        FList<TableRow> rows = new FList<>();
        rows.add(row);
        // The listener is set before the row is shown, so it is already attached when the edit
        // view appears.
        EditText edit = show(rows).getChildAt(0).findViewById(R.id.row_edit);

        // Set from code, so the change is not reported.
        row.setInput("12");
        edit.append("3");
        // Typing "4" would make "1234", which the predicate refuses; field and row both keep "123"
        // and nothing extra is reported.
        edit.append("4");
        assertEquals("123", row.getInput());
        assertEquals("123", edit.getText().toString());
        assertEquals(List.of("123"), reported);
        // The IME next action calls the next button listener with the row itself.
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(List.of(row), nexts);
    }
}
