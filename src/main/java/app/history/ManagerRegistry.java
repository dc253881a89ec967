/*
 * Gathers the clip, effect and graphic item managers, obtained through each class's getInstance
 * for one context. BackForwardManager reads project clips through projectManager and attaches its
 * item listener to effectManager and itemManager.
 */
package app.history;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;

class ManagerRegistry {
    final PipClipManager styleManager;
    final ClipManager memoryManager;
    final MediaClipManager projectManager;
    final EffectClipManager effectManager;
    final GraphicItemStore itemManager;

    ManagerRegistry(Context ctx) {
        this.itemManager = GraphicItemStore.getInstance(ctx);
        this.projectManager = MediaClipManager.getInstance(ctx);
        this.memoryManager = ClipManager.getInstance(ctx);
        this.styleManager = PipClipManager.getInstance(ctx);
        this.effectManager = EffectClipManager.getInstance(ctx);
    }
}
