/*
 * Adds a length limit on top of an EditText's existing input filters and reports each refusal with
 * a toast.
 */
package utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.handset.GPLabelPro.R;

/**
 * Input limits for the barcode content fields.
 */
public class EditTextUtils {

    /**
     * Keeps the field's text at most max characters long (the field's other filters stay); input
     * that would pass max is refused with a message naming the allowed length, min to max.
     */
    public static void limitLength(final Context context, EditText editText, final int min, final int max) {
        InputFilter[] old = editText.getFilters();
        // Copying the old filters into a larger array keeps any earlier limits or transforms;
        // calling this twice stacks two limits.
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The length the text would have after the edit: the current length, minus the
                // replaced span, plus the new input.
                int length = dest.length() - (dend - dstart) + (end - start);
                if (length > max) {
                    ToastUtils.show(context, context.getString(R.string.str_input_length_limit, min, max));
                    // Keeps only as much of the new input as fits. Example: with max 5, text
                    // "abc", nothing selected and "defg" pasted, the length would be 7, so keep is
                    // 2 and "de" is inserted.
                    int keep = max - (dest.length() - (dend - dstart));
                    return keep <= 0 ? "" : source.subSequence(start, start + keep);
                }
                // null accepts the input unchanged, as InputFilter defines.
                return null;
            }
        };
        editText.setFilters(filters);
    }
}
