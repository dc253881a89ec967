/*
 * Trims an EditText's content so it keeps at most a set number of integer and decimal digits,
 * removing at most one character per call. The caller passes the field, which supplies the cursor,
 * and its Editable. The edit is applied to that Editable in place.
 */
package app.util3;

import android.text.Editable;
import android.widget.EditText;

public class DecimalInputFilter {

    public static void filterDecimalDigits(EditText editText, Editable editable, int maxIntegerDigits, int maxDecimalDigits) {
        String text = editable.toString();
        int dotPosition = text.indexOf(".");
        int cursor = editText.getSelectionStart();
        // A leading dot, as in ".5", clears the whole text.
        if (dotPosition == 0) {
            editable.delete(0, text.length());
        } else if (dotPosition < 0) {
            // Without a dot only the length is checked: with maxIntegerDigits 3, "1234" has length
            // 4 and loses one character.
            if (text.length() > maxIntegerDigits) self(editable, cursor);
        } else {
            // With maxIntegerDigits 3 and maxDecimalDigits 2, "1234.5" fails on dot index 4 > 3,
            // and "12.345" fails on 6 - 2 - 1 = 3 decimals > 2. Either way only one character
            // goes, so a larger overflow needs repeated calls.
            if (dotPosition > maxIntegerDigits) self(editable, cursor);
            else if (text.length() - dotPosition - 1 > maxDecimalDigits)
                self(editable, cursor);
        }
    }
    /**
     * Deletes the character just before the cursor. A cursor at 0 or below (getSelectionStart
     * gives -1 when there is no selection) falls back to the end, so the last character is
     * removed.
     */
    private static void self(Editable editable, int cursor) {
        if (cursor <= 0) cursor = editable.length();
        editable.delete(cursor - 1, cursor);
    }
}
