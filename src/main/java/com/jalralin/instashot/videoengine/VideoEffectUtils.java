/*
 * Splits a transition's animation parameters between two neighboring clips, clears the parts that
 * fall outside a track's ends, and maps filter ids to filter types and filter objects. The split
 * reads only the first clip's transition info, distributes it into two fresh AnimationParams, then
 * copies those back into both clips. mapFilterType produces the type codes that createFilter
 * switches on.
 */
package com.jalralin.instashot.videoengine;

import android.content.Context;

import com.jalralin.graphics.entity.AnimationParams;
import app.config2.ContextBanner;
import app.config2.ContextConfig;
import app.config2.DefaultFilter;
import app.config2.NativeFilter;
import app.config2.ShadowFilter;
import jp.co.cyberagent.android.gpuimage.util.FilterNativeUtils;

public class VideoEffectUtils {
    public static void splitTransition(VideoClip2 first, VideoClip2 second) {
        if (!(first == null || second == null)) {
            AnimationParams transitionInfo = first.getTransitionInfo();
            AnimationParams firstParams = new AnimationParams();
            AnimationParams secondParams = new AnimationParams();
            // Nothing happens if either clip is null; the second clip's own earlier transition
            // info is never read.
            distributeTransition(transitionInfo, first.getTimelineDuration(), second.getTimelineDuration(), firstParams, secondParams);
            first.getTransitionInfo().copyFrom(firstParams);
            second.getTransitionInfo().copyFrom(secondParams);
        }
    }

    /** The same split for the pip clips' VideoClip (same transition keys). */
    public static void splitTransition(VideoClip first, VideoClip second) {
        if (!(first == null || second == null)) {
            AnimationParams firstParams = new AnimationParams();
            AnimationParams secondParams = new AnimationParams();
            distributeTransition(first.getTransitionInfo(), first.getTimelineDuration(), second.getTimelineDuration(), firstParams, secondParams);
            first.getTransitionInfo().copyFrom(firstParams);
            second.getTransitionInfo().copyFrom(secondParams);
        }
    }

    private static void distributeTransition(AnimationParams source, long firstDuration, long secondDuration, AnimationParams firstParams, AnimationParams secondParams) {
        firstParams.scaleY = source.scaleY;
        firstParams.scaleX = source.scaleX;
        secondParams.scaleX = source.scaleX;
        secondParams.scaleY = source.scaleY;
        // The first clip gets the in side, with its start capped at its timeline duration and its
        // duration and out type cleared. Example: startTime 900,000 with firstDuration 600,000
        // becomes 600,000.
        if (source.hasAnyEffect() || source.isSpecialCategory() || source.isEffectCategory()) {
            firstParams.copyFrom(source);
            firstParams.startTime = Math.min(source.startTime, firstDuration);
            firstParams.duration = 0;
            firstParams.outAnimationType = 0;
        }
        // The second clip gets the out side, starting at 0 with the in type cleared and the
        // duration capped at its length; without matching effects, each side keeps fresh params
        // with only the scale copied.
        if (source.hasAnyOutEffect()) {
            secondParams.copyFrom(source);
            secondParams.startTime = 0;
            secondParams.inAnimationType = 0;
            secondParams.duration = Math.min(source.duration, secondDuration);
        }
    }

    public static DefaultFilter createFilter(Context context, int type, int value) {
        // Types 1 to 3 pick fixed filters, and 100 to 112 build a NativeFilter from value, which
        // is used only there; any other type, including 0, falls back to DefaultFilter.
        switch (type) {
            case 1:
                return new ContextBanner(context);
            case 2:
                return new ShadowFilter(context);
            case 3:
                return new ContextConfig(context);
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
                return new NativeFilter(context, FilterNativeUtils.b(value, context), value);
            default:
                return new DefaultFilter(context);
        }
    }

    // Maps each pair of filter ids onto the filter type built by createFilter.
    public static int mapFilterType(int i) {
        // Ids up to 21, from 22 to 33, from 40 to 99 and above 125 map to 0; 34–39 map to 1–3, and
        // 100–125 pair up onto 100–112, so 117 gives 108.
        if (i <= 21) {
            return 0;
        }
        if (i <= 35 && i >= 34) {
            return 1;
        }
        if (i <= 37 && i >= 36) {
            return 2;
        }
        if (i <= 39 && i >= 38) {
            return 3;
        }
        if (i >= 100 && i <= 101) {
            return 100;
        }
        if (i >= 102 && i <= 103) {
            return 101;
        }
        if (i >= 104 && i <= 105) {
            return 102;
        }
        if (i >= 106 && i <= 107) {
            return 103;
        }
        if (i >= 108 && i <= 109) {
            return 104;
        }
        if (i >= 110 && i <= 111) {
            return 105;
        }
        if (i >= 112 && i <= 113) {
            return 106;
        }
        if (i >= 114 && i <= 115) {
            return 107;
        }
        if (i >= 116 && i <= 117) {
            return 108;
        }
        if (i >= 118 && i <= 119) {
            return 109;
        }
        if (i >= 120 && i <= 121) {
            return 110;
        }
        if (i >= 122 && i <= 123) {
            return 111;
        }
        if (i < 124 || i > 125) {
            return 0;
        }
        return 112;
    }

    public static int getTransitionFlag(int category) {
        // Flags 35, 37 and 39, the upper id of each pair that mapFilterType maps to types 1 to 3.
        return (category == 35 || category == 37 || category == 39) ? 1 : 0;
    }

    public static void trimTransitionEdge(VideoClip2 clip, int clipCount, int index) {
        AnimationParams animationParams = new AnimationParams();
        animationParams.copyFrom(clip.getTransitionInfo());
        // Index 0 drops the out part and duration, the last index drops the in part, category and
        // start time, and any middle clip is cleared; a single clip takes only the first branch.
        if (index == 0) {
            animationParams.duration = 0;
            animationParams.outAnimationType = 0;
        } else if (index == clipCount - 1) {
            animationParams.inAnimationType = 0;
            animationParams.category = 0;
            animationParams.startTime = 0;
        } else {
            animationParams.clearFields();
        }
        clip.getTransitionInfo().copyFrom(animationParams);
    }
}
