package app.util2;

import android.content.Context;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.VoiceChangeInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoPlayerPresenter2;

import strings.StringDecoder;

public class ClipStateResetter {
    private static final String logTag = StringDecoder.decode("", "");

    private static long currentPosition() {
        return VideoPlayerPresenter2.getInstance().getLastPosition();
    }

    public static void resetAll(Context context) {
        resetClips(context, true);
    }

    public static void resetClips(Context context, boolean reposition) {
        VideoPlayerPresenter2.getInstance().resetPlayer();

        TimelineManager timelineManager = TimelineManager.getInstance(context);
        for (int i = 0; i < timelineManager.getClipCount(); ++i) {
            VideoClipProperty clipProperty = timelineManager.getClip(i).toVideoClipProperty();
            clipProperty.voiceChangeInfo = new VoiceChangeInfo();
            VideoPlayerPresenter2.getInstance().setClipProperty(i, clipProperty);
        }

        ClipManager clipManager = ClipManager.getInstance(context);
        for (int i = 0; i < clipManager.getClipCount(); ++i) {
            VideoClip clip = clipManager.getClip(i).copy();
            clip.getVoiceChangeInfo().reset();
            VideoPlayerPresenter2.getInstance().addAudioTrack(clip);
        }
        VideoPlayerPresenter2.getInstance().setVolume(0.0f);

        if (reposition)
            seekToCurrent();
    }

    public static void restoreAll(Context context) {
        restoreClips(context, true);
    }

    public static void restoreClips(Context context, boolean reposition) {
        VideoPlayerPresenter2.getInstance().prepare();

        TimelineManager timelineManager = TimelineManager.getInstance(context);
        for (int i = 0; i < timelineManager.getClipCount(); ++i) {
            VideoClip2 clip = timelineManager.getClip(i);
            VideoPlayerPresenter2.getInstance().setClipProperty(i, clip.toVideoClipProperty());
        }

        ClipManager clipManager = ClipManager.getInstance(context);
        for (int i = 0; i < clipManager.getClipCount(); ++i) {
            VideoPlayerPresenter2.getInstance().addAudioTrack(clipManager.getClip(i));
        }
        VideoPlayerPresenter2.getInstance().setVolume(1.0f);

        if (reposition)
            seekToCurrent();
    }

    private static void seekToCurrent() {
        VideoPlayerPresenter2.getInstance().seekTo(-1, currentPosition(), true);
    }
}
