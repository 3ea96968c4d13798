/*
 * Shows and saves the label print settings: copies, density, gap, label size, cutter, buzzer, cash
 * box, response mode and two b-line values. onCreateView binds the views and attaches watchers
 * that reject out-of-range input. Each onResume loads the "tscsetting" SQLite table into the views
 * and a shared PrintSettings object, inserting a default row first when the table is empty. Typed
 * edits, the +/- buttons (through adjustValue) and the DialogUtils option dialogs update the
 * fields and that object. onStop writes them back to the table and the b-line values to shared
 * preferences. Static view fields let the static first-run guide methods, which chain steps
 * through GuideState flags, reach the views bound by the latest onCreateView.
 */
package ui.fragment;

import model.PrintSettings;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import db.PrinterSettings;
import db.SettingsDatabaseHelper;

import com.handset.GPLabelPro.R;

import java.util.List;

import tool.GuideBuilder;
import tool.GuideView;
import tool.LogUtils;

import ui.CustomActivity;
import ui.MainActivity;
import ui.dialog.DialogUtils;
import ui.control.GuideState;
import ui.control.GuideStyle;

/**
 * The view fields are static so the static guide methods can reach them. Each onCreateView
 * overwrites them with the newest views, so the guide always targets the most recently created
 * layout.
 */
public class TscSettingFragment extends Fragment implements View.OnClickListener {
    /**
     * The rows here double as click targets, routed to onClick, and as anchors for the guide
     * highlights (sizeLayout and gapLayout).
     */
    private static LinearLayout gapLayout;
    private static LinearLayout buzzerLayout;
    private static LinearLayout cutterLayout;
    private static LinearLayout cashboxLayout;
    private static LinearLayout sizeLayout;
    private static LinearLayout responseModeLayout;

    private static ImageView labelCopiesDelete;
    private static ImageView labelGapDelete;
    private static ImageView labelCopiesAdd;
    private static ImageView labelGapAdd;
    private static ImageView labelDensityAdd;
    private static ImageView labelDensityDelete;

    private static TextView cutterText;
    private static TextView responseModeText;
    private static TextView cashboxText;
    private static TextView buzzerText;
    private static TextView sizeText;

    private static EditText labelWidthEdit;
    private static EditText labelHeightEdit;
    private static EditText copiesEdit;
    private static EditText gapEdit;
    private static EditText densityEdit;

    /**
     * bLineOtherLayout holds the secondary b-line height row. It is visible only while the b-line
     * value is not zero, both at startup and while typing.
     */
    private static EditText bLineEdit;
    private static ImageView labelBLineAdd;
    private static ImageView labelBLineDelete;
    private static EditText bLineOtherHeightEdit;
    private static ImageView labelBLineOtherHeightAdd;
    private static ImageView labelBLineOtherHeightDelete;
    private static LinearLayout bLineOtherLayout;
    /**
     * Set in onCreateView. The guide code looks up the label_width and label_height rows under it,
     * so those steps need a view to have been created first.
     */
    private static View rootView;

