/*
 * Writes a three-row, two-column .xls with ExcelFiles and reads it back through the reader from
 * Excel2003Reader.getInstance, checking sheet names, sizes, cell text and whole rows or columns.
 * Indexes are zero-based here: sheet 0, and cell (1,0) is Ben. Cells outside the data read as
 * empty strings and lists outside it are empty.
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
public class Excel2003ReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsCellsRowsAndColumnsOfAnXlsSheet() throws Exception {
        AppRun.app(); // App's start-up worker has ended
        File file = ExcelFiles.xls(folder.newFile("goods.xls"),
                new String[][]{{"Anna", "A001"}, {"Ben", "A002"}, {"Cara", "A003"}});
        Excel2003Reader reader = Excel2003Reader.getInstance();
        reader.open(file.getPath());
        try {
            assertEquals(Collections.singletonList("Goods"), reader.getSheetNames());
            reader.selectSheet(0);
            assertEquals(3, reader.getRowCount());
            assertEquals(2, reader.getColCount());
            assertEquals("Ben", reader.getCellText(1, 0));
            assertEquals("A003", reader.getCellText(2, 1));
            assertEquals("", reader.getCellText(3, 0));
            assertEquals("", reader.getCellText(0, 2));

            // Row mode reads a whole row, row 1 here; with it off a whole column is read, column
            // 1, giving the three codes.
            reader.setRowMode(true);
            assertEquals(Arrays.asList("Ben", "A002"), reader.getData(1, 0));
            reader.setRowMode(false);
            assertEquals(Arrays.asList("A001", "A002", "A003"), reader.getData(0, 1));
            // Out-of-range rows and columns give empty lists, not exceptions.
            assertTrue(reader.getData(3, 0).isEmpty());
            assertTrue(reader.getRowData(3).isEmpty());
            assertTrue(reader.getColData(2).isEmpty());
        } finally {
            reader.close();
        }
    }
}
