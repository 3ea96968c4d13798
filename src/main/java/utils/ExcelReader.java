/*
 * Reads cell text from an .xlsx workbook, usually through getInstance(). open() must run first,
 * because selectSheet() and getSheetNames() read from the archive it opens and s-type cells index
 * the shared strings it loads. selectSheet() fills the cells list with 0-based row and column
 * positions, while getCellText(), getRow(), getColumn() and getLine() take 1-based indexes and
 * scan that list. getRow() and getColumn() return the same internal list on every call, so each
 * call overwrites the previous result.
 */
package utils;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import excel.SpreadsheetSource;
import model.Excel2007Model;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an .xlsx file as a zip archive. open() loads the shared string table, selectSheet() parses
 * one worksheet into a flat cell list, and the getters search that list.
 */
public class ExcelReader implements SpreadsheetSource {
  private ZipFile zipFile;
  /**
   * Holds the last entry looked up; open(), selectSheet() and getSheetNames() each overwrite it.
   */
  private ZipEntry entry;
  /**
   * close() sets this to null, so the next getInstance() builds a fresh reader.
   */
  public static ExcelReader instance;
  private int rowCount = 0;
  /**
   * After selectSheet() this is the number of <c> elements divided by rowCount using integer
   * division: rows of 4, 4 and 5 cells give 13 / 3 = 4.
   */
  private int colCount = 0;
  private boolean colMode = false;
  private boolean rowMode = true;
  private List<String> sheetNames = new ArrayList<>();
  private List<String> sharedStrings = new ArrayList<>();
  private List<String> rowValues = new ArrayList<>();
  private List<String> colValues = new ArrayList<>();
  /**
   * Holds one model per <c> that has a <v>. Cells without a value still count toward colCount but
   * are not stored here.
   */
  private List<Excel2007Model> cells = new ArrayList<>();
  private String sheetPath;

  public static ExcelReader getInstance() {
    if (instance == null) {
      instance = new ExcelReader();
    }
    return instance;
  }

  @Override
  public String getCellText(int row, int col) {
    // An index equal to the count passes. A row or column of 0 also passes, then matches nothing
    // and returns "".
    if (row > this.rowCount || col > this.colCount) {
      return "";
    }
    for (Excel2007Model model : cells) {
      int tmpRow = model.getRow();
      int tmpCol = model.getCol();
      // Models hold 0-based positions, so the 1-based arguments are shifted. The first match in
      // list order wins.
      if (tmpCol == col - 1 && tmpRow == row - 1) {
        return model.getValue();
      }
    }
    return "";
  }

