/*
 * Checks that ClipSortPresenter.map returns the same order whichever order its input comes in,
 * when one holder carries a MediaClip and the other a plain VideoClip2. paramsOf wraps a data
 * object in a VideoClipProperty, attaches it to a SurfaceHolder and returns params that hold that
 * surface.
 */
package com.jalralin.mvp.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import render.ClipRenderParams;

@RunWith(RobolectricTestRunner.class)
public class ClipSortPresenterTest {

    private static ClipRenderParams paramsOf(Object data) {
        VideoClipProperty property = new VideoClipProperty();
        property.mData = data;
        // The holder's lambda returns true for every task handed to it.
        SurfaceHolder surface = new SurfaceHolder(task -> true);
        surface.setProperty(property);
        return new ClipRenderParams().setSurfaceHolder(surface);
    }

    @Test
    public void clipAndPlainHolderSortTheSameFromEitherOrder() {
        Context context = RuntimeEnvironment.getApplication();
        ClipSortPresenter sorter = new ClipSortPresenter(context);
        ClipRenderParams pip = paramsOf(new MediaClip(context));
        ClipRenderParams main = paramsOf(new VideoClip2());

        // Each call gets its own mutable list, so one ordering cannot change the other call's
        // input.
        List<ClipRenderParams> first = sorter.map(new ArrayList<>(Arrays.asList(pip, main)));
        List<ClipRenderParams> second = sorter.map(new ArrayList<>(Arrays.asList(main, pip)));
        assertEquals(first, second);
    }
}
