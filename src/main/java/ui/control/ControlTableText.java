/*
 * Connects the text panel of the table editor to one cell of a ScaleTableView: its horizontal and
 * vertical alignment, font size, content, and bold, italic, underline and strike styles. bind
 * copies the cell position, and refreshState loads the cell's values into the controls, writing
 * default alignments into the cell where none is set. After that, each control writes its change
 * straight to the table for that cell. The alignment groups report through their change listeners
 * and the other controls through onClick.
 */
package ui.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import ui.view.ScaleTableView;

/**
 * 表格的文本设置
 */
public class ControlTableText implements View.OnClickListener {
    // 字体大小
    private TextView fontSizeText, fontSizePlus, fontSizeMinus;

    // 字体内容
    private TextView contentText;

    // 字体对齐
    private RadioGroup horizontalGroup;
    private RadioGroup verticalGroup;

    // 字体样式
    private CheckBox boldBox, italicBox, underlineBox, strikeBox;

    public ScaleTableView table;
    public Activity activity;
    /**
     * Bound cell's row and column; {-1, -1} until bind copies a position in, and the handlers rely
     * on bind having run.
     */
    public int[] position = {-1, -1};


    public ControlTableText(Activity activity) {
        this.activity = activity;
        bindViews();
    }

    private void refreshState() {
        // -1 means the cell has no horizontal alignment yet; left is then shown and stored, so
        // loading the panel can also write to the table.
        int horizontalAlign = table.getAlign(position[0], position[1]);
        Log.d("ControlTableText", "initData: 横向:" + horizontalAlign);
        if (horizontalAlign!=-1){
            if (horizontalAlign == ScaleTableView.ALIGN_LEFT) {
                // Checking a button fires horizontalListener when the choice changes, which writes
                // the same alignment back to the cell.
                horizontalGroup.check(R.id.fontLeft);
            } else if (horizontalAlign == ScaleTableView.ALIGN_CENTER) {
                horizontalGroup.check(R.id.fontCenter);
            } else if (horizontalAlign == ScaleTableView.ALIGN_RIGHT) {
                horizontalGroup.check(R.id.fontRight);
            }
        }else {
            horizontalGroup.check(R.id.fontLeft);
            // The explicit set covers the case where left was already checked, because check then
            // fires no change event.
            table.setAlign(position[0],position[1],ScaleTableView.ALIGN_LEFT);
        }

        int verticalAlign = table.getVerticalAlign(position[0], position[1]);
        Log.d("ControlTableText", "initData: 纵向:" + verticalAlign);
        if (verticalAlign != -1) {
            if (verticalAlign == ScaleTableView.VERTICAL_TOP) {
                verticalGroup.check(R.id.fontTop);
            } else if (verticalAlign == ScaleTableView.VERTICAL_CENTER) {
                verticalGroup.check(R.id.fontVerticalCenter);
            } else if (verticalAlign == ScaleTableView.VERTICAL_BOTTOM) {
                verticalGroup.check(R.id.fontBottom);
            }
        }else {
            verticalGroup.check(R.id.fontTop);
            // Same default as horizontal: a cell without vertical alignment is shown and stored as
            // top.
            table.setVerticalAlign(position[0],position[1],ScaleTableView.VERTICAL_TOP);
        }
        int fontSize = table.getFontSize(position[0], position[1]);
        // -1 means no size is stored; the label then shows 50 and nothing is written to the cell.
        if (fontSize != -1) {
            fontSizeText.setText("" + fontSize);
        }else {
            fontSizeText.setText("" + 50);
        }
        String content = table.getContent(position[0], position[1]);
        // Both null and empty content show the placeholder "无", the same text the dialog shows
        // after clearing.
        if (content == null || TextUtils.isEmpty(content)) {
            contentText.setText("无");
        } else {
            contentText.setText(content);
        }


        // The boxes mirror the cell's styles, so each later click, which flips both the box and
        // the cell, keeps them matching.
        boldBox.setChecked(table.isBoldAt(position[0], position[1]));
        italicBox.setChecked(table.isItalicAt(position[0], position[1]));
        underlineBox.setChecked(table.isUnderLineAt(position[0], position[1]));
        strikeBox.setChecked(table.isDeleteLineAt(position[0], position[1]));

    }