    /**
     * Attaches an empty argument Bundle. No arguments are read back in this class.
     */
    public static TscSettingFragment newInstance() {
        TscSettingFragment fragment = new TscSettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the shared GuideState fields, then opens the highlight. Step 1 targets the label size
     * row and step 2 the label width row; any other step does nothing. The view fields must
     * already be bound by initViews, or the target is null.
     */
    public static void showGuideStep(Context context, int step) {
        switch (step) {
            case 1:
                GuideState.guideText = context.getString(R.string.edit_label_size);
                GuideState.arrowRes = R.mipmap.right_arrow;
                GuideState.layoutRes = R.layout.first_label_size;
                GuideState.arrowUp = true;
                GuideState.anchor = GuideStyle.ANCHOR_TOP;
                GuideState.fitPosition = GuideStyle.FIT_CENTER;
                GuideState.xOffset = 0;
                GuideState.yOffset = -10;
                showGuide(sizeLayout, context);
                break;
            case 2:
                LinearLayout labelWidth = (LinearLayout) rootView.findViewById(R.id.label_width);
                GuideState.guideText = context.getString(R.string.edit_label_width);
                GuideState.layoutRes = R.layout.first_label_size;
                GuideState.arrowRes = R.mipmap.right_arrow;
                GuideState.arrowUp = true;
                GuideState.anchor = GuideStyle.ANCHOR_TOP;
                GuideState.fitPosition = GuideStyle.FIT_CENTER;
                GuideState.xOffset = 0;
                GuideState.yOffset = -10;
                showGuide(labelWidth, context);
                break;
            default:
                break;
        }
    }

    /**
     * The guide most recently built by showGuide. The same object is also published through
     * GuideState.currentGuide.
     */
    private static GuideView guideView;

    /**
     * Builds a non-cancelable highlight around view with radius 200 and padding 20. It ignores
     * touches outside and is dismissed by a touch. The context is cast to Activity, so only an
     * Activity context works. Dismissing it runs the listener below, which decides and opens the
     * next step, so one call can start a whole chain of guides.
     */
    public static void showGuide(View view, final Context context) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(view)
                .setRadius(200)
                .setPadding(20)
                .setOutsideTouchable(false)
                .setDismissOnTouch(true);
        GuideBuilder.GuideListener listener = new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // Advance the first-run guide to the next pending step
                if (!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in") && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected") && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting") && !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_label_size") && !GuideState.isPending("first_setting_label_width") && !GuideState.isPending("first_setting_label_height") && GuideState.isPending("first_setting_label_gap")) {
                    // Reached when the gap guide itself is dismissed: every earlier key is shown
                    // and only gap is pending. This block is checked before the chain below. So
                    // when the height guide is dismissed, height is still pending here and this
                    // does not fire; height is only marked shown further down, and that branch
                    // opens the gap guide.
                    GuideState.markShown("first_setting_label_gap");
                    // Clears the guiding flag before handing the guide sequence back to
                    // CustomActivity.
                    CustomActivity.isGuiding = false;
                    CustomActivity.showNextGuide();
                }

                // Each branch needs every earlier key to be shown and exactly its own key pending.
                // It marks that step done and opens the next highlight, so one dismissal moves one
                // step: size, then width (step 2), then height, then gap.
                if (!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in") && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected") && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting") && !GuideState.isPending("first_setting_printType") && GuideState.isPending("first_setting_label_size")) {
                    GuideState.markShown("first_setting_label_size");
                    showGuideStep(context, 2);
                } else if (!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in") && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected") && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting") && !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_label_size") && GuideState.isPending("first_setting_label_width")) {
                    // Finishing the width step highlights the label_height row, found under the
                    // static rootView.
                    LinearLayout labelHeight = (LinearLayout) rootView.findViewById(R.id.label_height);
                    GuideState.markShown("first_setting_label_width");
                    GuideState.guideText = context.getString(R.string.edit_label_height);
                    GuideState.arrowRes = R.mipmap.right_arrow;
                    GuideState.layoutRes = R.layout.first_label_size;
                    GuideState.arrowUp = true;
                    GuideState.anchor = GuideStyle.ANCHOR_TOP;
                    GuideState.fitPosition = GuideStyle.FIT_CENTER;
                    GuideState.xOffset = 0;
                    GuideState.yOffset = -10;
                    showGuide(labelHeight, context);
                } else if (!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in") && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected") && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting") && !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_label_size") && !GuideState.isPending("first_setting_label_width") && GuideState.isPending("first_setting_label_height")) {
                    // Finishing the height step highlights the gap row. Dismissing that guide
                    // later triggers the block at the top of this listener.
                    GuideState.markShown("first_setting_label_height");
                    GuideState.guideText = context.getString(R.string.edit_label_gap);
                    GuideState.arrowRes = R.mipmap.right_arrow;
                    GuideState.layoutRes = R.layout.first_label_size;
                    GuideState.arrowUp = true;
                    GuideState.anchor = GuideStyle.ANCHOR_TOP;
                    GuideState.fitPosition = GuideStyle.FIT_CENTER;
                    GuideState.xOffset = 0;
                    GuideState.yOffset = -10;
                    showGuide(gapLayout, context);
                }
            }
        };
        // The listener must be set before build so the built view reports its dismissal.
        builder.setListener(listener);
        builder.setStyle(new GuideStyle());
        guideView = builder.build();
        guideView.setCancelable(false);
        guideView.show((Activity) context);
        // Keeps the active guide reachable through GuideState.
        GuideState.currentGuide = guideView;
    }


    /**
     * Binds every view, attaches the range-checking watchers, restores the two b-line values from
     * shared preferences and routes all rows and +/- buttons to onClick. Each watcher saves the
     * old text in beforeTextChanged. When afterTextChanged finds the new value out of range, it
     * restores that text and moves the cursor to the end. The restoring setText runs the watcher
     * again with the old value, which passes. The watchers parse with Integer.parseInt only after
     * an emptiness check, so clearing a field is allowed.
     */
    private void initViews(View view) {
        gapLayout = (LinearLayout) view.findViewById(R.id.label_gap);
        sizeLayout = (LinearLayout) view.findViewById(R.id.label_size);
        cutterLayout = (LinearLayout) view.findViewById(R.id.cutter);
        buzzerLayout = (LinearLayout) view.findViewById(R.id.buzzer);
        cashboxLayout = (LinearLayout) view.findViewById(R.id.cashbox);
        responseModeLayout = (LinearLayout) view.findViewById(R.id.ll_open_response_mode);
        responseModeText = (TextView) view.findViewById(R.id.tv_response_mode);
        densityEdit = (EditText) view.findViewById(R.id.concentration_str);
        bLineOtherLayout = (LinearLayout) view.findViewById(R.id.label_bLine_other_height);

        copiesEdit = (EditText) view.findViewById(R.id.et_copies);
        gapEdit = (EditText) view.findViewById(R.id.label_gap_str);

        sizeText = (TextView) view.findViewById(R.id.label_size_str);
        cutterText = (TextView) view.findViewById(R.id.cutter_str);
        buzzerText = (TextView) view.findViewById(R.id.buzzer_str);
        cashboxText = (TextView) view.findViewById(R.id.cashbox_str);

        labelCopiesAdd = (ImageView) view.findViewById(R.id.label_copies_add);
        labelCopiesDelete = (ImageView) view.findViewById(R.id.label_copies_delete);
        labelGapAdd = (ImageView) view.findViewById(R.id.label_gap_add);
        labelGapDelete = (ImageView) view.findViewById(R.id.label_gap_delete);
        labelDensityAdd = (ImageView) view.findViewById(R.id.label_density_add);
        labelDensityDelete = (ImageView) view.findViewById(R.id.label_density_delete);
        labelBLineAdd = (ImageView) view.findViewById(R.id.label_bLine_add);
        labelBLineDelete = (ImageView) view.findViewById(R.id.label_bLine_delete);
        bLineEdit = (EditText) view.findViewById(R.id.label_bLine_str);
        labelBLineOtherHeightAdd = (ImageView) view.findViewById(R.id.label_bLine_other_height_add);
        labelBLineOtherHeightDelete = (ImageView) view.findViewById(R.id.label_bLine_other_height_delete);
        bLineOtherHeightEdit = (EditText) view.findViewById(R.id.label_bLine_other_height_str);

        labelWidthEdit = (EditText) view.findViewById(R.id.et_label_width);
        // Width above 110 is rejected. For example, typing a 1 after "11" gives 111, so a toast
        // appears and "11" comes back. Accepted widths are not stored here; onStop reads the field
        // directly.
        labelWidthEdit.addTextChangedListener(new TextWatcher() {
            private String previous;

            //在文本框内容改变之前执行
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                //保存改变前的EditText内容字符
                previous = sequence.toString();
            }

            //在文本框内容改变之时执行
            @Override
            public void onTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            //在文本框内容改变之后执行
            @Override
            public void afterTextChanged(Editable editable) {

                //获取文本框当前文本字符
                String num = editable.toString();
                //不为空，将字符转成int型，数值判断
                if (!TextUtils.isEmpty(num) && Integer.parseInt(num) > 110) {
                    Toast.makeText(getActivity(), getString(R.string.str_label_max_width), Toast.LENGTH_SHORT).show();
                    labelWidthEdit.setText(previous);
                    labelWidthEdit.setSelection(labelWidthEdit.length());
                }
            }
        });


        labelHeightEdit = (EditText) view.findViewById(R.id.et_label_height);
        // Height above 220 is rejected. The b-line secondary height check and adjustValue read
        // this field as their upper bound.
        labelHeightEdit.addTextChangedListener(new TextWatcher() {
            private String previous;

            //在文本框内容改变之前执行
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                //保存改变前的EditText内容字符
                previous = sequence.toString();
                // Writes the previous text to standard output on every change.
                System.out.println("beforeTextChanged() toString --> " + sequence.toString());
            }

            //在文本框内容改变之时执行
            @Override
            public void onTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            //在文本框内容改变之后执行
            @Override
            public void afterTextChanged(Editable editable) {

                //获取文本框当前文本字符
                String num = editable.toString();
                //不为空，将字符转成int型，数值判断
                if (!TextUtils.isEmpty(num) && Integer.parseInt(num) > 220) {
                    Toast.makeText(getActivity(), getString(R.string.str_label_max_height), Toast.LENGTH_SHORT).show();
                    labelHeightEdit.setText(previous);
                    labelHeightEdit.setSelection(labelHeightEdit.length());
                }
                System.out.println("afterTextChanged() toString --> " + editable.toString());
            }
        });

        // Copies above 100 are rejected while typing; there is no lower bound here. onStop turns
        // an empty or "0" field into 1. Copies are not copied into settings; onStop saves the
        // field text itself.
        copiesEdit.addTextChangedListener(new TextWatcher() {
            String previous;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previous = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!TextUtils.isEmpty(text) && Integer.parseInt(text) > 100) {
                    Toast.makeText(getActivity(), getString(R.string.str_the_print_count), Toast.LENGTH_SHORT).show();
                    copiesEdit.setText(previous);
                    copiesEdit.setSelection(copiesEdit.length());
                }


            }
        });


        // Density must be within 1 to 15. An accepted value goes straight into settings.density,
        // which onStop saves. Typing 16, or 0, restores the previous text instead.
        densityEdit.addTextChangedListener(new TextWatcher() {
            String previous;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previous = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.parseInt(text);
                    if (!(value > 15 || value < 1)) {
                        settings.density = Integer.parseInt(text);

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.str_label_density_count), Toast.LENGTH_SHORT).show();
                        densityEdit.setText(previous);
                        densityEdit.setSelection(densityEdit.length());
                    }
                }


            }
        });

        // Typed gap values must be within 0 to 50. An accepted value is stored as text in
        // settings.gap, which onStop saves.
        gapEdit.addTextChangedListener(new TextWatcher() {
            String previous;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previous = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.parseInt(text);
                    if (value > 50 || value < 0) {
                        Toast.makeText(getActivity(), getString(R.string.str_label_gap_count), Toast.LENGTH_SHORT).show();
                        gapEdit.setText(previous);
                        gapEdit.setSelection(gapEdit.length());
                    } else {
                        settings.gap = text;
                    }
                }


            }
        });

        // The b-line value comes from the "gprinter_sharedprf" preferences with default "0". Only
        // the exact string "0" hides the secondary height row.
        String bLine = MainActivity.appContext.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getString("b_line", "0");
        if (bLine.equals("0")) {
            bLineOtherLayout.setVisibility(View.GONE);
        } else {
            bLineOtherLayout.setVisibility(View.VISIBLE);
        }
        bLineEdit.setText(bLine);
        // The b-line range is 0 to 20. After the range check, the typed value also sets the
        // secondary row's visibility: 0 hides it and any other value shows it. The value is not
        // kept in settings; onStop saves the field text to preferences.
        bLineEdit.addTextChangedListener(new TextWatcher() {
            String previous;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previous = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.parseInt(text);
                    if (value > 20 || value < 0) {
                        Toast.makeText(getActivity(), getString(R.string.str_label_bLine_count), Toast.LENGTH_SHORT).show();
                        bLineEdit.setText(previous);
                        bLineEdit.setSelection(bLineEdit.length());
                    }
                    if (value == 0) {
                        bLineOtherLayout.setVisibility(View.GONE);
                    } else {
                        if (bLineOtherLayout.getVisibility() == View.GONE) {
                            bLineOtherLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Restores the secondary b-line height saved by onStop, defaulting to "0". Its range check
        // below depends on the current label height.
        String bLineOther = MainActivity.appContext.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getString("b_line_other", "0");
        bLineOtherHeightEdit.setText(bLineOther);
        bLineOtherHeightEdit.addTextChangedListener(new TextWatcher() {
            String previous;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previous = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    // Reads the label height field on every change, so the bound moves with the
                    // height. A value equal to the height is rejected.
                    // An empty height counts as the 30 that onStop saves for it.
                    String height = labelHeightEdit.getText().toString().trim();
                    int labelHeight = height.isEmpty() ? 30 : Integer.parseInt(height);
                    int otherHeight = Integer.parseInt(text);
                    // Logs both heights on every accepted-length edit.
                    Log.d("Sam", "afterTextChanged: " + labelHeight + "---" + otherHeight);
                    if (otherHeight >= labelHeight) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.str_label_bLine_other_count), labelHeight), Toast.LENGTH_SHORT).show();
                        bLineOtherHeightEdit.setText(previous);
                        bLineOtherHeightEdit.setSelection(bLineOtherHeightEdit.length());
                    }
                }

            }
        });

        // All rows and +/- buttons share the single onClick below, which dispatches by view id.
        sizeLayout.setOnClickListener(this);
        cutterLayout.setOnClickListener(this);
        buzzerLayout.setOnClickListener(this);
        cashboxLayout.setOnClickListener(this);
        responseModeLayout.setOnClickListener(this);
        labelCopiesAdd.setOnClickListener(this);
        labelCopiesDelete.setOnClickListener(this);
        labelGapDelete.setOnClickListener(this);
        labelGapAdd.setOnClickListener(this);
        labelDensityAdd.setOnClickListener(this);
        labelDensityDelete.setOnClickListener(this);
        labelBLineAdd.setOnClickListener(this);
        labelBLineDelete.setOnClickListener(this);
        labelBLineOtherHeightAdd.setOnClickListener(this);
        labelBLineOtherHeightDelete.setOnClickListener(this);
    }

    /**
     * Label size strings of the form width "x" height, from PrinterSettings. The size column
     * stores an index into this list, so the list order must match what was saved.
     */
    private List<String> labelSizes;

    /**
     * Created by loadSettings on every resume and closed in onDestroy. onStop calls
     * getWritableDatabase on it, so onStop relies on loadSettings having run first.
     */
    private SettingsDatabaseHelper dbHelper;

    /**
     * Working copy of the settings. The watchers, adjustValue and the option dialogs, which
     * receive this object, update it. onStop saves its density, gap, cutter, buzzer and cashbox
     * fields.
     */
    private PrintSettings settings = new PrintSettings();

    /**
     * Runs from onResume. It opens the database, makes sure a row exists, and copies the row into
     * settings and the views. If the table held several rows, the loop would leave the last row's
     * values in place.
     */
    private void loadSettings() {
        Log.i("Sam", "切换到标签模式");
        dbHelper = new SettingsDatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] projection = {
                "size",
                "gap",
                "gap_offset",
                "speed",
                "density",
                "shift",
                "reference_x",
                "reference_y",
                "print",
                "left_offset",
                "top_offset",
                "all_size",
                "tear",
                "cutter",
                "cash",
                "beep"
        };
        // When the table is empty a default row is inserted below and the cursor is opened again,
        // so the loop reads that row.
        Cursor cursor = db.query("tscsetting", projection, null, null, null, null, null);
        // A fresh cursor reports isAfterLast as true only when it has no rows.
        Log.d("TscSettingFragment", String.valueOf(cursor.isAfterLast()));
        if (cursor.isAfterLast()) {
            // insert a default setting
            ContentValues values = new ContentValues(12);
            // The default size 6 is an index into the label size list, not a measurement. The
            // other defaults are written as plain numbers.
            values.put(projection[0], 6); // size
            values.put(projection[1], 2); // gap
            values.put(projection[2], 0); // gap offset
            values.put(projection[3], 3); // speed
            values.put(projection[4], 4); // density
            values.put(projection[5], 0); // shift
            values.put(projection[6], 0); // reference_x
            values.put(projection[7], 0); // reference_y
            values.put(projection[8], 1); // print
            values.put(projection[9], 0); // left_offset
            values.put(projection[10], 0); // top_offset
            // all_size is first set to 0 and then replaced below by the joined size list. For
            // example, ["40x30","50x30"] becomes "40x30|50x30|", with a trailing separator after
            // every item.
            values.put(projection[11], 0); // all_size
            labelSizes = PrinterSettings.getLabelSizes(getActivity());
            StringBuilder builder = new StringBuilder();
            for (String item : labelSizes) {
                builder.append(item);
                builder.append("|");
            }
            values.put(projection[11], builder.toString());
            values.put(projection[12], 0); // tear
            values.put(projection[13], 0); // cutter
            values.put(projection[14], 0); // cash
            values.put(projection[15], 0); // beep
            db.insert("tscsetting", null, values);
            cursor.close();
            // Reopens the cursor so the loop below reads the row just inserted.
            cursor = db.query("tscsetting", projection, null, null, null, null, null);
        }
        if (cursor.moveToFirst()) {
            do {
                // Column indexes follow the projection order: 8 print, 4 density, 1 gap, 0 size,
                // 13 cutter, 15 beep, 14 cash.
                settings.copies = cursor.getString(8); // print
                settings.density = cursor.getInt(4); // density
                settings.gap = cursor.getString(1); // gap
                settings.size = cursor.getString(0); // size
                settings.cutter = cursor.getInt(13); // cutter
                settings.buzzer = cursor.getInt(15); // buzzer
                settings.cashbox = cursor.getInt(14); // cashbox

                // These setText calls run the watchers from initViews, so the loaded values pass
                // the same range checks as typed input.
                copiesEdit.setText(cursor.getString(8));
                densityEdit.setText(String.valueOf(cursor.getInt(4)));
                gapEdit.setText(cursor.getString(1));

                // The stored size index selects the displayed string. An index beyond the list
                // size would throw IndexOutOfBoundsException.
                labelSizes = PrinterSettings.getLabelSizes(getActivity());
                System.out.println("?????????? " + labelSizes.get(cursor.getInt(0)));
                sizeText.setText(labelSizes.get(cursor.getInt(0)));

                String sizeStr = sizeText.getText().toString();
                // Splits the displayed size on "x" to fill the two edit fields. For example,
                // "40x30" gives width "40" and height "30".
                String[] sizeArray = sizeStr.split("x");
                if (sizeArray.length != 0) {
                    labelWidthEdit.setText(sizeArray[0]);
                    labelHeightEdit.setText(sizeArray[1]);
                }


                // The stored cutter, beep and cash integers are positions in their string arrays,
                // so each must be a valid index there.
                cutterText.setText(getActivity().getResources().getTextArray(R.array.array_cut_tsc)[cursor.getInt(13)]);
                buzzerText.setText(getActivity().getResources().getTextArray(R.array.array_buzzer)[cursor.getInt(15)]);
                cashboxText.setText(getActivity().getResources().getTextArray(R.array.array_cash_tsc)[cursor.getInt(14)]);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Moves the cursors to the end of the newly loaded width and height text.
        labelHeightEdit.setSelection(labelHeightEdit.getText().length());
        labelWidthEdit.setSelection(labelWidthEdit.getText().length());

        // The response mode text comes from the "is_open_continuity" preference, default 1, used
        // as an index into the response mode array.
        responseModeText.setText(getActivity().getResources().getTextArray(R.array.str_response_mode_array)[getActivity().getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getInt("is_open_continuity", 1)]);

        // Closes the database obtained above; onStop obtains a new one from the same helper.
        db.close();
    }

    /**
     * Steps a numeric field by one. An empty field is seeded first, with 1 for copies and density
     * and 0 for the others. That seeding setText already runs the field's watcher. The new value
     * is written only if it passes the per-field range. Otherwise a Snackbar appears and the text
     * stays as it was. For example, density 15 with add gives 16, which is refused, so 15 remains.
     */
    public void adjustValue(EditText et, boolean add) {
        if (et == copiesEdit || et == densityEdit) {
            if (et.getText().toString().trim().isEmpty()) {
                et.setText("1");
            }
        } else {
            if (et.getText().toString().trim().isEmpty()) {
                et.setText("0");
            }
        }

        int value = Integer.parseInt(et.getText().toString().trim());
        if (add) {
            value++;
        } else {
            value--;
        }

        // Copies have only a lower bound here. At 100, add writes "101"; the copies watcher then
        // rejects it and restores "100" with a toast.
        if (et == copiesEdit) {
            if (value < 1) {
                Snackbar.make(et, getString(R.string.str_label_min_copies), Snackbar.LENGTH_SHORT).show();
                return;
            }
        } else if (et == densityEdit) {
            if (value > 15 || value < 1) {
                Snackbar.make(et, getString(R.string.str_label_density_count), Snackbar.LENGTH_SHORT).show();
                return;
            }
        } else if (et == gapEdit) {
            // The buttons keep the gap within 0 to 10.
            if (value > 10 || value < 0) {
                Snackbar.make(et, getString(R.string.str_label_gap_count), Snackbar.LENGTH_SHORT).show();
                return;
            }
        } else if (et == bLineEdit) {
            if (value > 20 || value < 0) {
                Snackbar.make(et, getString(R.string.str_label_bLine_count), Snackbar.LENGTH_SHORT).show();
                return;
            }
        } else if (et == bLineOtherHeightEdit) {
            // The limit follows the label height currently typed. With height 30, values 0 to 29
            // are accepted.
            // An empty height counts as the 30 that onStop saves for it.
            String height = labelHeightEdit.getText().toString().trim();
            int labelHeight = height.isEmpty() ? 30 : Integer.parseInt(height);
            if (value >= labelHeight || value < 0) {
                Snackbar.make(et, String.format(getString(R.string.str_label_bLine_other_count), labelHeight), Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        // Writing the text runs the field's watcher, so every value accepted here also passes the
        // typed-input checks.
        et.setText(value + "");

        // Only density and gap are mirrored into settings. Copies and the two b-line values are
        // read from their fields in onStop.
        if (et == densityEdit) {
            settings.density = Integer.parseInt(et.getText().toString().trim());
        } else if (et == gapEdit) {
            settings.gap = et.getText().toString().trim();
        }
    }

    /**
     * Dispatches clicks by view id. Option rows open a DialogUtils dialog that receives the item
     * texts, the settings object and the TextView to update. The +/- buttons call adjustValue on
     * the matching field.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cutter: {

                CharSequence[] items = getActivity().getResources().getTextArray(R.array.array_cut_tsc);
                DialogUtils.showOptionDialog(getActivity(), DialogUtils.OPTION_CUTTER, items,
                        getActivity().getString(R.string.cutter),
                        getActivity().getString(R.string.cancel), null, settings,
                        cutterText);

                break;
            }
            case R.id.buzzer: {
                CharSequence[] items = getActivity().getResources().getTextArray(R.array.array_buzzer);
                DialogUtils.showOptionDialog(getActivity(), DialogUtils.OPTION_BUZZER, items,
                        getActivity().getString(R.string.buzzer),
                        getActivity().getString(R.string.cancel), null, settings,
                        buzzerText);
                break;
            }
            case R.id.cashbox: {
                CharSequence[] items = getActivity().getResources().getTextArray(R.array.array_cash_tsc);
                DialogUtils.showOptionDialog(getActivity(), DialogUtils.OPTION_CASHBOX, items,
                        getActivity().getString(R.string.cashbox),
                        getActivity().getString(R.string.cancel), null, settings,
                        cashboxText);
                break;
            }


            case R.id.label_copies_delete: {
                adjustValue(copiesEdit, false);
                break;
            }
            case R.id.label_copies_add: {
                adjustValue(copiesEdit, true);
                break;
            }
            case R.id.label_density_delete: {
                adjustValue(densityEdit, false);
                break;
            }
            case R.id.label_density_add: {
                adjustValue(densityEdit, true);
                break;
            }
            case R.id.label_size: {
                // Re-reads the size list on every click, so an entry appended by an earlier onStop
                // is offered.
                labelSizes = PrinterSettings.getLabelSizes(getActivity());
                CharSequence[] items = labelSizes.toArray(new String[labelSizes.size()]);
                // Unlike the other dialogs, this one also receives the width and height fields
                // along with the size text.
                DialogUtils.showOptionDialog(getActivity(), DialogUtils.OPTION_SIZE, items,
                        getActivity().getString(R.string.label_size),
                        getActivity().getString(R.string.cancel), null, settings,
                        sizeText, labelWidthEdit, labelHeightEdit);
                break;
            }
            case R.id.label_gap_delete: {
                adjustValue(gapEdit, false);
                break;
            }
            case R.id.label_gap_add: {
                adjustValue(gapEdit, true);
                break;
            }
            case R.id.label_bLine_delete: {
                adjustValue(bLineEdit, false);
                break;
            }
            case R.id.label_bLine_add: {
                adjustValue(bLineEdit, true);
                break;
            }
            case R.id.label_bLine_other_height_delete: {
                adjustValue(bLineOtherHeightEdit, false);
                break;
            }
            case R.id.label_bLine_other_height_add: {
                adjustValue(bLineOtherHeightEdit, true);
                break;
            }
            case R.id.ll_open_response_mode: {
                CharSequence[] items = getActivity().getResources().getTextArray(R.array.str_response_mode_array);
                DialogUtils.showOptionDialog(getActivity(), DialogUtils.OPTION_RESPONSE_MODE, items,
                        getActivity().getString(R.string.str_response_mode),
                        getActivity().getString(R.string.cancel), null, settings,
                        responseModeText);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout, keeps it in the static rootView for the guide code, and binds
     * everything through initViews before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tsc_setting,
                container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dbHelper stays null if the fragment is destroyed before any onResume ran loadSettings.
        if (dbHelper != null){
            dbHelper.close();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reloading on every resume shows the values last saved by onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }

    /**
     * Saves the screen state. It fixes the copies count, writes both b-line values to shared
     * preferences with commit, then updates the settings table from the fields and the settings
     * object.
     */
    @Override
    public void onStop() {
        super.onStop();
        // An empty or "0" copies count is saved as 1. That setText runs the copies watcher, which
        // accepts 1.
        if (copiesEdit.getText().toString().trim().isEmpty() || copiesEdit.getText().toString().trim().equals("0")) {
            copiesEdit.setText("1");
        }

        // The logged settings.copies is the value loaded from the database; this method saves the
        // field text instead.
        LogUtils.log("TscSettingFragment","copy = " + settings.copies);
        LogUtils.log("TscSettingFragment","beep = " + settings.buzzer);

        MainActivity.appContext.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE)
                .edit()
                .putString("b_line", bLineEdit.getText().toString().trim())
                .commit();
        MainActivity.appContext.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE)
                .edit()
                .putString("b_line_other", bLineOtherHeightEdit.getText().toString().trim())
                .commit();

        // Uses the helper created by loadSettings.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] projection = {
                "size",
                "gap",
                "gap_offset",
                "speed",
                "density",
                "shift",
                "reference_x",
                "reference_y",
                "print",
                "left_offset",
                "top_offset",
                "all_size",
                "tear",
                "cutter",
                "cash",
                "beep"
        };

        // The constructor argument is only an initial capacity; nine values are put into this
        // object.
        ContentValues values = new ContentValues(6);
        values.put(projection[8], copiesEdit.getText().toString().trim()); //print
        values.put(projection[4], settings.density);  //density
        values.put(projection[1], settings.gap); //gap

        labelSizes = PrinterSettings.getLabelSizes(getActivity());
        String width = labelWidthEdit.getText().toString().trim();
        String height = labelHeightEdit.getText().toString().trim();

        // An empty width or height counts as 30. For example, an empty width and height "40" give
        // "30x40".
        String curInput = String.format("%sx%s", TextUtils.isEmpty(width) ? "30" : width, TextUtils.isEmpty(height) ? "30" : height);

        // A new combination is appended and saved as the last index. For example, with 8 sizes, an
        // absent "55x35" becomes index 8. An existing one keeps its current index.
        if (!labelSizes.contains(curInput)) {
            labelSizes.add(curInput);
            values.put(projection[0], labelSizes.size() - 1); //size
        } else {
            int index = labelSizes.indexOf(curInput);
            values.put(projection[0], index); //size
        }


        // The whole list, including any appended entry, is written back to all_size in the same
        // "|"-terminated form as the default row.
        StringBuilder builder = new StringBuilder();
        for (String item : labelSizes) {
            builder.append(item);
            builder.append("|");
        }
        values.put(projection[11], builder.toString());
        values.put(projection[13], settings.cutter); //cutter
        values.put(projection[15], settings.buzzer); //buzzer
        values.put(projection[14], settings.cashbox); //cashbox
        // With no where clause, the update applies to every row in the table.
        db.update("tscsetting", values, null, null);
        db.close();
    }
}
