/*
 * Groups the ClipManager, AudioClipManager, ClipManager3, TimelineManager and ItemManager
 * singletons, each fetched with getInstance on one context, so history code reaches them through
 * one object.
 */
package app.editor.playback;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.TimelineManager;

class EditorServices {
    final ClipManager mediaManager;
    final AudioClipManager audioManager;
    final ClipManager3 clipManager;
    final TimelineManager projectManager;
    final ItemManager itemsHost;

    /**
     * Every field is final and set once here; HistoryManager, HistoryBackend and StateProvider
     * each build their own instance.
     */
    EditorServices(Context context) {
        this.itemsHost = ItemManager.getInstance(context);
        this.projectManager = TimelineManager.getInstance(context);
        this.mediaManager = ClipManager.getInstance(context);
        this.audioManager = AudioClipManager.getInstance(context);
        this.clipManager = ClipManager3.getInstance(context);
    }
}
