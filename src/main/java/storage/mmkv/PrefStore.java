package storage.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.Logger;

/**
 * 共享首选项。
 */
public abstract class PrefStore implements SharedPreferences, SharedPreferences.Editor {
    /**
     * 创建 PrefStore的默认工厂
     */
    public static class Factory {

        /**
         * 创建命名的 PrefStore
         *
         * @param context    使用上下文。
         * @param mmapId     唯一标识首选项。
         * @param multiplePr MMKV 的模式。
         * @return PrefStore的新实例，失败时可能为 null。
         */
        public PrefStore create(Context context, String mmapId, int multiplePr) {
            try {
                return new MmkvPreferencesImpl(context, mmapId, multiplePr);
            } catch (Throwable e) {
                e.printStackTrace();
                // Any Throwable from MMKV setup, including Errors, lands here. Ids listed in
                // MmkvConfig.serviceNames get null instead of the platform fallback, so callers
                // must handle null.
                if (!MmkvConfig.serviceNames.contains(mmapId)) {
                    // 如果首选项初始化失败，则回退到系统首选项。
                    return new FallbackPreferences(context, mmapId);
                } else {
                    // 无法使用后备首选项。
                    Logger.error("Factory", "Service mkv exception, System preferences are not used");
                    return null;
                }
            }
        }
    }
}
