/*
 * Maps the saved connect_type_position (default 0) to an entry of the printer_type string array; a
 * stored position outside that array throws.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.handset.GPLabelPro.R;

public class PrinterTypeUtils {
  public static String getConnectType(Context context) {
    SharedPreferences sp = context.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE);
    int spinnerPosition = sp.getInt("connect_type_position", 0);
    return  context.getResources().getStringArray(R.array.printer_type)[spinnerPosition];
  }
}
