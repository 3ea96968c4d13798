/*
 * Builds a plain shared-string .xlsx with ExcelFiles and reads it back through the reader from
 * ExcelReader.getInstance. Unlike the .xls test, sheets, rows and columns are numbered from 1:
 * selectSheet(1) picks Goods and cell (1,1) is Anna. Reading past the three rows or two columns
 * gives empty text or empty lists.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import ui.AppRun;

@RunWith(RobolectricTestRunner.class)
public class ExcelReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsSharedStringCellsRowsAndColumnsOfAnXlsxSheet() throws Exception {
        AppRun.app(); // App's start-up worker has ended
        File file = ExcelFiles.xlsx(folder.newFile("goods.xlsx"),
                new String[][]{{"Anna", "A001"}, {"Ben", "A002"}, {"Cara", "A003"}});
        ExcelReader reader = ExcelReader.getInstance();
        reader.open(file.getPath());
        try {
            assertEquals(Collections.singletonList("Goods"), reader.getSheetNames());
            reader.selectSheet(1);
            assertEquals(3, reader.getRowCount());
            assertEquals(2, reader.getColCount());
            assertEquals("Anna", reader.getCellText(1, 1));
            assertEquals("A003", reader.getCellText(3, 2));
            assertEquals("", reader.getCellText(4, 1));
            assertEquals("", reader.getCellText(1, 3));

            assertEquals(Arrays.asList("Ben", "A002"), reader.getRow(2));
            assertEquals(Arrays.asList("A001", "A002", "A003"), reader.getColumn(2));
            // With row mode off, getLine(1, 1) reads down column 1 and returns the three names.
            reader.setRowMode(false);
            assertEquals(Arrays.asList("Anna", "Ben", "Cara"), reader.getLine(1, 1));
            assertTrue(reader.getRow(4).isEmpty());
            assertTrue(reader.getColumn(3).isEmpty());
        } finally {
            reader.close();
        }
    }
}
