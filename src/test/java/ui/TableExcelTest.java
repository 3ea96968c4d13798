/*
 * Binds one table cell to a column of a generated .xls file, then checks how printing and
 * resetting move that cell through the rows. The flow runs through the picker intent, then
 * Excel2003Activity for choosing the column. Each activity result is fed back with receiveResult,
 * because Robolectric doesn't deliver results on its own. The order matters: a double tap must
 * select the cell before the Excel panel's buttons can act on it, and the print and reset checks
 * rely on the binding made before them.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import model.ScaleViewBean;
import ui.view.ScaleTableView;
import utils.ExcelFiles;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableExcelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aCellBoundToAColumnPrintsOneRowPerCopyAndResetGoesBackToRowOne() throws Exception {
        // Writes ExcelDataTest.GOODS to goods.xls; the assertions below expect A001 in row one and
        // A003 after three prints.
        File xls = ExcelFiles.xls(folder.newFile("goods.xls"), ExcelDataTest.GOODS);
        MainActivity editor = PrintTest.startWithPairedPrinter();
        PrintTest.connect(editor);
        editor.findViewById(R.id.tableView).performClick();
        TableTest.idle(300);
        ScaleTableView table = (ScaleTableView) ((ViewGroup) editor.findViewById(R.id.layout)).getChildAt(0);
        // Double tapping cell 0,1 selects it and opens the table panels, so the Excel buttons
        // below act on this cell.
        TableTest.doubleTap(table, 0, 1);
        editor.findViewById(R.id.tableExcel).performClick();
        TextView state = editor.findViewById(R.id.excelState);

        editor.findViewById(R.id.table_excel).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Cancelling the picker with no data must leave the cell unbound and keep the not-bound
        // state text.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse("a cancelled pick leaves the cell unbound", cell(table, 0, 1).isExcel);
        assertEquals(editor.getString(R.string.str_is_not_binder_excel), state.getText().toString());

        editor.findViewById(R.id.table_excel).performClick();
        pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Picking a file leads straight to Excel2003Activity for the sheet and column choice.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xls)));
        Intent sheet = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Excel2003Activity.class.getName(), sheet.getComponent().getClassName());
        Excel2003Activity excel = Robolectric.buildActivity(Excel2003Activity.class, sheet).setup().get();
        PrintTest.idle();
        ((Spinner) excel.findViewById(R.id.dependenciesSpinner)).setSelection(1);
        PrintTest.idle();
        excel.findViewById(R.id.sure).performClick();
        // The sheet activity's result code and intent are passed back to the editor by hand, after
        // which the state text shows the file path.
        shadowOf(editor).receiveResult(sheet, shadowOf(excel).getResultCode(), shadowOf(excel).getResultIntent());
        PrintTest.idle();
        assertTrue(cell(table, 0, 1).isExcel);
        assertEquals("A001", cell(table, 0, 1).content);
        assertEquals("/goods.xls", state.getText().toString());
        AppRun.screenshot(editor, "table-excel-bound");

        // Printing three copies moves the bound cell down one row per copy, so it ends on the
        // third row's value.
        String[] labels = ExcelDataTest.printThree(editor);
        assertEquals("the last row stays", "A003", cell(table, 0, 1).content);

        // Confirming the Excel button's dialog resets the binding to row one, and the next label
        // preview then matches the first printed label.
        editor.findViewById(R.id.main_option_excel_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PrintTest.idle();
        assertEquals("A001", cell(table, 0, 1).content);
        assertEquals("label 1 shows row 1", labels[0], PrintTest.bitmapLine(editor));

        // Unbinding clears the flag and brings back the not-bound state text.
        editor.findViewById(R.id.unBinderExcel).performClick();
        assertFalse(cell(table, 0, 1).isExcel);
        assertEquals(editor.getString(R.string.str_is_not_binder_excel), state.getText().toString());
    }

    private static ScaleViewBean cell(ScaleTableView table, int row, int col) {
        // Searches the cells one by one for this row and column; the assertion error names the
        // cell that wasn't found.
        for (ScaleViewBean bean : table.getTableList()) {
            if (bean.row == row && bean.col == col) {
                return bean;
            }
        }
        throw new AssertionError("no cell " + row + "," + col);
    }
}
