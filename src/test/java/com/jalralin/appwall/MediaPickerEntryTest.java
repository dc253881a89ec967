package com.jalralin.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ui2.ConfirmDialog;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The system picker entry of the media selection screen. The screen opens behind its storage
 * permission dialog, whose permission names are hidden; the entry is tapped beyond that stop.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerEntryTest {
    private final SelectionScreen screen = new SelectionScreen();

    @Before
    public void open() throws Exception {
        screen.openFromHome();
        assertNotNull(screen.activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.class.getName()));
    }

    @Test
    public void pickerEntryOpensTheSystemPickerAndImportsItsResult() {
        ShadowActivity.IntentForResult picker = tapPickerEntry();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        Intent result = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2));
        shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // The picked photo is resolved to its file and imported; every picture is taken for a
        // video (hidden file signature in FileUtils2.hasSignatureFile) and the engine stand-in
        // refuses it, which the screen reports.
        SelectionScreen.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.activity.getString(R.string.o3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerResultWithoutMediaAddsNothing() {
        ShadowActivity.IntentForResult picker = tapPickerEntry();

        shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(screen.activity.getString(R.string.ny), ShadowToast.getTextOfLatestToast());
    }

    private ShadowActivity.IntentForResult tapPickerEntry() {
        screen.center.getView().findViewById(R.id.a04).performClick();
        return shadowOf(screen.activity).getNextStartedActivityForResult();
    }
}
