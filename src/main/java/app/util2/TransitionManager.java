/*
 * Applies one chosen transition preset to every junction between the current slideshow's clips,
 * and supplies preset names and a preview list for a picker. A single shared instance holds the
 * selected preset index. applyTransitions maps that index and each clip position to an engine
 * transition type, sizes the overlap from the stored image clip duration, and trims each clip to
 * fit. It then recalculates the timeline and, after a short delay, pushes the updated clip
 * properties to the shared player. getTransitionName and getTransitionList use the same index
 * order.
 */
package app.util2;

import android.content.Context;

import model.TransitionItem;

import app.util.AsyncTaskRunner;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.TimeInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TransitionManager {
    /**
     * An index into presets 0 to 28; a negative value makes applyTransitions reset every overlap
     * instead.
     */
    private int transitionIndex = 0;
    private boolean enabled = true;
    private static TransitionManager sInstance;
    /**
     * Taken from the context passed on the first getInstance call.
     */
    private final MediaClipManager projectManager;

    private TransitionManager(Context context) {
        projectManager = MediaClipManager.getInstance(context);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static TransitionManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TransitionManager.class) {
                if (sInstance == null) {
                    sInstance = new TransitionManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses the same order as getTransitionList; any index outside 0 to 28 gives "unknown".
     */
    public static String getTransitionName(int index) {
        switch (index) {
            case 0:
                return "Shuffle 1";
            case 1:
                return "Shuffle 2";
            case 2:
                return "Blinds R";
            case 3:
                return "Blinds U";
            case 4:
                return "Circle";
            case 5:
                return "Clock";
            case 6:
                return "Ladder";
            case 7:
                return "Up";
            case 8:
                return "Down";
            case 9:
                return "Left";
            case 10:
                return "Right";
            case 11:
                return "Page";
            case 12:
                return "Pane D";
            case 13:
                return "Pane R";
            case 14:
                return "Wipe 1";
            case 15:
                return "Wipe 2";
            case 16:
                return "Wipe 3";
            case 17:
                return "Wipe 4";
            case 18:
                return "Blur";
            case 19:
                return "Fade 1";
            case 20:
                return "Fade 2";
            case 21:
                return "Mix";
            case 22:
                return "Ripple";
            case 23:
                return "Slices";
            case 24:
                return "Spin Ripple A";
            case 25:
                return "Spin Ripple C";
            case 26:
                return "Open";
            case 27:
                return "Open T";
            case 28:
                return "Switch";
            default:
                return "unknown";
        }
    }

    public static List<TransitionItem> getTransitionList() {
        // Each item pairs a preview image address with the display name, in getTransitionName's
        // index order. A new list is built on each call.
        List<TransitionItem> list = new ArrayList();
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_shuffle_1.png", "Shuffle 1"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_shuffle_2.png", "Shuffle 2"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_blinds_r.gif", "Blinds R"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_blinds_u.gif", "Blinds U"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_circle.gif", "Circle"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_clock.gif", "Clock"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_ladder.gif", "Ladder"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_up.gif", "Up"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_down.gif", "Down"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_left.gif", "Left"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_right.gif", "Right"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_page.gif", "Page"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_pane_d.gif", "Pane D"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_pane_r.gif", "Pane R"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_wipe_1.gif", "Wipe 1"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_wipe_2.gif", "Wipe 2"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_wipe_3.gif", "Wipe 3"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_wipe_4.gif", "Wipe 4"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_blur.gif", "Blur"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_fade_1.gif", "Fade 1"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_fade_2.gif", "Fade 2"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_mix.gif", "Mix"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_ripple.gif", "Ripple"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_slices.gif", "Slices"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_spin_ripple_a.gif", "Spin Ripple A"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_spin_ripple_c.gif", "Spin Ripple C"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_open.gif", "Open"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_open_t.gif", "Open T"));
        list.add(new TransitionItem("https://assets.example/SlideShow/transition/res/transition_switch.gif", "Switch"));
        return list;
    }

    // Maps a transition preset and the clip position to the engine's transition type;
    // the two shuffle presets cycle through five types by clip position.
    private int getTransitionType(int index, int i) {
        // Returns an engine transition code. Fixed presets give the same code at every junction,
        // preset 2 falls through to 1013 after the switch, and unlisted indices give 0.
        switch (index) {
                // Preset 0 rotates through five codes by clip position: position 0 gets 1000, and
                // position 7 gives 7 % 5 = 2 and so gets 1. For a non-negative position the
                // remainder is 0 to 4, so one branch always returns before case 1 is reached.
                case 0: i %= 5;
                    if (i == 0) {
                        return 1000;
                    }
                    if (i == 1) {
                        return 2;
                    }
                    if (i == 2) {
                        return 1;
                    }
                    if (i == 3) {
                        return 1002;
                    }
                    if (i == 4) {
                        return 4;
                    }
                case 1:
                    // Preset 1 rotates through its own five codes the same way; for example,
                    // position 3 gets 1012.
                    i %= 5;
                    if (i == 0) {
                        return 1006;
                    }
                    if (i == 1) {
                        return 4195308;
                    }
                    if (i == 2) {
                        return 4195320;
                    }
                    if (i == 3) {
                        return 1012;
                    }
                    if (i == 4) {
                        return 1009;
                    }
                    break;
                case 2:
                    // Preset 2 leaves the switch and takes the value 1013.
                    break;
                case 3:
                    return 1012;
                case 4:
                    return 4;
                case 5:
                    return 1001;
                case 6:
                    return 1003;
                case 7:
                    return 12;
                case 8:
                    return 11;
                case 9:
                    return 10;
                case 10:
                    return 9;
                case 11:
                    return 1002;
                case 12:
                    return 1007;
                case 13:
                    return 1006;
                case 14:
                    return 8;
                case 15:
                    return 7;
                case 16:
                    return 6;
                case 17:
                    return 5;
                case 18:
                    return 1000;
                case 19:
                    return 2;
                case 20:
                    return 3;
                case 21:
                    return 1;
                case 22:
                    return 4195312;
                case 23:
                    return 1009;
                case 24:
                    return 4195321;
                case 25:
                    return 4195319;
                case 26:
                    return 4195308;
                case 27:
                    return 4195309;
                case 28:
                    return 4195320;
            default:
                return 0;
        }
        return 1013;
    }

    /**
     * Rebuilds the overlaps of all clips from the current preset index; restart decides whether
     * the player starts again after the update.
     */
    public void applyTransitions(final boolean restart) {
        final List<EditableClip> clips = projectManager.getClipList();
        // With one clip or none there is no junction, so nothing changes and no player update is
        // posted.
        if (clips != null && clips.size() > 1) {
            for (int i = 0; i < clips.size(); i++) {
                EditableClip videoClip = clips.get(i);
                if (videoClip != null) {
                    TimeInfo timeInfo = videoClip.getOverlapInfo();
                    // Each clip except the last overlaps the next. The last clip, or every clip
                    // when the index is negative, goes to the else branch.
                    if (transitionIndex >= 0 && i < clips.size() - 1) {
                        // The type depends on the position i as well as the preset, which only
                        // changes the result for the two shuffle presets.
                        timeInfo.setRepeatAndReverse(getTransitionType(transitionIndex, i), false);
                        long dur = PreferenceHelper.getImageClipDuration();
                        long trans = TimeUnit.SECONDS.toMicros(1);
                        // The overlap is 1 second unless the clip duration is under 2 seconds, in
                        // which case it is half the duration. A 1,500,000 us clip gets 750,000 us;
                        // a 2,000,000 us clip keeps 1,000,000.
                        if (dur < TimeUnit.SECONDS.toMicros(2)) {
                            trans = dur / 2;
                        }
                        timeInfo.setDurationUs(trans);
                        // The trimmed length is the duration plus the overlap, measured from the
                        // clip's start: with the default 2 s this is 2,000,000 + 1,000,000 =
                        // 3,000,000 us.
                        projectManager.trimClipWithoutHistory(videoClip,
                            videoClip.getStartTime(), videoClip.getStartTime() + dur  + trans);
                    } else {
                        // The final clip has no following clip, so its overlap is reset and it
                        // spans exactly the image clip duration.
                        timeInfo.reset();
                        long dur = PreferenceHelper.getImageClipDuration();
                        projectManager.trimClipWithoutHistory(videoClip,
                            videoClip.getStartTime(), videoClip.getStartTime() + dur);
                    }
                    // This is set right after the clip is trimmed inside the loop, so the start
                    // for position i is read once clips 0 to i have their new lengths.
                    videoClip.setTimelineStart(projectManager.getTrimmedStartTime(i));
                }
            }
            // Recalculation runs once, after every clip is updated.
            projectManager.recalculate();
            // The player update is posted 100 ms later through AsyncTaskRunner. It pauses the
            // player first, then sends each clip's property by list index.
            AsyncTaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerWrapper.getInstance().pause();
                    for (int i = 0; i < clips.size(); i++) {
                        final VideoClip videoClip = clips.get(i);
                        if (videoClip != null) {
                            MediaPlayerWrapper.getInstance().setClipProperty(i, videoClip.toClipProperty());
                        }
                    }
                    // Without restart, the player stays paused after the update.
                    if (restart) {
                        MediaPlayerWrapper.getInstance().start();
                    }
                }
            }, 100);
        }
    }

    public int getTransitionIndex() {
        return transitionIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean hasTransition) {
        this.enabled = hasTransition;
    }

    /**
     * Only stores the index; the clips pick it up when applyTransitions is next called.
     */
    public void setTransitionIndex(int transitionIndex) {
        this.transitionIndex = transitionIndex;
    }
}
