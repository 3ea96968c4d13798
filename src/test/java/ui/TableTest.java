/*
 * Exercises ScaleTableView inside the editor: adding a table, editing it through its panels,
 * saving it as a template and reopening it, and the limits of the size panel. Touches are
 * synthesized at the centre of each cell's on-screen area. lastClickTime is set directly, so that
 * a touch counts as a single tap or as the second half of a double tap whatever the real clock
 * says. cells turns every cell into one comparable string, so a whole table can be checked with a
 * single equals. TableExcelTest reuses doubleTap and idle.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.ScaleViewBean;
import model.UnitEntity;
import ui.view.ScaleTableView;
import utils.FilePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableTest {

    @Test
    public void tableResizedMergedAndTypedIntoComesBackFromItsTemplate() throws Exception {
        ActivityController<MainActivity> controller = AppRun.editorController();
        MainActivity editor = controller.get();
        ViewGroup canvas = editor.findViewById(R.id.layout);

        editor.findViewById(R.id.tableView).performClick();
        // Advancing the looper 300 ms lets posted and delayed work for the new table run before
        // the table is read.
        idle(300);
        ScaleTableView table = (ScaleTableView) canvas.getChildAt(0);
        UnitEntity unit = MainActivity.printerParameter.getUnit().get(0);
        assertEquals("TABLE", table.getTag());
        assertEquals("TABLE", unit.getName());
        // The file name must be hs- followed by digits and .bin; which digits isn't pinned down.
        assertTrue(table.getFileName(), table.getFileName().matches("hs-\\d+\\.bin"));
        // A new table starts at 3 rows by 3 columns.
        assertEquals(3, table.getTableRow());
        assertEquals(3, table.getTableCol());

        doubleTap(table, 0, 0);
        assertEquals("a double tap opens the table panels", View.VISIBLE,
                editor.findViewById(R.id.tableControlGroup).getVisibility());
        // The column add button grows the table from 3x3 to 3x4 and leaves the rows alone.
        editor.findViewById(R.id.colNumberAdd).performClick();
        assertEquals(3, table.getTableRow());
        assertEquals(4, table.getTableCol());

        // In multiple choice mode each tap adds a cell to the selection, and merging 1,0 with 1,1
        // folds two of the 12 cells into one, leaving 11 entries.
        editor.findViewById(R.id.multipleChoice).performClick();
        tap(table, 1, 0);
        tap(table, 1, 1);
        editor.findViewById(R.id.merge).performClick();
        assertEquals(11, table.getTableList().size());

        // Single choice mode makes each tap select exactly one cell for the text panel.
        editor.findViewById(R.id.singleChoice).performClick();
        tap(table, 0, 0);
        editor.findViewById(R.id.tableText).performClick();
        type(editor, "Name");
        tap(table, 1, 0);
        type(editor, "Apple");
        ((RadioButton) editor.findViewById(R.id.fontCenter)).setChecked(true);
        editor.findViewById(R.id.fontBoldStyle).performClick();
        // The lists are copied so they keep their values even if the table's own lists change
        // later.
        List<String> before = cells(table);
        List<Integer> colWidths = new ArrayList<>(table.getColWidthList());
        List<Integer> rowHeights = new ArrayList<>(table.getRowHeightList());
        // Entry 4 is cell 1,0, because row 0 fills entries 0 to 3 and 1,1 now lives inside the
        // merge; the trailing 0- checks only where startX begins.
        assertTrue(before.toString(), before.get(4).startsWith("1,0 Apple align9 bold merged[1,0 1,1] 0-"));

        // Saving writes the table to its own file in FilePaths.tableDir, under the name held in
        // the unit's tableFileName.
        LocalTemplatesTest.save(editor, "table-1");
        String file = MainActivity.printerParameter.getUnit().get(0).getTableFileName();
        assertTrue(new File(FilePaths.tableDir, file).exists());

        // After the reset and reopen, the single restored table must match the saved snapshot in
        // size, column widths, row heights and every cell.
        LocalTemplatesTest.resetAndOpen(controller, "table-1");

        assertEquals(1, canvas.getChildCount());
        CanvasEditTest.assertPaired(editor);
        ScaleTableView restored = (ScaleTableView) canvas.getChildAt(0);
        assertEquals(3, restored.getTableRow());
        assertEquals(4, restored.getTableCol());
        assertEquals(colWidths, restored.getColWidthList());
        assertEquals(rowHeights, restored.getRowHeightList());
        assertEquals(before, cells(restored));
        AppRun.screenshot(editor, "table-restored");
    }

    @Test
    public void theSizePanelStopsAtItsLimitsAndShowsWhatTheTableHas() throws Exception {
        MainActivity editor = AppRun.editor();
        editor.findViewById(R.id.tableView).performClick();
        idle(300);
        ScaleTableView table = (ScaleTableView) ((ViewGroup) editor.findViewById(R.id.layout)).getChildAt(0);
        doubleTap(table, 0, 0);
        // Eleven presses go past the maximum, so the width stops at 20 and the limit toast shows.
        for (int i = 0; i < 11; i++) {
            editor.findViewById(R.id.lineWidthAdd).performClick();
        }
        assertEquals(editor.getString(R.string.str_is_limit_line_width), ShadowToast.getTextOfLatestToast());
        assertEquals("20", ((TextView) editor.findViewById(R.id.lineWidth)).getText().toString());
        assertEquals(20, table.getLineWidth());

        editor.findViewById(R.id.multipleChoice).performClick();
        tap(table, 2, 0);
        tap(table, 2, 1);
        editor.findViewById(R.id.merge).performClick();
        // Row 2 holds the merged cell, so removing the last row is refused and the count stays at
        // 3.
        editor.findViewById(R.id.rowNumberDelete).performClick();
        assertEquals("a merged cell in the last row keeps it", 3, table.getTableRow());
        assertEquals("3", ((TextView) editor.findViewById(R.id.rowNumber)).getText().toString());
        // Three column deletes starting from 3 columns stop at 2, because column 1 is part of the
        // merge.
        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.colNumberDelete).performClick();
        }
        assertEquals("nor the last column", 2, table.getTableCol());
        assertEquals("2", ((TextView) editor.findViewById(R.id.colNumber)).getText().toString());
    }

    /** Each cell as "row,col content alignN [bold] [merged[...]] x0-x1 y0-y1". */
    static List<String> cells(ScaleTableView table) {
        List<String> cells = new ArrayList<>();
        for (ScaleViewBean bean : table.getTableList()) {
            StringBuilder merged = new StringBuilder();
            // mergeList is read only for merged cells and only when it isn't null, and its parts
            // are written space-separated as row,col.
            if (bean.isMerge && bean.mergeList != null) {
                for (ScaleViewBean part : bean.mergeList) {
                    merged.append(merged.length() == 0 ? "" : " ").append(part.row).append(',').append(part.col);
                }
            }
            // For example, bold centred cell 1,0 merged with 1,1 gives "1,0 Apple align9 bold
            // merged[1,0 1,1]" followed by its x and y ranges.
            cells.add(bean.row + "," + bean.col + " " + bean.content + " align" + bean.align
                    + (bean.isBold ? " bold" : "") + (merged.length() > 0 ? " merged[" + merged + "]" : "")
                    + (" " + bean.startX + "-" + bean.endX + " " + bean.startY + "-" + bean.endY));
        }
        return cells;
    }

    /** A finger on the middle of cell row, col, where the table shows it on the screen: a single tap. */
    static void tap(ScaleTableView table, int row, int col) {
        // Zeroing lastClickTime puts the previous click far in the past, so this touch can't count
        // as the second half of a double tap.
        table.lastClickTime = 0;
        touch(table, row, col);
    }

    /** Two taps on cell row, col; the second follows at once, as the table's 200 ms rule asks. */
    static void doubleTap(ScaleTableView table, int row, int col) {
        tap(table, row, col);
        // Setting lastClickTime to now places the second touch inside the table's double-tap
        // window.
        table.lastClickTime = System.currentTimeMillis();
        touch(table, row, col);
    }

    private static void touch(ScaleTableView table, int row, int col) {
        for (ScaleViewBean bean : table.getTableList()) {
            if (bean.row == row && bean.col == col) {
                // The raw coordinates give the cell's on-screen position, and its centre keeps
                // away from the borders it shares with neighbouring cells.
                float x = (bean.rawStartX + bean.rawEndX) / 2f;
                float y = (bean.rawStartY + bean.rawEndY) / 2f;
                long t = SystemClock.uptimeMillis();
                // A down and an up at the same point 20 ms apart form a tap, and idle(50) lets the
                // table handle it.
                table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                table.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
                idle(50);
                return;
            }
        }
        // Reached only when no cell has this row and column, such as a cell folded into a merge.
        throw new AssertionError("no cell " + row + "," + col);
    }

    /** The text panel's content field → dialog_table_text, answered with text. */
    static void type(MainActivity editor, String text) {
        // The content field opens the text dialog, and its editEnter button, not an AlertDialog
        // positive button, commits the text to the selected cell.
        editor.findViewById(R.id.fontContent).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editContent)).setText(text);
        dialog.findViewById(R.id.editEnter).performClick();
        idle(50);
    }

    static void idle(long ms) {
        // Runs main-looper tasks while advancing the clock by ms, so delayed posts due within that
        // time also fire.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
