package utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import interfaces.SpreadsheetSource;

/**
 * A single shared reader over one sheet at a time. The row and column lists it returns are reused
 * between calls.
 */
public class Excel2003Reader implements SpreadsheetSource {

    private d.u workbook;

    private int rowCount, colCount;

    private d.r sheet;

    private boolean colMode = true;

    private boolean rowMode = false;

    public static Excel2003Reader instance;

    //工作表
    private List<String> sheetNames = new ArrayList<>();

    //行数据
    private List<String> rowData = new ArrayList<>();

    //列数据
    private List<String> colData = new ArrayList<>();

    public static Excel2003Reader getInstance() {
        if (instance == null) {
            instance = new Excel2003Reader();
        }
        return instance;
    }

    @Override
    public String getCellText(int row, int col) {
        // Out-of-range indices give "" instead of a cell; sheet.a takes col before row.
        return row <= rowCount && col <= colCount ? cellToString(sheet.a(col, row)) : "";
    }

    @Override
    public void open(String path) {
        try {
            if (path != null) {
                InputStream inputStream = new FileInputStream(new File(path));
                workbook = d.u.a(inputStream);
                // The first sheet is selected on open. A null path or any failure leaves the
                // previous workbook and sheet.
                selectSheet(0);
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColCount() {
        return colCount;
    }

    @Override
    public void close() {
        if (workbook != null) {
            workbook.c();
        }
        if (sheetNames != null) {
            sheetNames = null;
        }
        if (rowData != null) {
            rowData = null;
        }
        if (colData != null) {
            colData = null;
        }
        // Dropping instance makes getInstance create a fresh reader, since this one's lists are
        // now null.
        if (instance != null) {
            instance = null;
        }
    }

    public List<String> getSheetNames() {
        sheetNames.clear();
        for (d.r sheet : workbook.a()) {
            sheetNames.add(sheet.c());
            Log.d("Excel2003Utils", "getSheetList: 表：" + sheet.c());
        }
        return sheetNames;
    }

    /**
     * Returns the shared rowData list, which is cleared on the next call; copy it to keep the
     * values.
     */
    public List<String> getRowData(int which) {
        if (which > rowCount) {
            Log.d("Excel2003Utils", "getWhichRowData: 超出范围");
            return new ArrayList<>();
        }
        rowData.clear();
        for (d.c_2 sc : sheet.a(which)) {
            rowData.add(cellToString(sc));
        }
        return rowData;
    }

    /**
     * Same sharing rule as getRowData, with colData.
     */
    public List<String> getColData(int which) {
        if (which > colCount) {
            Log.d("Excel2003Utils", "getWhichColData: 超出范围");
            return new ArrayList<>();
        }
        colData.clear();
        for (d.c_2 sc : sheet.b(which)) {
            colData.add(cellToString(sc));
        }
        return colData;
    }

    public List<String> getData(int row, int col) {
        // Both indices must be in range even though only one is used, chosen by the current mode.
        if (row <= rowCount && col <= colCount) {
            return isRowMode() ? getRowData(row) : getColData(col);
        }
        return new ArrayList<>();
    }

    public boolean isRowMode() {
        return !colMode && rowMode;
    }

    /**
     * Keeps rowMode and colMode opposite; the default is column mode.
     */
    public void setRowMode(boolean rowMode) {
        if (rowMode) {
            this.rowMode = true;
            colMode = false;
        } else {
            this.rowMode = false;
            colMode = true;
        }
    }

    @Override
    public void selectSheet(int index) {
        sheet = workbook.a(index);
        // The counts are refreshed per sheet and bound getCellText, getRowData and getColData.
        rowCount = sheet.a();
        colCount = sheet.b();
    }

    public String cellToString(d.c_2 cell) {
        String ret = "";
        // Null cells read as empty strings.
        if (cell == null) {
            return ret;
        }
        if (cell.c() == d.f_2.c) {
            d.o label = (d.o) cell;
            ret += label.e();
        } else if (cell.c() == d.f_2.k) {
            d.g number = (d.g) cell;
            ret += number.e();
        } else {
            ret = cell.d();
        }
        return ret;
    }
}
