package app.util2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

import strings.StringDecoder;

public class InputMethodLeakFixer {

    /**
     * Clears fields of the input method manager that still hold a view of the given context.
     *
     * @param context activity
     */
    public static void fix(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager im = (InputMethodManager) context.getSystemService(StringDecoder.decode("", ""));
        if (im == null) {
            return;
        }
        String[] fields = new String[3];
        fields[0] = StringDecoder.decode("", "");
        fields[1] = StringDecoder.decode("", "");
        fields[2] = StringDecoder.decode("", "");
        for (String fieldName : fields) {
            try {
                Field declaredField = im.getClass().getDeclaredField(fieldName);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                Object fieldValue = declaredField.get(im);
                if (fieldValue != null && fieldValue instanceof View) {
                    if (((View) fieldValue).getContext() == context) {
                        // set null to break memory leak
                        declaredField.set(im, null);
                    } else {
                        // the view belongs to another context: leave the remaining fields alone
                        return;
                    }
                }
            } catch (Throwable throwable) {
                // just ignore
            }
        }
    }
}
