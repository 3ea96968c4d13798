/*
 * Lets the user pick, from the spreadsheet whose path arrives in the "key" extra, a sheet, a
 * direction, a row or column number and one cell along it, and returns that pick as an ExcelModel
 * under "result". All reading goes through the shared Excel2003Reader instance: loadExcel opens
 * it, selectSheet and setRowMode retarget it, getData supplies the cell list, and onDestroy closes
 * it. The spinners are chained: a sheet or direction change rebuilds the row/column list and
 * reloads the cells, a row/column choice reloads the cells, and a cell choice only moves an index.
 * sheetIndex, rowIndex and colIndex hold the current pick, which confirm turns into the model.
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

import utils.Excel2003Reader;

public class Excel2003Activity extends Activity {
    private Context context = this;
    @BindView(R.id.sheetName)
    TextView sheetName;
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

    private String filePath;
    private List<String> sheetNames;
    private List<String> cellValues;
    private List<String> rowColItems;
    private ArrayAdapter<String> sheetAdapter, dependenciesAdapter, rowColAdapter;
    private Excel2003Reader excelReader;
    private int sheetIndex = 0;
    private int rowIndex = 0;
    private int colIndex = 0;
    public AdapterView.OnItemSelectedListener sheetListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A new sheet resets both indices to the first row and column and reloads both lists,
            // since counts and cells differ between sheets.
            sheetIndex = position;
            colIndex = 0;
            rowIndex = 0;
            excelReader.selectSheet(sheetIndex);
            rowColSpinner.setSelection(0);
            refreshRowColItems();
            refreshDependencies();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    public AdapterView.OnItemSelectedListener directionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 selects row mode, where a row is fixed and the cell list runs across its
            // columns; any other position swaps the two roles.
            if (position == 0) {
                excelReader.setRowMode(true);
            } else {
                excelReader.setRowMode(false);
            }
            refreshRowColItems();
            refreshDependencies();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    public AdapterView.OnItemSelectedListener rowColListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The chosen number fixes the column in column mode and the row in row mode. Entries
            // are 1-based, so choosing "3" gives index 2, and the other index restarts at 0.
            if (!excelReader.isRowMode()) {
                //横向依赖
                Log.d("Excel2003Activity", "onItemSelected: 横向依赖");
                colIndex = Integer.parseInt(rowColItems.get(position)) - 1;
                rowIndex = 0;
            } else {
                //纵向依赖
                Log.d("Excel2003Activity", "onItemSelected: 纵向依赖");
                //纵向依赖 选择100 说明选择了第100行的某一列
                rowIndex = Integer.parseInt(rowColItems.get(position)) - 1;
                colIndex = 0;
            }
            refreshDependencies();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    public AdapterView.OnItemSelectedListener dependenciesListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position in the cell list is the index along the fixed line: in row mode,
            // choosing row "3" and then the fifth cell gives rowIndex 2 and colIndex 4.
            if (excelReader.isRowMode()) {
                colIndex = position;
            } else {
                rowIndex = position;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void loadExcel() {
        String path = getIntent().getStringExtra("key");
        // Only a path extra loads anything; the reader starts on sheet 0 in row mode with both
        // indices at 0, which matches the first entry of each spinner.
        if (path != null) {
            Log.d("Excel2003Activity", "init: str不为空");
            filePath = path;
            sheetNames = new ArrayList<>();
            cellValues = new ArrayList<>();
            rowColItems = new ArrayList<>();
            excelReader = Excel2003Reader.getInstance();
            excelReader.open(filePath);
            excelReader.selectSheet(sheetIndex);
            excelReader.setRowMode(true);
            sheetNames = excelReader.getSheetNames();
            cellValues = excelReader.getData(rowIndex, colIndex);
            // Row mode lists the row numbers 1 to getRowCount as strings.
            for (int i = 1; i <= excelReader.getRowCount(); i++) {
                rowColItems.add(i + "");
            }
            setupSpinners();
        }
    }

    private void setupSpinners() {
        sheetAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, sheetNames);
        dependenciesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, cellValues);
        rowColAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, rowColItems);

        sheetSpinner.setAdapter(sheetAdapter);
        dependenciesSpinner.setAdapter(dependenciesAdapter);
        rowColSpinner.setAdapter(rowColAdapter);

        sheetSpinner.setOnItemSelectedListener(sheetListener);
        dependenciesSpinner.setOnItemSelectedListener(dependenciesListener);
        rowColSpinner.setOnItemSelectedListener(rowColListener);
        directionSpinner.setOnItemSelectedListener(directionListener);
    }

    private void refreshRowColItems() {
        rowColItems.clear();
        if (!excelReader.isRowMode()) {
            for (int i = 1; i <= excelReader.getColCount(); i++) {
                rowColItems.add(i + "");
            }
        } else {
            for (int i = 1; i <= excelReader.getRowCount(); i++) {
                rowColItems.add(i + "");
            }
        }
        // The list is refilled in place because rowColAdapter holds this same list, so a notify is
        // enough to refresh the spinner.
        rowColAdapter.notifyDataSetChanged();
        // Both indices go back to the first row and column because the old numbers may not exist
        // in the new range.
        colIndex = 0;
        rowIndex = 0;
        rowColSpinner.setSelection(0);
    }

    private void refreshDependencies() {
        cellValues.clear();
        // cellValues is replaced by the list getData returns, while the old adapter still holds
        // the previous list, so a new adapter is built over the new one.
        cellValues = excelReader.getData(rowIndex, colIndex);
        dependenciesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, cellValues);
        dependenciesSpinner.setAdapter(dependenciesAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel);
        ButterKnife.bind(this);
        loadExcel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared reader opened in loadExcel.
        excelReader.close();
    }

    @OnClick({R.id.back, R.id.sure, R.id.cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sure:
                ExcelModel excelModel = new ExcelModel();
                excelModel.setFileName(filePath);
                excelModel.setSheet(sheetIndex);
                excelModel.setCol(colIndex);
                excelModel.setRow(rowIndex);
                // The reset coordinates start out equal to the chosen cell.
                excelModel.setReset_col(colIndex);
                excelModel.setReset_row(rowIndex);
                excelModel.setSheetName(sheetNames.get(sheetIndex));
                excelModel.setDirection(excelReader.isRowMode());
                // firstData is the chosen cell's text, indexed by column in row mode and by row
                // otherwise, the same index the cell spinner set.
                if (excelModel.isDirection()) {
                    excelModel.setFirstData(cellValues.get(colIndex));
                } else {
                    excelModel.setFirstData(cellValues.get(rowIndex));
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("result", excelModel);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.back:
            case R.id.cancel:
                // Back and cancel both return RESULT_CANCELED, which makes EditTextActivity turn
                // spreadsheet mode off.
                intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }
}
