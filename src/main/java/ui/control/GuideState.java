/*
 * Keeps the first-run guide's progress, and the style of its next hint, in static fields shared by
 * the whole process. loadChecks fills the pending set with every step, and screens use isPending
 * and markShown to query and complete steps. Removing the last pending step turns first-run mode
 * off through PrefsUtils. Callers set the public style fields and then create a GuideStyle, which
 * copies them.
 */
package ui.control;

import android.content.Context;

import com.handset.GPLabelPro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.FirstCheck;
import tool.GuideView;
import utils.App;
import utils.PrefsUtils;

/**
 * State of the first-run guide: which steps are still to be shown, and how the next hint looks.
 * The editor loads the steps (loadChecks) when the app is in first-run mode; a step shows its
 * hint while isPending(step) is true and is marked done with markShown(step). reset() ends the
 * guide for this run. The style fields are read by the next GuideStyle created.
 */
public class GuideState {

    /**
     * Every step, in the order the editor, the settings and the template list show them.
     */
    private static final String[] STEPS = {
            "first_in", "first_click_bluetooth", "first_con_bluetooth", "first_bluetooth_connected",
            "first_connected_back", "first_setting", "first_setting_printType",
            "first_setting_receipt_width", "first_setting_label_size", "first_setting_label_width",
            "first_setting_label_height", "first_setting_label_gap", "first_setting_back",
            "first_click_text", "first_text", "first_click_code", "first_click_barcode", "first_barcode",
            "first_print", "first_in_temp", "first_scan_search", "first_enter_search", "first_temp_back",
            "first_end"};

    /**
     * The set is private and touched only by the synchronized methods below, so steps can be
     * checked and marked from different threads.
     */
    private static final Set<String> pending = new HashSet<>();

    /** Text of the hint. */
    public static String guideText;
    /** Arrow image of the hint (0: none). */
    public static int arrowRes;
    /** Layout shown under the hint's text (0: none); by default the don't-show-again box. */
    public static int layoutRes = R.layout.first_cancel;
    /** True: the arrow stands above the text; false: below it. */
    public static boolean arrowUp = true;
    /** Side of the target the hint stands on: GuideStyle.ANCHOR_LEFT/TOP/RIGHT/BOTTOM/OVER. */
    public static int anchor = GuideStyle.ANCHOR_BOTTOM;
    /** Alignment along that side: GuideStyle.FIT_START/FIT_CENTER/FIT_END. */
    public static int fitPosition = GuideStyle.FIT_CENTER;
    /** Shift of the hint in dp. */
    public static int xOffset;
    public static int yOffset;
    /** The guide shown last. */
    public static GuideView currentGuide;

    /**
     * True while step is still to be shown.
     */
    public static synchronized boolean isPending(String step) {
        return pending.contains(step);
    }

    /**
     * Marks step as done. When it was the last one, the guide is over and first-run mode ends.
     */
    public static synchronized void markShown(String step) {
        // remove returns false for an unknown or already-shown step, so marking twice, or after
        // reset, never writes the preference. If App.getContext is null, the set ends up empty but
        // first-run mode stays on.
        if (pending.remove(step) && pending.isEmpty()) {
            Context context = App.getContext();
            if (context != null) {
                PrefsUtils.setFirstMode(context, false);
            }
        }
    }

    /**
     * Ends the guide for this run: no step is pending any more.
     */
    public static synchronized void reset() {
        // Unlike the last markShown, this leaves the first-run preference as it is.
        pending.clear();
    }

    /**
     * Starts the guide: every step is pending. Returns the steps with their state.
     */
    public static synchronized List<FirstCheck> loadChecks() {
        pending.clear();
        pending.addAll(Arrays.asList(STEPS));
        List<FirstCheck> checks = new ArrayList<>();
        for (String step : STEPS) {
            FirstCheck check = new FirstCheck();
            check.step = step;
            // This is always true here, because every step was just added. The loop only builds
            // the FirstCheck list in STEPS order.
            check.pending = pending.contains(step);
            checks.add(check);
        }
        return checks;
    }
}
