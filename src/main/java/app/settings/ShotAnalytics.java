/*
 * Reports video-edit entry and save events through ToastUtils2.showNotification. Each event name
 * is "shot_new_user" or "shot_old_user", depending on whether the "New_Feature_95" preference flag
 * is set.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;

import app.analytics2.ToastUtils2;

public class ShotAnalytics {

    public static void logVideoEditEntry(Context context, Bundle savedInstance) {
        // Logging is skipped when a saved state bundle is passed, so a restored screen is not
        // counted again.
        if (savedInstance != null) {
            return;
        }
        // 版本分表上报
        boolean newUser = !AppPreferences.getBooleanFlag(context, "New_Feature_95");
        String eventName = newUser ? "shot_new_user" : "shot_old_user";
        // 打开视频编辑流程入口
        ToastUtils2.showNotification(context, eventName, "video_edit");
        // The extra "create_new" event is sent only when AppPreferences reports a new draft.
        String newDraft = AppPreferences.isNewDraft(context) ? "create_new" : null;
        if (newDraft != null) {
            ToastUtils2.showNotification(context, "main_page_video", "create_new");
        }
    }

    public static void logVideoSave(Context context) {
        // 版本分表上报
        boolean newUser = !AppPreferences.getBooleanFlag(context, "New_Feature_95");
        String eventName = newUser ? "shot_new_user" : "shot_old_user";
        //导出流程触发
        ToastUtils2.showNotification(context, eventName, "video_save");
    }
}
