/*
 * Builds small workbooks on disk for reader tests and returns the file it was given. xls writes
 * each text as a jxl Label at column c, row r; xlsx writes the four XML parts of a minimal
 * SpreadsheetML package by hand and zips them. In the xlsx form each cell points into the
 * shared-string table by a running index, so the order cells are written in fixes where each text
 * sits.
 */
package utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Workbooks for the tests: one sheet "Goods" whose rows are the given cells, as .xls (jxl) or .xlsx (zip + XML). */
public final class ExcelFiles {

    /**
     * Holds only static builders, so it is not instantiable.
     */
    private ExcelFiles() {
    }

    public static File xls(File file, String[][] rows) throws Exception {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("Goods", 0);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                sheet.addCell(new Label(c, r, rows[r][c]));
            }
        }
        // Cells reach the file only on write; close follows and ends the workbook.
        workbook.write();
        workbook.close();
        return file;
    }

    /** Every cell a shared string, as spreadsheet programs write text. */
    public static File xlsx(File file, String[][] rows) throws Exception {
        return xlsx(file, rows, false);
    }

    /**
     * styled: as spreadsheet programs write formatted cells: each cell with style 2 (s="2"), each
     * text in two runs of rich text.
     */
    public static File xlsx(File file, String[][] rows, boolean styled) throws Exception {
        StringBuilder strings = new StringBuilder();
        StringBuilder sheet = new StringBuilder();
        // Running shared-string index: each cell adds one string, so after the loops it equals the
        // cell count, used for both count and uniqueCount since texts are never shared.
        int index = 0;
        for (int r = 0; r < rows.length; r++) {
            // Row numbers in r attributes are one-based, so row 0 is written as 1.
            sheet.append("<row r=\"").append(r + 1).append("\">");
            for (int c = 0; c < rows[r].length; c++) {
                String text = rows[r][c];
                // Column letters come from 'A' + c, so up to 26 columns are covered; row 0, column
                // 1 gives B1.
                sheet.append("<c r=\"").append((char) ('A' + c)).append(r + 1).append(styled ? "\" s=\"2" : "");
                // A styled text is a first-character run and a bold run for the rest, so every
                // text must be at least one character long or substring throws.
                strings.append(styled ? "<si><r><t>" + text.substring(0, 1) + "</t></r><r><rPr><b/></rPr><t>"
                        + text.substring(1) + "</t></r></si>" : "<si><t>" + text + "</t></si>");
                // t="s" marks the value as a shared-string index; index++ gives the first cell 0,
                // the first si written.
                sheet.append("\" t=\"s\"><v>").append(index++).append("</v></c>");
            }
            sheet.append("</row>");
        }
        String ns = "xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"";
        // Closing the zip, done by try-with-resources, writes its central directory, so the file
        // is a usable archive only after this block.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                    + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                    + "<Override PartName=\"/xl/sharedStrings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml\"/></Types>");
            put(zip, "xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><workbook " + ns
                    + "><sheets><sheet name=\"Goods\" sheetId=\"1\"/></sheets></workbook>");
            put(zip, "xl/sharedStrings.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sst " + ns + " count=\"" + index
                    + "\" uniqueCount=\"" + index + "\">" + strings + "</sst>");
            put(zip, "xl/worksheets/sheet1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><worksheet " + ns
                    + "><sheetData>" + sheet + "</sheetData></worksheet>");
        }
        return file;
    }

    /**
     * Writes one entry as UTF-8 text and closes it before the next is started.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
