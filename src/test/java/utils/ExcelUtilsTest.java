package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExcelUtilsTest {

  @Test
  public void excelSerialDaysBecomeDates() {
    assertEquals("2023-03-15", ExcelUtils.toDateString(false, 45000.5));
    assertEquals("1900-01-31", ExcelUtils.toDateString(false, 31));
  }

  @Test
  public void versionFollowsTheSuffix() {
    assertEquals(2003, ExcelUtils.getExcelVersion("a.xls"));
    assertEquals(2007, ExcelUtils.getExcelVersion("a.xlsx"));
    assertEquals(0, ExcelUtils.getExcelVersion("a.csv"));
  }
}
