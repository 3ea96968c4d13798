/*
 * Drives the label settings screen from the editor's custom button: it types a 50 by 40 label and
 * steps gap, density and black line with the add buttons. It then checks three places the settings
 * must reach. These are the stored TSC settings and shared preferences, the editor canvas once the
 * returned intent is delivered, and the label command built for the next print. The settings
 * screen is torn down before storage is read, since the values are saved as it closes.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import db.PrinterSettings;
import utils.DensityUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelSettingsTest {

    @Test
    public void newLabelSettingsAreSavedAndTheCanvasAndNextPrintFollow() throws Exception {
        MainActivity editor = PrintTest.startWithPairedPrinter();
        editor.findViewById(R.id.custom).performClick();
        ActivityController<CustomActivity> custom = PrintTest.follow(CustomActivity.class);
        View settings = custom.get().findViewById(R.id.custom_fragment);
        ((EditText) settings.findViewById(R.id.et_label_width)).setText("50");
        // With the height field cleared, the extra height can still be typed and stepped.
        ((EditText) settings.findViewById(R.id.et_label_height)).setText("");
        // The extra black-line height goes from 0 up to 1 and back down, so it ends at 0. The
        // command later reads BLINE 1 mm,0 mm, where 1 is the b_line step.
        EditText extra = settings.findViewById(R.id.label_bLine_other_height_str);
        extra.setText("0");
        settings.findViewById(R.id.label_bLine_other_height_add).performClick();
        assertEquals("1", extra.getText().toString());
        settings.findViewById(R.id.label_bLine_other_height_delete).performClick();
        ((EditText) settings.findViewById(R.id.et_label_height)).setText("40");
        settings.findViewById(R.id.label_gap_add).performClick();
        // The expected gap 3 and density 5 come from one press each, so they depend on the values
        // the fields held when the screen opened.
        settings.findViewById(R.id.label_density_add).performClick();
        settings.findViewById(R.id.label_bLine_add).performClick();
        custom.get().findViewById(R.id.back).performClick();
        custom.pause().stop().destroy();

        Map<String, String> saved = PrinterSettings.loadTscSettings(editor);
        assertEquals("3", saved.get("gap"));
        assertEquals("5", saved.get("density"));
        assertTrue(saved.get("all_size").contains("50x40|"));
        assertEquals("1", editor.getSharedPreferences("gprinter_sharedprf", 0).getString("b_line", ""));

        // Closing the screen starts the editor again with from_setting set. The test delivers that
        // intent by hand and idles 700 ms so the canvas can take the new size.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("from_setting", false));
        editor.onNewIntent(back);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        View canvas = editor.findViewById(R.id.layout);
        // The canvas is sized at 8 dp per millimetre: 50 mm gives 400 and 40 mm gives 320,
        // converted to pixels with DensityUtils.
        assertEquals((int) DensityUtils.toPixel(editor, 400), canvas.getLayoutParams().width);
        assertEquals((int) DensityUtils.toPixel(editor, 320), canvas.getLayoutParams().height);
        String command = PrintTest.labelCommand(editor);
        assertTrue(command, command.contains("SIZE 50 mm,40 mm\r\n"));
        assertTrue(command, command.contains("BLINE 1 mm,0 mm\r\nDENSITY 5\r\n"));
    }
}
