/*
 * Declares a filter that tests adapter objects and edit views, plus a static check of whether one
 * AppPrefs key is enabled for a context.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.export.AppPrefs;
import com.jalralin.mvp.presenter.VideoEditView;
import strings.StringDecoder;

public interface ItemFilter {
    boolean matches(Object adapter);

    boolean matchesEditView(VideoEditView editView);

    static boolean isAvailable(Context context) {
        return AppPrefs.isKeyEnabled(context, StringDecoder.decode("", ""));
    }
}
