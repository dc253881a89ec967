/*
 * Supplies layout heights to BaseLayoutCalculator: there is no top area, and the bottom and
 * content heights are read from dimension resources. If reading a resource throws, the height
 * falls back to a fixed dp value converted to pixels.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class ActivityTask extends BaseLayoutCalculator {
    private final String tag = StringDecoder.decode("", "");

    public ActivityTask(Context context) {
        super(context, true);
    }

    @Override
    protected int getTopHeight() {
        return 0;
    }

    @Override
    protected int getBottomHeight() {
        try {
            // The 134 dp fallback is used only when this resource read throws.
            return context.getResources().getDimensionPixelOffset(R.dimen.s6);
        } catch (Throwable ignored) {
            return dpToPx(134.0f);
        }
    }

    @Override
    protected int getContentHeight() {
        try {
            return context.getResources().getDimensionPixelOffset(R.dimen.s7);
        } catch (Throwable ignored) {
            return dpToPx(56.0f);
        }
    }
}
