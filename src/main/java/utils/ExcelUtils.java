package utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ExcelUtils {

  /**
   * Decided by the path suffix only: "xls" gives 2003, "xlsx" gives 2007, anything else gives 0.
   */
  public static int getExcelVersion(String path) {
    int version = 0;
    if (path.endsWith("xls")) version = 2003;
    else if (path.endsWith("xlsx")) version = 2007;
    return version;
  }

  /**
   * The whole part of value is the day count. The fraction becomes milliseconds in the day,
   * rounded, e.g. 45000.5 gives 45000 days and 43200000 ms.
   */
  public static String toDateString(boolean date1904, double value) {
    Log.d("ExcelUtils", "getDate: " + value);
    int wholeDays = (int) Math.floor(value);
    int millisecondsInDay = (int) ((value - wholeDays) * 86400000 + 0.5);
    Calendar calendar = new GregorianCalendar();
    int startYear = 1900;
    int dayAdjust = -1; // Excel thinks 2/29/1900 is a valid date, which it isn't
    if (date1904) {
      startYear = 1904;
      dayAdjust = 1; // 1904 date system offset by 1
    } else if (wholeDays < 61) {
      // Date is prior to 3/1/1900, so adjust because Excel thinks 2/29/1900 exists
      // If Excel date == 2/29/1900, will become 3/1/1900 in Java representation
      dayAdjust = 0;
    }
    // The calendar is lenient, so a day-of-month far past January rolls forward into the right
    // year and month.
    calendar.set(startYear, Calendar.JANUARY, wholeDays + dayAdjust, 0, 0, 0);
    calendar.set(Calendar.MILLISECOND, millisecondsInDay);
    if (calendar.get(Calendar.MILLISECOND) == 0) calendar.clear(Calendar.MILLISECOND);
    Date date = calendar.getTime();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    return formatter.format(date);
  }
}
