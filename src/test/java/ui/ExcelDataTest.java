/*
 * Binds editor items to a spreadsheet column. The item screen's Excel check box starts a file
 * pick, the picked workbook opens Excel2007Activity for .xlsx or Excel2003Activity for .xls, and
 * the column chosen there fills the item with row 1. ExcelFiles writes the workbooks from GOODS
 * into a TemporaryFolder, and the editor comes from PrintTest with a paired printer so labels can
 * be printed. pickSheetColumn does the pick and sheet steps, and bindText and bindBarcode wrap it
 * for text and barcode items and return the item screen's result to the editor. Each screen is
 * built from its captured intent, results go back through receiveResult, and PrintTest.idle drains
 * the main looper between steps.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.handset.GPLabelPro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

import ui.view.DragTextView;
import utils.ExcelFiles;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExcelDataTest {

    /**
     * Three rows of two columns: column 0 feeds the text item and column 1 the barcode. bindText
     * and bindBarcode compare the item's field with row 1 of the chosen column.
     */
    static final String[][] GOODS = {{"Anna", "A001"}, {"Ben", "A002"}, {"Cara", "A003"}};

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so files from one
     * test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void boundItemsPrintOneRowPerCopyAndResetGoesBackToRowOne() throws Exception {
        File xlsx = ExcelFiles.xlsx(folder.newFile("goods.xlsx"), GOODS);
        File xls = ExcelFiles.xls(folder.newFile("goods.xls"), GOODS);
        MainActivity editor = PrintTest.startWithPairedPrinter();
        PrintTest.connect(editor);
        // The text item reads the .xlsx and the barcode reads the .xls, so one label uses both
        // sheet screens.
        bindText(editor, xlsx, Excel2007Activity.class, 0);
        bindBarcode(editor, xls, Excel2003Activity.class, 1);
        // The text item was added first, so it is the canvas's child 0.
        DragTextView text = (DragTextView) ((ViewGroup) editor.findViewById(R.id.layout)).getChildAt(0);
        assertEquals("Anna", text.getText().toString());
        assertEquals("A001", code());

        // Printing three copies steps the bound items through all three rows and leaves them on
        // the last.
        String[] labels = printThree(editor);
        assertEquals("the last row stays", "Cara", text.getText().toString());
        assertEquals("A003", code());

        editor.findViewById(R.id.main_option_excel_button).performClick();
        // Confirming the Excel option's dialog resets the bound items to row 1, which the loop
        // below checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PrintTest.idle();
        // The row step is a private method reached by reflection. The loop checks each row's
        // fields and compares the editor's current bitmap line with the label printed for that
        // row, then steps on.
        Method next = MainActivity.class.getDeclaredMethod("updateLayoutFromSequence");
        next.setAccessible(true);
        for (int row = 0; row < 3; row++) {
            assertEquals(GOODS[row][0], text.getText().toString());
            assertEquals(GOODS[row][1], code());
            assertTrue("label " + (row + 1) + " shows row " + (row + 1), labels[row].equals(PrintTest.bitmapLine(editor)));
            next.invoke(editor);
            PrintTest.idle();
        }
    }

    @Test
    public void aCancelledPickOrSheetOrAnotherFileLeavesTheBoxUnchecked() throws Exception {
        File xls = ExcelFiles.xls(folder.newFile("goods.xls"), GOODS);
        MainActivity editor = PrintTest.startWithPairedPrinter();
        editor.findViewById(R.id.main_option_text_button).performClick();
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        CheckBox box = edit.findViewById(R.id.text_excel_check);

        box.performClick();
        // The check box starts a system content pick; the cancelled pick is fed back with no data.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());

        box.performClick();
        pick = shadowOf(edit).getNextStartedActivityForResult();
        // An empty .csv is not a workbook, so after this pick the box stays off and a toast asks
        // for an Excel file.
        File csv = folder.newFile("goods.csv");
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        assertFalse("a file that is no workbook is refused", box.isChecked());
        assertEquals(edit.getString(R.string.str_please_select_excel), ShadowToast.getTextOfLatestToast());

        box.performClick();
        pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xls)));
        // The .xls is accepted and the sheet screen starts. Its cancel button returns a result
        // that also leaves the box off.
        Intent sheet = shadowOf(edit).getNextStartedActivityForResult().intent;
        Excel2003Activity excel = Robolectric.buildActivity(Excel2003Activity.class, sheet).setup().get();
        excel.findViewById(R.id.cancel).performClick();
        PrintTest.idle(); // ButterKnife takes clicks again once its posted re-enable has run
        shadowOf(edit).receiveResult(sheet, shadowOf(excel).getResultCode(), shadowOf(excel).getResultIntent());
        assertFalse(box.isChecked());
    }

    @Test
    public void byColumnsListsTheColumnsAndBackCancelsOnBothSheetScreens() throws Exception {
        File[] files = {ExcelFiles.xlsx(folder.newFile("goods.xlsx"), GOODS), ExcelFiles.xls(folder.newFile("goods.xls"), GOODS)};
        MainActivity editor = PrintTest.startWithPairedPrinter();
        for (File file : files) {
            editor.findViewById(R.id.main_option_text_button).performClick();
            EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class,
                    shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
            edit.findViewById(R.id.text_excel_check).performClick();
            Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
            shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            Intent sheet = shadowOf(edit).getNextStartedActivityForResult().intent;
            // The screen class is read from the started intent, so the loop follows whichever
            // sheet screen each file kind opens.
            Activity excel = Robolectric.buildActivity(Class.forName(sheet.getComponent().getClassName())
                    .asSubclass(Activity.class), sheet).setup().get();
            PrintTest.idle();
            ((Spinner) excel.findViewById(R.id.directionSpinner)).setSelection(1);
            PrintTest.idle();
            assertEquals(file.getName(), 2, ((Spinner) excel.findViewById(R.id.rowColSpinner)).getCount());
            excel.findViewById(R.id.back).performClick();
            PrintTest.idle();
            assertTrue(file.getName(), excel.isFinishing());
            // On both sheet screens, back finishes the screen with a cancelled result.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(excel).getResultCode());
        }
    }

    @Test
    public void styledRichTextCellsOfAnXlsxShowTheirTexts() throws Exception {
        // The extra true argument writes the cells as styled rich text: one column with two rows.
        File xlsx = ExcelFiles.xlsx(folder.newFile("styled.xlsx"), new String[][]{{"Anna"}, {"Ben"}}, true);
        MainActivity editor = PrintTest.startWithPairedPrinter();
        editor.findViewById(R.id.main_option_text_button).performClick();
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        pickSheetColumn(edit, R.id.text_excel_check, xlsx, Excel2007Activity.class, 0);
        // The field shows the first cell's plain text.
        assertEquals("Anna", ((EditText) edit.findViewById(R.id.edit)).getText().toString());
    }

    /** Prints 3 copies and returns the three labels' BITMAP lines. */
    static String[] printThree(MainActivity editor) throws Exception {
        // PrintTest.print returns the printer commands. Splitting them at "BITMAP " leaves the
        // text before the first label plus one part per label, so 3 copies give 4 parts.
        String[] jobs = PrintTest.print(editor, "3", 3).split("BITMAP ");
        assertEquals(4, jobs.length);
        String[] labels = new String[3];
        for (int n = 0; n < 3; n++) {
            // Each label's part is cut just before the PRINT command that follows its bitmap. If
            // that command were missing, indexOf would give -1 and substring would throw.
            labels[n] = jobs[n + 1].substring(0, jobs[n + 1].indexOf("\r\nPRINT 1,1\r\n"));
            if (n > 0) {
                // Neighbouring labels must differ; unequal hash codes prove the strings differ,
                // because equal strings always hash alike.
                assertNotEquals("label " + (n + 1) + " differs from the one before", labels[n - 1].hashCode(), labels[n].hashCode());
            }
        }
        return labels;
    }

    /** The barcode's content: unit 1 of the label. */
    private static String code() {
        // Index 1, because the barcode is bound after the text item and so becomes the label's
        // second unit.
        return MainActivity.printerParameter.getUnit().get(1).getCode();
    }

    /**
     * Adds a text item bound to the given column and checks that it shows row 1 before confirming.
     * The item screen's result then goes back to the editor.
     */
    static void bindText(MainActivity editor, File file, Class<? extends Activity> screen, int column) {
        editor.findViewById(R.id.main_option_text_button).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        pickSheetColumn(edit, R.id.text_excel_check, file, screen, column);
        assertEquals(GOODS[0][column], ((EditText) edit.findViewById(R.id.edit)).getText().toString());
        edit.findViewById(R.id.sure).performClick();
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        PrintTest.idle();
    }

    /**
     * Works like bindText for a barcode, except that the code panel button is clicked on every
     * call before bar_code starts the code screen.
     */
    static void bindBarcode(MainActivity editor, File file, Class<? extends Activity> screen, int column) {
        editor.findViewById(R.id.main_option_code_button).performClick();
        editor.findViewById(R.id.bar_code).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        EditBarCodeActivity edit = Robolectric.buildActivity(EditBarCodeActivity.class, intent).setup().get();
        pickSheetColumn(edit, R.id.code_excel_check, file, screen, column);
        // The looper is drained before the field check, so posted work from the sheet result has
        // run.
        PrintTest.idle();
        assertEquals(GOODS[0][column], ((EditText) edit.findViewById(R.id.edit)).getText().toString());
        edit.findViewById(R.id.sure).performClick();
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        PrintTest.idle();
    }

    /** The Excel box, the file picked, and in the sheet screen row 1's cell in the given column. */
    static void pickSheetColumn(Activity edit, int box, File file, Class<? extends Activity> screen, int column) {
        ((CheckBox) edit.findViewById(box)).performClick();
        // The picked file's URI goes back as the pick's result. The sheet screen it starts must be
        // the one expected for that file kind.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent sheet = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), sheet.getComponent().getClassName());
        Activity excel = Robolectric.buildActivity(screen, sheet).setup().get();
        // Each drain lets posted callbacks run before the next step: after setup, after the column
        // choice and after sure.
        PrintTest.idle();
        ((Spinner) excel.findViewById(R.id.dependenciesSpinner)).setSelection(column);
        PrintTest.idle();
        excel.findViewById(R.id.sure).performClick();
        PrintTest.idle();
        // The sheet screen's own result code and intent go back to the item screen, so a cancel
        // and a confirm travel the same path.
        shadowOf(edit).receiveResult(sheet, shadowOf(excel).getResultCode(), shadowOf(excel).getResultIntent());
    }
}
