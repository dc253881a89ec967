/*
 * Uses reflection to set hidden view fields of the InputMethodManager to null when they point at a
 * View built with the given context. Each named field is read and cleared only if its View's
 * context is that same object. An exception on one field is swallowed and the next field is tried.
 */
package app.util3;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodLeakFixer {
    public static void clearInputMethodReferences(Context context) {
        if (context == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;

        String[] fields = new String[] {
                "mCurRootView",
                "mServedView",
                "mNextServedView",
        };
        for (String fieldName : fields) {
            try {
                Field field = inputMethodManager.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj = field.get(inputMethodManager);
                if (obj != null && obj instanceof View) {
                    View v = (View) obj;
                    // This compares identity, so only views created with exactly this context
                    // object are cleared.
                    if (v.getContext() == context) {
                        field.set(inputMethodManager, null); // fix leak !!!
                    } else {
                        // 此 View 关联到另一个 Activity 实例，不能在当前 context 中置空
                        return;
                    }

                }
            } catch (Throwable ignore) {
            }
        }
    }
}
