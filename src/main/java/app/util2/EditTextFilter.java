/*
 * Enforces a limit on characters before a separator and another on characters after it by deleting
 * the character just before the cursor when either limit is exceeded.
 */
package app.util2;

import android.text.Editable;
import android.widget.EditText;

import strings.StringDecoder;

public class EditTextFilter {
    // Removes the last typed character when the text exceeds the allowed lengths before or after the separator
    public static void filterInput(EditText editText, Editable editable, int beforeLimit, int afterLimit) {
        String text = editable.toString();
        int index = text.indexOf(StringDecoder.decode("", ""));
        int start = editText.getSelectionStart();
        // With the cursor at 0 or no selection (-1), the deletion falls back to the last
        // character.
        if (start <= 0) start = editable.length();
        // A separator in the first position clears the whole text.
        if (index == 0) {
            editable.delete(0, text.length());
            return;
        }
        if (index < 0) {
            if (text.length() <= beforeLimit) return;
            editable.delete(start - 1, start);
            return;
        }
        if (index > beforeLimit) {
            editable.delete(start - 1, start);
            return;
        }
        // Counts characters after the separator: a 6-character text with the separator at index 2
        // has 6 - 2 - 1 = 3, so with afterLimit 2 one is deleted.
        if ((text.length() - index) - 1 > afterLimit) {
            editable.delete(start - 1, start);
        }
    }
}
