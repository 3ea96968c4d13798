/*
 * Drives the label editor end to end under Robolectric. Each test clicks the editor's text option,
 * builds the text screen from the intent the editor recorded, fills it in, and hands that screen's
 * result back to the editor by hand. The editor then adds a DragTextView to its canvas and a
 * UnitEntity to the static MainActivity.printerParameter list, and the tests check that both
 * agree. Because that unit list is static and shared, tests measure its size first or read its
 * last entry rather than assume it starts empty. Queued main-looper tasks are flushed with idle
 * after every click whose effect is posted.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import model.UnitEntity;
import ui.view.DragTextView;
import utils.DensityUtils;
import utils.FilePaths;

/** Issue 6: texts on the label, added, edited, moved, and the fonts they use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /**
     * Runs every task queued on the paused main looper, so work posted by clicks, dialogs and
     * delivered results is done before the test reads views or units.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the text screen from the editor's text option. */
    private static Activity openTextScreen(MainActivity editor) {
        editor.findViewById(R.id.main_option_text_button).performClick();
        idle();
        // Robolectric records the start instead of launching anything; the recorded intent is
        // checked to target EditTextActivity and then used to build and resume that screen, so it
        // gets exactly the extras the editor sent.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(EditTextActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EditTextActivity.class, started).setup().get();
    }

    /** Types text, presses sure and hands the screen's result to the editor. */
    private static DragTextView finishText(MainActivity editor, Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit)).setText(text);
        // Sure finishes the screen only when the text is accepted; the finishing check stops the
        // helper from going on to a result that was never set.
        screen.findViewById(R.id.sure).performClick();
        assertTrue(screen.isFinishing());
        // With no real activity stack, the screen's result intent has to be delivered to the
        // editor by hand; the editor's result handling then adds the new view.
        shadowOf(editor).receiveResult(new Intent(editor, EditTextActivity.class), Activity.RESULT_OK,
                shadowOf(screen).getResultIntent());
        idle();
        // The new view is taken as the canvas's last child, which holds only while the editor
        // appends added texts at the end.
        ViewGroup canvas = editor.findViewById(R.id.layout);
        return (DragTextView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /**
     * Newest entry of the static unit list shared by every editor in the run; throws if the list
     * is empty.
     */
    private static UnitEntity lastUnit() {
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        return units.get(units.size() - 1);
    }

    private static void tap(View v, float x, float y, int action) {
        // One-pointer event at x, y, taken by the view as its own coordinates; obtained events
        // come from a pool, so it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void addTwoTextsBoldSizedAndInAnotherFont() throws Exception {
        MainActivity editor = AppRun.editor();
        // Counted before adding, so the size check below holds whatever units earlier tests left
        // in the shared list.
        int before = MainActivity.printerParameter.getUnit().size();

        // First text: size 30 through the size dialog, bold.
        Activity screen = openTextScreen(editor);
        // The size button opens an alert dialog; its field and positive button set the size, and
        // idle applies that before bold is toggled.
        screen.findViewById(R.id.font_size).performClick();
        AlertDialog sizeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) sizeDialog.findViewById(R.id.size)).setText("30");
        // Pressing the positive button is what applies the typed 30; closing the dialog another
        // way would leave the size unchanged.
        sizeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.font_bold).performClick();
        DragTextView first = finishText(editor, screen, "Apples 1kg");

        // Second text: the font picker's SERIF, bold switched off again (the screen remembers it).
        screen = openTextScreen(editor);
        // The font picker is a separate activity started for a result, so it is built from the
        // recorded intent and its result is returned to the text screen by hand.
        screen.findViewById(R.id.font_family).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity fonts = Robolectric.buildActivity(FontFamilyActivity.class, pick).setup().get();
        ListView list = fonts.findViewById(R.id.list);
        // The SERIF position is looked up in the same name array the picker lists, so the click
        // does not depend on that array's order.
        int serif = Arrays.asList(fonts.getResources().getStringArray(R.array.array_font_name)).indexOf("SERIF");
        // performItemClick needs a row view, so one is made from the adapter for the same
        // position.
        list.performItemClick(list.getAdapter().getView(serif, null, list), serif, serif);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(fonts).getResultIntent());
        // Bold is a toggle; this press clears the bold state, and the checks on second below
        // expect no BOLD bit.
        screen.findViewById(R.id.font_bold).performClick();
        DragTextView second = finishText(editor, screen, "Pears");
        AppRun.screenshot(editor, "texts");

        assertEquals("TEXT", first.getTag());
        assertEquals("Apples 1kg", first.getText().toString());
        // The view's text size is in pixels, so it is turned back into a font size before
        // comparing with the typed 30.
        assertEquals(30, DensityUtils.pxToFontSize(editor, first.getTextSize()));
        // Masking with BOLD tests only the bold bit, so other style bits such as italic do not
        // affect the check.
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle() & Typeface.BOLD);
        assertEquals("Pears", second.getText().toString());
        assertEquals("SERIF", second.getFontType());
        assertEquals(0, second.getTypeface().getStyle() & Typeface.BOLD);

        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        assertEquals(before + 2, units.size());
        // The two new units follow the old ones in the order the texts were added, so before and
        // before + 1 address them.
        UnitEntity u1 = units.get(before);
        UnitEntity u2 = units.get(before + 1);
        assertEquals("Apples 1kg", u1.getContent());
        assertEquals(30, u1.getFontSize());
        assertEquals(Typeface.BOLD, u1.getFontStyle());
        assertEquals("Pears", u2.getContent());
        assertEquals("SERIF", u2.getFontType());
        assertEquals(Typeface.NORMAL, u2.getFontStyle());
    }

    @Test
    public void emptyTextIsRefused() {
        MainActivity editor = AppRun.editor();
        Activity screen = openTextScreen(editor);
        // Sure is pressed with the edit field still empty: the screen must stay open, set no
        // result and show only the empty-text toast.
        screen.findViewById(R.id.sure).performClick();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
        assertEquals(screen.getString(R.string.text_is_empty), ShadowToast.getTextOfLatestToast());

        // An emptied size field keeps the size.
        screen.findViewById(R.id.font_size).performClick();
        AlertDialog sizeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) sizeDialog.findViewById(R.id.size)).setText("");
        sizeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The preview text view still reports 24, the size it had before the dialog, showing an
        // empty entry is ignored rather than read as zero.
        assertEquals(24, DensityUtils.pxToFontSize(editor, ((TextView) screen.findViewById(R.id.text)).getTextSize()));
    }

    @Test
    public void serialNumberOnlyForTextEndingInADigit() {
        MainActivity editor = AppRun.editor();
        Activity screen = openTextScreen(editor);
        CheckBox serial = screen.findViewById(R.id.text_recursion);
        ((EditText) screen.findViewById(R.id.edit)).setText("Box");
        serial.performClick();
        assertFalse(serial.isChecked());
        // Text not ending in a digit is refused: the box is unchecked again and the toast explains
        // why.
        assertEquals(screen.getString(R.string.str_is_not_chinese), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edit)).setText("Box 009");
        serial.performClick();
        // Box 009 ends in a digit, so the same click now leaves the box checked.
        assertTrue(serial.isChecked());
        ((EditText) screen.findViewById(R.id.recur_num)).setText("2");
        finishText(editor, screen, "Box 009");
        assertTrue(lastUnit().isRecursion());
        assertEquals(2, lastUnit().getRecursion_num());
    }

    @Test
    public void doubleTapEditsViewAndUnit() {
        MainActivity editor = AppRun.editor();
        DragTextView text = finishText(editor, openTextScreen(editor), "Milk");
        // Kept as a reference: the edit dialog is expected to change this same unit object, so
        // later reads see the edits.
        UnitEntity unit = lastUnit();

        // The double tap should open an edit dialog for this view, fetched next as the latest
        // shown dialog.
        CodeTest.doubleTap(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.edit)).setText("Milk 2L");
        dialog.findViewById(R.id.font_bold).performClick();
        dialog.findViewById(R.id.font_size).performClick();
        AlertDialog sizeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) sizeDialog.findViewById(R.id.size)).setText("36");
        sizeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.findViewById(R.id.font_family).performClick();
        // In the edit dialog the font list is itself an alert dialog whose content is the
        // ListView, unlike the picker screen used when adding; no row view is needed to click it.
        ListView fonts = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        fonts.performItemClick(null, 3, 3);   // MONOSPACE
        dialog.findViewById(R.id.sure).performClick();
        idle();

        // Sure closes the dialog only when every input is accepted; after that text, size, font
        // and bold must match on both the view and the unit.
        assertFalse(dialog.isShowing());
        assertEquals(36, unit.getFontSize());
        assertEquals(36, DensityUtils.pxToFontSize(editor, text.getTextSize()));
        assertEquals("MONOSPACE", unit.getFontType());
        assertEquals("MONOSPACE", text.getFontType());
        assertEquals("Milk 2L", text.getText().toString());
        assertEquals("Milk 2L", unit.getContent());
        assertEquals(Typeface.BOLD, unit.getFontStyle());
        assertEquals(Typeface.BOLD, text.getFontStyle());
    }

    @Test
    public void theEditDialogRefusesAnEmptySizeAndAStepTooBigForANumber() {
        MainActivity editor = AppRun.editor();
        Activity screen = openTextScreen(editor);
        ((EditText) screen.findViewById(R.id.edit)).setText("Box 1");
        // The text ends in a digit, so serial numbering is allowed and the unit starts with
        // recursion number 1, compared again at the end.
        screen.findViewById(R.id.text_recursion).performClick();
        ((EditText) screen.findViewById(R.id.recur_num)).setText("1");
        DragTextView text = finishText(editor, screen, "Box 1");
        CodeTest.doubleTap(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.font_size).performClick();
        AlertDialog sizeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) sizeDialog.findViewById(R.id.size)).setText("");
        sizeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) dialog.findViewById(R.id.recur_num)).setText("99999999999");
        dialog.findViewById(R.id.sure).performClick();
        idle();
        // The dialog stays open with the sequence toast, and the unit keeps recursion number 1, so
        // the refused edit changed nothing.
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.str_edit_sequence), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lastUnit().getRecursion_num());
    }

    @Test
    public void dragMovesTextAndItsUnitFollows() {
        MainActivity editor = AppRun.editor();
        DragTextView text = finishText(editor, openTextScreen(editor), "Bread");
        UnitEntity unit = lastUnit();
        // A new text starts at x 0, the origin the drag offsets are measured from.
        assertEquals(0, unit.getX());

        // Down at (5,5) and the last move at (85,65) differ by (80,60), so a drag that follows the
        // finger leaves the view at (80,60); the middle move checks that steps add up rather than
        // reset.
        tap(text, 5, 5, MotionEvent.ACTION_DOWN);
        tap(text, 45, 35, MotionEvent.ACTION_MOVE);
        tap(text, 85, 65, MotionEvent.ACTION_MOVE);
        tap(text, 85, 65, MotionEvent.ACTION_UP);
        idle();
        // Half a pixel of tolerance covers rounding in the drag arithmetic.
        assertEquals(80f, text.getX(), 0.5f);
        assertEquals(60f, text.getY(), 0.5f);

        // Saving reads the canvas back into the units.
        editor.findViewById(R.id.main_option_save_read_button).performClick();
        idle();
        // The save button shows a list dialog; clicking its first item runs the save that writes
        // view positions back into the units.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        // Units keep positions in their own measure: 80 and 60 pixels are converted with pxToUnit
        // and truncated by the int cast.
        assertEquals((int) DensityUtils.pxToUnit(editor, 80), unit.getX());
        assertEquals((int) DensityUtils.pxToUnit(editor, 60), unit.getY());
    }

    @Test
    public void fontManagementShowsWhichFontsAreComplete() throws Exception {
        MainActivity editor = AppRun.editor();
        Activity screen = openTextScreen(editor);
        // A complete download (the size fontInformation.txt gives) and a partial one.
        new File(FilePaths.fontDir).mkdirs();
        writeBytes(new File(FilePaths.fontDir, "SIMLI.TTF"), 356668, screen);
        writeBytes(new File(FilePaths.fontDir, "STSONG.TTF"), 1000, screen);

        screen.findViewById(R.id.font_family).performClick();
        Activity fonts = Robolectric.buildActivity(FontFamilyActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        fonts.findViewById(R.id.font_manage).performClick();
        // Font management is started without a result, so the plain started-activity record is
        // read, not the for-result one.
        Intent manage = shadowOf(fonts).getNextStartedActivity();
        assertEquals(FontManagementActivity.class.getName(), manage.getComponent().getClassName());
        Activity management = Robolectric.buildActivity(FontManagementActivity.class, manage).setup().get();
        RecyclerView list = management.findViewById(R.id.fontList);
        AppRun.screenshot(management, "fonts");

        String available = management.getString(R.string.str_font_available);
        String missing = management.getString(R.string.str_font_unavailable);
        // Eleven rows in all; each row's state is read by binding it afresh, so no layout pass is
        // needed.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(available, state(list, 0));   // Default, kt.ttf
        assertEquals(available, state(list, 2));   // SERIF
        assertEquals(available, state(list, 4));   // SIMLI.TTF, complete
        assertEquals(missing, state(list, 5));     // SIMYOU.TTF, absent
        assertEquals(missing, state(list, 8));     // STSONG.TTF, partial
    }

    /**
     * Binds a new holder of view type 0 at the position and reads its state label, so a row can be
     * checked even if the list never laid it out.
     */
    private static String state(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.font_state)).getText().toString();
    }

    /** length bytes of the bundled font, so the file is the size a finished download has. */
    private static void writeBytes(File file, int length, Activity activity) throws Exception {
        // The array always has length bytes; if the asset is shorter the rest stays zero, so the
        // written file has the exact size either way.
        byte[] bytes = new byte[length];
        try (InputStream in = activity.getAssets().open("kt.ttf"); FileOutputStream out = new FileOutputStream(file)) {
            int n = 0;
            // read may return fewer bytes than asked, so it loops until length bytes are in or the
            // stream ends with -1.
            while (n < length) {
                int r = in.read(bytes, n, length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            out.write(bytes);
        }
    }
}