    /**
     * Confirming trims the entered text; an empty result stores "" in the cell and shows "无",
     * otherwise the text is stored and shown. The dialog closes after the write.
     */
    private void showContentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View root = View.inflate(activity, R.layout.dialog_table_text, null);
        EditText editText = root.findViewById(R.id.editContent);
        Button enterButton = root.findViewById(R.id.editEnter);
        builder.setView(root);
        final AlertDialog dialog = builder.create();
        dialog.show();

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                if (content.isEmpty()) {
                    table.setCellContent(position[0], position[1], "");
                    contentText.setText("无");
                } else {
                    table.setCellContent(position[0], position[1], content);
                    contentText.setText(content);
                }
                dialog.dismiss();
            }
        });
    }

    public void bindViews() {
        fontSizeText = activity.findViewById(R.id.fontSize);
        fontSizePlus = activity.findViewById(R.id.fontSizeAdd);
        fontSizeMinus = activity.findViewById(R.id.fontSizeDelete);

        contentText =activity.findViewById(R.id.fontContent);

        horizontalGroup = activity.findViewById(R.id.selectFontHorizontal);
        verticalGroup = activity.findViewById(R.id.selectFontVertical);

        boldBox = activity.findViewById(R.id.fontBoldStyle);
        italicBox = activity.findViewById(R.id.fontItalicStyle);
        underlineBox = activity.findViewById(R.id.fontUnderlineStyle);
        strikeBox = activity.findViewById(R.id.fontDeleteStyle);


        fontSizePlus.setOnClickListener(this);
        fontSizeMinus.setOnClickListener(this);

        contentText.setOnClickListener(this);

        boldBox.setOnClickListener(this);
        italicBox.setOnClickListener(this);
        underlineBox.setOnClickListener(this);
        strikeBox.setOnClickListener(this);

        // The alignment groups use change listeners rather than onClick, so they also fire when
        // refreshState checks a button.
        horizontalGroup.setOnCheckedChangeListener(horizontalListener);
        verticalGroup.setOnCheckedChangeListener(verticalListener);
    }

    public void bind(ScaleTableView scaleTableView, int[] position) {
        this.table = scaleTableView;
        this.position[0] = position[0];
        this.position[1] = position[1];
        refreshState();
    }

    /**
     * Font size moves by 2 and only 0 refuses a decrease, for example 50 goes to 48, and 2 goes to
     * 0, after which minus does nothing. There is no upper limit.
     */
    public boolean adjustSize(TextView textView, boolean isPlus) {
        int currentSize = Integer.parseInt(textView.getText().toString().trim());
        boolean isValid = true;
        if (isPlus) {
            currentSize += 2;
        } else {
            if (currentSize == 0) {
                isValid = false;
            } else {
                currentSize -= 2;
            }
        }
        textView.setText(currentSize + "");
        return isValid;
    }

    /**
     * Maps each horizontal button id to a ScaleTableView constant for the bound cell; any other id
     * is ignored.
     */
    public RadioGroup.OnCheckedChangeListener horizontalListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.fontLeft:
                    table.setAlign(position[0], position[1], ScaleTableView.ALIGN_LEFT);
                    break;
                case R.id.fontCenter:
                    table.setAlign(position[0], position[1], ScaleTableView.ALIGN_CENTER);
                    break;
                case R.id.fontRight:
                    table.setAlign(position[0], position[1], ScaleTableView.ALIGN_RIGHT);
                    break;
            }
        }
    };
    public RadioGroup.OnCheckedChangeListener verticalListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.fontTop:
                    table.setVerticalAlign(position[0], position[1], ScaleTableView.VERTICAL_TOP);
                    break;
                case R.id.fontVerticalCenter:
                    table.setVerticalAlign(position[0], position[1], ScaleTableView.VERTICAL_CENTER);
                    break;
                case R.id.fontBottom:
                    table.setVerticalAlign(position[0], position[1], ScaleTableView.VERTICAL_BOTTOM);
                    break;
            }
        }
    };

    /**
     * Drops both references; bind can set the table again but not the activity, which
     * showContentDialog needs.
     */
    public void release() {
        if (table != null) {
            table = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Size changes reach the table only when adjustSize allows them; the style boxes call a
        // toggle that flips the cell's current value rather than passing the box's checked state.
        boolean isValid = false;
        switch (v.getId()) {
            case R.id.fontSizeDelete:
                isValid = adjustSize(fontSizeText, false);
                if (isValid) {
                    table.changeFontSize(position[0], position[1], -2);
                }
                break;
            case R.id.fontSizeAdd:
                isValid = adjustSize(fontSizeText, true);
                if (isValid) {
                    table.changeFontSize(position[0], position[1], 2);
                }
                break;
            case R.id.fontContent:
                showContentDialog();
                break;
            case R.id.fontBoldStyle:
                table.toggleBold(position[0], position[1]);
                break;
            case R.id.fontItalicStyle:
                table.toggleItalic(position[0], position[1]);
                break;
            case R.id.fontUnderlineStyle:
                table.toggleUnderLine(position[0], position[1]);
                break;
            case R.id.fontDeleteStyle:
                table.toggleDeleteLine(position[0], position[1]);
                break;
            default:
                break;
        }
    }
}
