/*
 * Tests merging and splitting in ScaleTableView by building a table on a plain activity, selecting
 * cells with simulated taps at their centres, and finding cells again in getTableList by row and
 * column. The first test chains row, column and block merges with a split after a width change, so
 * each step depends on the layout the previous one left. The last test turns the table into JSON
 * with Gson, rebuilds a table from that list and copies of its sizes, and checks the rebuilt one
 * can still grow and split.
 */
package ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.handset.GPLabelPro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import model.ScaleViewBean;
import ui.AppRun;
import utils.GsonHolder;

@RunWith(RobolectricTestRunner.class)
public class ScaleTableViewTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own activity for context,
     * resources and toast strings.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** App's start-up worker, which clears unused table files, has ended before the test. */
    @Before
    public void appStarted() {
        AppRun.app();
    }

    @Test
    public void mergeJoinsRowsColumnsAndBlocksAndSplitGivesTheCellsBack() {
        // A new table has 9 entries, a 3 by 3 grid, which the counts below start from.
        ScaleTableView table = table(null, null, null, true);
        table.setCellText(1, 0, "A");
        table.setCellText(1, 1, "B");
        select(table, 6, new int[]{1, 0}, new int[]{1, 1});
        table.mergeSelectedCells();
        // The merged pair becomes one entry at (1,0) holding the joined text AB and both cells in
        // mergeList; its endX reaches the start of (1,2).
        ScaleViewBean row = cell(table, 1, 0);
        assertEquals("AB", row.content);
        assertEquals(2, row.mergeList.size());
        assertEquals(cell(table, 1, 2).startX, row.endX);

        // Only the two ends are tapped, yet the merge takes all three rows of column 2.
        select(table, 6, new int[]{0, 2}, new int[]{2, 2});
        table.mergeSelectedCells();
        assertEquals("a column merge takes the rows between", 3, cell(table, 0, 2).mergeList.size());
        // 9 entries less one for the row merge and two for the column merge leaves 6, so only the
        // first cell of a merge keeps an entry.
        assertEquals(6, table.getTableList().size());

        // Column 0 is resized after the merge, so the split below has to use the current width,
        // not the one in force when merging.
        table.adjustColWidth(0, 20);
        select(table, 5, new int[]{1, 0});
        table.unmergeCells();
        // Splitting the two-cell merge gives one entry back: 6 + 1 = 7.
        assertEquals(7, table.getTableList().size());
        assertFalse(cell(table, 1, 0).isMerge);
        assertEquals("split cells take the sizes of now", table.getColWidth(0), cell(table, 1, 0).endX);
        assertEquals(cell(table, 1, 0).endX, cell(table, 1, 1).startX);

        // (0,0) and (1,1) are opposite corners; the merge fills in the block between them.
        select(table, 6, new int[]{0, 0}, new int[]{1, 1});
        table.mergeSelectedCells();
        assertEquals("a block merge takes the four cells", 4, cell(table, 0, 0).mergeList.size());
    }

    @Test
    public void mergeNeedsMultipleModeAndTwoCells() {
        ScaleTableView table = table(null, null, null, true);
        // Single mode is refused with the toast; in multiple mode a lone selected cell merges
        // nothing and all 9 entries stay.
        select(table, 5, new int[]{0, 0});
        table.mergeSelectedCells();
        assertEquals(activity.getString(R.string.str_please_select_multiple_and_choice_some_table),
                ShadowToast.getTextOfLatestToast());
        select(table, 6, new int[]{0, 0});
        table.mergeSelectedCells();
        assertEquals(9, table.getTableList().size());
    }

    @Test
    public void aRestoredTableStillGrowsAndSplitsItsMergedCell() {
        ScaleTableView table = table(null, null, null, true);
        // From 3 by 3 this gives 4 columns and 2 rows, 8 cells; the merge then joins columns 1 to
        // 3 of row 0.
        table.changeColCount(1);
        table.changeRowCount(-1);
        select(table, 6, new int[]{0, 1}, new int[]{0, 3});
        table.mergeSelectedCells();
        // The JSON round trip gives new ScaleViewBean objects, so the rebuilt table sees only what
        // Gson saved.
        String json = GsonHolder.getGson().toJson(table.getTableList());

        List<ScaleViewBean> cells = GsonHolder.getGson().fromJson(json, new TypeToken<List<ScaleViewBean>>() {
        }.getType());
        // Width and height lists are copied so the two tables do not share them; isNew is false,
        // as for a table built from saved cells.
        ScaleTableView restored = table(cells, new ArrayList<>(table.getColWidthList()),
                new ArrayList<>(table.getRowHeightList()), false);
        assertTrue(restored.changeRowCount(1));
        assertEquals(3, restored.getTableRow());
        select(restored, 5, new int[]{0, 1});
        restored.unmergeCells();
        // Once the merge is split, 3 rows by 4 columns give 12 entries.
        assertEquals(12, restored.getTableList().size());
    }

    /**
     * Builds a table on a fresh AbsoluteLayout with its own scroll views, sets an empty listener
     * and adds it to the canvas before it is used.
     */
    private ScaleTableView table(List<ScaleViewBean> cells, List<Integer> cols, List<Integer> rows, boolean isNew) {
        AbsoluteLayout canvas = new AbsoluteLayout(activity);
        ScaleTableView table = new ScaleTableView(activity, null, canvas, new ScrollView(activity),
                new HorizontalScrollView(activity), 480, 600, cells, cols, rows, 10, 5, 0, 0, true, isNew);
        table.setOnListener(new ScaleTableView.OnTableListener() {
            @Override
            public void onTableDoubleClick() {
            }

            @Override
            public void onCellSelected(int row, int col) {
            }
        });
        canvas.addView(table);
        return table;
    }

    /** Sets the selection mode (5 single, 6 multiple), then taps each cell {row, col} once. */
    private static void select(ScaleTableView table, int mode, int[]... cells) {
        table.setCurrentSelectMode(mode);
        for (int[] at : cells) {
            ScaleViewBean bean = cell(table, at[0], at[1]);
            // Taps at the centre of the cell's raw bounds, so the hit lands inside the cell
            // whatever its size.
            float x = (bean.rawStartX + bean.rawEndX) / 2f;
            float y = (bean.rawStartY + bean.rawEndY) / 2f;
            long t = SystemClock.uptimeMillis();
            // lastClickTime is reset before each tap, so the short gap between the test's taps
            // never counts from an earlier tap.
            table.lastClickTime = 0;
            table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            table.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /**
     * Matches on row and col; a cell swallowed by a merge has no entry and ends in the
     * AssertionError.
     */
    private static ScaleViewBean cell(ScaleTableView table, int row, int col) {
        for (ScaleViewBean bean : table.getTableList()) {
            if (bean.row == row && bean.col == col) {
                return bean;
            }
        }
        throw new AssertionError("no cell " + row + "," + col);
    }
}