  @Override
  public void close() {
    try {
      if (this.entry != null) {
        this.zipFile.close();
      }
      if (this.zipFile != null) {
        this.zipFile.close();
      }
      if (this.sharedStrings != null) {
        this.sharedStrings = null;
      }
      if (this.sheetNames != null) {
        this.sheetNames = null;
      }
      if (this.rowValues != null) {
        this.rowValues = null;
      }
      if (this.colValues != null) {
        this.colValues = null;
      }
      if (this.instance != null) {
        this.instance = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void selectSheet(int index) {
    cells.clear();
    // The index goes into the entry name as given: 1 reads xl/worksheets/sheet1.xml.
    this.sheetPath = "xl/worksheets/sheet" + index + ".xml";
    this.rowCount = 0;
    this.colCount = 0;
    Log.d("Excel2007Utils", "setSheet: " + this.sheetPath);
    try {
      this.entry = this.zipFile.getEntry(this.sheetPath);
      InputStream is = this.zipFile.getInputStream(this.entry);
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(is, "utf-8");
      String cellValue = "";
      String cellAttr = "";
      int type = parser.getEventType();
      int currentRowCount = 0;
      int currentColumnCount = 0;
      int attrCount = 0;
      while (type != XmlPullParser.END_DOCUMENT) {
        switch (type) {
          case XmlPullParser.START_TAG:
            if (parser.getName().equals("row")) {
              // Starts at -1 so the first <c> of a row gets column 0. Columns follow the order of
              // <c> elements, not their cell references, so if the file omits a cell, the later
              // values in that row shift left.
              currentColumnCount = -1;
              this.rowCount++;
            } else if (parser.getName().equals("c")) {
              attrCount = parser.getAttributeCount();
              // A cell with a t attribute keeps it as its type, also beside a style attribute.
              // Otherwise only a cell with exactly two attributes keeps its second one as its type.
              // Any other cell gets type "-1" and its <v> text as is.
              cellAttr = (parser.getAttributeValue(null, "t") != null) ? parser.getAttributeValue(null, "t")
                      : (attrCount == 2) ? parser.getAttributeValue(1) : "-1";
              this.colCount++;
              currentColumnCount++;
            } else if (parser.getName().equals("v")) {
              // the type decides how the value is read
              if (!cellAttr.equals("-1")) {
                // The text is an index into sharedStrings, which open() loaded.
                if (cellAttr.equals("s")) {
                  cellValue = this.sharedStrings.get(Integer.parseInt(parser.nextText()));
                } else if (cellAttr.equals("1")) {
                  cellValue = ExcelUtils.toDateString(false, Double.parseDouble(parser.nextText()));
                } else {
                  cellValue = parser.nextText();
                }
              } else {
                cellValue = parser.nextText().toString();
              }
              Excel2007Model model = new Excel2007Model();
              // currentRowCount counts closed </row> tags, so cells in the first row get row 0.
              model.setRow(currentRowCount);
              model.setCol(currentColumnCount);
              model.setType(cellAttr);
              model.setValue(cellValue);
              cells.add(model);
            }
            break;
          case XmlPullParser.END_TAG:
            if (parser.getName().equals("row")) {
              currentRowCount++;
            }
            break;
        }
        type = parser.next();
      }
      is.close();
      // With no rows, the division by zero throws, and the catch below logs it.
      this.colCount = Math.round(this.colCount / this.rowCount);
      Log.d("Excel2007Utils", "setSheet: row=" + this.rowCount + ",col=" + this.colCount);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads each <si> entry of xl/sharedStrings.xml in document order, the <t> texts of its runs
   * joined. If the path does not exist,
   * the previous archive and strings stay in place.
   */
  @Override
  public void open(String path) {
    try {
      org.xmlpull.v1.XmlPullParser parser;
      File file = new File(path);
      if (file.exists()) {
        this.sharedStrings.clear();
        this.zipFile = new ZipFile(file);
        this.entry = this.zipFile.getEntry("xl/sharedStrings.xml");
        InputStream is = this.zipFile.getInputStream(this.entry);
        parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
          switch (type) {
            case XmlPullParser.START_TAG:
              if (parser.getName().equals("si")) {
                // One slot per <si> keeps each list index equal to the number an s-type cell
                // stores, even for an entry without a <t>.
                this.sharedStrings.add("");
              }
              if (parser.getName().equals("t")) {
                int last = this.sharedStrings.size() - 1;
                this.sharedStrings.set(last, this.sharedStrings.get(last) + parser.nextText());
              }
              break;
          }
          type = parser.next();
        }
        is.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * rowMode and colMode are always set as opposites; isRowMode() checks both.
   */
  public void setRowMode(boolean rowMode) {
    if (rowMode) {
      this.rowMode = true;
      this.colMode = false;
    } else {
      this.rowMode = false;
      this.colMode = true;
    }
  }

  @Override
  public int getRowCount() {
    return this.rowCount;
  }


  public List<String> getRow(int index) {
    // An out-of-range index gets a new empty list, not the shared rowValues.
    if (index > this.rowCount) {
      return new ArrayList<>();
    }
    this.rowValues.clear();
    int count = 0;
    for (Excel2007Model model : cells) {
      int row = model.getRow();
      if (index - 1 == row) {
        // At most colCount values per row are kept, so in the 4, 4, 5 example the five-cell row
        // returns only its first four.
        if (count < this.colCount) {
          count++;
          this.rowValues.add(model.getValue());
        }
      }

    }
    return this.rowValues;
  }

  /**
   * Both bounds are checked first. In row mode it returns that row, otherwise that column.
   */
  public List<String> getLine(int row, int col) {
    if (row > this.rowCount || col > this.colCount)
      return new ArrayList<>();
    if (isRowMode())
      return getRow(row);
    else
      return getColumn(col);
  }

  @Override
  public int getColCount() {
    return this.colCount;
  }


  public List<String> getColumn(int index) {
    if (index > this.colCount) {
      return new ArrayList<>();
    }
    this.colValues.clear();
    int count = 0;
    for (Excel2007Model model : cells) {
      int column = model.getCol();
      if (index - 1 == column) {
        // Capped at rowCount values, in the order the cells were parsed, top row first.
        if (count < this.rowCount) {
          count++;
          this.colValues.add(model.getValue());
        }
      }

    }
    return this.colValues;
  }

  public List<String> getSheetNames() {
    try {
      if (this.zipFile != null) {
        // The list is only refilled when an archive is open; otherwise the list from the last call
        // is returned.
        this.sheetNames.clear();
        this.entry = this.zipFile.getEntry("xl/workbook.xml");
        InputStream is = this.zipFile.getInputStream(this.entry);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
          switch (type) {
            case XmlPullParser.START_TAG:
              if (parser.getName().equals("sheet")) {
                // Takes each <sheet> element's first attribute by position, not by attribute name.
                this.sheetNames.add(parser.getAttributeValue(0));
              }
              break;
          }
          type = parser.next();
        }
        is.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this.sheetNames;
  }

  public boolean isRowMode() {

    if (this.rowMode && !this.colMode) {
      return true;
    }
    return false;
  }
}
