/*
 * Lets the user pick a sheet, a reading direction, a row or column number and one cell in a
 * spreadsheet whose path arrives as the "key" extra, then returns the choice as an ExcelModel
 * under "result". onCreate binds the views and calls loadIntentData, which opens the file through
 * the shared ExcelReader and fills three lists before initSpinners attaches adapters and
 * listeners. The spinner listeners share sheetIndex, row and col with the reader. A sheet or
 * direction change resets both coordinates and rebuilds the number and cell lists. A number pick
 * fixes one coordinate and reloads the line, and a cell pick sets the other coordinate.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handset.GPLabelPro.R;

import java.util.ArrayList;
import java.util.List;

import model.ExcelModel;

import utils.ExcelReader;

public class Excel2007Activity extends Activity {

    @BindView(R.id.sheetName)
    TextView sheetName;
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.sheetSpinner)
    Spinner sheetSpinner;
    @BindView(R.id.directionSpinner)
    Spinner directionSpinner;
    @BindView(R.id.rowColSpinner)
    Spinner rowColSpinner;
    @BindView(R.id.dependenciesSpinner)
    Spinner dependenciesSpinner;
    @BindView(R.id.sure)
    Button sure;
    @BindView(R.id.cancel)
    Button cancel;

    /**
     * The field initializer runs on the activity instance, so this context is the activity itself
     * and backs the ArrayAdapters built below.
     */
    private Context context = this;

    private ArrayAdapter<String> sheetAdapter;
    private ArrayAdapter<String> dependenciesAdapter;
    private ArrayAdapter<String> rowColAdapter;


    private List<String> sheetNames;//sheet名集合
    private List<String> dependencies;//直接依赖名集合
    private List<String> rowColNumbers;//行列号集合

    private ExcelReader excelReader;

    /**
     * One-based sheet number: spinner position 0 maps to 1, and the confirm handler converts back
     * with sheetNames.get(sheetIndex - 1).
     */
    private int sheetIndex = 1;//sheet编号
    /**
     * Both start at 1. In row mode, row comes from rowColSpinner and col from the position in the
     * cell list. Otherwise the two roles swap.
     */
    private int row = 1, col = 1;//读取的行列号

    private String filePath;//文件路径
    /**
     * sheet选择表监听器
     */
    public AdapterView.OnItemSelectedListener sheetListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner positions start at 0 while the reader takes sheet numbers from 1, so
            // position 2 selects sheet 3.
            sheetIndex = position + 1;
            // Both coordinates are reset before the refreshes so the new sheet is read from its
            // first line.
            col = row = 1;
            excelReader.selectSheet(sheetIndex);
            rowColSpinner.setSelection(0);//重新设置默认行列号
            refreshRowCols();//更新行列号表
            refreshDependencies();//更新依赖表
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 依赖方向选择监听器
     */
    public AdapterView.OnItemSelectedListener directionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 turns row mode on and any other position turns it off. This must happen
            // before refreshRowCols, which uses isRowMode to choose between row count and column
            // count.
            if (position == 0) {
                excelReader.setRowMode(true);
            } else {
                excelReader.setRowMode(false);
            }
            refreshRowCols();//更新行列号表
            refreshDependencies();//更新依赖表
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 行列号监听器
     */
    public AdapterView.OnItemSelectedListener rowColListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!excelReader.isRowMode()) {
                Log.d("Excel2007Activity", "onItemSelected: 横向依赖");
                // Outside row mode the chosen number is a column and the line starts at row 1.
                // parseInt only ever sees the digit strings that this class writes into
                // rowColNumbers.
                col = Integer.parseInt(rowColNumbers.get(position));
                row = 1;
            } else {
                Log.d("Excel2007Activity", "onItemSelected: 纵向依赖");
                // In row mode the chosen number is a row read from column 1, so picking "4" gives
                // row 4, col 1.
                row = Integer.parseInt(rowColNumbers.get(position));
                col = 1;
            }
            refreshDependencies();//更新依赖表
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 依赖表监听器 根据横纵向进行选择
     */
    public AdapterView.OnItemSelectedListener dependenciesListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // In row mode the cell list is one row, so the picked position becomes the column;
            // otherwise it becomes the row. Position 2 in row mode with row 4 gives cell (4, 3).
            if (excelReader.isRowMode()) {//纵向依赖
                col = position + 1;
            } else {
                row = position + 1;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * 加载意图传递过来的数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        String path = intent.getStringExtra("key");
        // Without the extra nothing is set up: excelReader and the lists stay null, and no
        // adapters or listeners are attached.
        if (path != null) {//数据不为空的情况下进行解析数据
            Log.d("Excel2007Activity", "init: str不为空");
            filePath = path;
            sheetNames = new ArrayList<>();
            dependencies = new ArrayList<>();
            rowColNumbers = new ArrayList<>();

            // The reader is opened, put in row mode and pointed at sheet 1 in this order, so that
            // the reads below see that file, direction and sheet.
            excelReader = ExcelReader.getInstance();
            excelReader.open(filePath);
            excelReader.setRowMode(true);
            excelReader.selectSheet(sheetIndex);
            sheetNames = excelReader.getSheetNames();
            // The first cell list is row 1 of sheet 1. The number list holds "1" up to the row
            // count, for example "1","2","3" for three rows.
            dependencies = excelReader.getRow(row);
            for (int i = 1; i <= excelReader.getRowCount(); i++) {
                rowColNumbers.add(i+"");
            }
            // Android spinners report their initial selection once laid out, so the listeners
            // attached here also run once at start and repeat the refreshes.
            initSpinners();//初始化下拉框
        }

    }

    /**
     * 初始化下拉选择框
     */
    private void initSpinners() {
        //加载sheet名
        sheetAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, sheetNames);
        dependenciesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, dependencies);
        // The adapters wrap these exact list objects. rowColNumbers is refilled in place, so
        // notifying its adapter is enough. dependencies gets replaced by a new list, so
        // refreshDependencies builds a fresh adapter for it.
        rowColAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, rowColNumbers);


        sheetSpinner.setAdapter(sheetAdapter);
        dependenciesSpinner.setAdapter(dependenciesAdapter);
        rowColSpinner.setAdapter(rowColAdapter);

        sheetSpinner.setOnItemSelectedListener(sheetListener);
        dependenciesSpinner.setOnItemSelectedListener(dependenciesListener);
        rowColSpinner.setOnItemSelectedListener(rowColListener);
        // directionSpinner receives only a listener; no adapter is set for it here.
        directionSpinner.setOnItemSelectedListener(directionListener);
    }

    /**
     * 刷新行列号
     */
    private void refreshRowCols() {
        // The list is cleared and refilled rather than replaced because rowColAdapter holds this
        // same object.
        rowColNumbers.clear();
        if (!excelReader.isRowMode()) {//横向直接依赖更新列号
            for (int i = 1; i <= excelReader.getColCount(); i++) {
                rowColNumbers.add(i + "");
            }
        } else {
            for (int i = 1; i <= excelReader.getRowCount(); i++) {
                rowColNumbers.add(i + "");
            }
        }
        rowColAdapter.notifyDataSetChanged();
        // Resetting the coordinates and the spinner to the first entry keeps them consistent when
        // the list length changes. For example, switching from 10 rows to 5 columns would
        // otherwise leave a selection that no longer exists.
        col = 1;
        row = 1;
        rowColSpinner.setSelection(0);
    }

    /**
     * 刷新依赖表
     */
    private void refreshDependencies() {
        dependencies.clear();
        // getLine receives both coordinates, and the result replaces the list object. The old
        // adapter would still show the cleared list, which is why a new adapter is set right
        // after.
        dependencies = excelReader.getLine(row, col);
        dependenciesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, dependencies);
        dependenciesSpinner.setAdapter(dependenciesAdapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel);
        ButterKnife.bind(this);

        loadIntentData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A single handler serves all three buttons and always ends the activity with a result code.
     */
    @OnClick({R.id.back, R.id.sure, R.id.cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sure: {
                ExcelModel excelModel = new ExcelModel();
                excelModel.setFileName(filePath);
                excelModel.setSheet(sheetIndex);
                excelModel.setCol(col);
                excelModel.setRow(row);
                // The reset coordinates start equal to the chosen row and column.
                excelModel.setReset_col(col);
                excelModel.setReset_row(row);
                // sheetNames is indexed from 0, hence the minus one.
                excelModel.setSheetName(sheetNames.get(sheetIndex - 1));
                excelModel.setDirection(excelReader.isRowMode());
                //取第一条
                if (excelModel.isDirection()) {//纵向 直接依赖为第col列 第1行
                    // In row mode the first value is the cell list entry at col - 1; otherwise it
                    // is the entry at row - 1. For example, row mode with col 3 reads
                    // dependencies.get(2).
                    excelModel.setFirstData(dependencies.get(col - 1));
                } else {//横向 直接依赖为第row行 第一列
                    excelModel.setFirstData(dependencies.get(row - 1));
                }
                Log.d("Excel2007Activity", "onViewClicked: " + excelModel.toString());
                //保存Parcelable数据
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // The caller receives the model as a Parcelable under the key "result", together
                // with RESULT_OK.
                bundle.putParcelable("result", excelModel);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
                break;
            }
            case R.id.back:
            // Back and cancel behave the same: RESULT_CANCELED with an empty intent.
            case R.id.cancel:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
    }

}
