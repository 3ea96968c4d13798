/*
 * Static helpers in three separate groups. The permission path starts with checkAndRequest, which
 * asks only for what getDeniedPermissions reports as missing. The activity's result callback then
 * passes the grant array to isAllGranted and, on success, can call checkAndRequest again to reach
 * the app-op check. The dialog helpers build or show UI on the caller's thread. The two picture
 * filters read all pixels into one int array, rewrite them through luminance, and copy them into a
 * new ARGB_8888 bitmap, leaving the source bitmap unchanged.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ui.dialog.DialogUtils;

/**
 * Runtime permissions (with the app-op check some systems add), the editor's message and
 * confirmation dialogs, and the picture filters (grayscale, black and white).
 */
public class PermissionUtils2 {

    /**
     * True when every permission is granted and its app-op allowed. Otherwise asks for the
     * missing permissions with requestCode, or, when they are granted but the app-op is denied,
     * explains and offers the settings page (settingsRequestCode); false then.
     */
    public static boolean checkAndRequest(Activity activity, String permissionName, int requestCode,
                                          int settingsRequestCode, String appOp, String[] permissions) {
        // Runtime permissions are checked first, and the app-op check runs only once all of them
        // are granted, so a single call never both requests permissions and shows the settings
        // dialog.
        List<String> denied = getDeniedPermissions(activity, permissions);
        if (!denied.isEmpty()) {
            // The request is asynchronous: false here means the answer arrives later in the
            // activity's onRequestPermissionsResult, tagged with requestCode.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
            return false;
        }
        // App-op checks run only from API 23 on; below that, or with no op name, granted
        // permissions are enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && appOp != null) {
            AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_IGNORED counts as denied; any other mode the op reports lets the method
            // return true.
            if (appOps != null && appOps.checkOpNoThrow(appOp, Process.myUid(), activity.getPackageName())
                    == AppOpsManager.MODE_IGNORED) {
                DialogUtils.show(activity, permissionName, settingsRequestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * The permissions not granted, in the given order.
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        // Each name is checked separately, so a duplicate name in the input appears twice in the
        // result.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * True when every result of a permission request is a grant (and there is at least one).
     */
    public static boolean isAllGranted(int[] grantResults) {
        // A null or empty result array counts as refused, so a request that returned nothing is
        // never taken as success.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with a title, a message or a view, an optional icon and two buttons; the caller
     * shows it.
     */
    public static AlertDialog createDialog(Context context, String title, String message, String positive,
                                           String negative, View view, Drawable icon,
                                           DialogInterface.OnClickListener positiveListener,
                                           DialogInterface.OnClickListener negativeListener) {
        // The title and both buttons are always set; the message, view and icon only when given,
        // and passing both a message and a view shows both.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener);
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        if (icon != null) {
            builder.setIcon(icon);
        }
        return builder.create();
    }

    /**
     * The picture in grays: each pixel's luminance (0.299 R + 0.587 G + 0.114 B), alpha kept.
     */
    public static Bitmap grayscale(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The whole picture is held as one int per pixel, so a 2000x3000 image needs 6 million
        // ints (24 MB) on top of the source.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int gray = luminance(pixels[i]);
            // Alpha is kept, so transparent areas stay transparent. Example: red 200, green 100,
            // blue 50 gives 59.8 + 58.7 + 5.7 = 124.2, stored as 124.
            pixels[i] = Color.argb(Color.alpha(pixels[i]), gray, gray, gray);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The picture in black and white: pixels with luminance below 128 turn black, the others and
     * the mostly transparent ones white.
     */
    public static Bitmap binarize(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels less than half opaque turn white whatever their colour, so a transparent
            // background comes out white. The same 200/100/50 pixel, with luminance 124, turns
            // black.
            boolean dark = Color.alpha(pixels[i]) >= 128 && luminance(pixels[i]) < 128;
            // The result is fully opaque, because BLACK and WHITE both carry full alpha.
            pixels[i] = dark ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int luminance(int color) {
        // The weights sum to 1, so the result stays within 0 to 255; the cast drops the fraction.
        return (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
    }
}
