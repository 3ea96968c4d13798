/*
 * Reads .xls workbooks through the jxl library as a SpreadsheetSource. open loads the workbook
 * from a path and selects the first sheet. selectSheet caches that sheet together with its row and
 * column counts, which bound every cell, row and column lookup. Cells become text through
 * cellToString. Row and column results reuse one list each, so a returned list changes on the next
 * call to the same getter. close releases the workbook and drops the lists and the shared
 * instance.
 */
package utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import excel.SpreadsheetSource;
import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.LabelCell;
import jxl.Sheet;
import jxl.Workbook;

public class Excel2003Reader implements SpreadsheetSource {

    private Workbook workbook;

    private int rowCount, colCount;

    private Sheet sheet;

    /**
     * setRowMode always keeps colMode and rowMode opposite to each other; column mode is the
     * default.
     */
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
        // Out-of-range indices give "" instead of a cell; getCell takes col before row.
        return row < rowCount && col < colCount ? cellToString(sheet.getCell(col, row)) : "";
    }

    @Override
    public void open(String path) {
        try {
            if (path != null) {
                InputStream inputStream = new FileInputStream(new File(path));
                workbook = Workbook.getWorkbook(inputStream);
                // The first sheet is selected as part of opening. The stream is closed once the
                // workbook is built. Any exception, such as a file that is not a valid .xls, is
                // only printed, and the previous workbook and sheet stay in place.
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

    /**
     * Afterwards the lists are null, so a kept reference fails on the next row, column or
     * sheet-name call; getInstance builds a fresh reader.
     */
    @Override
    public void close() {
        if (workbook != null) {
            workbook.close();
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
        if (instance != null) {
            instance = null;
        }
    }

    public List<String> getSheetNames() {
        sheetNames.clear();
        for (Sheet sheet : workbook.getSheets()) {
            sheetNames.add(sheet.getName());
            Log.d("Excel2003Utils", "getSheetList: 表：" + sheet.getName());
        }
        return sheetNames;
    }

    public List<String> getRowData(int which) {
        // An index at or beyond rowCount returns a new empty list instead of the shared one.
        if (which >= rowCount) {
            Log.d("Excel2003Utils", "getWhichRowData: 超出范围");
            return new ArrayList<>();
        }
        rowData.clear();
        for (Cell cell : sheet.getRow(which)) {
            rowData.add(cellToString(cell));
        }
        return rowData;
    }

    public List<String> getColData(int which) {
        if (which >= colCount) {
            Log.d("Excel2003Utils", "getWhichColData: 超出范围");
            return new ArrayList<>();
        }
        colData.clear();
        for (Cell cell : sheet.getColumn(which)) {
            colData.add(cellToString(cell));
        }
        return colData;
    }

    /**
     * Both indices must be in range. In row mode the row at row is returned, otherwise the column
     * at col, so the other index only acts as a bound.
     */
    public List<String> getData(int row, int col) {
        if (row < rowCount && col < colCount) {
            return isRowMode() ? getRowData(row) : getColData(col);
        }
        return new ArrayList<>();
    }

    public boolean isRowMode() {
        return !colMode && rowMode;
    }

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
        sheet = workbook.getSheet(index);
        rowCount = sheet.getRows();
        colCount = sheet.getColumns();
    }

    public String cellToString(Cell cell) {
        String ret = "";
        if (cell == null) {
            return ret;
        }
        // Labels give their string and dates give Date.toString(). Every other type gives jxl's
        // displayed contents, and a null cell gives "".
        if (cell.getType() == CellType.LABEL) {
            LabelCell label = (LabelCell) cell;
            ret += label.getString();
        } else if (cell.getType() == CellType.DATE) {
            DateCell date = (DateCell) cell;
            ret += date.getDate();
        } else {
            ret = cell.getContents();
        }
        return ret;
    }
}
