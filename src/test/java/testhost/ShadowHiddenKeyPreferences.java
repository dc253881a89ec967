package testhost;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test host only. In this copy of the program every hidden string is "", so all the preference keys that the
 * code hides are the same key, and a value written as one type is later read as another. In the program the
 * keys differ and such a read finds nothing. Here a read that meets a value of another type gives the
 * caller's default, as a read of an unwritten key does; everything else is the platform's own preferences.
 */
@Implements(className = "android.app.SharedPreferencesImpl", isInAndroidSdk = false)
public class ShadowHiddenKeyPreferences {

    @RealObject
    private Object real;

    @Implementation
    protected int getInt(String key, int defValue) {
        try {
            return prefs().getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    @Implementation
    protected long getLong(String key, long defValue) {
        try {
            return prefs().getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    @Implementation
    protected float getFloat(String key, float defValue) {
        try {
            return prefs().getFloat(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    @Implementation
    protected boolean getBoolean(String key, boolean defValue) {
        try {
            return prefs().getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    @Implementation
    protected String getString(String key, String defValue) {
        try {
            return prefs().getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    @Implementation
    protected Set<String> getStringSet(String key, Set<String> defValues) {
        try {
            return prefs().getStringSet(key, defValues);
        } catch (ClassCastException e) {
            return defValues;
        }
    }

    private PrefsReflector prefs() {
        return reflector(PrefsReflector.class, real);
    }

    @ForType(className = "android.app.SharedPreferencesImpl")
    interface PrefsReflector {
        @Direct
        int getInt(String key, int defValue);

        @Direct
        long getLong(String key, long defValue);

        @Direct
        float getFloat(String key, float defValue);

        @Direct
        boolean getBoolean(String key, boolean defValue);

        @Direct
        String getString(String key, String defValue);

        @Direct
        Set<String> getStringSet(String key, Set<String> defValues);
    }
}
