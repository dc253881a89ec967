package storage.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.analytics2.ToastUtils2;
import app.util.Logger;

import com.jalralin.baseutils.mmkv.PreferencesException;
import com.tencent.mmkv.MMKV;

class MmkvMigrator {

    /**
     * Copies platform SharedPreferences with the same name as the MMKV id into MMKV, once. The
     * "<id>_compat_old_state" flag defaults to true, so a missing flag means the copy has not
     * happened yet.
     */
    static void migrateIfNeeded(Context context, MMKV mmkv) {
        String key = mmkv.mmapID() + "_compat_old_state";
        // The first serviceNames id is never migrated and never gets a flag.
        if (TextUtils.equals(mmkv.mmapID(), MmkvConfig.serviceNames.get(0))) { // 无需迁移，直接使用mmkv读写
            Logger.error("MmkvCompatPreference", "No migration required, " + key);
            return;
        }

        if (mmkv.getBoolean(key, true)) {
            // 将系统sp数据迁移至MMKV
            SharedPreferences preferences = getSharedPreferencesSafely(context, mmkv.mmapID());
            // The old data is cleared only after the import and the flag. A failure before the
            // flag leaves the old file intact, so the import repeats on the next run.
            mmkv.importFromSharedPreferences(preferences);

            // 标识已完成迁移
            mmkv.encode(key, false);

            // 清除系统sp数据
            preferences.edit().clear().apply();

            Logger.error("MmkvCompatPreference", "Preferences data migration complete, " + key);
        } else {
            Logger.error("MmkvCompatPreference", "Preferences data has been migrate, " + key);
        }
    }

    /**
     * Tries the given context, then the application context. Both failures are reported and not
     * rethrown, and null is returned.
     */
    static SharedPreferences getSharedPreferencesSafely(Context context, String mmapId) {
        try {
            return context.getSharedPreferences(mmapId, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(e, mmapId + " get", context + "");

            SharedPreferences result = null;
            Context app = context.getApplicationContext();
            try {
                result = app.getSharedPreferences(mmapId, Context.MODE_PRIVATE);
            } catch (Exception ex) {
                ex.printStackTrace();
                reportError(ex, mmapId + " retry get", app + "");
            }
            return result;
        }
    }

    /**
     * Swallows any failure while reporting, so reporting cannot replace the original error.
     */
    private static void reportError(Throwable e, String mmapId, String ctx) {
        try {
            PreferencesException wrapException = new PreferencesException(mmapId + ", "
                    + "shared preferences occur exception, " + ctx, e);
            Logger.errorWithThrowable("MmkvCompatPreference", wrapException.getMessage(), e);
            ToastUtils2.logException(wrapException);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
