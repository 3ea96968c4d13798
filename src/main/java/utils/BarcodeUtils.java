/*
 * Static helpers for label input: regex checks, EAN-13 check-digit repair, a connection-mode test
 * and a file name check. fixEan13, fixEan13Stripped and padEven all get their extra digit from
 * calcCheckDigit, and isReceiptMode reads the saved connection type through PrinterTypeUtils.
 */
package utils;

import android.content.Context;
import android.util.Log;

import com.handset.GPLabelPro.R;

import java.io.File;

public class BarcodeUtils {
  public static boolean matchesPattern(String text, String pattern) {
    // An empty pattern accepts any text; otherwise String.matches needs the whole text to match,
    // so "\\d+" rejects "12a".
    return pattern.isEmpty() ? true : text.matches(pattern);
  }

  public static boolean isOrdinal(ToastUtils.LabelType labelType, int ordinal) {
    return labelType.ordinal() == ordinal;
  }

  public static String fixEan13(String barcode) {
    String checkDigit;
    String str = barcode;
    // A 13-character code has its last character replaced when it differs from the digit computed
    // from the first 12; a 12-character code gets that digit appended; any other length comes back
    // unchanged.
    if (barcode.length() == 13) {
      checkDigit = calcCheckDigit(str);
      if (checkDigit.charAt(0) != str.charAt(12)) {
        str = str.substring(0, 12).concat(checkDigit);
      }
    } else if (barcode.length() == 12) {
      str = str.concat(calcCheckDigit(str));
    }
    return str;
  }

  public static String fixEan13Stripped(String barcode) {
    String checkDigit;
    String str = barcode;
    if (barcode.length() == 13) {
      checkDigit = calcCheckDigit(str);
      if (checkDigit.charAt(0) != str.charAt(12)) {
        str = str.substring(0, 12).concat(checkDigit);
      }
    } else if (barcode.length() == 12) {
      str = str.concat(calcCheckDigit(str));
    }
    // Input shorter than five characters after the repair makes substring throw.
    return str.substring(5, str.length());
  }

  public static String calcCheckDigit(String digits) {
    int currentDigit;
    int sume = 0;
    int sumj = 0;
    int i = 0;
    // Characters are read in pairs, with even indexes summed in sumj and odd ones in sume, which
    // is weighted 3 below. For "123456789012": sumj = 26, sume = 22, 26 + 66 = 92, so the digit is
    // 10 - 2 = 8. With an odd length the last character is never read.
    while (i < digits.length() - 1) {
      sumj += digits.charAt(i) - '0';//奇数位下标
      i++;
      sume += digits.charAt(i) - '0';//偶数位下标
      System.out.println("sumj = " + sumj + "\tsume = " + sume);
      i++;
    }

    currentDigit = (sumj + 3 * sume) % 10;//计算得到的校验位
    int checkDigitValue = 10 - currentDigit;//校验码
    if (checkDigitValue == 10)
      checkDigitValue = 0;
    Log.e("====>  ", checkDigitValue + "");
    return String.valueOf(checkDigitValue);
  }

  public static String padEven(String barcode) {
    if (barcode.length() % 2 != 0)
      return barcode + calcCheckDigit(barcode);
    else
      return barcode;
  }

  public static boolean isReceiptMode(Context context) {
    String mode = PrinterTypeUtils.getConnectType(context);
    System.out.println("???? mode = " + mode);
    return mode.contains(context.getString(R.string.str_receipt));
  }

  public static boolean checkFileName(Context context, String filename) {
    boolean result = false;
    // Returns true when the name is rejected, after showing a toast; false means the name passed.
    if (filename.contains(File.separator)) {//检查模板名称中是否包含 /
      ToastUtils.show(context, "输入的文件名不能包含符号/");
      result = true;
    }
    return result;
  }

  public static boolean fileExists(String fpath) {
    return new File(fpath).exists();
  }

}
