/*
 * Base presenter for editing screens that work on one clip of a multi-clip timeline, using a
 * shared player and clip manager. onCreate reads a start time and a resume flag from the
 * arguments, resets the player and locks item selection. onResume prepares the player and unlocks
 * selection again only when that flag is set. currentPosition comes from position callbacks and
 * the saved state; computeSeekPosition turns it, or the start time when it is -1, into a seek
 * target kept inside the current clip's transitions, and both resetClipAndSeek and seekToClip use
 * that target. applyClipType writes a type to the current clip, and in some cases to every clip,
 * then resizes the preview.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.mvp.view.AnimationView;
import app.util.AppLog;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import strings.StringDecoder;

public abstract class BasePresenter<V extends AnimationView> extends VideoPlaybackPresenter<V> {
    /**
     * Position reported by the player, or -1 when none has been seen or restored; -1 makes
     * computeSeekPosition fall back to startTime.
     */
    protected long  currentPosition;
    private   String tag;
    /**
     * Read from the creation arguments; false leaves the player unprepared and item selection
     * locked when onResume runs.
     */
    private boolean      resumePlay;
    protected long initialTime;
    /**
     * Start time from the arguments, -1 when absent; it is converted to clip-local time only while
     * currentPosition is -1.
     */
    protected long startTime;

    BasePresenter(V view) {
        super(view);
        tag = StringDecoder.decode("", "");
        startTime = -1;
        currentPosition = -1;
        resumePlay = true;
    }

    /**
     * A missing bundle and a missing key both give true, so resuming is the default.
     */
    private boolean readResumePlay(Bundle bundle) {
        return bundle == null || bundle.getBoolean(StringDecoder.decode("", ""), true);
    }

    private long readStartTime(Bundle bundle) {
        if (bundle != null) {
            return bundle.getLong(StringDecoder.decode("", ""), -1);
        }
        return -1;
    }

    //Identify special type
    private boolean hasSpecialClip() {
        boolean has = false;
        // Returns true at the first clip with rotation 7 and stops looping there; an empty clip
        // list gives false.
        for (VideoClipItem clip : mClipManager.getClips()) {
            if (clip.getRotation() == 7) {
                has = true;
            } else {
                has = false;
            }
            if (has) break;
        }
        return has;
    }

    /** The tag this presenter logs under; subclasses name themselves. */
    @Override
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    void setCurrentPosition(long position) {
        currentPosition = position;
    }

    @Override
    public void onPositionChanged(long position) {
        setCurrentPosition(position);
        setSeekPosition(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumePlay) {
            if (player != null) {
                player.prepare();
            }
            itemManager.setAllItemsSelectable(true);
            itemManager.setSecondaryItemsEnabled(true);
            itemManager.invalidate();
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        startTime = readStartTime(args);
        resumePlay = readResumePlay(args);
        // currentIndex is read only after super.onCreate has run.
        initialTime = mClipManager.getStartTime(currentIndex);

        AppLog.error(tag, StringDecoder.decode("", "") + mClipManager.getClipCount() + StringDecoder.decode("", "") + currentIndex + StringDecoder.decode("", "") + currentClip);
        // Selection stays locked until onResume, which unlocks it only when resumePlay is true.
        player.resetPlayer();
        itemManager.setSecondaryItemsEnabled(false);
        itemManager.setAllItemsSelectable(false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key gives -1, the same unset value the constructor uses.
        currentPosition = savedInstanceState.getLong(StringDecoder.decode("", ""), -1);
        AppLog.error(tag, getLogTag() + StringDecoder.decode("", "") + StringDecoder.decode("", "")
                + StringDecoder.decode("", "") + StringDecoder.decode("", "")
                + currentIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong(StringDecoder.decode("", ""), currentPosition);
        AppLog.error(tag, getLogTag() + StringDecoder.decode("", "") + StringDecoder.decode("", "")
                + StringDecoder.decode("", "") + StringDecoder.decode("", "") + currentIndex
                + StringDecoder.decode("", ""));
    }

    public void applyClipType(int type) {
        if (player == null) {
            return;
        }

        VideoClipItem clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        int index = getCurrentIndex();

        // Checked before the loops below rewrite rotations, so it reflects the clips as they were
        // before this call.
        boolean hasSpecial = hasSpecialClip();
        //Type 7 is ignored on any clip but the first while a type 7 clip exists
        if (hasSpecial && type == 7 && index != 0) {
            return;
        }
        setAspectRatio(mClipManager.getRatioFor(type));
        //Type 7 goes to the first clip only if it is current; every other clip gets type 1
        if (type == 7) {
            // Example with three clips and type 7: if clip 0 is current, rotations become 7, 1, 1;
            // if no type 7 clip existed and clip 2 is current, all become 1, while the aspect
            // ratio above was still set for type 7.
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                VideoClipItem clipV = mClipManager.getClip(i);
                if (i == 0) {
                    if (index == 0) {
                        clipV.setRotation(type);
                    } else {
                        clipV.setRotation(1);
                    }
                } else {
                    clipV.setRotation(1);
                }
                clipV.updateMatrix();
            }
            //Type 1 while a type 7 clip exists is applied to every clip
        } else if (hasSpecial && type == 1) {
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                VideoClipItem clipV = mClipManager.getClip(i);
                if (clipV == clip) {
                    clipV.setRotation(type);
                } else {
                    clipV.setRotation(1);
                }
                clipV.updateMatrix();
            }
            //Otherwise only the current clip changes
        } else {
            clip.setRotation(type);
            clip.updateMatrix();
        }

        // The preview size follows the canvas mode's ratio, not the type just applied.
        applyPreviewSize(mClipManager.getRatioFor(mClipManager.getCanvasMode()));
    }

    void resetClipAndSeek(int index) {
        player.pause();

        // The clip at index is loaded into player slot 0 with no overlap and no track crossing, so
        // the seek to slot 0 shows that clip alone.
        removeClip(index);
        VideoClip2 clip = mClipManager.getClip(index);
        if (clip != null) {
            VideoClipProperty property = clip.toVideoClipProperty();
            property.overlapDuration = 0;
            property.noTrackCross = false;
            player.setClipProperty(0, property);
        }

        long recalculatedTime = computeSeekPosition();
        player.seekTo(0, recalculatedTime, true);
    }

    void seekToClip(int index) {
        player.pause();

        // Unlike resetClipAndSeek, the seek uses the clip index as the player slot, and the view
        // is shown the same frame time.
        removeClipAt(index);
        long recalculatedTime = computeSeekPosition();
        player.seekTo(index, recalculatedTime, true);
        ((AnimationView)view).showFrame(index, recalculatedTime);
    }

    //Calculate seek position, kept clear of the transitions at both ends
    long computeSeekPosition() {
        long position = currentPosition;
        if (position == -1 && startTime != -1 && currentIndex != -1 && currentClip != null) {
            position = toClipTime(currentIndex, startTime);
        }
        // Example: a 5,000,000 µs current clip with 1,000,000 µs effective overlap gives an upper
        // bound of 4,500,000; a previous clip with 600,000 µs overlap that reaches the minimum
        // gives a lower bound of 300,000, so a position of 100,000 becomes 300,000. With no
        // current clip the upper bound is the position itself.
        int index = mClipManager.indexOf(currentClip);
        VideoClip2 clip = mClipManager.getClip(index - 1);
        long previousOffset = clip != null && clip.getOverlapInfo().reachesMinDuration() ? clip.getOverlapInfo().getEffectiveTimeUs() / 2 : 0;
        return Math.min(currentClip != null ? currentClip.getDuration() - currentClip.getOverlapInfo().getEffectiveTimeUs() / 2 : position, Math.max(previousOffset, position));
    }
}
