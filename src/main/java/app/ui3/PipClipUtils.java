/*
 * Turns one picture-in-picture effect into a run of identical video clips placed back to back, so
 * the effect covers a target length of timeline. applyPipEffect reads the stored effect, resolves
 * its full data by id, and builds the clips. It then replaces the shared player's clips with them
 * and re-adds each audio item from AudioClipManager as an effect. Durations are in microseconds,
 * and MediaInfo is given seconds.
 */
package app.ui3;

import android.content.Context;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;

import java.util.ArrayList;
import java.util.List;

import app.pip.PipEffectStore;
import app.util2.PreferenceHelper;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

public class PipClipUtils {
    /**
     * Returns an empty list for a null effect. The target length depends on alwaysScale and on the
     * timeline's clip count.
     */
    public static List<VideoClip2> buildPipClips(Context context, boolean alwaysScale, PipEffectData pipEffect) {
        List<VideoClip2> clipList = new ArrayList<>();
        if (pipEffect == null) {
            return clipList;
        }
        long totalDuration;
        long clipCount = TimelineManager.getInstance(context).getClipCount();
        long defaultDuration;
        // At 199 clips or more the target is eight seconds per clip plus one extra. With 199 clips
        // that is 200 × 8,000,000 = 1,600,000,000 µs, which equals the fixed default below, so the
        // two branches meet.
        if (clipCount >= 199) {
            defaultDuration = (clipCount + 1) * 8000000L;
        } else {
            defaultDuration = 1600000000;
        }
        if (alwaysScale) {
            // This branch uses the per-image duration from preferences times the clip count and
            // ignores the default computed above.
            totalDuration = PreferenceHelper.getImageClipDuration() * clipCount;
        } else {
            totalDuration = defaultDuration;
        }
        long pipDuration = pipEffect.duration;
        // Repeat the effect clip until it covers the target duration.
        float div = totalDuration * 1.0f / pipDuration;
        int clipNumber = (int) Math.ceil(div);
        // Offsets accumulate so each copy starts where the previous one ends: 0, then pipDuration,
        // then twice pipDuration, and so on.
        long mediaTimeOffset = 0L;
        for (int i = 0; i < clipNumber; i++) {
            {
                VideoClip2 clip = new VideoClip2();
                clip.setExtraDuration(pipDuration);
                clip.setDuration(pipDuration);
                clip.setEndTime(pipDuration);
                clip.setSourceStart(0);
                clip.setSourceEnd(pipDuration);
                clip.setTrimEnd(pipDuration);
                clip.setRotation(7);
                MediaInfo mediaInfo = new MediaInfo();
                String filePath = buildServerData(pipEffect);
                mediaInfo.setPath(filePath);
                mediaInfo.setWidth(pipEffect.width);
                mediaInfo.setHeight(pipEffect.heigth);
                double durationInSeconds = (pipDuration / 1000000.0);
                mediaInfo.setDuration(durationInSeconds);
                clip.setMediaInfo(mediaInfo);
                clip.setOpacity(1.0f);
                clip.setMediaTimeOffset(mediaTimeOffset);
                mediaTimeOffset += pipDuration;
                clipList.add(clip);
            }
        }

        return clipList;
    }

    /**
     * Every copy gets the same path, taken from the effect's server data.
     */
    public static String buildServerData(PipEffectData pipEffect) {
        return ServerPathBuilder.getPathForData(pipEffect.serverData);
    }

    public static boolean applyPipEffect(Context context) {
        PipEffectStore pipEffectStore = PipEffectStore.getInstance(context);
        PipEffectData pipEffectData = pipEffectStore.getPipEffectData();
        if (pipEffectData == null) {
            return false;
        }
        int effectId = pipEffectData.effectId;
        // An id of 0 is treated as having no effect.
        if (effectId == 0) {
            return false;
        }
        PipEffectData loadedEffect = LoadManager.getInstance().findPipEffectById(effectId);
        if (loadedEffect == null) {
            return false;
        }
        // Passing false selects the clip-count-based default length rather than the
        // preference-scaled one.
        List<VideoClip2> clips = PipClipUtils.buildPipClips(context, false, loadedEffect);
        if (clips.isEmpty()) {
            return false;
        }
        // Clearing the player first means it ends up holding only the new effect clips, and the
        // audio items are added back after them.
        MediaPlayerWrapper.getInstance().clearClips();
        MediaPlayerWrapper.getInstance().addClips(clips);
        List<MediaClip> itemsCopy = AudioClipManager.getInstance(context).getItemsCopy();
        for (MediaClip clip : itemsCopy) {
            MediaPlayerWrapper.getInstance().addEffect(clip);
        }
        return true;
    }
}
