/*
 * Supplies pixel heights for a track item layout with no header. It reads the footer and middle
 * heights from dimension resources and falls back to fixed dp values converted to pixels when a
 * lookup throws.
 */
package com.jalralin.instashot.common;

import strings.StringDecoder;

import android.content.Context;

import slideshow.videomaker.music.photoslideshow.R;

public class CompactTrackPolicy extends BaseItemLayout {

    private final String logTag = StringDecoder.decode("", "");

    public CompactTrackPolicy(Context context) {
        super(context, true);
    }

    @Override
    protected int getHeaderHeight() {
        return 0;
    }

    @Override
    protected int getFooterHeight() {
        try {
            return this.context.getResources().getDimensionPixelOffset(R.dimen.s6);
        } catch (Throwable e) {
            return dpToPx(134.0f);
        }
    }

    @Override
    protected int getMiddleHeight() {
        try {
            return this.context.getResources().getDimensionPixelOffset(R.dimen.s7);
        } catch (Throwable e) {
            return dpToPx(56.0f);
        }
    }
}
