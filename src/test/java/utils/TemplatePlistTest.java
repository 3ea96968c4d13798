/*
 * Builds TSC labels with PrinterUtil's factory methods, saves each one to a plist in
 * FilePaths.dedicatedDir, checks that the file reports type TSC, then loads it back and compares
 * every stored field unit by unit. The first test covers ten unit kinds, each with distinct
 * values, so a swapped or dropped field shows up. The second test deletes a table's side file from
 * FilePaths.tableDir and then edits the saved XML, to pin down which load failures cost one unit
 * and which cost the whole label.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import model.PrinterParameter;
import model.ScaleViewBean;
import model.UnitEntity;

/** The plist round trip of every unit type that saving and opening a TSC template rest on. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePlistTest {

    /**
     * JUnit makes a new instance for each test method, so AppRun.app() runs again before each test
     * builds its label.
     */
    private final Context context = ui.AppRun.app();

    /**
     * Starts from the default TSC settings, sets a background and paper direction 1, and adds the
     * units in argument order. The tests read the loaded units back by index, so that order is the
     * contract. The return value is whatever loadTscParameter gives, which may be null.
     */
    private PrinterParameter roundTrip(String name, UnitEntity... units) throws Exception {
        PrinterParameter label = PrinterUtil.createDefaultTscParameter(context);
        label.setBackground("back.png");
        label.setPaperDirection(1);
        for (UnitEntity unit : units) {
            label.addUnit(unit);
        }
        // The path below assumes saveTscParameter writes a bare file name into
        // FilePaths.dedicatedDir; a save that lands elsewhere fails at the type check.
        assertTrue(PrinterUtil.saveTscParameter(context, label, name + ".plist", true));
        String path = FilePaths.dedicatedDir + File.separator + name + ".plist";
        // The type is checked on its own before loading, so a file saved under the wrong type
        // fails here and not somewhere inside the field asserts.
        assertEquals("TSC", PrinterUtil.readPrinterType(path));
        return PrinterUtil.loadTscParameter(context, path);
    }

    /**
     * Makes a TABLE unit with two columns (40 and 60), one row (30) and a single cell at row 0,
     * column 1. The second test shows that saving writes a side file named fileName into
     * FilePaths.tableDir.
     */
    private static UnitEntity table(String fileName) {
        UnitEntity table = new UnitEntity();
        table.setName("TABLE");
        table.setX(12);
        table.setY(34);
        table.setSelectMode(1);
        table.setTableLine(2);
        table.setTableFileName(fileName);
        table.setColWidthList(Arrays.asList(40, 60));
        table.setRowHeightList(Arrays.asList(30));
        ScaleViewBean cell = new ScaleViewBean();
        cell.row = 0;
        cell.col = 1;
        // The Chinese text means the round trip also checks characters outside ASCII, in the table
        // data as well as in the text unit.
        cell.content = "价格 9.90";
        table.setTableList(Arrays.asList(cell));
        return table;
    }

    @Test
    public void everyUnitTypeComesBackWithItsValues() throws Exception {
        // The asserts below show where these arguments land: 10 and 20 as x and y, 90 as rotation,
        // 2 and 3 as the x and y multiplication, 1 as gravity, true and 5 as recursion and its
        // count. The 24 and the font name go unchecked.
        UnitEntity text = PrinterUtil.createTextUnit("苹果 Apple", 24, 90, "TSS24.BF2", 10, 20, 2, 3, 1, true, 5);
        text.setViewWidth(120);
        text.setFontType("kt");
        text.setScaleX(1.5f);
        // Read back as 80 height, 1 human-readable, 2 narrow, 4 wide and 30, 40 as x, y, with
        // "top" and "bottom" as the texts; the 0, false and 0 go unchecked.
        UnitEntity bar = PrinterUtil.createBarCodeUnit("6901234567892", "EAN13", 80, 1, 2, 0, 4, 30, 40, "top", "bottom", false, 0);
        bar.setShowContent(true);
        // Read back as cell width 6, error-correction level "M", mode "A" and position 50, 60.
        UnitEntity qr = PrinterUtil.createQrCodeUnit("https://a.example/q", 6, "M", "A", 0, 50, 60, "t", "b", ToastUtils.LabelType.TSC);
        UnitEntity picture = PrinterUtil.createPictureUnit("/sdcard/p.png", 70, 80);
        picture.setDegree(45f);
        UnitEntity res = PrinterUtil.createResImageUnit("res/logo.png", 5, 6);
        UnitEntity box = new UnitEntity();
        box.setName("BOX");
        box.setxStart(1);
        box.setyStart(2);
        box.setxEnd(101);
        box.setyEnd(52);
        box.setThickness(3);
        UnitEntity barLine = new UnitEntity();
        barLine.setName("BAR");
        barLine.setX(7);
        barLine.setY(8);
        barLine.setBarWidth(200);
        barLine.setBarHeight(4);
        UnitEntity reverse = new UnitEntity();
        reverse.setName("REVERSE");
        reverse.setxStart(9);
        reverse.setyStart(10);
        reverse.setxWidth(11);
        reverse.setyHeight(12);
        // Read back as code "2", wide 150, height 90, line width 3 and position 15, 25.
        UnitEntity graph = PrinterUtil.createGraphUnit(2, 150, 90, 3, 15, 25);

        // Ten units are passed in, so the loaded list must keep all ten in this same order for the
        // index reads below.
        PrinterParameter back = roundTrip("all-units", text, bar, qr, picture, res, box, barLine, reverse, graph,
                table("all-units-table.txt"));

        assertEquals("TSC", back.getType());
        // getX() gives text, so the expected value is the string "16", not a number.
        assertEquals("the reference x of the default settings, 0, plus 16", "16",
                back.getOptionalCommand().getReference().getX());
        assertEquals("back.png", back.getBackground());
        assertEquals(1, back.getPaperDirection());
        List<UnitEntity> units = back.getUnit();
        // Indexes 0 to 9 match the roundTrip arguments: text, barcode, QR, picture, resource
        // image, box, bar, reverse, graph, table.
        assertEquals(10, units.size());
        UnitEntity t = units.get(0);
        assertEquals("TEXT", t.getName());
        assertEquals("苹果 Apple", t.getContent());
        assertEquals(Arrays.asList(10, 20, 90, 2, 3, 1, 5, 120), Arrays.asList(t.getX(), t.getY(), t.getRotation(),
                t.getxMultiplication(), t.getyMultiplication(), t.getGravity(), t.getRecursion_num(), t.getViewWidth()));
        assertTrue(t.isRecursion());
        assertEquals("kt", t.getFontType());
        assertEquals(1.5f, t.getScaleX(), 0f);
        UnitEntity b = units.get(1);
        assertEquals(Arrays.asList("BARCODE", "6901234567892", "EAN13", "top", "bottom"),
                Arrays.asList(b.getName(), b.getCode(), b.getCodeType(), b.getTopText(), b.getBottomText()));
        assertEquals(Arrays.asList(80, 1, 2, 4, 30, 40), Arrays.asList(b.getHeight(), b.getHumanReadable(),
                b.getNarrow(), b.getWide(), b.getX(), b.getY()));
        UnitEntity q = units.get(2);
        assertEquals(Arrays.asList("QRCODE", "https://a.example/q", "M", "A"),
                Arrays.asList(q.getName(), q.getContent(), q.getEcclever(), q.getMode()));
        assertEquals(Arrays.asList(6, 50, 60), Arrays.asList(q.getCellWidth(), q.getX(), q.getY()));
        // x, y and the float degree are joined into strings here so that they fit one list; 45f
        // prints as "45.0".
        assertEquals(Arrays.asList("PICTURE", "/sdcard/p.png", "70", "80", "45.0"), Arrays.asList(units.get(3).getName(),
                units.get(3).getPath(), "" + units.get(3).getX(), "" + units.get(3).getY(), "" + units.get(3).getDegree()));
        assertEquals(Arrays.asList("RESIMAGE", "res/logo.png", "5", "6"), Arrays.asList(units.get(4).getName(),
                units.get(4).getPath(), "" + units.get(4).getX(), "" + units.get(4).getY()));
        UnitEntity bx = units.get(5);
        assertEquals(Arrays.asList(1, 2, 101, 52, 3), Arrays.asList(bx.getxStart(), bx.getyStart(), bx.getxEnd(),
                bx.getyEnd(), bx.getThickness()));
        UnitEntity bl = units.get(6);
        assertEquals(Arrays.asList(7, 8, 200, 4), Arrays.asList(bl.getX(), bl.getY(), bl.getBarWidth(), bl.getBarHeight()));
        UnitEntity r = units.get(7);
        assertEquals(Arrays.asList(9, 10, 11, 12), Arrays.asList(r.getxStart(), r.getyStart(), r.getxWidth(), r.getyHeight()));
        UnitEntity g = units.get(8);
        // The graph was made with the int 2, but its code comes back as the string "2".
        assertEquals(Arrays.asList("GRAPH", "2"), Arrays.asList(g.getName(), g.getCode()));
        assertEquals(Arrays.asList(150, 90, 3, 15, 25), Arrays.asList(g.getWide(), g.getHeight(), g.getLineWidth(),
                g.getX(), g.getY()));
        UnitEntity tb = units.get(9);
        assertEquals("all-units-table.txt", tb.getTableFileName());
        assertEquals(Arrays.asList(12, 34, 1, 2), Arrays.asList(tb.getX(), tb.getY(), tb.getSelectMode(), tb.getTableLine()));
        assertEquals(Arrays.asList(40, 60), tb.getColWidthList());
        assertEquals(Arrays.asList(30), tb.getRowHeightList());
        assertEquals("价格 9.90", tb.getTableList().get(0).content);
        assertEquals(1, tb.getTableList().get(0).col);
        // Only the table's side file is listed for this plist, so no other unit adds a file name.
        assertEquals(Arrays.asList("all-units-table.txt"), PrinterUtil.readTableFileNames(context,
                FilePaths.dedicatedDir + File.separator + "all-units.plist"));
    }

    /**
     * Both failures are set up in one file: first the side file goes missing, then the same saved
     * plist is edited to carry an unknown unit.
     */
    @Test
    public void aLostTableFileDropsOnlyTheTableAndAnUnknownUnitDropsTheLabel() throws Exception {
        UnitEntity box = new UnitEntity();
        box.setName("BOX");
        PrinterParameter label = PrinterUtil.createDefaultTscParameter(context);
        label.addUnit(box);
        label.addUnit(table("lost-table.txt"));
        PrinterUtil.saveTscParameter(context, label, "lost.plist", true);
        // The delete must succeed, which also proves the save wrote the side file into
        // FilePaths.tableDir even though its return value is not checked.
        assertTrue(new File(FilePaths.tableDir, "lost-table.txt").delete());
        List<UnitEntity> units = PrinterUtil.loadTscParameter(context,
                FilePaths.dedicatedDir + File.separator + "lost.plist").getUnit();
        // With the side file gone, the load keeps the BOX and drops only the TABLE, and it reports
        // the loss with the str_table_data_lose toast.
        assertEquals(1, units.size());
        assertEquals("BOX", units.get(0).getName());
        assertEquals(context.getString(R.string.str_table_data_lose), ShadowToast.getTextOfLatestToast());

        File plist = new File(FilePaths.dedicatedDir, "lost.plist");
        String xml = new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8);
        // This relies on the unit name being saved as a plain <string>BOX</string> element. The
        // test then expects "CIRCLE" not to be accepted as a unit name.
        Files.write(plist.toPath(), xml.replace("<string>BOX</string>", "<string>CIRCLE</string>")
                .getBytes(StandardCharsets.UTF_8));
        // Unlike the lost table, an unknown unit name makes the whole load return null instead of
        // dropping just that unit.
        assertNull(PrinterUtil.loadTscParameter(context, plist.getPath()));
    }
}
