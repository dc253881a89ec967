/*
 * Full-screen preview sizing with no middle section: the top and bottom bar heights come from
 * dimension resources, and fall back to 56 dp and 134 dp if the lookup throws.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import slideshow.videomaker.music.photoslideshow.R;

public class MeasureVideoDelegate extends MeasureBaseDelegate {
    private final String tag = "MeasureVideoDelegate";

    public MeasureVideoDelegate(Context context) {
        super(context, true);
    }

    @Override
    protected int getTopBarHeight() {
        try {
            return context.getResources().getDimensionPixelOffset(R.dimen.video_top_tool_bar_height);
        } catch (Throwable e) {
            return dpToPx(56);
        }
    }

    @Override
    protected int getMiddleHeight() {
        return 0;
    }

    @Override
    protected int getBottomBarHeight() {
        try {
            return context.getResources().getDimensionPixelOffset(R.dimen.video_bottom_edit_bar_height);
        } catch (Throwable e) {
            return dpToPx(134);
        }
    }
}
