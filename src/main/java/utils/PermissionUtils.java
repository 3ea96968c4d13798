/*
 * Checks runtime permissions and requests only those not yet granted. permissions holds a default
 * set that callers can pass in.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

  public static String[] permissions = {"android.permission.RECORD_AUDIO", "android.permission.ACCESS_NETWORK_STATE",
      "android.permission.WRITE_EXTERNAL_STORAGE"};

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    List<String> denied = new ArrayList<>();
    for (String permission : permissions) {
      // Any state other than PERMISSION_GRANTED counts as denied.
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        denied.add(permission);
      }
    }
    String[] array = new String[denied.size()];
    // When every permission is already granted, no request is made, so no result callback arrives
    // for requestCode.
    if (!denied.isEmpty()) {
      ActivityCompat.requestPermissions(activity, denied.toArray(array), requestCode);
    }
  }

  public static boolean hasPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
    List<String> denied = new ArrayList<>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        denied.add(permission);
      }
    }
    // Returns an empty array when every listed permission is granted.
    return denied.toArray(new String[denied.size()]);
  }
}
