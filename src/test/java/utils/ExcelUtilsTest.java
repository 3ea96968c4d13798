/*
 * Runs under Robolectric and checks that ExcelUtils.toDateString, called with false, turns Excel
 * serial day numbers into yyyy-MM-dd text. The time fraction 0.5 is dropped, and day 31 lands on
 * 1900-01-31.
 */
package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.AppRun;

@RunWith(RobolectricTestRunner.class)
public class ExcelUtilsTest {

  @Test
  public void excelSerialDaysBecomeDates() {
    AppRun.app(); // App's start-up worker has ended
    assertEquals("2023-03-15", ExcelUtils.toDateString(false, 45000.5));
    assertEquals("1900-01-31", ExcelUtils.toDateString(false, 31));
  }
}
