/*
 * One interface over both spreadsheet formats: call open, then selectSheet, before reading counts
 * or cells, and call close when done.
 */
package excel;

/**
 * A spreadsheet opened for reading one sheet at a time: the .xls reader (Excel2003Reader) and the
 * .xlsx reader (ExcelReader) both serve the editor through it.
 */
public interface SpreadsheetSource {

    void open(String path);

    void close();

    /**
     * Selects the sheet that the counts and cells below read.
     */
    void selectSheet(int index);

    int getRowCount();

    int getColCount();

    /**
     * The text of one cell, or "" when the cell is outside the sheet.
     */
    String getCellText(int row, int col);
}
