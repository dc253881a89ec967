package app.editor.playback;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GalreRaManager;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.TimelineManager;

class EditorServices {
    final ClipManager mediaManager;
    final PipClipManager audioManager;
    final ClipManager3 clipManager;
    final TimelineManager projectManager;
    final GalreRaManager itemsHost;

    EditorServices(Context context) {
        this.itemsHost = GalreRaManager.getInstance(context);
        this.projectManager = TimelineManager.getInstance(context);
        this.mediaManager = ClipManager.getInstance(context);
        this.audioManager = PipClipManager.getInstance(context);
        this.clipManager = ClipManager3.getInstance(context);
    }
}
