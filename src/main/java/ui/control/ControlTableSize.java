/*
 * Connects the size panel of the table editor to a ScaleTableView: row and column counts, line
 * width, the selected row's height and column's width, select mode, and merge and split. Each plus
 * or minus button first steps its number label through adjustValue and then applies the same step
 * to the table, so the labels and the table move together. Only the row and column deletes check
 * the table's result, and a refused delete puts the label back. Every button does nothing until
 * bind has given it a table and a cell.
 */
package ui.control;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handset.GPLabelPro.R;

import ui.view.ScaleTableView;

/**
 * 绑定表格的尺寸
 */
public class ControlTableSize implements View.OnClickListener {

    // 组件

    // 行数
    private TextView rowNumberPlus, rowNumberMinus, rowNumberText;
    // 列数
    private TextView colNumberPlus, colNumberMinus, colNumberText;
    // 线宽
    private TextView lineWidthPlus, lineWidthMinus, lineWidthText;
    // 合并
    public Button mergeButton;
    // 拆分
    public Button splitButton;

    // 列宽
    private TextView colWidthText, colWidthPlus, colWidthMinus;

    // 高度
    private TextView rowHeightText, rowHeightPlus, rowHeightMinus;

    // 模式调整
    private RadioGroup modeGroup;
    /**
     * modeGroup is looked up after the buttons and is used only by refreshViews to show the
     * table's current mode.
     */
    private RadioButton singleChoiceButton, multipleChoiceButton;

    public ScaleTableView table;
    public Activity activity;
    /**
     * Selected row and column; -1 means no selection, and either -1 makes every button in onClick
     * do nothing.
     */
    public int[] position = {-1, -1};

    public ControlTableSize(Activity activity) {
        this.activity = activity;
        bindViews();
    }

    /**
     * Every listener is this object, and onClick tells the buttons apart by view id.
     */
    private void bindViews() {
        rowNumberPlus = activity.findViewById(R.id.rowNumberAdd);
        rowNumberMinus = activity.findViewById(R.id.rowNumberDelete);
        rowNumberText = activity.findViewById(R.id.rowNumber);

        colNumberPlus = activity.findViewById(R.id.colNumberAdd);
        colNumberMinus = activity.findViewById(R.id.colNumberDelete);
        colNumberText = activity.findViewById(R.id.colNumber);

        lineWidthPlus = activity.findViewById(R.id.lineWidthAdd);
        lineWidthMinus = activity.findViewById(R.id.lineWidthDelete);
        lineWidthText = activity.findViewById(R.id.lineWidth);

        mergeButton = activity.findViewById(R.id.merge);
        splitButton = activity.findViewById(R.id.split);

        colWidthText = activity.findViewById(R.id.colWidth);
        colWidthPlus = activity.findViewById(R.id.colWidthAdd);
        colWidthMinus = activity.findViewById(R.id.colWidthDelete);

        rowHeightText = activity.findViewById(R.id.rowHeight);
        rowHeightPlus = activity.findViewById(R.id.rowHeightAdd);
        rowHeightMinus = activity.findViewById(R.id.rowHeightDelete);

        singleChoiceButton = activity.findViewById(R.id.singleChoice);
        multipleChoiceButton = activity.findViewById(R.id.multipleChoice);

        rowNumberPlus.setOnClickListener(this);
        rowNumberMinus.setOnClickListener(this);
        colNumberPlus.setOnClickListener(this);
        colNumberMinus.setOnClickListener(this);
        lineWidthPlus.setOnClickListener(this);
        lineWidthMinus.setOnClickListener(this);
        mergeButton.setOnClickListener(this);
        splitButton.setOnClickListener(this);

        colWidthPlus.setOnClickListener(this);
        colWidthMinus.setOnClickListener(this);

        rowHeightPlus.setOnClickListener(this);
        rowHeightMinus.setOnClickListener(this);

        singleChoiceButton.setOnClickListener(this);
        multipleChoiceButton.setOnClickListener(this);

        modeGroup = activity.findViewById(R.id.selectModeGroup);
    }

    /**
     * Row height follows the selected row and column width follows the selected column. Select
     * mode SELECT_SINGLE is shown as single choice and any other value as multiple.
     */
    private void refreshViews() {
        // Labels are filled as plain integers because adjustValue and the delete cases parse them
        // back with Integer.parseInt.
        rowNumberText.setText(table.getTableRow() + "");
        colNumberText.setText(table.getTableCol() + "");
        lineWidthText.setText(table.getLineWidth() + "");
        rowHeightText.setText(table.getRowHeight(position[0]) + "");
        colWidthText.setText(table.getColWidth(position[1]) + "");
        if (table.getCurrentSelectMode() == ScaleTableView.SELECT_SINGLE) {
            modeGroup.check(R.id.singleChoice);
        } else {
            modeGroup.check(R.id.multipleChoice);
        }
    }

    /**
     * True until bind has run, because position starts at {-1, -1} and table at null.
     */
    private boolean isSelectionInvalid() {
        return position[0] == -1 || position[1] == -1 || table == null;
    }


