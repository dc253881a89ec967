package storage.mmkv;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;

import java.util.HashMap;

/**
 * 首选项管理，对外提供获取入口
 */
public class PrefManager {

    private static final Object lock = new Object();
    /**
     * Holds one PrefStore per mmapId for the life of the process, guarded by lock.
     */
    private static final HashMap<String, PrefStore> instances = new HashMap<>();

    /**
     * 获取默认PrefStore
     */
    public static PrefStore getDefaultInstance(Context context, String mmapId) {
        return getInstance(context, mmapId, 1);
    }

    /**
     * 获取命名的PrefStore
     *
     * @param context    使用上下文。
     * @param mmapId     唯一标识首选项。
     * @param multiplePr MMKV 的模式。
     * @return PrefStore的实例。
     */
    public static PrefStore getInstance(Context context, String mmapId, int multiplePr) {
        if (TextUtils.isEmpty(mmapId)) {
            throw new IllegalArgumentException("Empty mmapId ID specified");
        }
        if (context == null) {
            throw new IllegalArgumentException("No context specified");
        }

        synchronized (lock) {
            // 首选项实例相同，则复用原来的，否则使用新的
            PrefStore instance = instances.get(mmapId);
            // The mode from the first successful call wins, and later calls get the cached store.
            // A null from create is stored, but get then returns null again, so creation is
            // retried on the next call.
            if (instance == null) {
                instance = new PrefStore.Factory().create(context, mmapId, multiplePr);
                instances.put(mmapId, instance);
                Logger.error("MmkvFactory", "getInstance " + mmapId + ", impl " + instance);
            }

            return instance;
        }
    }


}
