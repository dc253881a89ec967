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
    public static void splitTransition(VideoClip2 videoClip2, VideoClip2 videoClip22) {
        if (!(videoClip2 == null || videoClip22 == null)) {
            AnimationParams transitionInfo = videoClip2.getTransitionInfo();
            AnimationParams animationParams = new AnimationParams();
            AnimationParams animationParams2 = new AnimationParams();
            distributeTransition(transitionInfo, videoClip2.getTimelineDuration(), videoClip22.getTimelineDuration(), animationParams, animationParams2);
            videoClip2.getTransitionInfo().copyFrom(animationParams);
            videoClip22.getTransitionInfo().copyFrom(animationParams2);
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

    private static void distributeTransition(AnimationParams animationParams, long firstDuration, long secondDuration, AnimationParams animationParams2, AnimationParams animationParams3) {
        animationParams2.scaleY = animationParams.scaleY;
        animationParams2.scaleX = animationParams.scaleX;
        animationParams3.scaleX = animationParams.scaleX;
        animationParams3.scaleY = animationParams.scaleY;
        if (animationParams.hasAnyEffect() || animationParams.isSpecialCategory() || animationParams.isEffectCategory()) {
            animationParams2.copyFrom(animationParams);
            animationParams2.startTime = Math.min(animationParams.startTime, firstDuration);
            animationParams2.duration = 0;
            animationParams2.outAnimationType = 0;
        }
        if (animationParams.hasAnyOutEffect()) {
            animationParams3.copyFrom(animationParams);
            animationParams3.startTime = 0;
            animationParams3.inAnimationType = 0;
            animationParams3.duration = Math.min(animationParams.duration, secondDuration);
        }
    }

    public static DefaultFilter createFilter(Context context, int i, int i2) {
        switch (i) {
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
                return new NativeFilter(context, FilterNativeUtils.b(i2, context), i2);
            default:
                return new DefaultFilter(context);
        }
    }

    // Maps each pair of filter ids onto the filter type built by createFilter.
    public static int mapFilterType(int i) {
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

    public static int getTransitionFlag(int i) {
        return (i == 35 || i == 37 || i == 39) ? 1 : 0;
    }

    public static void trimTransitionEdge(VideoClip2 videoClip2, int i, int i2) {
        AnimationParams animationParams = new AnimationParams();
        animationParams.copyFrom(videoClip2.getTransitionInfo());
        if (i2 == 0) {
            animationParams.duration = 0;
            animationParams.outAnimationType = 0;
        } else if (i2 == i - 1) {
            animationParams.inAnimationType = 0;
            animationParams.category = 0;
            animationParams.startTime = 0;
        } else {
            animationParams.clearFields();
        }
        videoClip2.getTransitionInfo().copyFrom(animationParams);
    }
}