    /**
     * Drops both references; bind can set the table again but not the activity, which the
     * line-width toast uses.
     */
    public void release() {
        if (table != null) {
            table = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Copies the two coordinates instead of keeping the caller's array, so later changes to that
     * array don't move this panel's selection.
     */
    public void bind(ScaleTableView scaleTableView, int[] position) {
        this.table = scaleTableView;
        this.position[0] = position[0];
        this.position[1] = position[1];
        refreshViews();
    }

    /**
     * Steps the number in label by step and returns whether the step is allowed. A decrease is
     * refused when the value equals step, so row and column counts stop at 1 and heights and
     * widths stop at 2. For example, 3 rows go to 2, then 1, then return false with the text
     * unchanged.
     */
    public boolean adjustValue(TextView label, boolean plus, int step) {
        // The label text is the running value, so it must hold a plain integer for parseInt.
        int currentValue = Integer.parseInt(label.getText().toString().trim());
        boolean isValid = true;
        if (plus) {
            currentValue += step;
        } else {
            // Only equality with step is refused. The plus branch has no upper bound, so a case
            // that needs a ceiling, such as line width, checks it after the call.
            if (currentValue != step) {
                currentValue -= step;
            } else {
                isValid = false;
            }
        }
        // The text is written back even when the step is refused, and in that case it is
        // unchanged.
        label.setText(currentValue + "");
        return isValid;
    }


    @Override
    public void onClick(View v) {
        boolean isValid = false;
        switch (v.getId()) {
            case R.id.rowNumberDelete:
                if (isSelectionInvalid()) {
                } else {
                    // The label goes first, for example 3 rows show as 2, and then the table is
                    // asked to drop one row.
                    isValid = adjustValue(rowNumberText, false, 1);
                    if (isValid) {
                        // 删除失败时恢复显示的行数
                        if (!table.changeRowCount(-1)) {
                            // The table refused, so the label goes back up by one, for example
                            // from 2 back to 3.
                            rowNumberText.setText((Integer.parseInt(rowNumberText.getText().toString().trim()) + 1) + "");
                        }
                    }
                }
                break;
            case R.id.rowNumberAdd:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(rowNumberText, true, 1);
                    if (isValid) {
                        // The result of adding is not checked, so the label always shows one more.
                        table.changeRowCount(1);
                    }
                }
                break;
            case R.id.colNumberDelete:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(colNumberText, false, 1);
                    if (isValid) {
                        // 删除失败时恢复显示的列数
                        if (!table.changeColCount(-1)) {
                            // Same restore as for rows, for example 4 columns shown as 3 go back
                            // to 4.
                            colNumberText.setText((Integer.parseInt(colNumberText.getText().toString().trim()) + 1) + "");
                        }
                    }
                }
                break;
            case R.id.colNumberAdd:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(colNumberText, true, 1);
                    if (isValid) {
                        table.changeColCount(1);
                    }
                }
                break;
            case R.id.lineWidthDelete:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(lineWidthText, false, 1);
                    if (isValid) {
                        // Decreasing stops at 1 because adjustValue refuses a decrease when the
                        // value equals the step of 1.
                        table.changeLineWidth(-1);
                    }
                }
                break;
            case R.id.lineWidthAdd:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(lineWidthText, true, 1);
                    if (isValid) {
                        // The label has already been raised. The table line width grows while
                        // the new value is at most 20. Otherwise the label is pinned at 20 and a
                        // toast is shown.
                        if (Integer.parseInt(lineWidthText.getText().toString().trim()) <= 20) {
                            table.changeLineWidth(1);
                        } else {
                            // Pinning at 20 undoes the step, for example 20 raised to 21 is set
                            // back to 20 and the table's line width is not changed.
                            lineWidthText.setText("20");
                            Toast.makeText(activity, activity.getString(R.string.str_is_limit_line_width), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.rowHeightDelete:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(rowHeightText, false, 2);
                    if (isValid) {
                        // Only the bound row, position[0], changes height; the label moves by the
                        // same 2 as the table.
                        table.adjustRowHeight(position[0], -2);
                    }
                }
                break;
            case R.id.rowHeightAdd:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(rowHeightText, true, 2);
                    if (isValid) {
                        table.adjustRowHeight(position[0], 2);
                    }
                }
                break;
            case R.id.colWidthDelete:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(colWidthText, false, 2);
                    if (isValid) {
                        // Only the bound column, position[1], changes width, by the same 2 as the
                        // label.
                        table.adjustColWidth(position[1], -2);
                    }
                }
                break;
            case R.id.colWidthAdd:
                if (isSelectionInvalid()) {
                } else {
                    isValid = adjustValue(colWidthText, true, 2);
                    if (isValid) {
                        table.adjustColWidth(position[1], 2);
                    }
                }
                break;
            case R.id.singleChoice:
                if (isSelectionInvalid()) {
                } else {
                    // SELECT_SINGLE is the value refreshViews reads back as single choice, and
                    // SELECT_MULTIPLE is shown as multiple.
                    table.setCurrentSelectMode(ScaleTableView.SELECT_SINGLE);
                }
                break;
            case R.id.multipleChoice:
                if (isSelectionInvalid()) {
                } else {
                    // The mode is not read back here; refreshViews shows it again on the next
                    // bind.
                    table.setCurrentSelectMode(ScaleTableView.SELECT_MULTIPLE);
                }
                break;
            case R.id.merge:
                if (isSelectionInvalid()) {
                } else {
                    // Merge and split work on the table's own selection, and position only has to
                    // be set for them to run.
                    table.mergeSelectedCells();
                }
                break;
            case R.id.split:
                if (isSelectionInvalid()) {
                } else {
                    table.unmergeCells();
                }
                break;
        }
    }
}
