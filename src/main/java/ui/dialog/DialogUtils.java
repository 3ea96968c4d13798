/*
 * Builds and shows AlertDialogs through static helpers, each needing a Context that can show a
 * dialog. show sends the user to the app's details page in the system settings, and showDialog
 * wraps a given view with a title and one button. showOptionDialog shows a list: a tap writes the
 * picked index into the PrintSettings object or into SharedPreferences and copies the item text
 * into the TextViews passed in. A list pick also closes the dialog.
 */
package ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import model.PrintSettings;

/**
 * The app's small dialogs: a permission's explanation with the way to the app's settings, a
 * dialog around a view, and the option lists of the label settings screen.
 */
public class DialogUtils {

    /** Option lists of the label settings screen; the number says which setting a pick sets. */
    public static final int OPTION_SIZE = 4;
    public static final int OPTION_CUTTER = 5;
    public static final int OPTION_BUZZER = 6;
    public static final int OPTION_CASHBOX = 7;
    public static final int OPTION_RESPONSE_MODE = 12;

    /**
     * Tells that the named permission is needed and offers the app's settings page, started for
     * result with requestCode.
     */
    public static void show(final Activity activity, String permissionName, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.str_permission_title)
                .setMessage(activity.getString(R.string.str_permission_settings, permissionName))
                .setPositiveButton(R.string.str_go_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI opens this app's own details page. When the user comes
                        // back, the activity receives requestCode in onActivityResult and can
                        // check the permission again.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shows view in a dialog with a title and one button.
     */
    public static AlertDialog showDialog(Context context, View view, String title, String positive,
                                         DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(positive, listener)
                .show();
    }

    /**
     * A list of options for one label setting (type: OPTION_*). The picked position goes into
     * settings (or, for the response mode, into the preferences), its text into views[0]; a size
     * "WxH" also fills the width and height fields views[1] and views[2].
     */
    public static AlertDialog showOptionDialog(final Context context, final int type, final CharSequence[] items,
                                               String title, String negative,
                                               DialogInterface.OnClickListener negativeListener,
                                               final PrintSettings settings, final TextView... views) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in items; for example, picking the third
                        // size stores "2".
                        String text = items[which].toString();
                        if (views.length > 0) {
                            views[0].setText(text);
                        }
                        // A type not listed here still writes views[0] but changes no setting.
                        switch (type) {
                            case OPTION_SIZE:
                                // The size is stored as the index in text form, while cutter,
                                // buzzer and cashbox keep plain ints.
                                settings.size = String.valueOf(which);
                                // Splitting "40x30" gives "40" and "30". Text that does not split
                                // into exactly two parts leaves the width and height fields as
                                // they were.
                                String[] size = text.split("x");
                                if (size.length == 2 && views.length > 2) {
                                    views[1].setText(size[0]);
                                    views[2].setText(size[1]);
                                }
                                break;
                            case OPTION_CUTTER:
                                settings.cutter = which;
                                break;
                            case OPTION_BUZZER:
                                settings.buzzer = which;
                                break;
                            case OPTION_CASHBOX:
                                settings.cashbox = which;
                                break;
                            case OPTION_RESPONSE_MODE:
                                // The response mode never touches settings, so settings may be
                                // null for this type. The pick is stored under is_open_continuity
                                // in the gprinter_sharedprf preferences file.
                                context.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).edit()
                                        .putInt("is_open_continuity", which).apply();
                                break;
                        }
                    }
                })
                .setNegativeButton(negative, negativeListener)
                .show();
    }
}
