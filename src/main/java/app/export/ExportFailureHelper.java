package app.export;

import android.content.Context;

import app.util3.ToastHelper;

import slideshow.videomaker.music.photoslideshow.R;

/** Tells the user that a draft could not be exported. */
public class ExportFailureHelper {
    public static void showFailure(Context context) {
        ToastHelper.showStringRes(context, R.string.draft_export_failed);
    }
}
