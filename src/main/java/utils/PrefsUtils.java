/*
 * Stores and reads the boolean is_first_mode in the private gprinter_sharedprf preferences. It
 * reads true until set, and commit() writes synchronously.
 */
package utils;

import android.content.Context;

public class PrefsUtils {

  public static void setFirstMode(Context context, boolean value){
    context.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).edit().putBoolean("is_first_mode", value).commit();
  }

  public static boolean isFirstMode(Context context){
    return context.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getBoolean("is_first_mode", true);
  }
}
