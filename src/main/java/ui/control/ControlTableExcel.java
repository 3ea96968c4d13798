/*
 * Connects the Excel panel of the table editor to one cell of a ScaleTableView. bind stores the
 * table and a copy of the cell's row and column, then refreshes the panel. Tapping the panel opens
 * the system file picker, whose result comes back through setExcelModel, and the unbind button
 * clears the cell's link. bind must run before setExcelModel or an unbind click, since both use
 * table.
 */
package ui.control;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import model.ExcelModel;

import ui.view.ScaleTableView;

/**
 * 表格绑定Excel
 */
public class ControlTableExcel implements View.OnClickListener {
    private LinearLayout excelLayout;
    private TextView stateText;
    private Button unbindButton;


    public ScaleTableView table;
    public Activity activity;
    /**
     * Row and column of the bound cell; {-1, -1} until bind copies a position in.
     */
    public int[] position = {-1, -1};

    public ControlTableExcel(Activity activity) {
        this.activity = activity;
        bindViews();
    }

    private void bindViews() {
        // 基础信息初始化
        excelLayout = activity.findViewById(R.id.table_excel);
        stateText = activity.findViewById(R.id.excelState);
        unbindButton = activity.findViewById(R.id.unBinderExcel);

        // 事件监听
        excelLayout.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
    }

    /**
     * Shows the bound path from its last slash on, keeping the slash, so "/sdcard/a.xlsx" shows
     * "/a.xlsx".
     */
    private void refreshState() {
        if (table.isExcelAt(position[0], position[1])) {
            unbindButton.setVisibility(View.VISIBLE);
            String path = table.getExcelPath(position[0], position[1]);
            stateText.setText(path.substring(path.lastIndexOf("/")));
        } else {
            unbindButton.setVisibility(View.GONE);
            stateText.setText(activity.getString(R.string.str_is_not_binder_excel));
        }
    }


    /**
     * Drops both references; bind can set the table again but not the activity, which the picker
     * click uses.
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
     * Links the file to the bound cell and fills the cell with the model's first data value, so
     * the table shows a value from the file at once.
     */
    public void setExcelModel(ExcelModel excelModel) {
        Log.d("ControlTableExcel", "setExcelMode: " + excelModel.toString());
        Log.d("ControlTableExcel", "setExcelMode: " + position[0] + "-" + position[1]);
        String fileName = excelModel.getFileName();
        unbindButton.setVisibility(View.VISIBLE);
        stateText.setText(fileName.substring(fileName.lastIndexOf("/")));
        table.bindExcel(position[0], position[1], excelModel);
        table.setCellContent(position[0], position[1], excelModel.getFirstData());
    }

    public void bind(ScaleTableView scaleTableView, int[] position) {
        this.table = scaleTableView;
        this.position[0] = position[0];
        this.position[1] = position[1];
        refreshState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.table_excel: {
                // 调用系统文件浏览器
                Intent excelIntent = new Intent(Intent.ACTION_GET_CONTENT);
                excelIntent.setType("*/*");
                excelIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // The chosen file comes back to the activity's onActivityResult under request code
                // 80; this class does not read it there.
                activity.startActivityForResult(excelIntent, 80);
                break;
            }
            case R.id.unBinderExcel: {
                table.clearExcel(position[0], position[1]);
                refreshState();
            }
        }
    }
}
